/*
 * Rebuilds an indexed PNG in memory from two asset files and passes the bytes to
 * Image.createImage. The .p file gives a type byte, entry count, bit depth and RGB triplets; the
 * .i file gives raw width and height bytes, a transparency flag and the compressed pixel data.
 * decodePair reads both into the fields, then writes the chunks in PNG order, computing each
 * variable CRC with chunkCrc. Both static loaders build a fresh instance per image.
 */
package app.gfx;

import app.game.DebugConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;

public final class PngLoader {

	public static final byte[] pngSignature = { -119, 80, 78, 71, 13, 10, 26, 10 };

	public static final byte[] ihdrType = { 0, 0, 0, 13, 73, 72, 68, 82 };

	public static final byte[] ihdrTail = { 3, 0, 0, 0 };

	public static final byte[] iendChunk = { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };

	/**
	 * Four raw big-endian bytes, copied unchanged into the header chunk and its CRC input.
	 */
	public byte[] width;

	public byte[] height;

	public byte bitDepth;

	/**
	 * Besides the byte read from the .p file, -1 marks an unreadable palette file and selects the
	 * plain-resource fallback.
	 */
	public int type;

	public int paletteEntries;

	public int ihdrCrc;

	public int paletteLength;

	public byte[] palette;

	public int paletteCrc;

	public boolean hasTransparency;

	public int dataLength;

	public byte[] data;

	public int dataCrc;

	public byte[] plteType = { 80, 76, 84, 69 };

	public byte[] trnsType = { 0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102 };

	public byte[] idatType = { 73, 68, 65, 84 };

	/**
	 * Returns null, after Cleanup.reset, when reading or building the image throws IOException.
	 */
	protected static Image loadImage(String filename) {
		Image loadedImage = null;
		try {
			loadedImage = new PngLoader().decodePair(filename + ".p", filename + ".i");
		} catch (IOException e) {
			if (DebugConfig.debugEnabled) {
				System.out.println("error loading " + filename);
			}
			Cleanup.reset();
		}
		return loadedImage;
	}

	/** Rebuilds an indexed PNG from the split palette (.p) and image data (.i) files. */
	private Image decodePair(String paletteFile, String imageFile) throws IOException {
		DataInputStream paletteStream = Util.openAsset(paletteFile);
		boolean readOk = true;
		try {
			type = paletteStream.readByte();
		} catch (Exception ex) {
			// A missing .p file lands here, since openAsset substitutes an empty stream that hits
			// end of file at once.
			type = -1;
			readOk = false;
			paletteStream.close();
		}

		if (readOk) {
			paletteEntries = paletteStream.readUnsignedByte();

			// A count byte of 0 means 256 entries; 16 entries give a 48-byte palette.
			paletteEntries = paletteEntries == 0 ? 256 : paletteEntries;
			bitDepth = paletteStream.readByte();

			paletteLength = paletteEntries * 3;
			paletteStream.skip(paletteLength * 0);

			palette = new byte[paletteLength];
			paletteStream.read(palette);
			paletteStream.close();

			DataInputStream dataStream = Util.openAsset(imageFile);

			// Excludes the nine header bytes (4 width, 4 height, 1 flag); relies on available()
			// reporting the whole remaining file.
			dataLength = dataStream.available() - 9;
			width = new byte[4];
			dataStream.read(width);

			height = new byte[4];
			dataStream.read(height);

			hasTransparency = dataStream.readBoolean();

			data = new byte[dataLength];
			dataStream.readFully(data);
			dataStream.close();
		}

		Image image;
		// Also taken when the .p file's first byte is 0xFF, since readByte returns it as -1 even
		// though both files were read.
		if (type == -1) {
			image = Image.createImage(imageFile);
		} else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			dos.write(pngSignature);
			dos.write(ihdrType);
			dos.write(width);
			dos.write(height);
			dos.writeByte(bitDepth);
			dos.write(ihdrTail);

			// PNG CRCs cover type and data but not length, so the input starts at byte 4 of
			// ihdrType and adds 4+4 size bytes, bit depth and the four tail bytes: 17 in all.
			byte[] ihdrChunk = new byte[17];
			System.arraycopy(ihdrType, 4, ihdrChunk, 0, 4);
			System.arraycopy(width, 0, ihdrChunk, 4, 4);
			System.arraycopy(height, 0, ihdrChunk, 8, 4);
			ihdrChunk[12] = bitDepth;
			System.arraycopy(ihdrTail, 0, ihdrChunk, 13, 4);
			ihdrCrc = chunkCrc(ihdrChunk, ihdrChunk.length);
			dos.writeInt(ihdrCrc);

			dos.writeInt(paletteLength);
			dos.write(plteType);
			dos.write(palette);

			byte[] plteChunk = new byte[palette.length + 4];
			System.arraycopy(plteType, 0, plteChunk, 0, 4);
			System.arraycopy(palette, 0, plteChunk, 4, palette.length);
			paletteCrc = chunkCrc(plteChunk, plteChunk.length);
			dos.writeInt(paletteCrc);

			// trnsType is a complete prebuilt chunk, length and CRC included, so it is written as
			// is.
			if (hasTransparency) {
				dos.write(trnsType);
			}

			dos.writeInt(dataLength);
			dos.write(idatType);
			dos.write(data);

			byte[] idatChunk = new byte[data.length + 4];
			System.arraycopy(idatType, 0, idatChunk, 0, 4);
			System.arraycopy(data, 0, idatChunk, 4, data.length);
			dataCrc = chunkCrc(idatChunk, idatChunk.length);
			dos.writeInt(dataCrc);

			dos.write(iendChunk);
			dos.flush();

			byte[] imageBytes = bos.toByteArray();
			image = Image.createImage(imageBytes, 0, imageBytes.length);
		}
		return image;
	}

	protected static Image loadImageNamed(String filenameOrPrefix) {
		Image loadedImage = null;
		try {
			loadedImage = new PngLoader().decodePair(filenameOrPrefix + ".p", filenameOrPrefix + ".i");
		} catch (IOException e) {
			if (DebugConfig.debugEnabled) {
				System.out.println("error loading " + filenameOrPrefix);
			}
			Cleanup.reset();
		}
		return loadedImage;
	}

	/** The PNG chunk CRC-32 of the first len bytes. */
	private static int chunkCrc(byte[] data, int len) {
		CRC32 crc = new CRC32();
		crc.update(data, 0, len);
		// The cast keeps the low 32 bits of the CRC so writeInt emits them big-endian, as PNG
		// expects.
		return (int) crc.getValue();
	}
}

/*
 * Static helpers for the graphics code: random numbers, integer square root, overlap and point
 * tests, string splitting and character-level wrapping, and asset and image loading.
 * DebugConfig.usePng decides whether images load as plain PNG resources or as split palette/data
 * pairs rebuilt by PngLoader. wrapText keeps its widths and position in static state that
 * setWrapWidths replaces and resets.
 */
package app.gfx;

import app.game.DebugConfig;
import app.anim.AnimPlayer;

import com.nordanex.ShanZhaiActivity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Util {

	public static Random random = new Random();

	/** Line widths that wrapText alternates between. */
	static int[] wrapWidths = { 206, 206 };

	static int wrapIndex = 0;

	public static int randomMod(int i) {
		// Java's % keeps the dividend's sign, so the result lies between -(i-1) and i-1.
		return random.nextInt() % i;
	}

	public static int nextPositive() {
		return random.nextInt() >>> 1;
	}

	public static int randomBelow(int i) {
		return Math.abs(random.nextInt()) % i;
	}

	public static int randomRange(int i, int j) {
		// Inclusive on both ends: randomRange(0, 100) gives one of 101 values.
		return (nextPositive() % ((j - i) + 1)) + i;
	}

	/** Integer square root. */
	public static final long sqrt(long value) {
		long root = 0L;
		// Bitwise square root moving down one base-4 digit per step from 4^31, so the result is
		// the floor: 10 gives 3; negative input gives 0.
		for (long bit = 4611686018427387904L; bit > 0L; bit >>= 2) {
			if (value >= root + bit) {
				value -= root + bit;
				root = (root >> 1) + bit;
			} else {
				root >>= 1;
			}
		}
		return root;
	}

	public static boolean coinFlip() {
		// nextInt() % 2 is -1, 0 or 1; only 0 counts, about half the time.
		return (random.nextInt() % 2) == 0;
	}

	public static boolean rollRare() {
		// True only when randomRange yields 0, roughly 1 in 101.
		return randomRange(0, 100) <= 0;
	}

	public static boolean boxesOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Compares center distances with half the summed sizes, inclusively, so touching boxes
		// count: x 0 and x 10, both 10 wide, give dx 10 against limit 10.
		int dx = Math.abs((w1 >> 1) + x1 - ((w2 >> 1) + x2));
		int dy = Math.abs((h1 >> 1) + y1 - ((h2 >> 1) + y2));
		return dx <= ((w1 + w2) >> 1) && dy <= ((h1 + h2) >> 1);
	}

	public static boolean pointInFrame(Point point, Rect frame) {
		// Inclusive of the right and bottom edges, unlike Rect.contains.
		return point.x >= frame.x && point.x <= frame.x + frame.width && point.y >= frame.y
				&& point.y <= frame.y + frame.height;
	}

	public static boolean pointInBounds(Point point, int[] bounds) {
		return point.x >= bounds[0] && point.x <= bounds[2] && point.y >= bounds[1] && point.y <= bounds[3];
	}

	public static String[] split(String input, String delimiter) {
		Vector parts = new Vector();
		int delimLen = delimiter.length();
		int nextDelim = input.indexOf(delimiter);
		int start = 0;
		// Empty fields are kept: "a,,b" split on "," gives "a", "", "b"; a trailing delimiter adds
		// a final empty string.
		while (nextDelim < input.length() && nextDelim != -1) {
			parts.addElement(input.substring(start, nextDelim));
			start = nextDelim + delimLen;
			nextDelim = input.indexOf(delimiter, nextDelim + delimLen);
		}
		parts.addElement(input.substring(start));
		String[] result = new String[parts.size()];
		for (int i = 0; i < parts.size(); i++) {
			result[i] = (String) parts.elementAt(i);
		}
		return result;
	}

	public static String[] wrapText(Font font, String input) {
		Vector lines = new Vector();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			char ch = input.charAt(i);
			// Measures the current line plus the next character, so wrapping breaks between
			// characters, not words.
			int width = font.stringWidth((new StringBuilder(String.valueOf(buf.toString()))).append(input.charAt(i))
					.toString());
			if (width > wrapWidths[wrapIndex]) {
				// wrapIndex alternates 0 and 1 per broken line and, being static, carries into the
				// next call until setWrapWidths resets it.
				wrapIndex++;
				if (wrapIndex > 1) {
					wrapIndex = 0;
				}
				lines.addElement(buf.toString());
				buf.delete(0, buf.toString().length());
				buf.append(ch);
			} else {
				buf.append(ch);
			}
		}
		// The last line is always added, so empty input returns one empty string.
		lines.addElement(buf.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static String[] wrapTextToWidth(Font font, String input, int maxWidth) {
		Vector lines = new Vector();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < input.length(); i++) {
			char ch = input.charAt(i);
			int width = font.stringWidth((new StringBuilder(String.valueOf(buf.toString()))).append(input.charAt(i))
					.toString());
			if (width > maxWidth) {
				lines.addElement(buf.toString());
				buf.delete(0, buf.toString().length());
				buf.append(ch);
			} else {
				buf.append(ch);
			}
		}
		lines.addElement(buf.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static Image loadAnyImage(String filename) {
		Image image;
		if (DebugConfig.usePng) {
			image = loadImage(filename);
		} else {
			String baseName = filename;
			if (baseName.endsWith(".png")) {
				// Cuts at the first ".png" and passes the base name to PngLoader, which appends .p
				// and .i.
				baseName = baseName.substring(0, baseName.indexOf(".png"));
			}
			image = PngLoader.loadImageNamed(baseName);
		}
		return image;
	}

	public static DataInputStream openAsset(String path) {
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		DataInputStream stream;
		try {
			InputStream is = ShanZhaiActivity.getInstance().getAssets().open(path);
			stream = new DataInputStream(is);
		} catch (IOException e) {
			byte[] empty = new byte[0];
			System.out.println("err open file: " + path);
			// A missing asset yields an empty stream instead of an exception, so readers see end
			// of file at once.
			stream = new DataInputStream(new ByteArrayInputStream(empty));
		}
		return stream;
	}

	public static Image loadImage(String filename) {
		Image image = null;
		// In PNG mode a bare name gets ".png" and loads as a resource; otherwise names without the
		// suffix go to the split-pair loader.
		if (DebugConfig.usePng && !filename.endsWith(".png")) {
			filename = (new StringBuilder(String.valueOf(filename))).append(".png").toString();
		}
		if (filename.endsWith(".png")) {
			try {
				image = Image.createImage(filename);
			} catch (IOException ex) {
				Cleanup.reset();
				if (DebugConfig.debugEnabled) {
					System.out.println((new StringBuilder("error loading[png] ")).append(filename).toString());
				}
				image = null;
			}
		} else {
			image = PngLoader.loadImage(filename);
		}
		return image;
	}

	public static void setWrapWidths(AnimPlayer anim, int frameIndex) {
		Rect[] boxes = anim.getFrame(frameIndex).getRects(1, 2);
		for (int i = 0; i < wrapWidths.length; i++) {
			// Needs at least two boxes; resetting wrapIndex makes the next wrapText start with the
			// first width.
			wrapWidths[i] = boxes[i].width;
		}
		wrapIndex = 0;
	}
}

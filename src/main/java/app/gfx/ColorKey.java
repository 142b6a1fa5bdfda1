/*
 * Makes a translucent copy of an image in which magenta acts as the transparent key color.
 */
package app.gfx;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ColorKey {

	public static int[] pixelBuffer = new int[10000];

	public static final Image pinkToTransparent(Image image) {
		if (image != null) {
			int imgW = image.getWidth();
			int imgH = image.getHeight();
			int[] pixels = new int[imgW * imgH];

			Image entryImage = Image.createImage(imgW, imgH);
			Graphics graphics = entryImage.getGraphics();
			// Pre-filling with opaque magenta makes areas the source leaves transparent read back
			// as the key color, so they become fully transparent below.
			graphics.setColor(0xFFFF00FF);
			graphics.fillRect(0, 0, imgW, imgH);
			graphics.drawImage(image, 0, 0, 20);

			entryImage.getRGB(pixels, 0, imgW, 0, 0, imgW, imgH);

			for (int i = 0; i < pixels.length; i++) {
				if (pixels[i] == 0xFFFF00FF) {
					pixels[i] = 0;
				} else {
					// The mask keeps RGB and only alpha bits 0x60, so an opaque pixel ends with
					// alpha 0x60, about 38% opacity.
					pixels[i] &= 0x60FFFFFF;
				}
			}
			return Image.createRGBImage(pixels, imgW, imgH, true);
		} else {
			return null;
		}
	}
}

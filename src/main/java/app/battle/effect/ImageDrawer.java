package app.battle.effect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageDrawer {
   /** Draws the w x h cell at (srcX, 0) of a strip with its top left corner at (x, y). */
   public static void drawRegion(Graphics g, Image img, int srcX, int w, int h, int x, int y) {
      g.drawRegion(img, srcX, 0, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
   }
}

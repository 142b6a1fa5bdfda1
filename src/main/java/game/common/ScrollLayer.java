package game.common;

import javax.microedition.lcdui.Image;

/**
 * One image strip of a map that drifts by speedX/speedY; MapScreen reads and moves it.
 */
public final class ScrollLayer {
   public MapScreen map;
   public String name;
   public Image image;
   public int x;
   public int y;
   public int speedX;
   public int speedY;
   public int counterX;
   public int counterY;
   public boolean background;

   public ScrollLayer(MapScreen map) {
      this.map = map;
   }
}

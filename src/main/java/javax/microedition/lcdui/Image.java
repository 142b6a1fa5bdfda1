/*
 * Wraps an Android Bitmap that Graphics draws directly. Images come from asset files, byte arrays,
 * ARGB arrays, blank mutable bitmaps or a transformed cut of another image. getGraphics creates,
 * on first use, a Graphics that draws into the bitmap.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nordanex.ShanZhaiActivity;

import java.io.IOException;
import java.io.InputStream;

public class Image {
   public Bitmap bitmap;
   private Graphics graphics;

   private Image(Bitmap b) {
      bitmap = b;
   }

   // Mutable and opaque white, as in MIDP.
   public static Image createImage(int w, int h) {
      Image img = new Image(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
      // -1 is 0xFFFFFFFF, opaque white.
      img.bitmap.eraseColor(-1);
      return img;
   }

   // name is a jar path such as "/rpg/add/US4.png", read from the assets.
   public static Image createImage(String name) throws IOException {
      InputStream in = ShanZhaiActivity.getInstance().getInputStream(name);
      Bitmap b = BitmapFactory.decodeStream(in);
      in.close();
      // decodeStream returns null for data it cannot decode, so that case becomes an IOException
      // carrying the path.
      if (b == null) {
         throw new IOException(name);
      }
      return new Image(b);
   }

   public static Image createImage(byte[] data, int off, int len) {
      return new Image(BitmapFactory.decodeByteArray(data, off, len));
   }

   public static Image createImage(Image src, int x, int y, int w, int h, int transform) {
      // For transforms 4 to 7 the new image is h wide and w high.
      Image img = createImage(transform < 4 ? w : h, transform < 4 ? h : w);
      // Cleared to transparent, unlike the white blank image, so the cut keeps its transparency;
      // anchor 0 places it at the top left.
      img.bitmap.eraseColor(0);
      img.getGraphics().drawRegion(src, x, y, w, h, transform, 0, 0, 0);
      return img;
   }

   public static Image createRGBImage(int[] argb, int w, int h, boolean alpha) {
      Bitmap b = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
      b.setHasAlpha(alpha);
      return new Image(b);
   }

   // The same Graphics every time, since AndroidSystem resets it after each frame.
   public Graphics getGraphics() {
      if (graphics == null) {
         graphics = new Graphics(new android.graphics.Canvas(bitmap));
      }
      return graphics;
   }

   public int getWidth() {
      return bitmap.getWidth();
   }

   public int getHeight() {
      return bitmap.getHeight();
   }

   public void getRGB(int[] argb, int off, int scan, int x, int y, int w, int h) {
      // Copies w by h pixels starting at x, y into argb from off, with scan entries per row.
      bitmap.getPixels(argb, off, scan, x, y, w, h);
   }
}

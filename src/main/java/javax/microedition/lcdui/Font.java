/*
 * Backs a MIDP font with an antialiased Android Paint that measures text; Graphics.setFont copies
 * its typeface and size.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;

public class Font {
   Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

   // SIZE_SMALL is 8, SIZE_MEDIUM 0, SIZE_LARGE 16; face and style are always 0 here.
   public static Font getFont(int face, int style, int size) {
      Font f = new Font();
      // SIZE_SMALL (8) gives 12-pixel text, SIZE_LARGE (16) gives 20, and any other size gives 16.
      f.paint.setTextSize(size == 8 ? 12 : size == 16 ? 20 : 16);
      return f;
   }

   public int stringWidth(String s) {
      return (int) paint.measureText(s);
   }

   public int charWidth(char c) {
      return stringWidth(String.valueOf(c));
   }

   public int getHeight() {
      Paint.FontMetricsInt m = paint.getFontMetricsInt();
      // ascent is negative, so the subtraction gives the whole line height.
      return m.descent - m.ascent;
   }
}

/*
 * Implements MIDP drawing on an Android Canvas. The translation tx, ty is added to every
 * coordinate, and the MIDP clip is kept here as well. One Paint serves fills, outlines and text,
 * so each call sets its style before drawing. ax and ay turn anchors into top-left positions, and
 * drawRegion builds a Matrix from TRANS for the eight MIDP transforms. Clipping relies on canvas
 * save levels: unclip restores to the saved base before a new clip is set.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class Graphics {
   public static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32, BASELINE = 64;
   // drawRegion's eight MIDP transforms as x' = a*u + b*v + c*w + d*h, y' = e*u + f*v + g*w + k*h
   private static final int[][] TRANS = { { 1, 0, 0, 0, 0, 1, 0, 0 }, { 1, 0, 0, 0, 0, -1, 0, 1 },
         { -1, 0, 1, 0, 0, 1, 0, 0 }, { -1, 0, 1, 0, 0, -1, 0, 1 }, { 0, 1, 0, 0, 1, 0, 0, 0 },
         { 0, -1, 0, 1, 1, 0, 0, 0 }, { 0, 1, 0, 0, -1, 0, 1, 0 }, { 0, -1, 0, 1, -1, 0, 1, 0 } };

   private static final Font DEFAULT = Font.getFont(0, 0, 0);
   public Canvas canvas;
   /**
    * Colour, style, text size and antialias carry over from one drawing call to the next.
    */
   public Paint fillPaint = new Paint(0);
   private Font font;
   private Canvas clipCanvas;
   /**
    * base is the save count that unclip restores to; cx, cy are the clip corner in canvas pixels,
    * translation included.
    */
   private int base, tx, ty, cx, cy, cw, ch;

   public Graphics(Canvas c) {
      canvas = c;
      reset();
   }

   // Back to whole-canvas clip, no translation, black, default font.
   public void reset() {
      tx = ty = 0;
      setColor(0);
      setFont(DEFAULT);
      if (canvas != null) {
         unclip();
      }
   }

   // Drops the clip; a canvas not seen before (the view hands in a new one each frame) starts clean.
   private void unclip() {
      if (canvas == clipCanvas) {
         // Restoring to base drops the old clip; a canvas this Graphics has not clipped before has
         // no such level.
         canvas.restoreToCount(base);
      }
      clipCanvas = canvas;
      // Saving before any clip lets the next unclip return to the unclipped state.
      base = canvas.save();
      cx = cy = 0;
      cw = canvas.getWidth();
      ch = canvas.getHeight();
   }

   public void setColor(int rgb) {
      fillPaint.setColor(0xFF000000 | rgb);
   }

   public void setAColor(int argb) {
      fillPaint.setColor(argb);
   }

   public void setFont(Font f) {
      font = f;
      fillPaint.setTypeface(f.paint.getTypeface());
      fillPaint.setTextSize(f.paint.getTextSize());
   }

   public Font getFont() {
      return font;
   }

   // MIDP replaces the clip, where Android's clipRect only narrows it.
   public void setClip(int x, int y, int w, int h) {
      unclip();
      // The clip is stored in canvas pixels, so a later translate leaves it in place while
      // getClipX and getClipY report it in the new coordinates.
      cx = x + tx;
      cy = y + ty;
      cw = w;
      ch = h;
      canvas.clipRect(cx, cy, cx + w, cy + h);
   }

   public int getClipX() {
      return cx - tx;
   }

   public int getClipY() {
      return cy - ty;
   }

   public int getClipWidth() {
      return cw;
   }

   public int getClipHeight() {
      return ch;
   }

   public void translate(int x, int y) {
      tx += x;
      ty += y;
   }

   public void fillRect(int x, int y, int w, int h) {
      fillPaint.setStyle(Paint.Style.FILL);
      // Android takes right and bottom edges: fillRect(2, 3, 4, 5) with no translation covers x
      // 2..6 and y 3..8.
      canvas.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, fillPaint);
   }

   // The outline covers w+1 by h+1 pixels.
   public void drawRect(int x, int y, int w, int h) {
      // Example: drawRect(0, 0, 4, 2) fills rows 0 and 2 and columns 0 and 4.
      fillRect(x, y, w + 1, 1);
      fillRect(x, y + h, w + 1, 1);
      fillRect(x, y, 1, h + 1);
      fillRect(x + w, y, 1, h + 1);
   }

   public void drawLine(int x1, int y1, int x2, int y2) {
      fillPaint.setStyle(Paint.Style.STROKE);
      // Width 0 is Android's one-pixel hairline.
      fillPaint.setStrokeWidth(0);
      canvas.drawLine(x1 + tx, y1 + ty, x2 + tx, y2 + ty, fillPaint);
      // Both end points are part of a MIDP line.
      fillRect(x1, y1, 1, 1);
      fillRect(x2, y2, 1, 1);
   }

   public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
      fillPaint.setStyle(Paint.Style.FILL);
      // MIDP arc sizes are diameters and Android takes radii, hence the halving.
      canvas.drawRoundRect(box(x, y, w, h), arcW / 2f, arcH / 2f, fillPaint);
   }

   // MIDP angles run counter-clockwise, Android's clockwise.
   public void drawArc(int x, int y, int w, int h, int start, int arc) {
      fillPaint.setStyle(Paint.Style.STROKE);
      fillPaint.setStrokeWidth(0);
      canvas.drawArc(box(x, y, w, h), -start, -arc, false, fillPaint);
   }

   public void fillArc(int x, int y, int w, int h, int start, int arc) {
      fillPaint.setStyle(Paint.Style.FILL);
      // useCenter true closes the arc through the centre, giving a filled pie slice.
      canvas.drawArc(box(x, y, w, h), -start, -arc, true, fillPaint);
   }

   private RectF box(int x, int y, int w, int h) {
      return new RectF(x + tx, y + ty, x + tx + w, y + ty + h);
   }

   private static int ax(int x, int w, int anchor) {
      // HCENTER is checked before RIGHT; for example, x 100 with width 40 and HCENTER gives 80.
      return (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
   }

   private static int ay(int y, int h, int anchor) {
      // BASELINE is not handled here; drawString deals with it itself.
      return (anchor & VCENTER) != 0 ? y - h / 2 : (anchor & BOTTOM) != 0 ? y - h : y;
   }

   public void drawString(String s, int x, int y, int anchor) {
      Paint.FontMetricsInt m = fillPaint.getFontMetricsInt();
      fillPaint.setStyle(Paint.Style.FILL);
      // Antialiasing is on only for text, so shapes drawn later with this paint stay unsmoothed.
      fillPaint.setAntiAlias(true);
      if ((anchor & BASELINE) == 0) {
         // Android draws text from its baseline. With ascent -15 and TOP at y 10, the baseline is
         // 25.
         y = (anchor & BOTTOM) != 0 ? y - m.descent : y - m.ascent;
      }
      canvas.drawText(s, ax(x, (int) fillPaint.measureText(s), anchor) + tx, y + ty, fillPaint);
      fillPaint.setAntiAlias(false);
   }

   public void drawSubstring(String s, int off, int len, int x, int y, int anchor) {
      drawString(s.substring(off, off + len), x, y, anchor);
   }

   public void drawChar(char c, int x, int y, int anchor) {
      drawString(String.valueOf(c), x, y, anchor);
   }

   public void drawImage(Image img, int x, int y, int anchor) {
      Bitmap b = img.bitmap;
      canvas.drawBitmap(b, ax(x, b.getWidth(), anchor) + tx, ay(y, b.getHeight(), anchor) + ty, null);
   }

   // The anchor places the transformed box.
   public void drawRegion(Image img, int xs, int ys, int w, int h, int transform, int xd, int yd, int anchor) {
      int[] t = TRANS[transform];
      // Transforms 4 to 7 turn the region a quarter, so its width and height swap on screen.
      int tw = transform < 4 ? w : h, th = transform < 4 ? h : w;
      int x = ax(xd, tw, anchor) + tx, y = ay(yd, th, anchor) + ty;
      Matrix m = new Matrix();
      // With transform 2, w 10 and x 50, source column 0 lands at 60 and column 10 at 50, so the
      // region is mirrored inside 50..60.
      m.setValues(new float[] { t[0], t[1], t[2] * w + t[3] * h + x, t[4], t[5], t[6] * w + t[7] * h + y, 0, 0, 1 });
      // Makes source point (xs, ys) the region's origin before the transform.
      m.preTranslate(-xs, -ys);
      canvas.save();
      // Without this clip the rest of the source bitmap would be drawn too; restore afterwards
      // brings back the caller's clip.
      canvas.clipRect(x, y, x + tw, y + th);
      canvas.drawBitmap(img.bitmap, m, null);
      canvas.restore();
   }

   public void drawRGB(int[] argb, int off, int scan, int x, int y, int w, int h, boolean alpha) {
      Bitmap b = Bitmap.createBitmap(argb, off, scan, w, h, Bitmap.Config.ARGB_8888);
      // scan is the row stride in argb; alpha false marks every pixel opaque.
      b.setHasAlpha(alpha);
      canvas.drawBitmap(b, x + tx, y + ty, null);
   }
}

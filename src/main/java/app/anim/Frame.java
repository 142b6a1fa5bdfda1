package app.anim;

import app.gfx.Rect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One picture of a sprite bundle: image parts placed around the anchor, and typed boxes (hit and
 * trigger boxes, or the layout boxes of a UI frame) relative to the anchor.
 */
public final class Frame {
   public Rect[] boxes;
   /** A pre-rendered copy that AnimPlayer caches here. */
   public Image image;
   Image[] images;
   /** Seven values per part: image index, source x, y, width, height, then x, y from the anchor. */
   short[] parts;
   Rect bounds;

   public final void draw(Graphics g, int x, int y) {
      for (int i = 0; i < parts.length; i += 7) {
         g.drawRegion(images[parts[i]], parts[i + 1], parts[i + 2], parts[i + 3], parts[i + 4], 0,
               x + parts[i + 5], y + parts[i + 6], 20);
      }
   }

   /** Mirrored left to right about the anchor, as AnimPlayer.collides mirrors boxes. */
   public final void paintFlipped(Graphics g, int x, int y) {
      for (int i = 0; i < parts.length; i += 7) {
         // Transform 2 is Sprite.TRANS_MIRROR; anchor 20 is TOP | LEFT.
         g.drawRegion(images[parts[i]], parts[i + 1], parts[i + 2], parts[i + 3], parts[i + 4], 2,
               x - parts[i + 5] - parts[i + 3], y + parts[i + 6], 20);
      }
   }

   /** A nonzero flip draws the frame mirrored. */
   public final void draw(Graphics g, int x, int y, byte flip) {
      if (flip != 0) {
         paintFlipped(g, x, y);
      } else {
         draw(g, x, y);
      }
   }

   public final Rect[] getRects() {
      return boxes;
   }

   /** Boxes first..last, both included. */
   public final Rect[] getRects(int first, int last) {
      Rect[] rects = new Rect[last - first + 1];
      System.arraycopy(boxes, first, rects, 0, rects.length);
      return rects;
   }

   public final Rect getPart(int index) {
      return boxes[index];
   }

   /** Drawn with its anchor at the centre of r; r is relative to x, y. */
   public final void drawInRect(Graphics g, int x, int y, Rect r) {
      draw(g, x + r.x + r.width / 2, y + r.y + r.height / 2);
   }

   /** The box around all image parts, relative to the anchor. */
   public final Rect getBounds() {
      return bounds;
   }

   /** Copies of the boxes moved by x, y, for a frame drawn at x, y. */
   public final Rect[] getRectsAt(int x, int y) {
      Rect[] rects = new Rect[boxes.length];
      for (int i = 0; i < rects.length; ++i) {
         rects[i] = new Rect(boxes[i].x + x, boxes[i].y + y, boxes[i].width, boxes[i].height);
         rects[i].kind = boxes[i].kind;
      }
      return rects;
   }
}

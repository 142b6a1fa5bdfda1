package com.nordanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.MotionEvent;

import app.game.GameCore;
import cat.platform.j2me.MainLet;
import com.nordanex.achieve.AndroidSystem;

import java.lang.reflect.Field;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

// The J2ME layer's rules that need the activity: stores, assets, the display's pointer hand-off, drawing.
@RunWith(J2meRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J2meTest {
   static final int W = -1, P = 0xFFFF00FF, B = 0xFF000000;

   // The layer reaches the app through ShanZhaiActivity.getInstance(), which a started program has set.
   @Before
   public void activity() throws Exception {
      if (ShanZhaiActivity.getInstance() == null) {
         Field f = ShanZhaiActivity.class.getDeclaredField("instance");
         f.setAccessible(true);
         f.set(null, Robolectric.buildActivity(ShanZhaiActivity.class).get());
      }
   }

   static int px(Image i, int x, int y) {
      int[] a = new int[1];
      i.getRGB(a, 0, 1, x, y, 1, 1);
      return a[0];
   }

   // Records are written through: they are there after a restart (the open stores forgotten).
   @Test
   public void recordsSurviveReopening() throws Exception {
      RecordStore rs = RecordStore.openRecordStore("t", true);
      int id = rs.addRecord(new byte[] { 1, 2, 3 }, 1, 2);
      rs.setRecord(id, new byte[] { 9, 8 }, 0, 2);
      rs.closeRecordStore();
      Field f = RecordStore.class.getDeclaredField("stores");
      f.setAccessible(true);
      ((Hashtable) f.get(null)).remove("t");
      rs = RecordStore.openRecordStore("t", false);
      assertArrayEquals(new byte[] { 9, 8 }, rs.getRecord(id));
      assertEquals(id, rs.getNumRecords());
   }

   @Test
   public void imageFromAsset() throws Exception {
      Image i = Image.createImage("/rpg/add/c1.png");
      assertEquals(true, i.getWidth() > 0 && i.getHeight() > 0);
   }

   static class C extends Canvas {
      int x, y, presses, releases;

      protected void paint(Graphics g) {
      }

      protected void pointerPressed(int x, int y) {
         presses++;
         this.x = x;
         this.y = y;
      }

      protected void pointerReleased(int x, int y) {
         releases++;
      }
   }

   @Test
   public void pressReachesCurrentCanvas() {
      C a = new C(), b = new C();
      Display.getDisplay(null).setCurrent(a);
      Display.getCurrentDisplayAccess().pointerPressed(12, 34);
      Display.getDisplay(null).setCurrent(b);
      Display.getCurrentDisplayAccess().pointerReleased(1, 1);
      if (MainLet.instance != null) {
         Display.getDisplay(null).setCurrent(MainLet.instance.canvas);
      }
      assertEquals(1, a.presses);
      assertEquals(12 + 34, a.x + a.y);
      assertEquals(0, a.releases);
      assertEquals(1, b.releases);
   }

   // Anchors place an image by its centre or far corner; a clip replaces the one before.
   @Test
   public void anchorsAndClip() {
      Image dst = Image.createImage(20, 20), src = Image.createImage(4, 4);
      src.getGraphics().setColor(P);
      src.getGraphics().fillRect(0, 0, 4, 4);
      Graphics g = dst.getGraphics();
      g.drawImage(src, 10, 10, Graphics.HCENTER | Graphics.VCENTER);
      assertEquals(P, px(dst, 8, 8));
      assertEquals(W, px(dst, 7, 7));
      assertEquals(W, px(dst, 12, 12));
      g.drawImage(src, 10, 10, Graphics.BOTTOM | Graphics.RIGHT);
      assertEquals(P, px(dst, 6, 6));
      assertEquals(W, px(dst, 5, 5));
      g.setClip(0, 0, 5, 5);
      g.setClip(14, 14, 4, 4);
      assertEquals(14, g.getClipX());
      g.setColor(0);
      g.fillRect(0, 0, 20, 20);
      assertEquals(W, px(dst, 2, 2));
      assertEquals(B, px(dst, 14, 14));
      assertEquals(W, px(dst, 18, 18));
      g.reset();
      g.fillRect(0, 0, 20, 20);
      assertEquals(B, px(dst, 2, 2));
   }

   // Text before a line break that fills its rows whole is drawn: the fourth character's column
   // of a 4-wide box is reached by the first row only (the three after the break are shorter).
   @Test
   public void textBeforeBreakFillingRows() {
      int w = GameCore.smallCharWidth;
      Image img = Image.createImage(6 * w, 100);
      img.getGraphics().setColor(0);
      img.getGraphics().fillRect(0, 0, 6 * w, 100);
      ShanZhaiActivity.getInstance().DrawString(img.getGraphics(), "\u554a\u554a\u554a\u554a\n\u554a\u554a\u554a", 0, 0, 4 * w, 100, 0);
      boolean lit = false;
      for (int x = w / 2 + 3 * w + 1; x < w / 2 + 4 * w - 1; x++) {
         for (int y = 0; y < 100; y++) {
            lit |= px(img, x, y) != B;
         }
      }
      assertTrue(lit);
   }

   // Finger id n at (100, 50) times n + 1.
   static MotionEvent fingers(int action, int... ids) {
      MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[ids.length];
      MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[ids.length];
      for (int i = 0; i < ids.length; i++) {
         p[i] = new MotionEvent.PointerProperties();
         p[i].id = ids[i];
         c[i] = new MotionEvent.PointerCoords();
         c[i].x = 100 * (ids[i] + 1);
         c[i].y = 50 * (ids[i] + 1);
      }
      return MotionEvent.obtain(0, 0, action, ids.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
   }

   // Three fingers down, the first lifted: the one left at index 1 (id 2) lifts where it is.
   @Test
   public void secondPointerLiftsWhereItIs() {
      Host h = Host.start();
      C c = new C() {
         protected void pointerReleased(int x, int y) {
            this.x = x;
            this.y = y;
         }
      };
      Display.getDisplay(null).setCurrent(c);
      try {
         h.act.view.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, 0));
         h.act.view.dispatchTouchEvent(fingers(261, 0, 1));
         h.act.view.dispatchTouchEvent(fingers(517, 0, 1, 2));
         h.act.view.dispatchTouchEvent(fingers(6, 0, 1, 2));
         h.act.view.dispatchTouchEvent(fingers(262, 1, 2));
      } finally {
         Display.getDisplay(null).setCurrent(MainLet.instance.canvas);
      }
      assertEquals(300, c.x);
      assertEquals(150, c.y);
   }

   // Portrait with zoom off on a 720-wide screen: the game is drawn 40 px in, so a touch at
   // x 340 is the game's x 300, after frames have been painted.
   @Test
   public void portraitWithoutZoomTakesOffItsOffset() {
      Host h = Host.start();
      C c = new C();
      Configuration cfg = h.act.getResources().getConfiguration();
      try {
         AndroidSystem.zoom = false;
         cfg.orientation = Configuration.ORIENTATION_PORTRAIT;
         AndroidSystem.instance.setScreen(720, 1280);
         h.waitFrames(2);
         Display.getDisplay(null).setCurrent(c);
         h.press(340, 150);
         h.release(340, 150);
      } finally {
         AndroidSystem.zoom = true;
         cfg.orientation = Configuration.ORIENTATION_LANDSCAPE;
         AndroidSystem.instance.setScreen(640, 360);
         Display.getDisplay(null).setCurrent(MainLet.instance.canvas);
      }
      assertEquals(300, c.x);
      assertEquals(150, c.y);
   }
}

package com.nordanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.game.Game;
import app.game.GameCore;
import app.gfx.Util;
import app.intro.MainMenuScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

// The title jobs, played through the started program with taps as a player gives them. Buttons
// (game coordinates): new 140 194, continue 320 194, help 500 194, sound 140 274, about 320 274,
// exit 500 274; help and about have Right at 506 330 and Back at 596 330. A tap at 20 20 hits nothing.
@RunWith(J2meRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleTest {
   Host h;
   MainMenuScreen m;

   @Before
   public void mainMenu() {
      h = Host.start();
      // Back from what a failed test may have left open.
      if (Host.dialog() != null) {
         h.answer(false);
      }
      if (GameCore.paused) {
         tap(20, 20);
      }
      if (MainMenuScreen.state == 7 || MainMenuScreen.state == 8) {
         tap(596, 330);
      }
      assertTrue("main menu", h.until(() -> MainMenuScreen.state == 2, 300));
      m = Game.instance.titleState;
      assertSame(m, Game.instance.currentState);
   }

   void tap(int x, int y) {
      h.tap(x, y);
      h.waitFrames(2);
   }

   // A notice stops the game until a tap (away from the buttons) closes it.
   void notice() {
      assertTrue(GameCore.paused && GameCore.currentMessage != null);
      tap(20, 20);
      assertFalse(GameCore.paused);
   }

   @Test
   public void titleEndsInMenuWithSixButtons() {
      Bitmap b = h.shot();
      int c = b.getPixel(66, 176);
      for (int i = 0; i < 6; i++) {
         assertEquals("button " + i, c, b.getPixel(66 + i % 3 * 180, 176 + i / 3 * 80));
      }
      assertTrue(c != b.getPixel(20, 20));
   }

   @Test
   public void helpTurnsPages() {
      tap(500, 194);
      assertEquals(7, MainMenuScreen.state);
      int p = m.helpPageIndex;
      tap(506, 330);
      assertEquals((p + 1) % 5, m.helpPageIndex);
      tap(596, 330);
      assertEquals(2, MainMenuScreen.state);
   }

   @Test
   public void aboutScrollsCredits() {
      tap(320, 274);
      assertEquals(8, MainMenuScreen.state);
      Bitmap a = h.shot();
      h.waitFrames(5);
      assertFalse(a.sameAs(h.shot()));
      tap(596, 330);
      assertEquals(2, MainMenuScreen.state);
   }

   @Test
   public void soundTurnsMusicOffAndOn() {
      boolean on = GameCore.musicOn;
      tap(140, 274);
      assertEquals(!on, GameCore.musicOn);
      notice();
      tap(140, 274);
      assertEquals(on, GameCore.musicOn);
      notice();
   }

   @Test
   public void continueWithNoSaveSaysSo() {
      tap(320, 194);
      assertEquals(2, MainMenuScreen.state);
      assertSame(m, Game.instance.currentState);
      notice();
   }

   @Test
   public void exitDialogNoGoesBack() {
      tap(500, 274);
      assertNotNull(Host.dialog());
      h.answer(false);
      assertNull(Host.dialog());
      h.back();
      assertNotNull(Host.dialog());
      h.answer(false);
      h.waitFrames(2);
      assertEquals(2, MainMenuScreen.state);
   }

   @Test
   public void tapOutsideButtonsDoesNothing() {
      boolean on = GameCore.musicOn;
      int[] xy = { 20, 20, 230, 194, 320, 340, 600, 100 };
      for (int i = 0; i < xy.length; i += 2) {
         tap(xy[i], xy[i + 1]);
         assertEquals(2, MainMenuScreen.state);
         assertEquals(-1, m.hoverIndex);
         assertFalse(GameCore.paused);
         assertNull(Host.dialog());
         assertEquals(on, GameCore.musicOn);
      }
   }

   // Going to the background pauses the game; back in front, a tap goes on.
   @Test
   public void pauseAndResume() {
      h.ctl.pause();
      h.waitFrames(2);
      assertTrue(Game.instance.paused);
      h.ctl.resume();
      tap(20, 20);
      assertFalse(Game.instance.paused);
      assertEquals(2, MainMenuScreen.state);
   }

   // setting.ini's lines are split on CRLF: the last line keeps no part of it, and a text without
   // one is one line.
   @Test
   public void splitOnCrLf() {
      assertArrayEquals(new String[] { "debug false", "usePng true" }, Util.split("debug false\r\nusePng true", "\r\n"));
      assertArrayEquals(new String[] { "usePng true" }, Util.split("usePng true", "\r\n"));
   }
}

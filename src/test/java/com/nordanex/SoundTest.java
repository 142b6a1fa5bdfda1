package com.nordanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.battle.effect.HeroStats;
import app.game.Game;
import app.game.GameCore;
import app.intro.MainMenuScreen;
import app.scene.TownScene;
import game.script.GameLoader;

import cn.cmgame.billing.api.GameInterface;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

// Music as the media layer plays it (Host.MediaShadow names the track) and the pay panel, opened
// here by TownScene.sendFee as the mall and the activation gate open it. Panel buttons (JFD): buy
// 200 245, cancel 440 245, over no title button. Title buttons as in TitleTest.
@RunWith(J2meRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {
   Host h;

   @Before
   public void mainMenu() {
      h = Host.start();
      assertTrue("main menu", h.until(() -> MainMenuScreen.state == 2 && !GameCore.paused, 300));
   }

   void tap(int x, int y) {
      h.tap(x, y);
      h.waitFrames(2);
   }

   static String track() {
      return Host.MediaShadow.track;
   }

   // New game starts the intro, playing the given track. The way back, the activation gate's
   // unpaid answer, needs a level (TownScene.returnToMap spawns the heroes), so the test goes back
   // to the menu as the code's own returns do (MainMenuScreen.reset), the game paused meanwhile.
   void intro(String music) {
      tap(140, 194);
      assertEquals(255, Game.instance.titleState.subState);
      assertEquals(music, track());
      h.ctl.pause();
      h.waitFrames(1);
      Game.instance.titleState.reset();
      h.ctl.resume();
      tap(20, 20);
   }

   @Test
   public void titleAndIntroPlayTheirTracks() {
      assertEquals("fengmian", track());
      intro("ZC_2");
   }

   @Test
   public void musicOffStaysOffAcrossScreens() {
      tap(140, 274);
      tap(20, 20);
      assertNull(track());
      intro(null);
      assertNull(track());
      tap(140, 274);
      tap(20, 20);
      assertEquals("fengmian", track());
   }

   // Back in front the pause screen waits for a tap, and the tap brings the music back.
   @Test
   public void pauseStopsMusicAndResumeRestartsIt() {
      h.ctl.pause();
      h.waitFrames(2);
      assertNull(track());
      h.ctl.resume();
      tap(20, 20);
      assertEquals("fengmian", track());
   }

   // Script commands 40 and 41 start and stop a track by name, loaded as an asset too.
   @Test
   public void scriptMusicStartsAndStops() {
      GameLoader.startMusic(Game.instance, "DX_1");
      assertEquals("DX_1", track());
      GameLoader.stopMusic(Game.instance);
      assertNull(track());
      h.ctl.pause();
      h.ctl.resume();
      tap(20, 20);
      assertEquals("fengmian", track());
   }

   @Test
   public void unpaidBuyGrantsNothingAndCancelCloses() {
      int essence = HeroStats.essence, money = HeroStats.money;
      for (int code = 2; code <= 4; code++) {
         TownScene.sendFee(code);
         assertEquals(0xFF24304F, h.shot().getPixel(125, 75));
         tap(200, 245);
         assertFalse(Game.instance.inJiFei);
      }
      TownScene.sendFee(2);
      tap(440, 245);
      assertFalse(Game.instance.inJiFei);
      assertEquals(essence, HeroStats.essence);
      assertEquals(money, HeroStats.money);
      assertFalse(HeroStats.tenMode);
   }

   @Test
   public void paidBuyGrantsEachRowOnce() {
      int essence = HeroStats.essence, money = HeroStats.money;
      GameInterface.paid = true;
      try {
         for (int code = 2; code <= 4; code++) {
            TownScene.sendFee(code);
            tap(200, 245);
            assertFalse(Game.instance.inJiFei);
            tap(20, 20);
         }
      } finally {
         GameInterface.paid = false;
      }
      assertEquals(essence + 2000, HeroStats.essence);
      assertEquals(money + 5000, HeroStats.money);
      assertTrue(HeroStats.tenMode);
      HeroStats.tenMode = false;
   }

   // The activation, bought here by the test's own call, is saved in store "lj" as record 1: the
   // two booleans (activation, then 10x exp) that Game() reads at the next start.
   @Test
   public void activationIsSavedForTheNextStart() throws Exception {
      GameInterface.paid = true;
      try {
         TownScene.sendFee(1);
         tap(200, 245);
         assertTrue(TownScene.reset);
         assertArrayEquals(new byte[] { 1, 0 }, RecordStore.openRecordStore("lj", false).getRecord(1));
      } finally {
         GameInterface.paid = false;
         TownScene.reset = false;
         Game.saveSettings();
      }
   }
}

package com.nordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.anim.AnimPlayer;
import app.battle.effect.HeroStats;
import app.game.DebugConfig;
import app.game.Game;
import app.game.GameCore;
import app.intro.MainMenuScreen;
import app.npc.MapActor;
import app.scene.TownScene;
import app.scene2.CutsceneScene;
import app.scene2.SegmentTrack;
import app.scene2.SpriteActor;
import game.script.GameLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

// The town ZC_3 (level 21), entered fresh for each test. Its townsmen stand beside the row the
// hero enters on (tile 5): the storyteller two tiles left, the escort at the left edge, the troupe
// leader three tiles right, the mountain keeper at the rock. OK (pad 5) talks to the one beside.
@RunWith(J2meRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneTest {
   static final int BLACK = 0xFF000000;
   Host h;
   Game g;
   TownScene t;
   MapActor hero;

   @Before
   public void town() {
      h = Host.start();
      g = Game.instance;
      if (g.currentState == g.titleState) {
         assertTrue(h.until(() -> MainMenuScreen.state == 2, 300));
         h.newGame();
         // The prologue's banner and talk boxes closed: a tap, or the digit button a box waits for.
         for (int i = 0; i < 60 && (i < 5 || GameCore.talkShown || Game.showNameBanner); i++) {
            if (GameCore.talkShown && !Game.showNameBanner) {
               h.pad(GameLoader.promptDigit == 5 ? 5 : GameLoader.promptDigit);
            }
            h.waitFrames(5);
         }
      }
      h.enterLevel(21);
      t = g.battleState;
      hero = t.getMainHero();
   }

   // Holds a pad arrow until c holds, then lets the hero stop on a tile.
   void walk(int button, BooleanSupplier c) {
      h.press(Host.PAD[button][0], Host.PAD[button][1]);
      assertTrue(h.until(c, 60));
      h.release(Host.PAD[button][0], Host.PAD[button][1]);
      h.waitFrames(5);
   }

   // Taps until the talk box that is up (or comes within n frames) has closed.
   void closeTalk(int n) {
      assertTrue("a talk box", h.until(() -> GameCore.talkShown, n));
      for (int i = 0; i < 10 && GameCore.talkShown; i++) {
         h.tap(320, 180);
      }
      assertFalse(GameCore.talkShown);
   }

   @Test
   public void entranceLightFadeAndSnow() {
      assertTrue(h.until(() -> t.entranceLight, 100));
      assertTrue(t.transitionFrames > 0);
      assertEquals(2, t.effectType);
      assertTrue(h.until(() -> t.transitionFrames == 0, 20));
      assertTrue(h.until(() -> !t.entranceLight, 100));
      assertEquals(2, t.effectType);
   }

   // The storyteller's talk, closed: his opening movie starts.
   void startMovie() {
      walk(4, () -> hero.x <= 56);
      h.pad(5);
      closeTalk(20);
      assertTrue(h.until(() -> TownScene.introPlaying, 20));
   }

   @Test
   public void openingMovieThenTalk() {
      startMovie();
      // 跳过 shows once the eight lines are out; the movie then ends and the script goes on.
      assertTrue(h.until(() -> t.introTick > 160, 200));
      assertTrue(h.until(() -> !TownScene.introPlaying, 100));
      closeTalk(20);
   }

   // The right soft key (-7) does nothing until 跳过 shows; then a tap on 跳过 ends the movie at
   // once.
   @Test
   public void openingMovieSkipped() {
      startMovie();
      h.key("softright");
      assertTrue(TownScene.introPlaying);
      assertTrue(h.until(() -> t.introTick > 160, 200));
      h.tap(620, 345);
      assertFalse(TownScene.introPlaying);
      closeTalk(20);
   }

   @Test
   public void cutsceneOverTownThenScriptGoesOn() {
      walk(6, () -> hero.x >= 136);
      h.pad(5);
      closeTalk(20);
      assertTrue(h.until(() -> g.currentState == g.cutsceneState, 20));
      closeTalk(20);
      assertTrue(h.until(() -> Game.shakeTimer > 0, 60));
      assertTrue(h.until(() -> Game.flashPhase > 0, 40));
      assertTrue(h.until(() -> g.currentState == t, 60));
      closeTalk(20);
   }

   @Test
   public void letterboxShakeFlashAndFade() {
      walk(4, () -> hero.x <= 24);
      h.pad(5);
      closeTalk(20);
      // The bars close in, then the next talk box shows between them.
      assertTrue(h.until(() -> GameCore.talkShown, 60));
      assertTrue(g.targetTop > 0 && g.cropTop == g.targetTop);
      Bitmap b = h.shot();
      assertEquals(BLACK, b.getPixel(320, 20));
      assertEquals(BLACK, b.getPixel(630, 340));
      closeTalk(1);
      assertTrue(h.until(() -> Game.shakeTimer > 0, 10));
      assertTrue(h.until(() -> Game.flashPhase > 0, 10));
      assertTrue(h.until(() -> g.cropTop == 0 && g.cropBottom == 360, 100));
      assertTrue(h.until(() -> t.transitionType == 1, 20));
      assertTrue(h.until(() -> t.transitionType == 0 && t.transitionFrames > 0, 60));
      closeTalk(60);
   }

   @Test
   public void mallPayRowOpensPanelThatCancelAndUnpaidBuyClose() {
      h.pad(11);
      assertEquals(6, t.screenState);
      for (int i = 0; i < 6 && t.selectedIndex != 3; i++) {
         h.tap(Host.MENU[2][0], Host.MENU[2][1]);
      }
      int essence = HeroStats.essence;
      h.tap(Host.MENU[4][0], Host.MENU[4][1]);
      assertTrue(g.inJiFei);
      assertEquals(1, ShanZhaiActivity.feeIndex);
      h.tap(440, 260);
      assertFalse(g.inJiFei);
      assertEquals(6, t.screenState);
      h.tap(Host.MENU[4][0], Host.MENU[4][1]);
      assertTrue(g.inJiFei);
      h.tap(200, 260);
      assertFalse(g.inJiFei);
      assertEquals(essence, HeroStats.essence);
      h.tap(Host.MENU[5][0], Host.MENU[5][1]);
      assertEquals(0, t.screenState);
   }

   @Test
   public void pauseAndResumeInLevel() {
      int x0 = hero.x;
      h.press(Host.PAD[6][0], Host.PAD[6][1]);
      assertTrue(h.until(() -> hero.x > x0, 10));
      h.ctl.pause();
      h.waitFrames(1);
      int x = hero.x;
      h.waitFrames(5);
      assertTrue(g.paused);
      assertEquals(x, hero.x);
      assertEquals(BLACK, h.shot().getPixel(20, 20));
      h.release(Host.PAD[6][0], Host.PAD[6][1]);
      h.ctl.resume();
      h.tap(320, 180);
      assertFalse(g.paused);
      assertSame(t, g.currentState);
      walk(6, () -> hero.x > x);
   }

   // ZB3_1's end asks for activation; the stand-in answers unpaid, so the player is back at the title.
   @Test
   public void gateSendsUnpaidPlayerToTitle() {
      walk(6, () -> hero.x >= 200);
      h.pad(5);
      closeTalk(20);
      assertTrue(h.until(() -> g.currentState == g.cutsceneState, 20));
      assertTrue(h.until(() -> g.inJiFei, 200));
      assertEquals(0, ShanZhaiActivity.feeIndex);
      h.tap(200, 260);
      assertTrue(h.until(() -> g.currentState == g.titleState, 20));
      assertFalse(g.inJiFei);
      assertFalse(TownScene.reset);
   }

   // A player of the title's bundle 240 with cached frame images: from the last frame of action 0
   // to action 2, its buttons are painted; action 3 (button 0 lit, at x 60..220) drawn clipped at
   // x 320 shows mirrored about it, at x 420..580.
   @Test
   public void cachedFramesPaintedAndMirrored() {
      Image a = Image.createImage(640, 360), b = Image.createImage(640, 360);
      h.between(() -> {
         AnimPlayer p = new AnimPlayer("/rpg/sprite/240");
         p.useCachedImages = true;
         for (int i = 0; i < 40 && p.frameIndex == 0; i++) {
            p.update(0, -1);
         }
         p.update(2, -1);
         p.draw(a.getGraphics(), 320, 180);
         p.update(3, -1);
         p.drawMirrored(b.getGraphics(), 320, 180);
         p.release();
      });
      assertEquals(0xFF2E6FD8, J2meTest.px(a, 64, 174));
      assertEquals(0xFFFFD23F, J2meTest.px(b, 576, 174));
   }

   // A cutscene's camera segment over frames 10..20 takes the frame rate from 10 to 20 fps; one
   // that starts and ends on frame 20 holds 10 fps.
   @Test
   public void cutsceneFrameRateFollowsItsSegment() throws Exception {
      CutsceneScene c = new CutsceneScene(g);
      c.backActors = c.midActors = c.frontActors = new SpriteActor[0];
      c.track = new SegmentTrack();
      c.track.load(new DataInputStream(new ByteArrayInputStream(new byte[] { 1, 1, 10, 20, 0, 10, 0, 20, 0, 100, 0, 100,
            0, 0, 0, 0, 0, 0, 0, 0 })), c);
      c.frame = 20;
      int[] ms = new int[2];
      h.between(() -> {
         int t0 = DebugConfig.frameTime;
         try {
            c.render(Image.createImage(640, 360).getGraphics());
            ms[0] = DebugConfig.frameTime;
            c.track.segments[0].startFrame = 20;
            c.render(Image.createImage(640, 360).getGraphics());
            ms[1] = DebugConfig.frameTime;
         } finally {
            DebugConfig.frameTime = t0;
         }
      });
      assertTrue(ms[0] >= 50 && ms[0] < 100);
      assertEquals(100, ms[1]);
      // The town's entrance light (3 s) goes out before the next test enters the town again.
      h.waitFrames(100);
   }

   // A crop box narrower than the screen (the script's viewBounds): black bars at its sides too.
   @Test
   public void narrowCropHasSideBars() {
      h.onGameThread(() -> GameLoader.setViewBounds(g, 10, 12, 90, 88));
      assertTrue(h.until(() -> g.cropLeft == g.targetLeft && g.cropRight == g.targetRight && g.cropBottom == g.targetBottom, 100));
      Bitmap b = h.shot();
      assertEquals(BLACK, b.getPixel(20, 180));
      assertEquals(BLACK, b.getPixel(620, 180));
   }
}

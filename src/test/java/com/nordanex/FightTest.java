package com.nordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.ScreenHandle;
import app.battle.effect.BattleEffect;
import app.battle.effect.Fighter;
import app.battle.effect.Hero;
import app.battle.effect.HeroStats;
import app.battle.effect.MapState;
import app.battle.effect.Skill;
import app.game.Game;
import app.game.GameCore;
import app.intro.MainMenuScreen;
import app.npc.MapActor;
import app.scene.TownScene;
import cat.platform.j2me.MainLet;
import game.data.NamedValue;
import game.script.GameLoader;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

// Fights in level 1's first area (SL_1), played with the in-level pad (Host.PAD). Each test enters
// the area afresh and lays out the field with the game paused (places, HP, enemies held still)
// before its taps. Row 20 (y 328) is clear of the map's rocks.
@RunWith(J2meRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FightTest {
   static Host h;
   static Game g;
   static TownScene t;
   Hero hero;

   @Before
   public void enter() {
      h = Host.start();
      g = Game.instance;
      t = g.battleState;
      if (g.currentState != t) {
         assertTrue(h.until(() -> MainMenuScreen.state == 2, 300));
         h.newGame();
         settle();
      }
      // Leaves the prologue as its end does (system command 8, talk.txt's outside) and enters
      // level 1 as WorldMap enters a chosen place.
      arrange(() -> {
         if (GameCore.battleIn) {
            GameCore.setBattleActive(false);
            HeroStats.currentIndex = 0;
            GameCore.variables.put("outside", new NamedValue("outside", 1));
         }
         GameCore.variables.remove("sl1won");
         GameCore.dialogOpen = false;
         GameCore.heroStats.loadStats(0, 1);
         GameCore.heroStats.healRate = 100;
         GameCore.skillLevels[1] = GameCore.skillLevels[2] = -1;
         HeroStats.modifiersOn = false;
         HeroStats.currentForm = 0;
         MapState.loadLevel(1);
         g.setGameState(t, true, true, true);
         t.screenState = 2;
         t.restartMap();
         t.active = true;
      });
      assertTrue(h.until(() -> Game.loadProgress >= 100 && t.screenState == 0 && t.fighters.size() > 0, 300));
      settle();
      hero = (Hero) t.getMainHero();
   }

   @After
   public void aiOn() {
      GameCore.aiEnabled = true;
   }

   // Leaves the fights at the main menu, as the revive panel's no does, with the job change that
   // the boss's defeat opens (and its guide) closed again.
   @AfterClass
   public static void toTitle() {
      GameCore.dialogOpen = false;
      GameCore.classChangeOpen = false;
      if (g.currentState == t) {
         arrange(() -> {
            t.screenState = 0;
            g.titleState.reset();
            g.setGameState(g.titleState, true, true, true);
         });
      }
   }

   // Runs r with the program in the background, then brings it back; a tap goes on.
   static void arrange(Runnable r) {
      h.ctl.pause();
      h.waitFrames(2);
      try {
         r.run();
      } finally {
         h.ctl.resume();
         h.tap(20, 20);
      }
   }

   // Answers the script boxes as they open (a talk box by a tap or the digit it asks for) until
   // none is open and no notice shows for 20 frames.
   static void settle() {
      for (int quiet = 0, i = 0; quiet < 20 && i < 600; i++) {
         if (GameCore.talkShown) {
            if (GameLoader.promptDigit == 5) {
               h.tap(320, 180);
            } else {
               h.pad(GameLoader.promptDigit);
            }
            quiet = 0;
         } else if (GameCore.paused || Game.showNameBanner) {
            h.waitFrames(1);
            quiet = 0;
         } else {
            h.waitFrames(1);
            quiet++;
         }
      }
   }

   // The first enemy of that character (charIndex), or null.
   Fighter foe(int c) {
      for (int i = 0; i < t.fighters.size(); i++) {
         Fighter f = (Fighter) t.fighters.elementAt(i);
         if (f.charIndex == c) {
            return f;
         }
      }
      return null;
   }

   // The hero at x on row 20 facing right; each enemy given at x + dx on his row, held still, the
   // others far to the right.
   void field(int x, boolean still, Object... foeAndDx) {
      arrange(() -> {
         GameCore.aiEnabled = !still;
         for (int i = 0; i < t.fighters.size(); i++) {
            MapActor f = (MapActor) t.fighters.elementAt(i);
            f.setPosition(740, 80 + i * 40);
            f.setBehavior(0);
         }
         hero.setPosition(x, 328);
         hero.faceIfFree(3);
         for (int i = 0; i < foeAndDx.length; i += 2) {
            ((MapActor) foeAndDx[i]).setPosition(x + (Integer) foeAndDx[i + 1], 328);
         }
      });
   }

   // Runs frames until c holds (at most n) and says whether it did.
   boolean until(BooleanSupplier c, int n) {
      return h.until(c, n);
   }

   // Right from x 440 until the east end calls the boss.
   void callBoss(boolean still) {
      field(440, still);
      h.press(Host.PAD[6][0], Host.PAD[6][1]);
      assertTrue(until(() -> t.world.boss != null, 60));
      h.release(Host.PAD[6][0], Host.PAD[6][1]);
   }

   boolean logged(String s) {
      return Arrays.asList(t.LogMessage).contains(s);
   }

   // Job 1: the area's start script spawns two kinds of enemy and turns their AI on; they walk at
   // the hero and hit him (job 5): HP falls, and the HUD's HP bar with it.
   @Test
   public void enemiesComeAtTheHeroAndHitHim() {
      Fighter spear = foe(4), claw = foe(6);
      assertNotNull(spear);
      assertNotNull(claw);
      assertTrue(GameCore.debugMode);
      // The others leave, so that the blow that hurts him is the claw's.
      arrange(() -> {
         for (int i = t.fighters.size() - 1; i >= 0; i--) {
            if (t.fighters.elementAt(i) != claw) {
               t.world.removeNpc((MapActor) t.fighters.elementAt(i));
            }
         }
      });
      field(200, false, claw, 120);
      int hp = GameCore.heroStats.hp, x = claw.x;
      // Its AI rolls each step: to come on, stand, wander off or strike. Where it has not struck,
      // it is put before him again.
      for (int i = 0; i < 2 && !until(() -> GameCore.heroStats.hp < hp, 600); i++) {
         field(200, false, claw, 120);
         x = claw.x;
      }
      assertTrue("claw at " + claw.x + "," + claw.y + ", hero at " + hero.x + "," + hero.y + ", invulnerable "
            + hero.invulnFrames, until(() -> GameCore.heroStats.hp < hp, 600));
      assertTrue(claw.x < x);
      h.waitFrames(20);
      Bitmap b = h.shot();
      assertEquals(0xFF000000, b.getPixel(170, 12));
      assertEquals(0xFFE04040, b.getPixel(56, 12));
   }

   // Job 1 with jobs 2, 5 and 9 as a player meets them: from level 1's start the pad's 5, held
   // toward the nearest enemy, beats the area's enemies before they beat the hero; east of them
   // (2 held to the top rows, clear of the rocks, then 6 held) the boss comes, and 5 beats it too
   // (a scripted defeat answered 是). Where an enemy or a blow stops the walk, the nearest enemy
   // is fought and the walk goes on.
   @Test
   public void levelOneIsWonByFighting() {
      for (int i = 0; i < 80 && GameCore.heroStats.stage < 3; i++) {
         fightNearest();
      }
      assertTrue("level " + GameCore.heroStats.stage, GameCore.heroStats.stage >= 3);
      for (int i = 0; i < 10 && t.world.boss == null; i++) {
         h.press(Host.PAD[2][0], Host.PAD[2][1]);
         h.waitFrames(80);
         h.release(Host.PAD[2][0], Host.PAD[2][1]);
         h.press(Host.PAD[6][0], Host.PAD[6][1]);
         until(() -> t.world.boss != null, 100);
         h.release(Host.PAD[6][0], Host.PAD[6][1]);
         if (t.world.boss == null) {
            fightNearest();
         }
      }
      assertNotNull("no boss, the hero at " + hero.x + "," + hero.y, t.world.boss);
      for (int i = 0; i < 120 && GameLoader.findGlobal("sl1won") == null; i++) {
         if (GameCore.confirmShown) {
            h.tap(20, 345);
         } else if (GameCore.talkShown) {
            h.tap(320, 180);
         }
         fightNearest();
      }
      assertNotNull("the boss stands", GameLoader.findGlobal("sl1won"));
   }

   // One combo at the nearest standing enemy (the boss first once it has come): a step to its row
   // and a turn its way, then 5 held for 20 frames; the hero must not be down.
   void fightNearest() {
      Fighter near = t.world.boss;
      for (int i = 0; i < t.fighters.size() && near == null; i++) {
         Fighter f = (Fighter) t.fighters.elementAt(i);
         if (f.moveState < 11 && (near == null || Math.abs(f.x - hero.x) < Math.abs(near.x - hero.x))) {
            near = f;
         }
      }
      if (near != null && Math.abs(near.y - hero.y) > 12) {
         h.pad(near.y < hero.y ? 2 : 8);
      }
      if (near != null) {
         h.pad(near.x < hero.x ? 4 : 6);
      }
      h.press(Host.PAD[5][0], Host.PAD[5][1]);
      h.waitFrames(20);
      h.release(Host.PAD[5][0], Host.PAD[5][1]);
      assertTrue("down at level " + GameCore.heroStats.stage, t.screenState != 7 && GameCore.heroStats.hp > 0);
   }

   // Job 1: the east end calls the boss with a talk box; its HP bar shows at the top, and its
   // defeat runs its script (sl1won: no more scripted defeat, a notice).
   @Test
   public void bossComesAtTheEastEndAndItsDefeatRunsItsScript() {
      callBoss(true);
      Fighter boss = t.world.boss;
      assertTrue(boss.boss && t.world.inBattle);
      assertTrue(until(() -> GameCore.talkShown, 30));
      settle();
      assertTrue(hero.scriptedDefeat);
      assertEquals(0xFFE04040, h.shot().getPixel(200, 35));
      field(300, true, boss, 40);
      arrange(() -> boss.stage.hp = 1);
      h.pad(5);
      assertTrue(until(() -> GameCore.paused && GameCore.currentMessage.blocking, 200));
      assertEquals(1, GameLoader.findGlobal("sl1won").resolve());
      assertFalse(hero.scriptedDefeat);
      h.tap(320, 180);
   }

   // Job 2: the pad's 5 held runs the combo; each blow costs HP and shows its number, pushes the
   // enemy and the last launches it; the blows shake, flash, show the EG13 overlay and stop the
   // frame, and the overlay tints the screen.
   @Test
   public void comboHitsWithItsEffects() {
      Fighter claw = foe(6);
      field(200, true, claw, 36);
      int hp = claw.stage.hp, x = claw.x, floor = h.shot().getPixel(400, 100);
      boolean[] seen = new boolean[6];
      h.press(Host.PAD[5][0], Host.PAD[5][1]);
      for (int i = 0; i < 40; i++) {
         h.waitFrames(1);
         seen[0] |= Game.shakeTimer > 0;
         seen[1] |= Game.flashPhase > 0;
         seen[2] |= Game.pauseTimer > 0;
         seen[3] |= claw.moveState == 10;
         for (int j = 0; j < t.effectList.size(); j++) {
            seen[4] |= ((BattleEffect) t.effectList.elementAt(j)).type == 1;
         }
         if (Game.effectTimer > 0 && !seen[5]) {
            seen[5] = true;
            assertTrue(h.shot().getPixel(400, 100) != floor);
         }
      }
      h.release(Host.PAD[5][0], Host.PAD[5][1]);
      assertTrue(Arrays.toString(seen), seen[0] && seen[1] && seen[2] && seen[3] && seen[4] && seen[5]);
      assertTrue(claw.stage.hp < hp - 30);
      assertTrue(claw.x > x);
   }

   // Job 3: 7 absorbs for spirit (元神不足 without it), 1 sweeps for MP (需要学习 until learnt,
   // 灵力不足 without MP), 9 is the ultimate for MP (需要学习 until learnt).
   @Test
   public void skillsCostOrAreRefused() {
      field(200, true);
      h.pad(7);
      assertEquals(100 - 15, GameCore.heroStats.healRate);
      assertEquals(7, hero.moveState);
      h.waitFrames(12);
      GameCore.heroStats.healRate = 10;
      h.pad(7);
      assertEquals("元神不足", GameCore.messageText);
      assertEquals(10, GameCore.heroStats.healRate);
      h.pad(1);
      assertEquals("需要学习", GameCore.messageText);
      h.pad(9);
      assertEquals("需要学习", GameCore.messageText);
      GameCore.skillLevels[1] = GameCore.skillLevels[2] = 0;
      GameCore.heroStats.mp = 50;
      h.pad(1);
      assertEquals("灵力不足", GameCore.messageText);
      GameCore.heroStats.mp = 300;
      h.pad(1);
      assertEquals(300 - 60, GameCore.heroStats.mp);
      assertEquals(8, hero.moveState);
      h.waitFrames(12);
      h.pad(9);
      assertEquals(300 - 60 - 180, GameCore.heroStats.mp);
   }

   // Job 3: a weak enemy hit by 吸魂 is captured: it goes, and its essence orb flies to the hero.
   @Test
   public void absorbCapturesAWeakEnemy() {
      Fighter spear = foe(4);
      field(200, true, spear, 36);
      arrange(() -> spear.stage.hp = 5);
      int essence = HeroStats.essence;
      h.pad(7);
      assertTrue(until(() -> spear.moveState == 12, 30));
      assertTrue(until(() -> HeroStats.essence > essence, 100));
      assertTrue(logged("精元x" + (HeroStats.essence - essence)));
   }

   // Job 4: the pad's 0 turns the hero into the equipped form (form 1, E06, its own motion table),
   // whose blows are shots; those on E05's weakness stun it, with 160 % and 精元x1; its ultimate
   // costs 35 % of full MP; 0 turns back.
   @Test
   public void formShootsAndStunsAWeakness() {
      Fighter spear = foe(4);
      field(200, true, spear, 110);
      h.pad(0);
      assertTrue(until(() -> HeroStats.modifiersOn, 40));
      assertTrue(hero.sprite.bundle.path.endsWith("E06.bin"));
      assertEquals(9, hero.motionCells.length);
      int essence = HeroStats.essence;
      boolean shot = false;
      // 精元x1 comes only from a blow on a stunned enemy (state 21), which the next blows may
      // beat within the same frame.
      for (int i = 0; i < 6 && HeroStats.essence == essence; i++) {
         h.pad(5);
         for (int j = 0; j < 14; j++) {
            h.waitFrames(1);
            shot |= t.skillList.size() > 0 && t.skillList.elementAt(0) instanceof Skill;
         }
      }
      assertTrue(shot);
      assertTrue(logged("精元x1"));
      assertTrue(HeroStats.essence > essence);
      int mp = GameCore.heroStats.mp;
      h.pad(9);
      assertEquals(mp - GameCore.heroStats.getStat(8) * 35 / 100, GameCore.heroStats.mp);
      h.waitFrames(30);
      h.pad(0);
      assertTrue(until(() -> !HeroStats.modifiersOn, 20));
      assertTrue(hero.sprite.bundle.path.endsWith("N_00-0.bin"));
   }

   // Job 6: a defeated enemy drops its money, gives exp (notice 经验xN), and the money picked up
   // gives its notice 金钱xN.
   @Test
   public void defeatDropsMoneyAndExpPickedUp() {
      Fighter claw = foe(6);
      field(200, true, claw, 36);
      arrange(() -> {
         claw.stage.hp = 1;
         claw.stage.exp = 10;
      });
      int money = HeroStats.money, exp = GameCore.heroStats.exp;
      h.pad(5);
      // A notice that comes meanwhile takes the tap: 5 again until the blow lands.
      for (int i = 0; i < 2 && !until(() -> t.dropList.size() > 0, 50); i++) {
         h.pad(5);
      }
      assertTrue(until(() -> t.dropList.size() > 0, 50));
      assertTrue(logged("经验x" + claw.stage.exp));
      assertEquals(exp + claw.stage.exp, GameCore.heroStats.exp);
      h.waitFrames(10);
      h.press(Host.PAD[6][0], Host.PAD[6][1]);
      assertTrue(until(() -> HeroStats.money > money, 60));
      h.release(Host.PAD[6][0], Host.PAD[6][1]);
      assertTrue(logged("金钱x" + claw.stage.resistPoison));
   }

   // Job 7: enough exp raises the level and its stats, and the SJ burst is drawn over the hero.
   @Test
   public void levelUpShowsTheBurst() {
      Fighter claw = foe(6);
      field(200, true, claw, 36);
      arrange(() -> {
         claw.stage.hp = 1;
         GameCore.heroStats.exp = GameCore.heroStats.nextExp - 1;
      });
      h.pad(5);
      assertTrue(until(() -> hero.showingBurst, 100));
      assertEquals(2, GameCore.heroStats.stage);
      assertEquals(0xFFFFD23F, h.shot().getPixel(275, 82));
   }

   // Job 8: at HP 0 the revive panel shows; its yes says 精元不足！ below 1200 essence, and with
   // it revives (full HP, a level, invulnerable, 无敌，持续10秒); its no returns to the title.
   @Test
   public void deathOpensTheRevivePanel() {
      Fighter claw = foe(6);
      field(200, false, claw, 36);
      arrange(() -> GameCore.heroStats.hp = 1);
      assertTrue(until(() -> t.screenState == 7, 1200));
      HeroStats.essence = 200;
      h.tap(20, 345);
      assertTrue(GameCore.paused && GameCore.currentMessage.blocking);
      h.tap(320, 180);
      assertEquals(7, t.screenState);
      HeroStats.essence = 1300;
      h.tap(20, 345);
      assertEquals(0, t.screenState);
      h.waitFrames(2);
      assertEquals(0, hero.moveState);
      assertEquals(GameCore.heroStats.getStat(7), GameCore.heroStats.hp);
      assertEquals(2, GameCore.heroStats.stage);
      assertEquals(100, HeroStats.essence);
      assertTrue(hero.invulnFrames > 90);
      assertEquals("无敌，持续10秒", GameCore.messageText);
      arrange(() -> {
         GameCore.heroStats.hp = 1;
         hero.invulnFrames = 0;
      });
      assertTrue(until(() -> t.screenState == 7, 1200));
      h.tap(620, 345);
      assertSame(g.titleState, g.currentState);
      assertEquals(2, MainMenuScreen.state);
   }

   // Jobs 8 and 9: while the boss fights, a defeat is scripted (system command 10): the hero gets
   // up with full HP and the script asks; giving up is game over (command 56), whose exit ends the
   // program and whose 返回菜单 returns to the main menu.
   @Test
   public void scriptedDefeatAndGameOver() {
      callBoss(false);
      settle();
      Fighter boss = t.world.boss;
      field(300, false, boss, 40);
      arrange(() -> GameCore.heroStats.hp = 1);
      assertTrue(until(() -> GameCore.talkShown, 1200));
      assertEquals(GameCore.heroStats.getStat(7), GameCore.heroStats.hp);
      assertFalse(hero.defeated);
      assertEquals(0, t.screenState);
      for (int i = 0; i < 10 && !GameCore.confirmShown; i++) {
         h.tap(320, 180);
      }
      assertTrue(GameCore.confirmShown);
      h.tap(620, 345);
      assertTrue(until(() -> MainMenuScreen.state == 10, 30));
      assertSame(g.titleState, g.currentState);
      boolean[] exit = new boolean[1];
      g.setScreenHandle(new ScreenHandle() {
         public void exit() {
            exit[0] = true;
         }

         public void repaint() {
            MainLet.instance.canvas.repaint();
         }

         public void serviceRepaints() {
            MainLet.instance.canvas.serviceRepaints();
         }
      });
      h.tap(605, 330);
      g.setScreenHandle(MainLet.instance.canvas);
      assertTrue(exit[0]);
      h.tap(35, 330);
      assertEquals(2, MainMenuScreen.state);
   }

   // HP the enemy f loses to one blow of the hero's combo (100 %), rolls 3..5 and crits included.
   int blow(Fighter f) {
      int hp = f.stage.hp;
      hero.currentCell = hero.motionCells[0][0];
      f.cellHitTaken = false;
      f.onCollide(3, 0, hero);
      return hp - f.stage.hp;
   }

   // Rule: a blow takes (attack + 3..5 - defence) × its %, 60 % on E05's guard; a critical (chance:
   // the attacker's luck %) is 130 % + 10 + 3..5. Enemies' blows hurt the hero the same way,
   // except in the prologue.
   @Test
   public void damageAndCrits() {
      Fighter claw = foe(6), spear = foe(4);
      field(200, true, claw, 300, spear, 400);
      arrange(() -> {
         int base = GameCore.heroStats.getStat(3) - claw.stage.agility;
         GameCore.heroStats.luck = 0;
         int d = blow(claw);
         assertTrue(d >= base + 3 && d <= base + 5);
         d = blow(spear);
         assertTrue(d >= (GameCore.heroStats.getStat(3) + 3 - spear.stage.agility) * 60 / 100);
         assertTrue(d <= (GameCore.heroStats.getStat(3) + 5 - spear.stage.agility) * 60 / 100);
         GameCore.heroStats.luck = 100;
         d = blow(claw);
         assertTrue(d >= (base + 3) * 130 / 100 + 13 && d <= (base + 5) * 130 / 100 + 15);
         claw.currentCell = claw.motionCells[0][0];
         claw.stage.luck = 0;
         claw.cellHitLanded = false;
         int hp = GameCore.heroStats.hp;
         hero.invulnFrames = 0;
         hero.onCollide(0, 0, claw);
         base = claw.stage.getStat(3) - GameCore.heroStats.getStat(4);
         assertTrue(hp - GameCore.heroStats.hp >= base + 3 && hp - GameCore.heroStats.hp <= base + 5);
         GameCore.battleIn = true;
         hp = GameCore.heroStats.hp;
         claw.cellHitLanded = false;
         hero.onCollide(0, 0, claw);
         GameCore.battleIn = false;
         assertEquals(hp, GameCore.heroStats.hp);
      });
   }

   // Rule: blows of the form whose number is an enemy's element (E05: 1, E07: none) wear its guard
   // (E05's 4) down by the form's level (5 at level 1); below 0 it is stunned, and a blow on a
   // stunned enemy does 160 % and gives 精元x1.
   @Test
   public void weaknessStun() {
      Fighter claw = foe(6), spear = foe(4);
      field(200, true, claw, 300, spear, 400);
      arrange(() -> {
         HeroStats.modifiersOn = true;
         HeroStats.currentForm = 1;
         GameCore.heroStats.luck = 0;
         int essence = HeroStats.essence;
         int d = 0;
         for (int i = 0; i < 3; i++) {
            d = blow(claw);
         }
         assertTrue(claw.moveState != 21);
         int stunned = blow(spear);
         HeroStats.modifiersOn = false;
         HeroStats.currentForm = 0;
         assertEquals(21, spear.moveState);
         assertEquals(4 - 5, spear.stage.bonusRate);
         assertTrue(stunned >= (d - 3) * 160 / 100);
         assertEquals(essence + 1, HeroStats.essence);
         assertEquals("精元x1", t.LogMessage[2]);
      });
   }

   // Rule: 吸魂 captures with chance 50 + 15 a level above the enemy + (half its HP - its HP) ×
   // 150 / its HP: never at full HP, always near none.
   @Test
   public void capture() {
      Fighter spear = foe(4);
      field(200, true, spear, 300);
      arrange(() -> {
         hero.moveState = 7;
         hero.currentCell = hero.motionCells[14][0];
         GameCore.heroStats.luck = 0;
         spear.onCollide(3, 0, hero);
         assertTrue(spear.moveState != 20);
         spear.stage.hp = 15;
         spear.onCollide(3, 0, hero);
         assertEquals(20, spear.moveState);
         hero.moveState = 0;
         hero.currentCell = null;
      });
   }

   // Rule: exp falls 20 % for each level the hero is above the enemy.
   @Test
   public void expLevelGap() {
      Fighter claw = foe(6);
      field(200, true, claw, 36);
      arrange(() -> {
         GameCore.heroStats.loadStats(0, 3);
         claw.stage.hp = 1;
      });
      h.pad(5);
      assertTrue(until(() -> claw.moveState == 12, 100));
      int exp = claw.stage.exp * (100 - (3 - claw.stage.resistFire) * 20) / 100;
      assertEquals(exp, GameCore.heroStats.exp);
      assertTrue(logged("经验x" + exp));
   }

   // Rule: each level's exp target carries the rest over, and the level's stats come from its row of
   // ZHUJIAOSHUZHI (level l: attack 10 + 2l, luck 15 + l, defence 5 + l, HP 300 + 20l, MP
   // 50 + 10l, next 100l).
   @Test
   public void levelUpStats() {
      HeroStats s = new HeroStats();
      s.loadStats(0, 1);
      s.gainExp(100 + 200 + 7);
      assertTrue(s.justLeveledUp);
      assertEquals(3, s.stage);
      assertEquals(7, s.exp);
      assertEquals(300, s.nextExp);
      assertEquals(360, s.getStat(7));
      assertEquals(16, s.getStat(3) - HeroStats.readWeaponStat(HeroStats.currentIndex, 0));
      assertEquals(18, s.luck);
   }

   // Rule: init starts a reused effect afresh: a countdown (type 4) lasts its 8 ticks again, a slide
   // (type 0) moves along its new mode alone, and the essence (222) waits for its opening again.
   @Test
   public void reusedEffectsStartAfresh() {
      arrange(() -> {
         BattleEffect e = new BattleEffect(hero);
         for (int k = 0; k < 2; k++) {
            e.init(4, 0, 0, 0, 0, null);
            int n = 0;
            for (; !e.finished && n < 20; n++) {
               e.updateMovement(t.world);
            }
            assertEquals(8, n);
         }
         e.init(0, 3, 100, 100, 0, "EG10");
         e.init(0, 0, 100, 100, 0, "EG10");
         e.updateMovement(t.world);
         assertEquals(100, e.x);
         for (int k = 0; k < 2; k++) {
            e.init(222, 0, hero.x + 100, hero.y, 0, "EG03");
            e.tick();
            e.updateMovement(t.world);
            assertEquals(hero.x + 100, e.x);
            e.setAnimation(2, 0);
            e.tick();
         }
      });
   }
}

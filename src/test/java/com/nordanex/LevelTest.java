package com.nordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.battle.effect.HeroStats;
import app.battle.effect.MapState;
import app.event.ScriptEvent;
import app.game.Game;
import app.game.GameCore;
import app.intro.MainMenuScreen;
import app.npc.MapActor;
import app.scene.TownScene;
import game.data.NamedValue;
import game.script.GameLoader;
import game.script.ScriptRunner;
import game.script.ScriptState;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

// A new game through the prologue (level 0, area SD_0), played with taps on the in-level pad
// (Host.PAD). The elder (id 1) stands at tile (20,17), the hero starts at (43,17).
@RunWith(J2meRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {
   Host h;
   TownScene t;

   // Each test starts a new game from the main menu and is in the prologue's first area.
   @Before
   public void firstArea() {
      h = Host.start();
      toTitle();
      h.newGame();
      t = Game.instance.battleState;
      // The area's enemies stand at random cells (the fights are FightTest's): they leave, so that
      // no walk here meets one.
      h.clearEnemies();
      assertEquals(0, MapState.level);
      assertEquals("SD_0.map", t.world.name);
   }

   // Back to the main menu as the game's own return from its system tab does it (the level reset,
   // its scripts with it); a tap goes on, more close what notices the level left.
   void toTitle() {
      if (Game.instance.currentState != Game.instance.titleState || MainMenuScreen.state != 2) {
         h.onGameThread(() -> {
            Game.instance.battleState.initDefaultStart();
            Game.instance.titleState.reset();
            Game.instance.setGameState(Game.instance.titleState, true, true, true);
         });
         for (int j = 0; j < 5 && (j == 0 || GameCore.paused); j++) {
            h.tap(20, 20);
         }
         assertTrue(h.until(() -> MainMenuScreen.state == 2 && !GameCore.paused, 300));
      }
      assertSame(Game.instance.titleState, Game.instance.currentState);
   }

   // Waits for the area's opening talk boxes and taps them shut: a tap, or the pad button that a
   // digit prompt asks for; then the notice after them closes by itself.
   void opening() {
      assertTrue(h.until(() -> GameCore.talkShown, 300));
      closeBoxes();
   }

   void closeBoxes() {
      for (int i = 0; i < 20 && (GameCore.talkShown || GameCore.paused); i++) {
         if (GameCore.talkShown && GameLoader.promptDigit != 5) {
            h.pad(GameLoader.promptDigit);
         } else {
            h.tap(320, 180);
         }
      }
      assertTrue(h.until(() -> !GameCore.paused && !GameCore.talkShown, 100));
   }

   MapActor hero() {
      return t.getMainHero();
   }

   void hold(int button, int frames) {
      h.press(Host.PAD[button][0], Host.PAD[button][1]);
      h.waitFrames(frames);
      h.release(Host.PAD[button][0], Host.PAD[button][1]);
      h.waitFrames(2);
   }

   // Left along the row until the hero is beside the elder, then a step or two toward him.
   void toElder() {
      h.press(Host.PAD[4][0], Host.PAD[4][1]);
      h.until(() -> hero().x < 340, 100);
      h.release(Host.PAD[4][0], Host.PAD[4][1]);
      MapActor elder = t.world.entities.getById(1);
      for (int i = 0; i < 10 && hero().distanceTo(elder) >= 32; i++) {
         int dx = hero().x - elder.x, dy = hero().y - elder.y;
         hold(Math.abs(dx) > 20 ? (dx > 0 ? 4 : 6) : (dy > 0 ? 2 : 8), 2);
      }
      assertTrue(hero().x + "," + hero().y, hero().distanceTo(elder) < 32);
   }

   // Beside the elder, 5 opens his talk; two taps go through its lines to the two-answer box.
   void askElder() {
      toElder();
      h.pad(5);
      assertTrue(h.until(() -> GameCore.talkShown, 20));
      assertEquals("土地", Game.nameText);
      h.tap(320, 180);
      h.tap(320, 180);
      assertTrue(h.until(() -> GameCore.confirmShown, 30));
   }

   boolean has(int type) {
      Vector v = t.world.scriptEvents;
      for (int i = 0; i < v.size(); i++) {
         if (((ScriptEvent) v.elementAt(i)).type == type) {
            return true;
         }
      }
      return false;
   }

   @Test
   public void newGameOverASaveAsksFirst() {
      opening();
      Game.instance.saveManager.saveSlot(0);
      toTitle();
      try {
         h.tap(140, 194);
         h.tap(395, 200);
         assertEquals(2, MainMenuScreen.state);
         assertNotEquals(255, Game.instance.titleState.subState);
         h.tap(140, 194);
         h.tap(245, 199);
         assertEquals(255, Game.instance.titleState.subState);
      } finally {
         GameCore.slotValid[0] = false;
      }
   }

   // Entering runs the init script (input on) and the map's events: USER's notice at once, then
   // START_MAP's banner and talk box with a portrait, and a prompt that waits for the pad's 1.
   @Test
   public void enteringRunsInitAndMapStart() {
      assertTrue(GameCore.inputEnabled);
      assertTrue(h.until(() -> Game.showNameBanner, 100));
      assertFalse(has(ScriptEvent.USER));
      assertFalse(has(ScriptEvent.START_MAP));
      assertTrue(h.until(() -> GameCore.talkShown, 200));
      assertEquals("仙童", Game.nameText);
      h.tap(320, 180);
      h.tap(320, 180);
      assertTrue(h.until(() -> GameCore.talkShown && GameLoader.promptDigit == 1, 50));
      h.waitFrames(20);
      h.tap(320, 180);
      h.pad(5);
      assertTrue(GameCore.talkShown);
      h.pad(1);
      assertTrue(h.until(() -> !GameCore.talkShown, 10));
   }

   // Held arrows walk the hero and the camera follows; a rock and the wall band stop him.
   @Test
   public void walkingStopsAtWalls() {
      opening();
      int view = t.world.viewX;
      hold(4, 80);
      assertTrue(t.world.viewX < view);
      int x = hero().x;
      assertTrue(x > 256 && x < 300);
      hold(4, 10);
      assertEquals(x, hero().x);
      hold(2, 60);
      int y = hero().y;
      assertTrue(y < 100);
      hold(2, 10);
      assertEquals(y, hero().y);
   }

   // MULTIPLE fires as the hero moves in its strip above the start; LEAVE once at the left end.
   @Test
   public void movingAndLeavingFireTheirEvents() {
      opening();
      h.press(Host.PAD[2][0], Host.PAD[2][1]);
      assertTrue(h.until(() -> GameCore.paused, 60));
      h.release(Host.PAD[2][0], Host.PAD[2][1]);
      assertTrue(hero().y >= 192 && hero().y <= 220);
      assertTrue(has(ScriptEvent.MULTIPLE));
      closeBoxes();
      hold(4, 150);
      assertTrue(hero().x + "," + hero().y, GameCore.paused && GameCore.currentMessage.blocking);
      assertFalse(has(ScriptEvent.LEAVE));
   }

   // 5 beside the elder opens his talk; away from him it does not.
   @Test
   public void elderTalksWhenNear() {
      opening();
      askElder();
      h.tap(620, 345);
      closeBoxes();
      hold(6, 10);
      h.pad(5);
      h.waitFrames(5);
      assertFalse(GameCore.talkShown || GameCore.confirmShown);
   }

   // The two-answer box's right answer takes the script's other branch: a talk box, not the
   // choice list (the left answer's branch, played in prologueRefusesThenEnds).
   @Test
   public void twoAnswerBoxBranches() {
      opening();
      askElder();
      h.tap(620, 345);
      assertTrue(h.until(() -> GameCore.talkShown, 30));
      assertEquals(1, GameLoader.findGlobal("choice").resolve());
      assertFalse(GameCore.choicesShown);
      closeBoxes();
      assertFalse(GameCore.choicesShown);
   }

   // The prologue: level 90, the mall's shop refused, mini-map and menu buttons off; the device's
   // keys answer its choice list; its end turns it off (level 1, the starting items, money and
   // essence set anew) and moves to level 1's first area.
   @Test
   public void prologueRefusesThenEnds() {
      opening();
      assertEquals(90, GameCore.heroStats.stage);
      h.pad(11);
      assertEquals(6, t.screenState);
      for (int i = 0; i < 7 && t.selectedIndex != 0; i++) {
         h.tap(Host.MENU[2][0], Host.MENU[2][1]);
      }
      h.tap(Host.MENU[4][0], Host.MENU[4][1]);
      assertTrue(GameCore.paused && GameCore.currentMessage.blocking);
      h.tap(Host.MENU[4][0], Host.MENU[4][1]);
      h.tap(Host.MENU[5][0], Host.MENU[5][1]);
      assertEquals(0, t.screenState);
      h.pad(3);
      h.pad(10);
      assertSame(t, Game.instance.currentState);
      HeroStats.money = 7;
      askElder();
      h.tap(20, 345);
      assertTrue(h.until(() -> GameCore.choicesShown, 30));
      assertEquals(2, GameCore.labels.length);
      // The device's down key takes the second row, its centre key answers.
      h.key("down");
      assertEquals(1, GameLoader.findGlobal("choice").resolve());
      h.key("fire");
      assertTrue(h.until(() -> GameCore.creditsShown, 30));
      assertTrue(h.until(() -> MapState.level == 1 && Game.loadProgress >= 100, 1500));
      assertFalse(GameCore.battleIn);
      assertEquals(1, GameCore.heroStats.stage);
      assertEquals(1000, HeroStats.money);
      assertEquals(25, GameCore.inventory.items.size());
      assertEquals("SL_1.map", t.world.name);
   }

   // A script (calc, talk, end) whose talk shows a variable, "[sum]", with no prompt digit after
   // it: the box opens with the OK prompt and shows the calc's (1 - 3) * 2, a negative step on
   // the way.
   @Test
   public void talkShowsCalcVariable() {
      opening();
      ScriptState s = new ScriptState(hero());
      s.name = "sum.sc";
      s.opcodes = new short[] { 4, 9, 52 };
      s.strings = new String[][] { { "sum", "1", "3", "-", "2", "*" }, { "得分[sum]" }, {} };
      s.ints = new int[][] { {}, { 0, 40 }, {} };
      s.lineCount = 3;
      s.scriptVars.addElement(new NamedValue("sum", 0));
      h.onGameThread(() -> ScriptRunner.register(s));
      assertTrue(h.until(() -> GameCore.talkShown, 20));
      assertEquals(5, GameLoader.promptDigit);
      assertEquals("得分-4", String.join("", GameCore.textLines));
      closeBoxes();
   }

   // The prompt that asks for the pad's 1 shows the pad over its box, the 1 with it.
   @Test
   public void digitPromptShowsPad() {
      assertTrue(h.until(() -> GameCore.talkShown, 300));
      h.tap(320, 180);
      h.tap(320, 180);
      assertTrue(h.until(() -> GameCore.talkShown && GameLoader.promptDigit == 1, 50));
      android.graphics.Bitmap b = h.shot();
      assertNotEquals(b.getPixel(400, 310), b.getPixel(470, 310));
      h.pad(1);
      assertEquals(5, GameLoader.promptDigit);
      closeBoxes();
   }
}

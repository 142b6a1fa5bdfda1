package com.nordanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.battle.effect.HeroStats;
import app.battle.effect.ItemData;
import app.battle.effect.MapState;
import app.battle.effect.WorldMap;
import app.game.Game;
import app.game.GameCore;
import app.intro.MainMenuScreen;
import app.npc.MapActor;
import app.scene.TownScene;
import game.data.NamedValue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

// The world map, travel between levels and saving, played with taps through the started program.
// Each test starts on the world map, past the prologue (the way there: new game, level 1 as the
// prologue's end enters it, the edge or the mall's 返回大地图). Places: 2 黑风山 (level 2, map
// SD_1), 4 江州城 (the town, level 20, map ZC_2, its post master Npc 3), 5 鹰愁涧.
@RunWith(J2meRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldTest {
   static final int HEIFENG = 2, TOWN = 4;
   Host h;
   Game g;

   // The next class finds the program as it starts: the main menu, with no save.
   @AfterClass
   public static void mainMenu() {
      Host h = Host.start();
      Game g = Game.instance;
      h.between(() -> {
         g.battleState.initDefaultStart();
         g.saveManager.hideSlot(0);
         g.titleState.reset();
         g.setGameState(g.titleState, true, true, false);
         Game.clearDialogs();
      });
   }

   @Before
   public void worldMap() {
      h = Host.start();
      g = Game.instance;
      if (g.currentState == g.titleState) {
         assertTrue(h.until(() -> MainMenuScreen.state == 2, 300));
         h.newGame();
      }
      if (g.currentState == g.battleState && MapState.level == 0) {
         h.enterLevel(1); // past the prologue, as its end script goes (LevelTest plays it)
      }
      for (int i = 0; i < 3 && g.currentState == g.battleState; i++) {
         h.waitFrames(10);
         notices();
         h.clearEnemies(); // the fights are FightTest's
         leave();
         h.until(() -> g.currentState == g.mapState, 60);
      }
      if (!h.until(() -> g.currentState == g.mapState, 200)) {
         throw new AssertionError("not on the world map: " + g.currentState + ", level " + MapState.level + " cell "
               + MapState.row + "," + MapState.col + ", screen " + g.battleState.screenState + ", paused "
               + GameCore.paused + ", money " + HeroStats.money + ", hero at " + hero().tileX + "," + hero().tileY);
      }
   }

   void notices() {
      for (int i = 0; i < 12 && GameCore.paused; i++) {
         h.tap(20, 20);
         h.waitFrames(5);
      }
   }

   void menu(int b) {
      h.tap(Host.MENU[b][0], Host.MENU[b][1]);
   }

   void hold(int[] b, int frames) {
      h.press(b[0], b[1]);
      h.waitFrames(frames);
      h.release(b[0], b[1]);
   }

   MapActor hero() {
      return g.battleState.getMainHero();
   }

   // The mall's second row, 返回大地图, and yes to its price.
   void mall() {
      h.pad(11);
      h.waitFrames(5);
      for (int i = 0; i < 4 && g.battleState.selectedIndex != 1; i++) {
         menu(2);
      }
      menu(4);
      menu(4);
      h.until(() -> g.currentState == g.mapState, 50);
   }

   // Back to the world map over the edge next to "bigmap": a town's right edge, the left edge of
   // the first area of levels 1 and 2, where the hero comes in; elsewhere the mall.
   void leave() {
      boolean town = MapState.level >= 19;
      if (town || hero().tileX <= 8) {
         for (int i = 0; i < 4 && hero().tileY > 14; i++) {
            h.pad(2);
         }
         hold(Host.PAD[town ? 6 : 4], town ? 100 : 30);
         h.until(() -> g.currentState == g.mapState, 30);
      }
      if (g.currentState != g.mapState) {
         // Its price, which earlier ways back may have spent.
         h.between(() -> HeroStats.money = Math.max(HeroStats.money, 150));
         mall();
      }
   }

   static Object field(String name) {
      try {
         Field f = WorldMap.class.getDeclaredField(name);
         f.setAccessible(true);
         return f.get(Game.instance.mapState);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   // The cursor, moved by the menu pad 5 px a frame while a button is held, snaps onto the place
   // when let go; OK enters it.
   void enter(int place) {
      // The autosave's notice, the blink of new places and the scroll back take no input.
      assertTrue(h.until(() -> !GameCore.paused && field("animating").equals(false) && field("returning").equals(false), 300));
      h.waitFrames(2);
      for (int i = 0; i < 4 && !(field("selected").equals(true) && field("selectedIndex").equals(place)); i++) {
         int dx = WorldMap.nodeData[place][1] + 10 - (Integer) field("cursorX");
         int dy = WorldMap.nodeData[place][2] + 5 - (Integer) field("cursorY");
         if (Math.abs(dx) >= 5) {
            hold(Host.MENU[dx > 0 ? 1 : 3], Math.abs(dx) / 5);
         }
         if (Math.abs(dy) >= 5) {
            hold(Host.MENU[dy > 0 ? 2 : 0], Math.abs(dy) / 5);
         }
         h.waitFrames(2);
      }
      assertEquals(place, field("selectedIndex"));
      for (int i = 0; i < 3 && g.currentState == g.mapState; i++) {
         menu(4);
         h.waitFrames(2);
      }
      assertTrue(h.until(() -> g.currentState == g.battleState && Game.loadProgress >= 100
            && g.battleState.screenState == 0, 200));
      h.waitFrames(5);
      notices();
      h.clearEnemies();
   }

   String map() {
      return g.battleState.world.name;
   }

   static byte[] slot() {
      try {
         return RecordStore.openRecordStore("rpg72_0", false).getRecord(1);
      } catch (Exception e) {
         throw new AssertionError(e);
      }
   }

   // Where the slot's record goes on after its date and time.
   static int afterTime(byte[] s) {
      return 4 + s[1] + s[3 + s[1]];
   }

   void toTitle() {
      // As the menu's 返回主菜单 does.
      h.between(() -> {
         g.battleState.initDefaultStart();
         g.titleState.reset();
         g.setGameState(g.titleState, true, true, false);
      });
      assertTrue(h.until(() -> MainMenuScreen.state == 2, 300));
      notices();
   }

   @Test
   public void mallReturnsToWorldMapForMoneyAndAutosaves() {
      enter(HEIFENG);
      int money = HeroStats.money;
      mall();
      assertSame(g.mapState, g.currentState);
      assertEquals(money - 150, HeroStats.money);
      assertTrue(GameCore.paused && GameCore.currentMessage != null);
      // Saved on the world map: its flag is 2 in the slot, after the date, the time and the level.
      byte[] s = slot();
      assertEquals(2, java.nio.ByteBuffer.wrap(s, afterTime(s) + 4, 4).getInt());
      assertEquals(1, GameCore.worldMapState);
   }

   @Test
   public void eachPlaceLoadsItsOwnFirstArea() {
      enter(TOWN);
      assertEquals(20, MapState.level);
      assertEquals("ZC_2.map", map());
      assertNotNull(g.battleState.world.entities.getById(4));
      assertEquals(5, hero().tileX);
      leave();
      assertSame(g.mapState, g.currentState);
      enter(HEIFENG);
      assertEquals(2, MapState.level);
      assertEquals("SD_1.map", map());
      leave();
      enter(TOWN);
      assertEquals("ZC_2.map", map());
   }

   // The town's edge leads to the world map (leave, in the other tests); 黑风山's to its next area.
   @Test
   public void walkingOffAnEdgeEntersTheNextArea() {
      enter(HEIFENG);
      // Up to a row of its right exit (13; 11 has a rock).
      for (int i = 0; i < 6 && hero().tileY > 13; i++) {
         h.pad(2);
      }
      // Right until the next area has loaded, and no further.
      h.press(Host.PAD[6][0], Host.PAD[6][1]);
      h.until(() -> MapState.col != 1, 120);
      h.release(Host.PAD[6][0], Host.PAD[6][1]);
      h.until(() -> Game.loadProgress >= 100, 60);
      assertEquals("SD_1_0.map", map());
      assertEquals(2, MapState.col);
      assertEquals(2, hero().tileX);
      h.waitFrames(10);
      h.clearEnemies();
      hold(Host.PAD[4], 20);
      assertEquals("SD_1.map", map());
      assertEquals(45, hero().tileX);
   }

   @Test
   public void postMasterCompletesTheMissionAndTheNextPlaceOpens() {
      for (int i = 0; i < GameCore.missionTable.length; i++) {
         GameCore.missionTable[i].level = 0;
      }
      enter(HEIFENG);
      assertEquals(1, GameCore.missionTable[19].level);
      leave();
      assertEquals(4, GameCore.highestNode);
      enter(TOWN);
      for (int i = 0; i < 8; i++) {
         h.pad(6);
      }
      h.pad(5);
      for (int i = 0; i < 10 && g.currentState != g.mapState; i++) {
         h.tap(320, 180);
         h.waitFrames(10);
      }
      assertSame(g.mapState, g.currentState);
      assertEquals(2, GameCore.missionTable[19].level);
      assertEquals(1, GameCore.missionTable[20].level);
      assertEquals(5, GameCore.highestNode);
      assertEquals(true, field("animating"));
   }

   @Test
   public void continueReturnsToWhereTheSaveWasMade() {
      enter(HEIFENG);
      leave();
      int money = HeroStats.money;
      HeroStats.money = 1;
      toTitle();
      h.tap(320, 194);
      h.waitFrames(5);
      assertSame(g.mapState, g.currentState);
      assertEquals(money, HeroStats.money);
      // A purchase in a town saves there, and Continue goes back into the town.
      enter(TOWN);
      assertEquals(5, hero().tileX);
      h.pad(6);
      h.pad(6);
      TownScene.payCode = 2;
      h.between(() -> g.battleState.applyPurchase());
      int x = hero().tileX;
      toTitle();
      h.tap(320, 194);
      assertTrue(h.until(() -> g.currentState == g.battleState && Game.loadProgress >= 100
            && g.battleState.screenState == 0, 200));
      assertEquals(20, MapState.level);
      assertEquals("ZC_2.map", map());
      assertEquals(x, hero().tileX);
   }

   @Test
   public void newGameOverASaveAsksFirstAndStartsClean() {
      assertTrue(GameCore.slotValid[0]);
      GameCore.missionTable[19].level = 2;
      toTitle();
      h.tap(140, 194);
      h.waitFrames(2);
      assertTrue(g.titleState.subState != 255);
      h.newGame();
      assertEquals(0, MapState.level);
      assertTrue(GameCore.battleIn);
      assertEquals(-1, GameCore.findActiveMissionIndex());
      assertEquals(0, GameCore.missionTable[19].level);
   }

   // Every part the save holds is read back: a save, everything changed, a load, and the same save again.
   @Test
   public void saveAndLoadRoundTrip() {
      h.between(() -> roundTrip());
   }

   void roundTrip() {
      // One variable, since a table of several may list them in another order once read back.
      Hashtable globals = GameCore.variables;
      GameCore.variables = new Hashtable();
      GameCore.variables.put("outside", new NamedValue("outside", 1));
      GameCore.inventory.addItem(new ItemData(3));
      GameCore.missionTable[7].level = 3;
      GameCore.classChangeOpen = true;
      HeroStats.zeroStats[1] = 12;
      g.saveManager.saveSlot(0);
      Game.saveProgress();
      byte[] saved = slot();
      int money = HeroStats.money, essence = HeroStats.essence, weapon = HeroStats.currentIndex;
      GameCore.worldMapState = 0;
      Arrays.fill(GameCore.skillLevels, 5);
      GameCore.targetNode = 9;
      GameCore.inventory.items.removeAllElements();
      GameCore.classChangeOpen = false;
      GameCore.heroStats.hp = GameCore.heroStats.mp = GameCore.heroStats.exp = GameCore.heroStats.healRate = 1;
      HeroStats.money = HeroStats.essence = HeroStats.currentIndex = 2;
      HeroStats.jobCode = 3;
      for (int[] a : new int[][] { HeroStats.growthTable, HeroStats.zeroStats, HeroStats.levelValues, HeroStats.rateTable }) {
         Arrays.fill(a, 7);
      }
      HeroStats.modifiersOn = !HeroStats.modifiersOn;
      HeroStats.currentForm = HeroStats.pendingFlag = 4;
      GameCore.battleIn = !GameCore.battleIn;
      MapState.loadLevel(3);
      GameCore.heroIndex = 6;
      GameCore.missionTable[7].level = 0;
      GameCore.variables.clear();
      g.saveManager.loadSlot(0);
      Game.loadProgress();
      g.saveManager.saveSlot(0);
      byte[] again = slot();
      GameCore.variables = globals;
      assertArrayEquals(Arrays.copyOfRange(saved, afterTime(saved), saved.length),
            Arrays.copyOfRange(again, afterTime(again), again.length));
      assertEquals(money, HeroStats.money);
      assertEquals(essence, HeroStats.essence);
      assertEquals(weapon, HeroStats.currentIndex);
   }

   // On entering the world map, the active mission gives the places open; a newly opened one blinks.
   @Test
   public void missionsOpenPlaces() {
      for (int i = 0; i < GameCore.missionTable.length; i++) {
         GameCore.missionTable[i].level = i < 19 ? 2 : 0;
      }
      GameCore.missionTable[19].level = 1;
      h.between(() -> g.mapState.init());
      assertEquals(4, GameCore.highestNode);
      assertEquals(4, GameCore.targetNode);
      GameCore.missionTable[19].level = 2;
      GameCore.missionTable[20].level = 1;
      h.between(() -> g.mapState.init());
      assertEquals(5, GameCore.highestNode);
      assertEquals(true, field("animating"));
      GameCore.missionTable[20].level = 2;
      h.between(() -> g.mapState.init());
      assertEquals(19, GameCore.highestNode);
   }

   // A purchase saves slot 0 in a town (level 19 and over) and nowhere else.
   @Test
   public void purchasesSaveOnlyInTowns() {
      enter(HEIFENG);
      byte[] before = slot();
      TownScene.payCode = 2;
      h.between(() -> g.battleState.applyPurchase());
      notices();
      assertArrayEquals(before, slot());
      leave();
      enter(TOWN);
      before = slot();
      int essence = HeroStats.essence;
      TownScene.payCode = 2;
      h.between(() -> g.battleState.applyPurchase());
      assertEquals(essence + 2000, HeroStats.essence);
      assertFalse(Arrays.equals(before, slot()));
   }
}

/*
 * Plays the in-game menu, the mall, the shop keeper, the smith and the mini-map with simulated
 * taps in town level 19, then checks the menu mode, money, essence, stats, inventory stacks and
 * notice text. Each test first runs town(), which clears whatever the previous test left open and
 * enters the town again. The helpers key, menu, talk and mall move between screens, says waits for
 * a notice and closes it, field reads private fields by reflection, and count finds inventory
 * stacks. Tests set static game state through onGameThread before tapping, so it changes between
 * game frames.
 */
package com.nordanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.battle.effect.GameMenu;
import app.battle.effect.HeroStats;
import app.battle.effect.ItemData;
import app.battle.effect.ItemSlot;
import app.battle.effect.MapState;
import app.battle.effect.SkillTable;
import app.game.Game;
import app.game.GameCore;
import app.intro.MainMenuScreen;

import game.message.Message;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

// The in-game menu, the shops, the smithy, the mall and the mini-map, played in the town ZC_1
// (level 19, entered as the world map enters a level) with the taps a player gives: the level's
// pad (Host.PAD: 10 menu, 11 mall, 3 mini-map, 4/6 left/right, 5 OK) and the menu pad (Host.MENU).
// The hero enters between the smith (a step left) and the shop keeper (a step right).
@RunWith(J2meRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
   /**
    * Row indexes into Host.MENU, so key(OK) taps the button at Host.MENU[4].
    */
   static final int UP = 0, RIGHT = 1, DOWN = 2, LEFT = 3, OK = 4, BACK = 5;
   Host h;
   Game g;

   @Before
   public void town() {
      h = Host.start();
      g = Game.instance;
      // A dialog still pending from an earlier run is answered false first, so later taps reach
      // the game screen.
      if (Host.dialog() != null) {
         h.answer(false);
      }
      // A tap at (20,20) hits no button; it closes up to five notices that left the game paused.
      for (int i = 0; i < 5 && GameCore.paused; i++) {
         h.tap(20, 20);
      }
      // Talk boxes are tapped shut only while the level is the current state; in other states the
      // same tap could press a button.
      for (int i = 0; i < 5 && GameCore.talkShown && g.currentState == g.battleState; i++) {
         h.tap(320, 180);
      }
      // A state other than the level, the menu or the mini-map means the title is showing: wait up
      // to 300 frames for the main menu, then start a new game.
      if (g.currentState != g.battleState && g.currentState != g.gameMenuState && g.currentState != g.miniMapState) {
         assertTrue("main menu", h.until(() -> MainMenuScreen.state == 2, 300));
         h.newGame();
      }
      // The hero at the town's entry, and no notice left from the prologue or an earlier test.
      h.enterLevel(19);
      h.onGameThread(() -> {
         Game.clearDialogs();
         Game.pollDialog();
      });
      // Two frames pass so the cleared notices and the entered level are processed before the
      // test's first tap.
      h.waitFrames(2);
   }

   // Back to the main menu by the system tab, with the town's save marked empty again, as the
   // title tests after this class expect.
   @AfterClass
   public static void mainMenu() throws Exception {
      // The method is static, so it builds its own instance; town() gives it a Host and puts it
      // back in the town like any test.
      MenuTest t = new MenuTest();
      t.town();
      t.menu();
      // From the root tab LEFT wraps to the system tab (mode 27), as
      // menuTabsFollowEachOtherAndBackClosesIt shows.
      t.key(LEFT);
      // Row 2 of the system tab is the return to the title; at most three DOWNs are tried.
      for (int i = 0; i < 3 && (Integer) t.field("detailIndex") != 2; i++) {
         t.key(DOWN);
      }
      // The row takes two OKs before the title shows, the same pair
      // systemTabSavesSwitchesMusicAndReturnsToTitle uses.
      t.key(OK);
      t.key(OK);
      assertTrue(t.h.until(() -> t.g.currentState == t.g.titleState && MainMenuScreen.state == 2, 300));
      t.h.onGameThread(() -> t.g.saveManager.hideSlot(0));
   }

   /**
    * Two frames after each tap let the game act on the button before the next check.
    */
   void key(int k) {
      h.tap(Host.MENU[k][0], Host.MENU[k][1]);
      h.waitFrames(2);
   }

   void menu() {
      // Pad 10 is the level's menu button; the assertion fails at once if the level refused it.
      h.pad(10);
      h.waitFrames(2);
      assertSame(g.gameMenuState, g.currentState);
   }

   // Taps through the talk box (GameCore.talkShown while it shows) to the screen its script opens.
   void talk() {
      assertTrue("talk box", h.until(() -> GameCore.talkShown, 30));
      for (int i = 0; i < 5 && GameCore.talkShown; i++) {
         h.tap(320, 180);
      }
      // The talk's script opens a menu screen, so the game state becomes the menu within 30
      // frames.
      assertTrue(h.until(() -> g.currentState == g.gameMenuState, 30));
      h.waitFrames(3);
   }

   // Opens the mall if it is not open and moves down to row n (it opens with no row chosen).
   void mall(int n) {
      // Screen state 6 marks the mall as open; pad 11 is pressed only when it is closed, so mall
      // can be called again to change rows.
      if (g.battleState.screenState != 6) {
         h.pad(11);
         assertEquals(6, g.battleState.screenState);
      }
      // At most seven DOWNs; if row n is never reached, the assertion after the loop fails.
      for (int i = 0; i < 7 && g.battleState.selectedIndex != n; i++) {
         key(DOWN);
      }
      assertEquals(n, g.battleState.selectedIndex);
   }

   /**
    * Screen numbers seen in these tests: 14 root, 15 status, 16 weapon, 17 skills, 18 bag tab, 19
    * medicines, 23 and 24 furnace, 25 job change, 26 smith, 27 system, 28 shop.
    */
   int mode() {
      return g.gameMenuState.mode;
   }

   // A field a screen keeps to itself (a cursor or a flag), of the menu or of o.
   Object field(String name) throws Exception {
      return field(g.gameMenuState, name);
   }

   static Object field(Object o, String name) throws Exception {
      // getDeclaredField looks only at the object's own runtime class, so a field declared in a
      // superclass throws NoSuchFieldException.
      java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   /**
    * Joins the current notice's private lines; with no notice it returns "", which contains no
    * text and so never matches in says.
    */
   static String shown() throws Exception {
      Message m = GameCore.currentMessage;
      if (m == null) {
         return "";
      }
      return String.join("", (String[]) field(m, "lines"));
   }

   // The notice showing says s (notices queued before it are tapped away); a tap away from
   // every button closes it.
   void says(String s) throws Exception {
      // Up to five rounds: wait up to 60 frames for a notice, and tap away any notice that lacks
      // s, so queued notices ahead of it are skipped.
      for (int i = 0; i < 5 && !shown().contains(s); i++) {
         h.until(() -> GameCore.currentMessage != null, 60);
         if (!shown().contains(s)) {
            h.tap(20, 20);
         }
      }
      assertTrue("notice " + s + ", not " + shown(), shown().contains(s));
      // The notice is held so the wait below ends when the current message is a different object,
      // either null or a next notice.
      Message m = GameCore.currentMessage;
      h.tap(20, 20);
      assertTrue(h.until(() -> GameCore.currentMessage != m, 60));
   }

   /**
    * Searches medicines, then refine items, then materials, and returns the first stack named
    * item; -1 means no stack at all, unlike a count of 0.
    */
   static int count(String item) {
      for (ItemSlot[] slots : new ItemSlot[][] { GameCore.inventory.medicineSlots, GameCore.inventory.refineSlots,
            GameCore.inventory.materialSlots }) {
         for (ItemSlot s : slots) {
            if (s.item.name.equals(item)) {
               return s.count;
            }
         }
      }
      return -1;
   }

   @Test
   public void menuTabsFollowEachOtherAndBackClosesIt() throws Exception {
      menu();
      assertEquals(14, mode());
      // RIGHT from the root steps 14 → 18 → 22 → 27 and wraps back to 14.
      int[] tabs = { 18, 22, 27, 14 };
      for (int t : tabs) {
         key(RIGHT);
         assertEquals(t, mode());
      }
      key(LEFT);
      assertEquals(27, mode());
      key(BACK);
      assertSame(g.battleState, g.currentState);
      int x = g.battleState.getMainHero().x;
      // Pad 6 moves the hero right, which shows that BACK gave control back to the running level.
      h.pad(6);
      assertTrue("the level goes on", h.until(() -> g.battleState.getMainHero().x > x, 20));
   }

   @Test
   public void prologueRefusesMenuMallAndMiniMap() throws Exception {
      // With the battle flag on, pads 10 and 3 leave the level as it is, and mall rows 0 and 1
      // give refusal notices.
      h.onGameThread(() -> GameCore.setBattleActive(true));
      h.pad(10);
      h.pad(3);
      assertSame(g.battleState, g.currentState);
      mall(0);
      key(OK);
      says("幻境无法进入");
      mall(1);
      key(OK);
      says("幻境无法返回");
      key(BACK);
      assertEquals(0, g.battleState.screenState);
   }

   @Test
   public void statusShowsTheHero() throws Exception {
      menu();
      key(OK);
      assertEquals(15, mode());
      key(BACK);
      assertEquals(14, mode());
   }

   @Test
   public void essenceRaisesTheWeaponLevel() throws Exception {
      // Weapon level 0, no essence put in yet, and enough essence and gold for one level.
      h.onGameThread(() -> {
         HeroStats.currentIndex = 0;
         HeroStats.pendingFlag = 0;
         HeroStats.essence = 200;
         HeroStats.money = 1000;
      });
      menu();
      key(DOWN);
      key(OK);
      assertEquals(16, mode());
      // Held, the OK button moves essence in until the weapon's need is met.
      h.press(Host.MENU[OK][0], Host.MENU[OK][1]);
      // The lambda returns false when the field read throws, so a missing field makes until time
      // out instead of ending the test with an exception.
      boolean asked = h.until(() -> {
         try {
            return (Boolean) field("compact");
         } catch (Exception e) {
            return false;
         }
      }, 100);
      h.release(Host.MENU[OK][0], Host.MENU[OK][1]);
      // The message is the prompt the compact flag stands for.
      assertTrue("精元足够,是否花费N金钱升级？", asked);
      // Holding OK moves essence into pendingFlag until it equals getTierHp; for example, with a
      // need of 50, pendingFlag becomes 50 and essence drops from 200 to 150.
      assertEquals(HeroStats.getTierHp(), HeroStats.pendingFlag);
      assertEquals(200 - HeroStats.getTierHp(), HeroStats.essence);
      // The cost is read while currentIndex is still 0, before the OK that raises it.
      int cost = HeroStats.getCost();
      key(OK);
      says("升级成功");
      assertEquals(1, HeroStats.currentIndex);
      assertEquals(1000 - cost, HeroStats.money);
      // At level 2 the weapon cannot be raised from the menu; the notice sends the player to the
      // smith, where smithEvolvesTheWeapon starts at this same level.
      h.onGameThread(() -> HeroStats.currentIndex = 2);
      key(OK);
      says("请去铁匠处进化武器");
   }

   @Test
   public void skillUpgradeSpendsEssenceAndGold() throws Exception {
      h.onGameThread(() -> {
         GameCore.skillLevels[0] = 0;
         // A level of -1 marks a skill as not learned; the second row uses it to get the
         // not-learned notice.
         GameCore.skillLevels[1] = -1;
         HeroStats.essence = 500;
         HeroStats.money = 1000;
      });
      menu();
      key(DOWN);
      key(DOWN);
      key(OK);
      assertEquals(17, mode());
      key(OK);
      says("升级成功");
      assertEquals(1, GameCore.skillLevels[0]);
      // Both costs are taken at level 0, the level the skill had before the upgrade.
      assertEquals(500 - SkillTable.getUnlockCost(0, 0), HeroStats.essence);
      assertEquals(1000 - SkillTable.getUpgradeCost(0, 0), HeroStats.money);
      key(DOWN);
      key(OK);
      says("此技能尚未学会");
   }

   // The bag's medicines: the pad's OK asks and its OK uses one (蟠桃: HP up 20 % of full HP);
   // the device's '7' sells one at its price.
   @Test
   public void bagUsesAndSellsMedicines() throws Exception {
      h.onGameThread(() -> {
         GameCore.heroStats.hp = 1;
         HeroStats.money = 1000;
      });
      int peaches = count("蟠桃");
      menu();
      key(RIGHT);
      key(OK);
      assertEquals(19, mode());
      assertEquals("蟠桃", GameCore.inventory.medicineSlots[0].item.name);
      key(OK);
      assertEquals(true, field("locked"));
      key(OK);
      says("回复");
      // Integer division: with a full HP (stat 7) of 530, 530*20/100 is 106, so hp goes from 1 to
      // 107.
      assertEquals(1 + GameCore.heroStats.getStat(7) * 20 / 100, GameCore.heroStats.hp);
      assertEquals(peaches - 1, count("蟠桃"));
      h.key("7");
      key(OK);
      says("卖出成功");
      // The bag sells a peach for 80, the same price the shop keeper sells it at in
      // shopKeeperSellsAtListPrice.
      assertEquals(1000 + 80, HeroStats.money);
      assertEquals(peaches - 2, count("蟠桃"));
      key(BACK);
      assertEquals(18, mode());
   }

   @Test
   public void furnaceEquipsALearnedForm() throws Exception {
      h.onGameThread(() -> {
         // growthTable[1] at 0 keeps the furnace closed; setting it to 1 later opens form
         // equipping (mode 23).
         HeroStats.growthTable[1] = 0;
         HeroStats.jobCode = 0;
      });
      menu();
      key(RIGHT);
      key(RIGHT);
      key(OK);
      says("炼妖炉暂未开启");
      // Nothing in the game teaches a form after the prologue yet: the test gives the first one.
      h.onGameThread(() -> HeroStats.growthTable[1] = 1);
      key(OK);
      assertEquals(23, mode());
      key(OK);
      says("装备成功");
      assertEquals(1, HeroStats.jobCode);
      // The pad's 0 shows outside towns only.
      key(BACK);
      key(BACK);
      // Level 1 is not a town; its entry notice must be closed before pad 0 reaches the hero.
      h.enterLevel(1);
      says("习得变身，点击按钮0变身");
      h.pad(0);
      assertEquals(1, ((app.battle.effect.Hero) g.battleState.getMainHero()).toggleState);
   }

   @Test
   public void furnaceRefinesATalent() throws Exception {
      h.onGameThread(() -> {
         HeroStats.growthTable[1] = 1;
         // A refine at rate 100 takes talent level 1 to 2 and lowers the rate to 85.
         HeroStats.rateTable[1] = 100;
         HeroStats.levelValues[1] = 1;
         GameCore.inventory.addItem(new ItemData("天赋石"));
      });
      int stones = count("天赋石");
      menu();
      key(RIGHT);
      key(RIGHT);
      key(DOWN);
      key(OK);
      assertEquals(24, mode());
      key(OK);
      key(OK);
      says("炼制成功");
      // The stone count is polled because it may drop a few frames after the success notice.
      assertTrue(h.until(() -> count("天赋石") == stones - 1, 20));
      assertEquals(2, HeroStats.levelValues[1]);
      assertEquals(85, HeroStats.rateTable[1]);
   }

   @Test
   public void jobChangeOpensWithSystemCommand19() throws Exception {
      h.onGameThread(() -> {
         HeroStats.growthTable[1] = 1;
         // With the flag off the job change row refuses; turning it on lets the same OK open mode
         // 25.
         GameCore.classChangeOpen = false;
         HeroStats.money = 100000;
      });
      menu();
      key(RIGHT);
      key(RIGHT);
      key(DOWN);
      key(DOWN);
      key(OK);
      says("转职功能尚未开启");
      h.onGameThread(() -> GameCore.classChangeOpen = true);
      key(OK);
      assertEquals(25, mode());
      int cost = HeroStats.moneyTable[0];
      key(OK);
      key(OK);
      // The gold from moneyTable[0] is taken before the outcome is rolled.
      assertEquals(100000 - cost, HeroStats.money);
      // Asked for a talisman, the player goes on without one: the roll's chance is then
      // successRates[1] (0), and randomBelow(100) is never below 0.
      assertTrue(h.until(() -> {
         try {
            return (Boolean) field("talismanPrompt");
         } catch (Exception e) {
            return false;
         }
      }, 100));
      key(BACK);
      says("转职失败");
      assertEquals(1, HeroStats.growthTable[1]);
   }

   @Test
   public void shopKeeperSellsAtListPrice() throws Exception {
      h.onGameThread(() -> {
         HeroStats.money = 1000;
         // At most ten peaches are kept, so buying two stays below the stack limit that
         // mallPricesAreAFifthHigherAndStacksStopAt99 checks.
         while (count("蟠桃") > 10) {
            GameCore.inventory.removeItem(new ItemData("蟠桃"));
         }
      });
      int peaches = count("蟠桃");
      h.pad(6);
      h.pad(5);
      talk();
      assertEquals(28, mode());
      key(OK);
      key(OK);
      key(UP);
      // The quantity starts at 1, and UP raises it by one.
      assertEquals(2, field("quantity"));
      key(OK);
      says("购买成功");
      assertEquals(peaches + 2, count("蟠桃"));
      // Two at list price 80: 1000 - 160 = 840.
      assertEquals(1000 - 2 * 80, HeroStats.money);
      key(BACK);
      key(BACK);
      assertSame(g.battleState, g.currentState);
   }

   @Test
   public void smithEvolvesTheWeapon() throws Exception {
      h.onGameThread(() -> {
         HeroStats.currentIndex = 2;
         HeroStats.essence = 200;
         HeroStats.money = 1000;
         GameCore.skillLevels[1] = -1;
      });
      // The costs are read at level 2, before the evolution raises currentIndex to 3.
      int essence = HeroStats.getTierHp(), gold = HeroStats.getCost();
      h.pad(4);
      h.pad(5);
      talk();
      assertEquals(26, mode());
      key(OK);
      key(OK);
      says("进化成功");
      says("横扫");
      assertEquals(3, HeroStats.currentIndex);
      // The evolution also teaches skill 1, from -1 to level 0; its name comes as a second notice.
      assertEquals(0, GameCore.skillLevels[1]);
      assertEquals(200 - essence, HeroStats.essence);
      assertEquals(1000 - gold, HeroStats.money);
   }

   @Test
   public void systemTabSavesSwitchesMusicAndReturnsToTitle() throws Exception {
      menu();
      key(LEFT);
      key(OK);
      says("游戏已保存");
      key(DOWN);
      key(OK);
      boolean music = GameCore.musicOn;
      key(OK);
      assertEquals(!music, GameCore.musicOn);
      key(BACK);
      key(DOWN);
      key(OK);
      key(OK);
      assertSame(g.titleState, g.currentState);
   }

   @Test
   public void rootPanelShowsTheMission() throws Exception {
      assertEquals("所有任务已完成。", GameMenu.getTaskStatus());
      menu();
      android.graphics.Bitmap b = h.shot();
      int text = 0;
      // Counts pixels in the band x 40..599, y 50..69 whose RGB differs from 0x24304F; more than
      // 20 such pixels count as a drawn line.
      for (int x = 40; x < 600; x++) {
         for (int y = 50; y < 70; y++) {
            text += (b.getPixel(x, y) & 0xFFFFFF) != 0x24304F ? 1 : 0;
         }
      }
      assertTrue("the mission line is drawn", text > 20);
   }

   @Test
   public void mallHelpTurnsAndTownRefusesReturn() throws Exception {
      mall(2);
      key(OK);
      key(RIGHT);
      // Row 2 is the help; RIGHT turns to page 1.
      assertEquals(1, field(g.battleState, "helpPage"));
      key(BACK);
      mall(1);
      key(OK);
      // Row 1 (return) is refused inside a town; mallAsksTheReturnCostOutsideTowns shows the
      // confirm it opens elsewhere.
      says("此处不能返回");
      key(BACK);
      assertEquals(0, g.battleState.screenState);
   }

   @Test
   public void miniMapShowsTheLevel() throws Exception {
      h.enterLevel(1);
      says("习得变身，点击按钮0变身");
      h.pad(3);
      assertSame(g.miniMapState, g.currentState);
      // Level 1's five cells fit the view, which scrolls no further than the map: Right keeps it.
      int x = (Integer) field(g.miniMapState, "offsetX");
      key(RIGHT);
      assertEquals(x, field(g.miniMapState, "offsetX"));
      key(OK);
      assertSame(g.battleState, g.currentState);
   }

   @Test
   public void mallAsksTheReturnCostOutsideTowns() throws Exception {
      h.enterLevel(1);
      says("习得变身，点击按钮0变身");
      mall(1);
      key(OK);
      assertTrue((Boolean) field(g.battleState, "returnConfirm"));
      key(BACK);
      assertEquals(false, field(g.battleState, "returnConfirm"));
   }

   // ---- the rules the jobs rest on ----

   @Test
   public void mallPricesAreAFifthHigherAndStacksStopAt99() throws Exception {
      h.onGameThread(() -> {
         HeroStats.money = 1000;
         // 98 peaches leave room for exactly one more below the limit of 99.
         while (count("蟠桃") < 98) {
            GameCore.inventory.addItem(new ItemData("蟠桃"));
         }
      });
      mall(0);
      key(OK);
      assertEquals(28, mode());
      assertTrue((Boolean) field("bulkBuy"));
      key(OK);
      key(OK);
      key(UP);
      // UP is pressed, but the quantity stays at 1 because 98 + 2 would pass 99.
      assertEquals("one more fills the stack", 1, field("quantity"));
      key(OK);
      says("购买成功");
      // The mall price is a fifth above the list price: 80 * 6 / 5 = 96.
      assertEquals(1000 - 96, HeroStats.money);
      key(OK);
      key(OK);
      says("物品数目已达上限");
      assertEquals(99, count("蟠桃"));
      key(BACK);
      key(BACK);
      assertSame(g.battleState, g.currentState);
   }

   @Test
   public void upgradesCheckEssenceGoldAndLevel() throws Exception {
      h.onGameThread(() -> {
         GameCore.skillLevels[0] = 0;
         GameCore.skillLevels[2] = 4;
         HeroStats.essence = 0;
         HeroStats.money = 0;
      });
      menu();
      // UP from the first root row reaches the same skills screen (mode 17) that two DOWNs reach
      // in skillUpgradeSpendsEssenceAndGold.
      key(UP);
      key(OK);
      assertEquals(17, mode());
      key(OK);
      // Essence is checked before gold: with both at 0 the essence notice comes first.
      says("精元不足");
      h.onGameThread(() -> HeroStats.essence = 100000);
      key(OK);
      says("金钱不足");
      // UP from the first skill reaches the one set to level 4 here, which counts as the top
      // level.
      key(UP);
      key(OK);
      says("已满级");
      key(BACK);
      // A weapon level needs gold, and from the fourth level on a higher hero level.
      h.onGameThread(() -> {
         HeroStats.currentIndex = 0;
         // pendingFlag already equal to the need leaves only the gold and level checks to fail.
         HeroStats.pendingFlag = HeroStats.getTierHp();
      });
      key(DOWN);
      key(OK);
      assertEquals(16, mode());
      key(OK);
      key(OK);
      says("金钱不足");
      h.onGameThread(() -> {
         HeroStats.currentIndex = 3;
         HeroStats.pendingFlag = HeroStats.getTierHp();
         GameCore.heroStats.stage = 1;
      });
      key(OK);
      key(OK);
      says("等级不够");
   }

   @Test
   public void smithChecksEssenceGoldAndMaterial() throws Exception {
      h.onGameThread(() -> {
         // Level 5 at stage 6 is checked in the order essence, gold, material; each check passes
         // once the test sets its value.
         HeroStats.currentIndex = 5;
         HeroStats.essence = 0;
         HeroStats.money = 0;
         GameCore.heroStats.stage = 6;
      });
      h.pad(4);
      h.pad(5);
      talk();
      key(OK);
      key(OK);
      says("精元不足");
      h.onGameThread(() -> HeroStats.essence = 100000);
      key(OK);
      says("金钱不足");
      h.onGameThread(() -> HeroStats.money = 100000);
      key(OK);
      says("材料不足");
      key(BACK);
      key(BACK);
      // At level 23 the smith's talk ends in the full-weapon notice instead of the evolution
      // screen.
      h.onGameThread(() -> HeroStats.currentIndex = 23);
      h.pad(5);
      assertTrue("talk box", h.until(() -> GameCore.talkShown, 30));
      h.tap(320, 180);
      says("武器已满级");
   }

   @Test
   public void saveIsRefusedOutsideTowns() throws Exception {
      h.enterLevel(1);
      says("习得变身，点击按钮0变身");
      menu();
      key(LEFT);
      key(OK);
      // Outside towns the system tab's save row refuses with a notice.
      says("进战斗时不能保存");
   }

   // A text may end on a color code, as "精元R": it lays out as its one line.
   @Test
   public void textEndingInAColorCodeLaysOut() {
      // The trailing "R" adds no line of its own: the height is one small-font line plus 6.
      assertEquals(GameCore.smallFontHeight + 6, new app.battle.effect.WrappedText("精元R", 200, -1).height);
   }
}

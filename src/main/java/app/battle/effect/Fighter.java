/*
 * Runs one enemy fighter on a battle map, from setup through AI, hits, knockback, defeat or
 * capture, rewards and revival. enterLevel builds the stats, sprite, motion cells and table rows
 * that the other methods read, keyed by charIndex, levelNo, form and behaviorRow. Each frame, tick
 * drives the AI in think and fires attack-frame skills, isBlockedBy advances the animation and
 * moves the body by moveState, and onCollide applies a hit from another actor. moveState is the
 * shared hub: think starts attacks in state 17, onSpawn walks their cells, onCollide and the
 * knockback physics move it through states 9, 10, 11, 12, 20 and 21, and computeAnimIndex turns it
 * into the animation shown.
 */
package app.battle.effect;

import app.anim.AnimPlayer;
import app.gfx.Rect;
import app.game.GameCore;
import app.game.DebugConfig;
import app.game.SharedFlags;
import app.gfx.Util;
import app.npc.MapActor;
import app.pathing.Pathfinder;
import game.common.MapScreen;
import game.script.GameLoader;
import game.script.ScriptRunner;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class Fighter extends MapActor {
   /**
    * Shared by every fighter. enterLevel takes part 0 of frame 0 as the health bar rectangle, or
    * part 0 of frame 1 for bosses whose charIndex is below 4 or above 8. paint draws frame 0 over
    * visible fighters with charIndex 4 to 8.
    */
   public static AnimPlayer uiSprites = new AnimPlayer("/rpg/sprite/UI_XT");
   // Step offsets per character, animation and frame; row 0 is applied while the frame plays.
   static int[][][][] stepTable;
   /**
    * Filled once by the static block from EnemyLv.bin. Column 0 holds the UTF string of each
    * record and column 1 its byte value written as decimal text.
    */
   public static String[][] enemyLevels;
   /**
    * outerRange, verticalRange and patience are copied from columns 3, 4 and 6 of the chosen
    * attackTable entry in think case 1. They are then tested by states 11 to 13.
    */
   int outerRange;
   int verticalRange;
   /**
    * Counts down once per think tick in states 12 and 13. When it drops below zero the AI gives up
    * and rerolls in state 0. Example: 50 allows 51 failed ticks.
    */
   int patience;
   AnimPlayer healSprite;
   /**
    * Set by refreshAnim from computeAnimIndex. While moveState is 0 or 1, isBlockedBy copies
    * moveState into it directly instead. It also selects the stepTable row used for movement.
    */
   public int animIndex;
   /**
    * Taken from characters 1 and 2 of the weapon code, minus one. A code whose characters 1 and 2
    * are "03" gives 2. It indexes the ten-entry speed arrays and stepTable, so it must be 0 to 9.
    */
   public int charIndex;
   /**
    * Row of dropItems and HeroStats.enemyData. Levels above 45 are bosses. Level 57 starts in form
    * 1, and neither 57 nor 70 toggles form after a break.
    */
   int levelNo;
   String spriteName;
   public Rect healthBar;
   AnimPlayer shadowSprite;
   /**
    * Row of both actionWeights and attackTable, each 20 rows long. Form 0 uses stage.baseHp and
    * form 1 uses stage.baseHp + 10.
    */
   int behaviorRow;
   /**
    * Column 1 of the chosen attack entry. attack passes it to startAttack, so it is a row index of
    * motionCells, not the entry index.
    */
   int attackId;
   /**
    * If the target is within this width, state 12 waits until it is outside before attacking.
    */
   int innerRange;
   public boolean boss = false;
   // read by MapScreen.checkNpcsCleared/checkNpcsDefeated
   public boolean questTarget;
   public boolean fled;
   public int marker = -1;
   public boolean marked = false;
   int[] walkSpeedX = new int[]{6, 6, 8, 6, 5, 8, 9, 6, 5, 7};
   int[] walkSpeedY = new int[]{4, 4, 6, 4, 4, 6, 7, 4, 3, 5};
   int[] stanceOffsetY = new int[]{56, 58, 58, 58, 58, 76, 56, 58, 88, 62};
   /**
    * Indexed [form][charIndex]. Only form 1 of chars 0 and 1 has a nonzero frame offset.
    */
   int[][] frameOffsetByChar = new int[][]{new int[11], {19, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
   /**
    * Animation played by char 0's shadowSprite in paint: 18 in form 0 and 31 in form 1. Both
    * enterLevel and the state 21 form toggle keep it in step with form.
    */
   int shadowAnim = 18;
   public boolean showName = true;
   int[][] baseStats = new int[][]{{80, 50, 50}, {160, 40, 100}, {120, 80, 80}, {160, 50, 50}, {1000, 50, 50}, {200, 200, 200}, {1000, 50, 50}, {1000, 50, 110}, {1000, 50, 100}, {1000, 50, 50}};
   /**
    * State of think's machine. -1 waits for idle, 0 rolls an action, 1 picks an attack, 2 to 4
    * start timed moves (21, 31, 41), 5 waits for an attack to end, 6 pauses, and 11 to 13 close in
    * and strike.
    */
   int aiState;
   int aiPhase;
   /**
    * Tick counter shared by states 6, 21, 31 and 41. Each of those states resets it to 0 when it
    * exits.
    */
   int aiTimer;
   /**
    * Counts down each non-boss, non-dead tick. On going below zero it reloads to 20, or 10 for
    * chars 8 and 9, and clears tickCount.
    */
   int tickTimer;
   int tickCount;
   /**
    * Ticks spent in state 12. A non-boss revives once it exceeds stage.resistIce.
    */
   int reviveTicks;
   /**
    * Loaded from column 5 of the chosen attack and decremented on every think call. While
    * positive, a rolled attack becomes a stand (aiState 2). Example: 100 blocks attacks for 100 AI
    * ticks.
    */
   int attackCooldown;
   int attackIndex;
   String[] actionNames = new String[]{"", "att", "stand", "closeup", "away"};
   boolean holding;
   int holdTicks;
   int[] stanceOrder = new int[]{0, 1, 2, 3};
   int[] comboOrder = new int[]{0, 1, 2, 3, 0, 1, 2, 3};
   /**
    * Incremented on each hit that gets past the cellHitTaken check in onCollide.
    */
   int hitCount;
   /**
    * Indexed by the attack row in motionIndex.
    */
   private int[] projectileAnims = new int[]{16, 14, 15, 12, 13};
   private int[] altProjectileAnims = new int[]{14, 16, 15, 12, 13};
   /**
    * Set once the knocked-back body is within 15 px above its ground line. While set during state
    * 10, onCollide ignores hits. It is cleared when the knockback ends.
    */
   boolean landed;
   /**
    * True from startHeal until the heal animation ends in isBlockedBy, which then applies the
    * heal. It keeps a second heal from starting meanwhile.
    */
   boolean healing;
   /**
    * Set by onCollide on a successful capture roll. It blocks the defeat branch, is resolved as
    * state 20 and is reset on the revival ticks.
    */
   boolean captured;
   /**
    * Set when hp drops below zero. It stops heals and sends the fighter to state 11 when a
    * knockback ends. tick clears it while waiting in state 12.
    */
   boolean defeated;
   /**
    * Hits accepted on a boss outside state 21. A weakness hit can only break a boss once this
    * exceeds 6, and the break resets it to 0.
    */
   int bossHitCount;
   /**
    * Set on defeat and never cleared in this class. tick uses it to start the boss script
    * countdown.
    */
   boolean bossDefeated;
   public boolean scriptTriggered;
   /**
    * Ticks a defeated boss waits in tick before its script runs. It is counted down from 50 and
    * fires once it is below zero.
    */
   int scriptDelay = 50;
   int endDelay = 20;
   String[][][] effectTable = new String[][][]{{{"\t11\t", "\t0\t", "\tEG15\t", "\t5\t"}, {"\t30\t", "\t9\t", "\tEG15\t", "\t1\t"},
         {"\t30\t", "\t9\t", "\tEG15\t", "\t4\t"}},
         {{"\t6\t", "\t0\t", "\tEG15\t", "\t4\t"}, {"\t7\t", "\t0\t", "\tEG15\t", "\t5\t"},
         {"\t10\t", "\t9\t", "\tEG15\t", "\t3\t"}, {"\t12\t", "\t15\t", "\tEG15\t", "\t3\t"},
         {"\t12\t", "\t23\t", "\tEG15\t", "\t5\t"}, {"\t13\t", "\t5\t", "\tEG15\t", "\t4\t"},
         {"\t21\t", "\t5\t", "\tEG15\t", "\t4\t"}, {"\t25\t", "\t7\t", "\tEG15\t", "\t3\t"},
         {"\t25\t", "\t7\t", "\tEG15\t", "\t5\t"}},
         {{"\t6\t", "\t6\t", "\tEG15\t", "\t1\t"}, {"\t6\t", "\t6\t", "\tEG15\t", "\t4\t"},
         {"\t12\t", "\t6\t", "\tEG15\t", "\t1\t"}, {"\t12\t", "\t6\t", "\tEG15\t", "\t4\t"}},
         {{"\t10\t", "\t6\t", "\tEG15\t", "\t6\t"}},
         {{"\t2\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t3\t", "\t1\t", "\tEG15\t", "\t5\t"},
         {"\t6\t", "\t0\t", "\tEG15\t", "\t4\t"}, {"\t7\t", "\t0\t", "\tEG15\t", "\t5\t"},
         {"\t9\t", "\t5\t", "\tEG15\t", "\t1\t"}, {"\t9\t", "\t5\t", "\tEG15\t", "\t4\t"},
         {"\t10\t", "\t2\t", "\tEG15\t", "\t1\t"}, {"\t11\t", "\t5\t", "\tEG15\t", "\t1\t"},
         {"\t11\t", "\t5\t", "\tEG15\t", "\t4\t"}, {"\t12\t", "\t0\t", "\tEG15\t", "\t4\t"},
         {"\t12\t", "\t0\t", "\tEG15\t", "\t6\t"}},
         {{"\t2\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t3\t", "\t1\t", "\tEG15\t", "\t5\t"},
         {"\t6\t", "\t0\t", "\tEG15\t", "\t4\t"}, {"\t7\t", "\t0\t", "\tEG15\t", "\t5\t"},
         {"\t9\t", "\t3\t", "\tEG15\t", "\t5\t"}, {"\t10\t", "\t2\t", "\tEG15\t", "\t1\t"},
         {"\t10\t", "\t2\t", "\tEG15\t", "\t7\t"}},
         {{"\t2\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t3\t", "\t1\t", "\tEG15\t", "\t5\t"},
         {"\t6\t", "\t0\t", "\tEG15\t", "\t4\t"}, {"\t7\t", "\t0\t", "\tEG15\t", "\t5\t"},
         {"\t9\t", "\t1\t", "\tEG15\t", "\t3\t"}, {"\t9\t", "\t2\t", "\tEG15\t", "\t1\t"},
         {"\t10\t", "\t0\t", "\tEG15\t", "\t3\t"}, {"\t11\t", "\t1\t", "\tEG15\t", "\t4\t"},
         {"\t11\t", "\t1\t", "\tEG15\t", "\t7\t"}, {"\t12\t", "\t14\t", "\tEG15\t", "\t4\t"},
         {"\t12\t", "\t14\t", "\tEG15\t", "\t1\t"}, {"\t13\t", "\t0\t", "\tEG15\t", "\t0\t"}}, new String[0][],
         {{"\t2\t", "\t1\t", "\tEG15\t", "\t5\t"}, {"\t3\t", "\t1\t", "\tEG15\t", "\t5\t"},
         {"\t6\t", "\t0\t", "\tEG15\t", "\t4\t"}, {"\t7\t", "\t0\t", "\tEG15\t", "\t5\t"},
         {"\t9\t", "\t1\t", "\tEG15\t", "\t3\t"}}, {{"\t9\t", "\t6\t", "\tEG15\t", "\t5\t"}}};
   // Drop lists per level: each entry is "chance,item[,chance,item...]" or none.
   String[][] dropItems = new String[][]{{"\t10,\u5929\u8d4b\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t7,\u5929\u8d4b\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t7,\u5929\u8d4b\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t10,\u5929\u8d4b\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t7,\u5929\u8d4b\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t7,\u5929\u8d4b\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t7,\u5929\u8d4b\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t10,\u5929\u8d4b\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t7,\u5929\u8d4b\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t7,\u5929\u8d4b\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t7,\u5929\u8d4b\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t7,\u5929\u8d4b\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t5,\u5929\u8d4b\u77f3,5,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t5,\u5929\u8d4b\u77f3,3,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t5,\u5929\u8d4b\u77f3,3,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t5,\u5929\u8d4b\u77f3,3,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t5,\u5929\u8d4b\u77f3,3,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t5,\u5929\u8d4b\u77f3,3,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t5,\u5929\u8d4b\u77f3,5,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t5,\u5929\u8d4b\u77f3,3,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t5,\u5929\u8d4b\u77f3,3,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t5,\u5929\u8d4b\u77f3,3,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t5,\u5929\u8d4b\u77f3,3,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t5,\u5929\u8d4b\u77f3,3,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t5,\u5929\u8d4b\u77f3,3,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t3,\u5929\u8d4b\u77f3,7,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t3,\u5929\u8d4b\u77f3,5,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t3,\u5929\u8d4b\u77f3,5,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t3,\u5929\u8d4b\u77f3,5,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t3,\u5929\u8d4b\u77f3,5,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t3,\u5929\u8d4b\u77f3,5,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t3,\u5929\u8d4b\u77f3,5,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t3,\u5929\u8d4b\u77f3,5,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t10,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t8,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t8,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t8,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t8,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t8,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t10,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t10,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t8,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t8,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t8,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t8,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t8,\u9752\u5149\u77f3\t", "\t\u65e0\t", "\t\u65e0\t", "\t\u65e0\t"},
         {"\t50,\u5929\u8d4b\u77f3,50,\u87e0\u6843\t", "\t20,\u743c\u6d46,20,\u9752\u5149\u77f3\t", "\t\u65e0\t",
         "\t\u65e0\t"},
         {"\t50,\u5929\u8d4b\u77f3,50,\u87e0\u6843\t", "\t20,\u743c\u6d46,20,\u9752\u5149\u77f3\t", "\t\u65e0\t",
         "\t\u65e0\t"},
         {"\t50,\u8718\u86db\u4e1d,50,\u87e0\u6843\t", "\t25,\u8718\u86db\u4e1d,50,\u743c\u6d46\t",
         "\t20,\u9752\u5149\u77f3,10,\u795e\u7b26\t",
         "\t20,\u9752\u5149\u77f3,10,\u6df7\u5143\u91d1\u4e39,5,\u8f89\u9f99\u77f3\t"},
         {"\t50,\u5929\u8d4b\u77f3,50,\u87e0\u6843\t", "\t20,\u743c\u6d46,20,\u9752\u5149\u77f3\t", "\t\u65e0\t",
         "\t\u65e0\t"},
         {"\t50,\u7409\u7483\u86db\u4e1d,50,\u87e0\u6843\t", "\t25,\u7409\u7483\u86db\u4e1d,50,\u743c\u6d46\t",
         "\t20,\u9752\u5149\u77f3,10,\u795e\u7b26\t",
         "\t20,\u9752\u5149\u77f3,10,\u6df7\u5143\u91d1\u4e39,5,\u8f89\u9f99\u77f3\t"},
         {"\t50,\u5929\u8d4b\u77f3,50,\u87e0\u6843\t", "\t20,\u743c\u6d46,20,\u9752\u5149\u77f3\t", "\t\u65e0\t",
         "\t\u65e0\t"},
         {"\t50,\u5927\u9e4f\u7fbd,50,\u87e0\u6843\t", "\t50,\u743c\u6d46\t",
         "\t20,\u9752\u5149\u77f3,10,\u795e\u7b26\t",
         "\t20,\u9752\u5149\u77f3,10,\u6df7\u5143\u91d1\u4e39,5,\u8f89\u9f99\u77f3\t"},
         {"\t50,\u5929\u8d4b\u77f3,50,\u87e0\u6843\t", "\t20,\u743c\u6d46,20,\u9752\u5149\u77f3\t", "\t\u65e0\t",
         "\t\u65e0\t"},
         {"\t50,\u5929\u8d4b\u77f3,50,\u87e0\u6843\t", "\t20,\u743c\u6d46,20,\u9752\u5149\u77f3\t", "\t\u65e0\t",
         "\t\u65e0\t"},
         {"\t50,\u5929\u8d4b\u77f3,50,\u87e0\u6843\t", "\t20,\u743c\u6d46,20,\u9752\u5149\u77f3\t", "\t\u65e0\t",
         "\t\u65e0\t"},
         {"\t50,\u795e\u541b\u5143\u7075,50,\u87e0\u6843\t", "\t50,\u743c\u6d46\t",
         "\t20,\u9752\u5149\u77f3,10,\u795e\u7b26\t",
         "\t20,\u9752\u5149\u77f3,10,\u6df7\u5143\u91d1\u4e39,5,\u8f89\u9f99\u77f3\t"},
         {"\t100,\u8f89\u9f99\u795e\u7b26\t", "\t100,\u8f89\u9f99\u77f3\t", "\t100,\u83e9\u63d0\u7075\u4e39\t",
         "\t100,\u5ef6\u5bff\u4e39\t"},
         {"\t50,\u4eba\u53c2\u679c,50,\u87e0\u6843\t", "\t25,\u7f8a\u8102\u7389\u6db2,50,\u743c\u6d46\t",
         "\t20,\u8f89\u9f99\u77f3,10,\u795e\u7b26\t", "\t20,\u8f89\u9f99\u77f3,10,\u6df7\u5143\u91d1\u4e39\t"},
         {"\t50,\u4eba\u53c2\u679c,50,\u87e0\u6843\t", "\t25,\u7f8a\u8102\u7389\u6db2,50,\u743c\u6d46\t",
         "\t20,\u8f89\u9f99\u77f3,10,\u795e\u7b26\t", "\t20,\u8f89\u9f99\u77f3,10,\u6df7\u5143\u91d1\u4e39\t"},
         {"\t50,\u771f\u795e\u541b\u5143\u7075,50,\u87e0\u6843\t", "\t50,\u87e0\u6843\t",
         "\t20,\u8f89\u9f99\u77f3,10,\u795e\u7b26\t", "\t20,\u8f89\u9f99\u77f3,10,\u6df7\u5143\u91d1\u4e39\t"},
         {"\t50,\u9752\u5149\u77f3,50,\u87e0\u6843\t", "\t20,\u743c\u6d46,20,\u8f89\u9f99\u77f3\t", "\t\u65e0\t",
         "\t\u65e0\t"},
         {"\t50,\u4eba\u53c2\u679c,50,\u87e0\u6843\t", "\t25,\u7f8a\u8102\u7389\u6db2,50,\u743c\u6d46\t",
         "\t20,\u8f89\u9f99\u77f3,10,\u795e\u7b26\t", "\t20,\u8f89\u9f99\u77f3,10,\u6df7\u5143\u91d1\u4e39\t"},
         {"\t50,\u4eba\u53c2\u679c,50,\u87e0\u6843\t", "\t25,\u7f8a\u8102\u7389\u6db2,50,\u743c\u6d46\t",
         "\t20,\u8f89\u9f99\u77f3,10,\u795e\u7b26\t", "\t20,\u8f89\u9f99\u77f3,10,\u6df7\u5143\u91d1\u4e39\t"},
         {"\t50,\u4eba\u53c2\u679c,50,\u87e0\u6843\t", "\t25,\u7f8a\u8102\u7389\u6db2,50,\u743c\u6d46\t",
         "\t20,\u8f89\u9f99\u77f3,10,\u795e\u7b26\t", "\t20,\u8f89\u9f99\u77f3,10,\u6df7\u5143\u91d1\u4e39\t"},
         {"\t50,\u521b\u4e16\u820d\u5229,50,\u7f8a\u8102\u7389\u6db2\t", "\t100,\u8f89\u9f99\u77f3\t",
         "\t100,\u83e9\u63d0\u7075\u4e39\t", "\t100,\u5ef6\u5bff\u4e39\t"},
         {"\t50,\u4eba\u53c2\u679c,50,\u87e0\u6843\t", "\t25,\u7f8a\u8102\u7389\u6db2,50,\u743c\u6d46\t",
         "\t30,\u8f89\u9f99\u77f3\t", "\t30,\u8f89\u9f99\u77f3,10,\u6df7\u5143\u91d1\u4e39\t"},
         {"\t50,\u4eba\u53c2\u679c,50,\u87e0\u6843\t", "\t25,\u7f8a\u8102\u7389\u6db2,50,\u743c\u6d46\t",
         "\t30,\u8f89\u9f99\u77f3\t", "\t30,\u8f89\u9f99\u77f3,10,\u6df7\u5143\u91d1\u4e39\t"},
         {"\t50,\u4eba\u53c2\u679c,50,\u87e0\u6843\t", "\t25,\u7f8a\u8102\u7389\u6db2,50,\u743c\u6d46\t",
         "\t30,\u8f89\u9f99\u77f3\t", "\t30,\u8f89\u9f99\u77f3,10,\u6df7\u5143\u91d1\u4e39\t"},
         {"\t50,\u4eba\u53c2\u679c,50,\u87e0\u6843\t", "\t25,\u7f8a\u8102\u7389\u6db2,50,\u743c\u6d46\t",
         "\t30,\u8f89\u9f99\u77f3\t", "\t30,\u8f89\u9f99\u77f3,10,\u6df7\u5143\u91d1\u4e39\t"},
         {"\t100,\u8f89\u9f99\u795e\u7b26\t", "\t100,\u8f89\u9f99\u77f3\t", "\t100,\u83e9\u63d0\u7075\u4e39\t",
         "\t100,\u5ef6\u5bff\u4e39\t"}};
   /**
    * Four weights per behaviorRow, each row summing to 100, for actions 1 to 4 (attack, stand,
    * close in, move away). Example, row 0: a roll of 45 leaves 5 after 40, then -5 after 10, so
    * action 2 is chosen.
    */
   int[][] actionWeights = new int[][]{{40, 10, 20, 30}, {35, 15, 30, 20}, {35, 15, 30, 20}, {35, 15, 30, 20}, {30, 20, 30, 20},
         {30, 20, 15, 35}, {30, 20, 30, 20}, {30, 25, 25, 20}, {20, 20, 30, 30}, {30, 20, 20, 30},
         {35, 15, 30, 20}, {40, 10, 25, 25}, {40, 10, 25, 25}, {40, 10, 30, 20}, {30, 15, 35, 20},
         {30, 15, 15, 40}, {30, 15, 30, 25}, {30, 25, 25, 20}, {30, 20, 25, 25}, {30, 20, 20, 30}};
   // Rows: weight, attack id, inner range, outer range, vertical range, cooldown, patience.
   int[][][] attackTable = new int[][][]{
         {{40, 0, 30, 200, 150, 100, 50}, {0, 1, 30, 250, 150, 50, 50}, {40, 2, 30, 200, 150, 40, 50}, {20, 3, 30, 250, 150, 200, 50}, {0, 4, 30, 250, 150, 50, 50}},
         {{40, 0, 30, 300, 150, 50, 50}, {35, 1, 30, 300, 150, 50, 50}, {25, 2, 30, 300, 150, 50, 50}, {0, 3, 30, 300, 150, 50, 50}, {0, 4, 30, 300, 150, 50, 50}},
         {{35, 0, 50, 250, 150, 50, 50}, {35, 1, 50, 200, 150, 100, 50}, {30, 2, 40, 80, 30, 50, 50}, {0, 3, 80, 120, 30, 50, 50}},
         {{40, 0, 15, 35, 25, 10, 50}, {40, 1, 60, 120, 20, 50, 50}, {20, 2, 20, 40, 25, 100, 100}},
         {{100, 5, 50, 100, 35, 0, 50}},
         {{35, 5, 60, 120, 20, 0, 50}, {65, 6, 80, 150, 150, 30, 50}},
         {{0, 5, 35, 50, 15, 0, 50}, {100, 6, 35, 50, 15, 0, 50}},
         {{100, 0, 20, 40, 20, 0, 50}, {0, 1, 20, 40, 20, 0, 50}},
         {{100, 0, 30, 50, 20, 0, 50}, {0, 1, 30, 50, 20, 0, 50}},
         {{100, 0, 40, 100, 20, 0, 50}},
         {{0, 0, 30, 200, 150, 100, 50}, {40, 1, 30, 250, 150, 50, 50}, {40, 2, 30, 200, 150, 40, 50}, {0, 3, 30, 250, 150, 50, 50}, {20, 4, 30, 250, 150, 200, 50}},
         {{0, 0, 30, 300, 150, 40, 50}, {0, 1, 30, 300, 150, 40, 50}, {0, 2, 30, 300, 150, 100, 50}, {50, 3, 30, 300, 150, 50, 50}, {50, 4, 30, 300, 150, 50, 50}},
         {{35, 0, 30, 250, 150, 50, 50}, {35, 1, 30, 200, 150, 100, 50}, {0, 2, 40, 80, 30, 50, 50}, {30, 3, 80, 120, 30, 100, 50}},
         {{35, 0, 15, 35, 25, 10, 50}, {35, 1, 60, 120, 20, 50, 50}, {30, 2, 20, 40, 25, 100, 100}},
         {{100, 5, 50, 100, 35, 0, 50}},
         {{40, 0, 60, 120, 20, 0, 50}, {60, 5, 80, 150, 150, 30, 50}},
         {{100, 5, 35, 50, 15, 0, 50}, {0, 6, 35, 50, 15, 0, 50}},
         {{0, 0, 20, 40, 20, 0, 50}, {100, 1, 20, 40, 20, 0, 50}},
         {{0, 0, 30, 50, 20, 0, 50}, {100, 1, 30, 50, 20, 0, 50}},
         {{100, 0, 65, 100, 20, 0, 50}}};

   static {
      // Built as [charIndex][animation][row][frame]. Index 10 is empty. For chars 3 and 7,
      // animations 2 to 5, 7 and 8 have no rows. onCollide never puts those chars into stun (state
      // 9) or knockback (state 10), whose animations 3, 4, 5, 7 and 8 would read them.
      stepTable = new int[][][][]{
            {
                  {new int[6], new int[6]},
                  {new int[4], new int[4]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {new int[7], new int[7]},
                  {{15}, new int[1]},
                  {new int[1], new int[1]},
                  {new int[7], new int[7]},
                  {new int[11], new int[11]},
                  {{20, 10, 5, -2, 2, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0}, new int[45]},
                  {new int[12], new int[12]},
                  {new int[11], new int[11]},
                  {new int[12], new int[12]},
                  {new int[12], new int[12]},
                  {new int[12], new int[12]},
                  {new int[7], new int[7]},
                  {new int[4], new int[4]},
                  {new int[6], new int[6]},
                  {new int[4], new int[4]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {new int[7], new int[7]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {new int[3], new int[3]},
                  {new int[9], new int[9]},
                  {{20, 10, 5, -2, 2, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0}, new int[46]},
                  {new int[4], new int[4]},
                  {new int[6], new int[6]},
                  {{-2, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0}, new int[31]},
                  {new int[6], new int[6]},
                  {new int[7], new int[7]},
                  {new int[1], new int[1]}},
            {
                  {new int[6], new int[6]},
                  {new int[4], new int[4]},
                  {{0, 2, -1, 2, 0}, new int[5]},
                  {{0, 2, -1, 2, 0}, new int[5]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {new int[6], new int[6]},
                  {{15}, new int[1]},
                  {new int[1], new int[1]},
                  {new int[12], new int[12]},
                  {{0, 0, 0, 0, 0, 0, 0, 3, 6, 9,
                        -5, -10, -15, -5, -2, 0}, new int[16]},
                  {new int[13], new int[13]},
                  {{0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 3, 6, 9, -5, -10, -15,
                        -20, 0, -150, -3, -6, 14, 19, 24, 27, 0,
                        50, 0, 0, 0, 0, 0, 0, 0}, new int[38]},
                  {{0, 2, -1, 2, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0}, new int[47]},
                  {new int[5], new int[5]},
                  {new int[6], new int[6]},
                  {new int[4], new int[4]},
                  {{0, 2, -1, 0, 0}, new int[5]},
                  {{0, 2, -1, 0, 0}, new int[5]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {new int[11], new int[11]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {new int[12], new int[12]},
                  {{0, 2, -1, 2, 0, 0, 20, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[49]},
                  {new int[6], new int[6]},
                  {new int[4], {0, 0, 3, 0}}},
            {
                  {new int[6], new int[6]},
                  {new int[6], new int[6]},
                  {{0, 3, -1, 2, 0}, new int[5]},
                  {{0, 3, -1, 2, 0}, new int[5]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {{0, 5, -1, 2, 0, 0, 0, 0, 0, 0, 0, 0}, new int[12]},
                  {{15}, new int[1]},
                  {new int[1], new int[1]},
                  {new int[4], new int[4]},
                  {new int[10], new int[10]},
                  {new int[20], new int[20]},
                  {{-5, -8, -10, -12, -15, -18, -20, -20, -20, -20,
                        -20, -20, -20, -15, -10, -8, -6, -4, -2, 0}, new int[20]},
                  {{0, 2, -1, 2, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        0, 0, 0, 0, 0, 0, 0, 0}, new int[48]}},
            {
                  {new int[1], new int[1]},
                  {new int[4], new int[4]},
                  new int[0][],
                  new int[0][],
                  new int[0][],
                  new int[0][],
                  {new int[14], new int[14]},
                  new int[0][],
                  new int[0][],
                  {new int[13], new int[13]},
                  {{0, 0, 0, 0, 0, 0, -25, -25, -20, -20,
                        -15, -15, -5, -3, -2, -1, 0, 0, 0}, new int[19]},
                  {new int[11], new int[11]},
                  {new int[4], new int[4]},
                  {{0, 0, 0, 0, 0, 0, -20, -20, -20, -20,
                        -20, 0, 20, 20, 20, 20, 20, 20, 20, 20,
                        20, 20, -20, -20, -20, -20, -20, -20, -20, -20,
                        -20, -20, -20, -20, 20, 20, 20, 20, 20, 20,
                        20, 0, 0, 0, 0}, new int[45]},
                  {new int[35], new int[35]},
                  {new int[4], new int[4]}},
            {
                  {new int[4], new int[4]},
                  {new int[5], new int[5]},
                  {{0, 2, -1, 2, 0}, new int[5]},
                  {{0, 2, -1, 2, 0}, new int[5]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {new int[7], new int[7]},
                  {{15}, new int[1]},
                  {new int[1], new int[1]},
                  {{0, 0, 0, 0, -10, -1, 0, 0, 0}, new int[9]},
                  {{0, 0, -10, 0, 0, 0}, new int[6]},
                  {{0, 0, 0, -50, 0, 0, 0, 0}, new int[8]},
                  {{0, -25, -25, -20, -20, -15, -15, -10, -10, -5, -2, -1, 0}, new int[13]},
                  {new int[1], new int[1]},
                  {new int[16], new int[16]},
                  {{0, 0, 0, 0, 0, -10, -1, 0, 0}, new int[9]},
                  {{0, 0, 0, 10, 1, 0, 0, 0}, new int[8]},
                  {new int[4], new int[4]},
                  {{0, 0, 10, 0, 0}, new int[5]},
                  {{0, -2, 1, -2, 0}, new int[5]},
                  {new int[36], new int[36]},
                  {new int[1], new int[1]}},
            {
                  {new int[6], new int[6]},
                  {new int[3], new int[3]},
                  {{0, 2, -1, 2, 0}, new int[5]},
                  {{0, 2, -1, 2, 0}, new int[5]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {new int[10], new int[10]},
                  {{15}, new int[1]},
                  {new int[1], new int[1]},
                  {{0, 0, 0, 0, 5, 2, 1, 0}, new int[8]},
                  {{0, 0, 15, 5, 2, 1, 1, 0, 0}, new int[9]},
                  {new int[7], new int[7]},
                  {new int[1], new int[1]},
                  {new int[4], new int[4]},
                  {new int[4], new int[4]},
                  {new int[12], new int[12]},
                  {{0, 0, 0, 0, 0, 0, 0, 0, 10, 5, 2, 0}, new int[12]},
                  {new int[6], new int[6]},
                  {{0, 0, -15, -5, -2, -1, -1, 0, 0}, new int[9]}},
            {
                  {new int[5], new int[5]},
                  {new int[4], new int[4]},
                  {{0, 2, -1, 2, 0}, new int[5]},
                  {{0, 2, -1, 2, 0}, new int[5]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {new int[7], new int[7]},
                  {{15}, new int[1]},
                  {new int[1], new int[1]},
                  {{0, -10, -10, -10, 0, 0, 0}, new int[7]},
                  {{-20, 0, 0, 0}, new int[4]},
                  {{0, 0, -5, -4, -3, -2, -1, -1, 0, 0}, new int[10]},
                  {{-80, -20, -15, -15, -10, -10, -10, -10, -10, -10, -10, -10, -10, -1, 0}, new int[15]},
                  {new int[1], new int[1]},
                  {{0, -20, -15}, new int[3]},
                  {new int[5], new int[5]},
                  {{-10, -10, -10, 0, 0, 0}, new int[6]}},
            {
                  {new int[4], new int[4]},
                  {new int[4], new int[4]},
                  new int[0][],
                  new int[0][],
                  new int[0][],
                  new int[0][],
                  {new int[12], new int[12]},
                  new int[0][],
                  new int[0][],
                  {new int[12], new int[12]},
                  {new int[16], new int[16]},
                  {new int[35], new int[35]},
                  {new int[2], new int[2]},
                  {new int[3], new int[3]},
                  {new int[2], new int[2]},
                  {new int[1], new int[1]}},
            {
                  {new int[3], new int[3]},
                  {new int[4], new int[4]},
                  {{0, 2, -1, 2, 0}, new int[5]},
                  {{0, 2, -1, 2, 0}, new int[5]},
                  {{15, 5, -1, 2, 0}, new int[5]},
                  {new int[1], new int[1]},
                  {new int[7], new int[7]},
                  {{15}, new int[1]},
                  {new int[1], new int[1]},
                  {{0, -10, -2, 0}, new int[4]},
                  {new int[3], new int[3]},
                  {new int[4], new int[4]},
                  {{0, -2, 1, -2, 0}, new int[5]},
                  {new int[1], new int[1]},
                  {{-15, -5, 1, -2, 0}, new int[5]},
                  {new int[1], new int[1]}},
            {
                  {new int[4], new int[4]},
                  {new int[4], new int[4]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {new int[1], new int[1]},
                  {new int[9], new int[9]},
                  {{15}, new int[1]},
                  {new int[1], new int[1]},
                  {{0, 0, -20, -20, -20, -20, -10, -5, -3, 0,
                        0, 0, 0, 0, 0, 0, 0}, new int[17]},
                  {{-20, -20, -20, -20, -10, -5, -3, 0, 0, 0,
                        0, 0, 0, 0, 0}, new int[15]},
                  {new int[4], new int[4]},
                  {new int[9], new int[9]},
                  {new int[1], new int[1]}},
            new int[0][][]};

      // The asset starts with an int count of bytes to skip and then an int record count. Each
      // record is one skipped byte, a UTF string and a byte. Any read error is printed, and
      // enemyLevels stays unset if the error comes before the allocation.
      try {
         DataInputStream stream = Util.openAsset("/rpg/def/EnemyLv.bin");
         int skipCount = stream.readInt();

         for(int index = 0; index < skipCount; ++index) {
            stream.readByte();
         }

         enemyLevels = new String[stream.readInt()][2];

         for(int index = 0; index < enemyLevels.length; ++index) {
            stream.readByte();
            enemyLevels[index][0] = stream.readUTF();
            // readByte is signed, so a stored byte above 127 becomes a negative decimal string.
            enemyLevels[index][1] = String.valueOf(stream.readByte());
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * The -50 passed to the superclass is the same value enterLevel passes to MotionTable.load.
    * Stats, sprite and motion cells are not set here; enterLevel sets them.
    */
   public Fighter(MapActor owner, Pathfinder pathfinder, MapScreen mapScreen) {
      super(-50, owner, pathfinder, mapScreen);
      this.category = 3;
   }

   /**
    * Returns the facing that points from from toward to along the larger axis. It gives 3 when to
    * has the larger x, 2 when smaller, 0 when to has the larger y and 1 otherwise. Ties go to the
    * vertical axis. Example: from (0,0) to (10,5) gives 3.
    */
   private static int directionTo(MapActor from, MapActor to) {
      int dx = from.x - to.x;
      int dy = from.y - to.y;
      return Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 3 : 2) : (dy < 0 ? 0 : 1);
   }

   /**
    * Removes every tab character (code 9). The string tables pad each entry with tabs, so this
    * runs before splitting or comparing them. A null text throws.
    */
   private static String stripTabs(String text) {
      char[] chars = text.toCharArray();
      StringBuffer buffer = new StringBuffer();

      for(int index = 0; index < chars.length; ++index) {
         if(chars[index] != 9) {
            buffer.append(chars[index]);
         }
      }

      return buffer.toString();
   }

   /**
    * Starts attack row index at its first cell. The cell animation becomes the attack animation
    * index.
    */
   private void startAttack(int index) {
      // index must name a row of motionCells with at least one cell. Clearing cellHitLanded lets
      // the first cell land a hit again. onSpawn later continues from cell 0.
      this.motionIndex = index;
      this.cellIndex = 0;
      this.currentCell = this.motionCells[this.motionIndex][this.cellIndex];
      this.cellAnimation = this.currentCell.animation;
      this.cellHitLanded = false;
   }

   // Sets up the knockback arc; strength 1 is light, 2 medium, anything else heavy.
   private void knockBack(int direction, int strength) {
      // Speeds are stored in thousandths of a pixel: slideSpeed is horizontal, fallSpeed is vertical
      // and fallGravity is the per-tick gravity. Only the sign of direction is used. Example, strength
      // 2: 10 px sideways and -25 px up, slowed by 7500 each tick.
      if(this.moveState != 10) {
         // The first knockback enters state 10 with launch pose 7. Only this path records groundY,
         // as the line the arc lands back on.
         this.setMoveState(10);
         this.knockbackPose = 7;
         if(strength == 1) {
            if(direction < 0) {
               this.pushX = -5;
            } else {
               this.pushX = 5;
            }

            // Strength 1 launches 5 px sideways and 5 px up per tick in thousandths. The
            // horizontal speed keeps the sign of direction.
            this.slideSpeed = this.pushX * 1000;
            this.pushY = -5;
            this.fallSpeed = this.pushY * 1000;
            this.gold = 7500;
         } else if(strength == 2) {
            if(direction < 0) {
               this.pushX = -10;
            } else {
               this.pushX = 10;
            }

            this.slideSpeed = this.pushX * 1000;
            this.pushY = -25;
            this.fallSpeed = this.pushY * 1000;
            this.fallGravity = 7500;
         } else {
            if(direction < 0) {
               this.pushX = -15;
            } else {
               this.pushX = 15;
            }

            this.slideSpeed = this.pushX * 1000;
            this.pushY = -45;
            this.fallSpeed = this.pushY * 1000;
            this.fallGravity = 6500;
         }

         this.groundY = this.y;
      } else if(strength == 1) {
         if(direction < 0) {
            this.pushX = -5;
         } else {
            this.pushX = 5;
         }

         this.slideSpeed = this.pushX * 1000;
         this.pushY = -5;
         this.fallSpeed = this.pushY * 1000;
         this.fallGravity = 7500;
      } else if(strength == 2) {
         if(direction < 0) {
            this.pushX = -10;
         } else {
            this.pushX = 10;
         }

         this.slideSpeed = this.pushX * 1000;
         this.pushY = -25;
         this.fallSpeed = this.pushY * 1000;
         this.fallGravity = 7500;
      } else {
         if(direction < 0) {
            this.pushX = -15;
         } else {
            this.pushX = 15;
         }

         this.slideSpeed = this.pushX * 1000;
         // A heavy relaunch rises at 35 px instead of the 45 px of a fresh heavy launch, with the
         // same 6500 gravity.
         this.pushY = -35;
         this.fallSpeed = this.pushY * 1000;
         this.fallGravity = 6500;
      }

   }

   /**
    * Faces the target before starting, so the attack runs toward it.
    */
   private void attack(int index) {
      this.faceIfFree(directionTo(this, this.target));
      this.startAttack(index);
      this.setMoveState(17);
   }

   /**
    * State 0 also freezes the fighter. The animation is always refreshed so animIndex matches the
    * new state.
    */
   private void setMoveState(int state) {
      this.moveState = state;
      if(this.moveState == 0) {
         this.setObstacle(true);
      }

      this.refreshAnim();
   }

   // Picks and runs the next AI action using the weight tables.
   private void think() {
      int action = 0;
      // While the AI is disabled, paused or under a menu, the machine stops. This includes the
      // cooldown countdown below.
      if(GameCore.aiEnabled && !GameCore.paused && !GameCore.menuOpen) {
         switch(this.aiState) {
         case -1:
            // State -1 holds the AI until the fighter is idle in moveState 0.
            if(this.moveState == 0) {
               this.aiState = 0;
            }
            break;
         case 0: {
            // Subtracts each weight from the roll until it reaches zero or less. action is the
            // 1-based index found. If no weight brings it there, action stays 0 and the next tick
            // rolls again.
            int roll = Util.randomBelow(100);
            for(int index = 0; index < this.actionWeights[this.behaviorRow].length; ++index) {
               roll -= this.actionWeights[this.behaviorRow][index];
               if(roll <= 0) {
                  action = index + 1;
                  break;
               }
            }

            ++this.aiTimer;
            // A rolled attack during cooldown is turned into action 2, standing.
            if(action == 1 && this.attackCooldown > 0) {
               this.aiState = 2;
            } else {
               this.aiState = action;
            }
            break;
         }
         case 1: {
            // Entries with weight 0 are skipped even when the roll is already used up. Example,
            // row 10 {0,40,40,0,20}: a roll of 0 passes entry 0, whose weight is 0, and picks
            // entry 1. If nothing is picked, the attack fields from the previous pick remain (all
            // zero before the first).
            int roll = Util.randomBelow(100);
            for(int index = 0; index < this.attackTable[this.behaviorRow].length; ++index) {
               roll -= this.attackTable[this.behaviorRow][index][0];
               if(roll <= 0 && this.attackTable[this.behaviorRow][index][0] != 0) {
                  this.attackIndex = index;
                  this.attackId = this.attackTable[this.behaviorRow][index][1];
                  this.innerRange = this.attackTable[this.behaviorRow][index][2];
                  this.outerRange = this.attackTable[this.behaviorRow][index][3];
                  this.verticalRange = this.attackTable[this.behaviorRow][index][4];
                  this.attackCooldown = this.attackTable[this.behaviorRow][index][5];
                  this.patience = this.attackTable[this.behaviorRow][index][6];
                  break;
               }
            }

            this.aiState = 11;
            break;
         }
         // Actions 2 to 4 select behaviours 0, 1 and 2 and hand over to the timed states 21, 31
         // and 41. Only case 3 resets aiTimer here.
         case 2:
            this.aiState = 21;
            this.setBehavior(0);
            break;
         case 3:
            this.aiState = 31;
            this.setBehavior(1);
            this.aiTimer = 0;
            break;
         case 4:
            this.aiState = 41;
            this.setBehavior(2);
            break;
         // Waits for the attack animation to finish, meaning setMoveState(0) from onSpawn, before
         // pausing.
         case 5:
            if(this.moveState == 0) {
               this.setBehavior(0);
               this.aiState = 6;
               this.aiTimer = 0;
            }
            break;
         // The pause that follows every action: after aiTimer passes 10 the AI rolls again in
         // state 0.
         case 6:
            ++this.aiTimer;
            if(this.aiTimer > 10) {
               this.aiTimer = 0;
               this.aiState = 0;
            }
            break;
         // collidesWith is tested with outerRange and then innerRange. Out of outer range, the
         // fighter switches behaviour and keeps checking in state 13. Inside inner range, it
         // switches behaviour and waits in state 12. In between, it attacks at once and waits for
         // the attack in state 5.
         case 11:
            if(this.collidesWith(this.target, this.outerRange, this.verticalRange)) {
               if(this.collidesWith(this.target, this.innerRange, this.verticalRange)) {
                  this.setBehavior(2);
                  this.aiState = 12;
               } else {
                  this.attack(this.attackId);
                  this.aiState = 5;
               }
            } else {
               this.setBehavior(1);
               this.aiState = 13;
            }
            break;
         case 12:
            // The target has left the inner width, so the attack starts. Otherwise patience runs
            // down.
            if(!this.collidesWith(this.target, this.innerRange, this.verticalRange)) {
               this.attack(this.attackId);
               this.aiState = 5;
            } else {
               --this.patience;
               if(this.patience < 0) {
                  this.aiState = 0;
               }
            }
            break;
         case 13:
            // Closing in succeeds as soon as the target is inside the outer width, even if it is
            // also inside the inner width.
            if(this.collidesWith(this.target, this.outerRange, this.verticalRange)) {
               this.attack(this.attackId);
               this.aiState = 5;
            } else {
               --this.patience;
               if(this.patience < 0) {
                  this.aiState = 0;
               }
            }
            break;
         // Standing lasts until aiTimer passes 15, then goes to the pause.
         case 21:
            ++this.aiTimer;
            if(this.aiTimer > 15) {
               this.aiState = 6;
               this.aiTimer = 0;
            }
            break;
         case 31:
            // Ends the close-in move early once the target passes the 45 by 15 collidesWith test.
            // Otherwise it stops after aiTimer passes 40.
            if(this.collidesWith(this.target, 45, 15)) {
               this.setBehavior(0);
               this.aiState = 6;
               this.aiTimer = 0;
            }

            ++this.aiTimer;
            if(this.aiTimer > 40) {
               this.setBehavior(0);
               this.aiState = 6;
               this.aiTimer = 0;
            }
            break;
         case 41:
            ++this.aiTimer;
            if(this.aiTimer > 20) {
               this.setBehavior(0);
               this.aiState = 6;
               this.aiTimer = 0;
            }
            break;
         default:
            break;
         }

         // Only the sign of attackCooldown matters in state 0. Resetting it to -1 below -200 keeps
         // it from running down without end.
         --this.attackCooldown;
         if(this.attackCooldown < -200) {
            this.attackCooldown = -1;
         }
      }
   }

   /**
    * Keeps animIndex and the sprite's selected animation equal. isBlockedBy calls this only when
    * the computed index differs.
    */
   private void refreshAnim() {
      this.animIndex = this.computeAnimIndex();
      this.sprite.selectAnimation(this.animIndex);
   }

   private void startHeal() {
      // Ignored when defeated, dying (11) or already healing. A fresh heal player is loaded each
      // time and released by isBlockedBy when its animation ends.
      if(!this.defeated && this.moveState != 11 && !this.healing) {
         this.healing = true;
         this.healSprite = new AnimPlayer("/rpg/sprite/E06");
         this.healSprite.selectAnimation(15);
      }
   }

   private void dropEssence() {
      // Only chars 7 and 9 give essence: 1 for char 7 and 2 for char 9, each with a message and an
      // effect drawn one pixel below the fighter.
      if(this.charIndex == 7 || this.charIndex == 9) {
         if(this.charIndex == 7) {
            ++HeroStats.essence;
            this.map.scene.addMessage("精元x1");
         } else {
            HeroStats.essence += 2;
            this.map.scene.addMessage("精元x2");
         }

         BattleEffect effect = new BattleEffect(this.target);
         effect.init(222, 0, this.x, this.y + 1, 0, "EG03");
         effect.setAnimation(0, 0);
         this.map.addEffect(effect);
      }

   }

   /**
    * States not listed map to animation 0. States 2 and 17 use cellAnimation, the current cell
    * animation. Char 1 does not add frameOffset.
    */
   private int computeAnimIndex() {
      int frame = 0;
      switch(this.moveState) {
      case 2:
         frame = this.cellAnimation;
         break;
      case 3:
         // State 3 animations depend on charIndex, and some depend on facingDirection. Chars 0 to
         // 5 fall through with 0.
         if(this.charIndex == 6) {
            frame = this.facingDirection + 20;
         } else if(this.charIndex == 7) {
            frame = this.facingDirection + 21;
         } else if(this.charIndex == 8) {
            frame = 20;
         } else if(this.charIndex == 9) {
            frame = this.facingDirection + 22;
         }
         break;
      case 4:
      case 16:
         if(this.charIndex == 8) {
            frame = 20;
         } else if(this.charIndex == 9) {
            frame = 26;
         }
         break;
      case 5:
         frame = this.facingDirection + 8;
         break;
      case 6:
         frame = this.facingDirection + 20;
         break;
      case 7:
         frame = 24;
         break;
      case 8:
         frame = 25;
         break;
      case 9:
         frame = 3;
         break;
      case 10:
         // knockbackPose is 7 at launch, 4 while rising, 5 while falling and 8 after settling.
         frame = this.knockbackPose + this.frameOffset;
         break;
      case 11:
         frame = 6;
         break;
      case 12:
      case 20:
         frame = 0;
         break;
      case 13:
         frame = 27;
         break;
      case 14:
         frame = 28;
         break;
      case 17:
         if(this.charIndex == 1) {
            frame = this.cellAnimation;
         } else {
            frame = this.cellAnimation + this.frameOffset;
         }
         break;
      case 18:
         if(this.charIndex == 7) {
            frame = 9;
         }
         break;
      case 19:
         frame = 14;
         break;
      case 21:
         // State 21 uses a per-character pose. For char 0 frameOffset moves it to the form 1 set:
         // 11 in form 0 and 30 in form 1 (offset 19). Char 1 picks 13 or 25 by form, and chars 5,
         // 6, 8 and 9 get 0.
         if(this.charIndex == 4) {
            frame = 14;
         } else if(this.charIndex == 0) {
            frame = this.frameOffset + 11;
         } else if(this.charIndex == 1) {
            if(this.form == 0) {
               frame = 13;
            } else if(this.form == 1) {
               frame = 25;
            }
         } else if(this.charIndex == 2) {
            frame = 13;
         } else if(this.charIndex == 3) {
            frame = 14;
         } else if(this.charIndex == 7) {
            frame = 11;
         }
         break;
      case 100:
         frame = 6;
         break;
      default:
         break;
      }

      return frame;
   }

   /**
    * Money drops the resistPoison amount. Experience falls 20% per level the hero is above
    * its level (resistFire), never below 1. Example: 50 exp, 3 levels above gives 20.
    */
   private void grantRewards() {
      // The money drop carries stage.resistPoison followed by a fixed suffix. It is launched from
      // the fighter's position and inserted into the map's drops.
      ItemData money = new ItemData(new StringBuffer(String.valueOf(this.stage.resistPoison)).append("两").toString());
      Spark moneySpark = new Spark(this.target, this.map);
      moneySpark.launch(money, this.x, this.y);
      this.map.insertDrop(moneySpark);
      // While experience is locked, neither the experience nor its message is given.
      if(!GameCore.expLocked) {
         int exp = this.stage.exp;
         if(GameCore.heroStats.stage > this.stage.resistFire) {
            exp = exp * (100 - (GameCore.heroStats.stage - this.stage.resistFire) * 20) / 100;
            if(exp <= 0) {
               exp = 1;
            }
         }

         // The message multiplies by 10 in tenMode. gainExp is passed the unscaled exp.
         this.map.scene.addMessage(new StringBuffer("经验x").append(String.valueOf((HeroStats.tenMode ? 10 : 1) * exp)).toString());
         GameCore.heroStats.gainExp(exp);
      }

      // The cast assumes the target is a Hero whenever a level-up was just flagged.
      if(GameCore.heroStats.justLeveledUp) {
         ((Hero)this.target).startBurst();
      }

      // Each slot of the level's drop row is rolled on its own, and slots matching the skip
      // literal are ignored. Inside a slot, each "chance,item" pair is rolled separately, so
      // "5,A,3,B" drops A when a roll is below 5 and B when a second roll is below 3, and both can
      // drop. An odd number of parts or a non-numeric chance throws.
      for(int slot = 0; slot < this.dropItems[this.levelNo].length; ++slot) {
         String drop = stripTabs(this.dropItems[this.levelNo][slot]);
         if(!drop.equals("无")) {
            String[] parts = Util.split(drop, ",");

            for(int index = 0; index < parts.length; index += 2) {
               int chance = Integer.valueOf(parts[index]).intValue();
               if(Util.randomBelow(100) < chance) {
                  ItemData item = new ItemData(parts[index + 1]);
                  Spark itemSpark = new Spark(this.target, this.map);
                  itemSpark.launch(item, this.x, this.y);
                  this.map.insertDrop(itemSpark);
               }
            }
         }
      }

   }

   public final void enterLevel(int levelNo, int posX, int posY) {
      this.levelNo = levelNo;
      this.stage = new HeroStats();
      // Stats come from enemy table 1 for this level. The weapon code it loads is both the sprite
      // file name and the source of charIndex.
      this.stage.loadStats(1, this.levelNo);
      this.charIndex = Integer.valueOf(this.stage.weaponCode.substring(1, 3)).intValue() - 1;
      this.healthBar = uiSprites.getFrame(0).getPart(0);
      // Every level above 45 is a boss. The alternate bar frame applies only outside chars 4 to 8,
      // while paint draws bars only for chars 4 to 8.
      if(this.levelNo > 45) {
         this.boss = true;
         if(this.charIndex < 4 || this.charIndex > 8) {
            this.healthBar = uiSprites.getFrame(1).getPart(0);
         }
      }

      if(SharedFlags.active) {
         // With SharedFlags.active the fighter starts at 1 hp, so any hit of 2 or more damage
         // leaves hp below zero and defeats it.
         this.stage.hp = 1;
      }

      this.spriteName = this.stage.weaponCode;
      this.sprite = new AnimPlayer("/rpg/sprite/" + this.spriteName);
      // Only char 0 gets a second player on the same sprite file, drawn by paint as its shadow.
      if(this.charIndex == 0) {
         this.shadowSprite = new AnimPlayer("/rpg/sprite/" + this.spriteName);
      }

      this.setPosition(posX, posY);
      // The speed arrays have ten entries, so charIndex must be 0 to 9.
      this.setSpeeds(this.walkSpeedX[this.charIndex], this.walkSpeedY[this.charIndex]);
      this.setObstacle(true);
      this.setBehavior(0);
      // Loads the attack rows for this character. startAttack, onSpawn and the spawned skills all
      // index into them.
      this.motionCells = MotionTable.load(-50, this.charIndex);
      // Only level 57 starts in form 1. Form 1 selects row 1 of frameOffsetByChar, shadow
      // animation 31 and the second ten rows of the weight tables, so stage.baseHp must be 0 to 9.
      if(this.levelNo == 57) {
         this.form = 1;
      } else {
         this.form = 0;
      }

      // Only chars 0 and 1 have a nonzero offset, and only in form 1: 19 and 15.
      this.frameOffset = this.frameOffsetByChar[this.form][this.charIndex];
      if(this.form == 1) {
         this.shadowAnim = 31;
      } else {
         this.shadowAnim = 18;
      }

      if(this.form == 1) {
         this.behaviorRow = this.stage.baseHp + 10;
      } else {
         this.behaviorRow = this.stage.baseHp;
      }

   }

   @Override
   public final void onCollide(int side, int force, MapActor attacker) {
      // Hits are ignored while dying (11), gone (12) or landed during knockback. The vertical test
      // uses the ground line in groundY, which equals y except during knockback. An airborne body is
      // therefore hit at its ground height.
      if(this.moveState != 11 && this.moveState != 12 && (this.moveState != 10 || !this.landed) && Math.abs(attacker.y - this.groundY) <= attacker.currentCell.depthRange) {
         if(this.boss && this.moveState != 21) {
            // bossHitCount counts every accepted contact, including ones then dropped because
            // cellHitTaken is set.
            ++this.bossHitCount;
         }

         // Kinds 0, 2 and 3 return early once cellHitTaken is set, before any damage. This method
         // only ever sets the flag. attacker.cellHitLanded is set first in both cases.
         if(attacker.currentCell.hitType == 0 || attacker.currentCell.hitType == 2 || attacker.currentCell.hitType == 3) {
            attacker.cellHitLanded = true;
            if(this.cellHitTaken) {
               return;
            }

            this.cellHitTaken = true;
         } else if(attacker.currentCell.hitType == 1) {
            attacker.cellHitLanded = true;
         }

         // Each accepted hit bumps the map combo, restarts its 30-tick timer and clears
         // comboCount.
         ++this.hitCount;
         this.map.hitCombo++;
         this.map.comboTimer = 30;
         this.map.comboCount = 0;
         // The attacking cell can shake the screen, pause the game, start an effect timer, or
         // flash with one of two colour pairs.
         if(attacker.currentCell != null) {
            if(attacker.currentCell.shake != 0) {
               GameLoader.startShake(2, attacker.currentCell.shake);
            }

            if(attacker.currentCell.pauseTicks != 0) {
               GameLoader.setPauseTimer(attacker.currentCell.pauseTicks, 0);
            }

            if(attacker.currentCell.effectTimer != 0) {
               GameLoader.setEffectTimer(attacker.currentCell.effectTimer);
            }

            if(attacker.currentCell.flashStyle == 1) {
               GameLoader.startFlash(1, 0, 6636321);
            } else if(attacker.currentCell.flashStyle == 2) {
               GameLoader.startFlash(1, 16777215, 16711680);
            }
         }

         // The fighter turns toward its attacker: sides 0 and 1 swap, and so do 2 and 3.
         switch(side) {
         case 0:
            this.faceIfFree(1);
            break;
         case 1:
            this.faceIfFree(0);
            break;
         case 2:
            this.faceIfFree(3);
            break;
         case 3:
            this.faceIfFree(2);
            break;
         default:
            break;
         }

         // Horizontal push is the cell's knockback, or 1000 for a type 1 hit with force 1000. Its
         // sign follows the attacker's directionIndex. An attacker in state 9 instead pulls the
         // fighter 60 px beside it. Example: attacker at x 200 facing 0, fighter at 170, gives
         // pushX 140 - 170 = -30.
         int power = attacker.currentCell.knockback;
         if(attacker.currentCell.hitType == 1 && force == 1000) {
            power = 1000;
         }

         switch(attacker.directionIndex) {
         case 0:
            this.pushX = -power;
            if(attacker.moveState == 9) {
               this.pushX = attacker.x - 60 - this.x;
            }
            break;
         case 1:
            this.pushX = power;
            if(attacker.moveState == 9) {
               this.pushX = attacker.x + 60 - this.x;
            }
            break;
         default:
            break;
         }

         // The vertical force is kept in pushY and applied every tick of a stun. Superarmor and
         // state 21 zero it.
         this.pushY = force;
         // Bosses and chars 3 and 7 never enter stun or knockback here, though they still take
         // damage below.
         if(!this.boss && this.charIndex != 7 && this.charIndex != 3) {
            if((this.currentCell == null || !this.currentCell.superArmor) && this.moveState != 21) {
               // Type 0 stuns, or relaunches at medium if already airborne. Type 1 with force 1000
               // always launches medium, otherwise it stuns or relaunches light. Types 2 and 3
               // launch medium and heavy directly.
               switch(attacker.currentCell.hitType) {
               case 0:
                  if(this.moveState == 10) {
                     this.knockBack(this.pushX, 2);
                  } else {
                     this.setMoveState(9);
                     this.refreshAnim();
                  }
                  break;
               case 1:
                  if(force == 1000) {
                     this.knockBack(this.pushX, 2);
                  } else if(this.moveState == 10) {
                     this.knockBack(this.pushX, 1);
                  } else {
                     this.setMoveState(9);
                     this.refreshAnim();
                  }
                  break;
               case 2:
               case 3:
                  this.knockBack(this.pushX, attacker.currentCell.hitType);
                  break;
               default:
                  break;
               }
            } else {
               this.pushY = 0;
            }
         }

         // spriteId -100 marks the attacker as a Skill. A team 0, kind 0 skill is finished on
         // contact and replaced by a new skill at its spot, using animation 14 and cell 0 of
         // motion row 8.
         if(attacker.spriteId == -100) {
            Skill hitSkill = (Skill)attacker;
            if(hitSkill.team == 0 && hitSkill.kind == 0) {
               hitSkill.finished = true;
               Skill bounce = new Skill(this.target, this.pathfinder, this.map);
               bounce.configure(hitSkill.x, hitSkill.y, 1, 0, 0, "E06");
               bounce.setAnimation(14, hitSkill.directionIndex);
               bounce.stage = hitSkill.stage;
               bounce.motionCells = hitSkill.motionCells;
               bounce.currentCell = hitSkill.motionCells[8][0];
               this.map.addSkill(bounce);
            }
         }

         // Base damage is attacker stat 3 plus 3 to 5, minus this agility, scaled by the cell's
         // percent. Example: 100 + 4 - 20 = 84 at 150% gives 126. Negative results become 3 to 5.
         // Above 1500 the excess is cut to a third: 3000 becomes 2000 plus 3 to 5.
         int damage = (attacker.stage.getStat(3) + Util.randomRange(3, 5) - this.stage.agility) * attacker.currentCell.damagePercent / 100;
         if(damage < 0) {
            damage = Util.randomRange(3, 5);
         } else if(damage > 1500) {
            damage = (damage - 1500) / 3 + 1500 + Util.randomRange(3, 5);
         }

         boolean critical = false;
         // A critical hit occurs with the bonus-adjusted stat 5 as percent chance. It multiplies
         // by 1.3 and adds 10 plus 3 to 5: 126 becomes 173 plus the roll.
         if(Util.randomBelow(100) < HeroStats.applyBonus(attacker.stage.getStat(5), 2)) {
            damage = damage * 130 / 100 + 10;
            damage = Util.randomRange(3, 5) + damage;
            critical = true;
         }

         damage = HeroStats.applyBonus(damage, 0);
         if(damage <= 0) {
            damage = Util.randomRange(3, 5);
         }

         // The element is the low digit of rank in form 0 and the tens digit in form 1. Rank 23
         // gives 3 and 2. A matching nonzero hero tier drains bonusRate. Once that is negative the
         // fighter breaks into state 21, but a boss also needs more than 6 counted hits.
         int weakType = HeroStats.tierOffsets[HeroStats.currentForm];
         int rank = this.stage.rank;
         int element = this.form == 0 ? rank % 10 : rank / 10;

         if(this.moveState != 21 && weakType != 0 && weakType == element) {
            this.stage.bonusRate -= HeroStats.rewardTable[HeroStats.growthTable[HeroStats.currentForm]];
            if(this.boss) {
               if(this.bossHitCount > 6 && this.stage.bonusRate < 0) {
                  this.setMoveState(21);
                  this.refreshAnim();
                  this.bossHitCount = 0;
               }
            } else if(this.stage.bonusRate < 0) {
               this.setMoveState(21);
               this.refreshAnim();
            }
         }

         // During a break, damage is raised by 60%, essence is granted and the hit shows as
         // critical. Otherwise chars 0 and 1 in form 0, and char 4, take 60% (100 becomes 60)
         // unless modifiers are on with hero form 1.
         if(this.moveState == 21) {
            damage = damage * 160 / 100;
            ++HeroStats.essence;
            this.map.scene.addMessage("精元x1");
            BattleEffect essence = new BattleEffect(this.target);
            essence.init(222, 0, this.x, this.y + 1, 0, "EG03");
            essence.setAnimation(0, 0);
            this.map.addEffect(essence);
            critical = true;
         } else if(((this.charIndex == 0 || this.charIndex == 1) && this.form == 0 || this.charIndex == 4) && (!HeroStats.modifiersOn || HeroStats.currentForm != 1)) {
            damage = damage * 60 / 100;
            BattleEffect guard = new BattleEffect(null);
            guard.init(2, 0, this.x, this.y + 1, 0, "EG08");
            guard.setAnimation(0, 0);
            this.map.addEffect(guard);
         }

         this.stage.hp -= damage;
         BattleEffect damageNumber = new BattleEffect(null);
         damageNumber.init(1, damage, this.x, this.y + 2, critical ? 1 : 0, null);
         this.map.addEffect(damageNumber);
         // Capture is tried only when the hitting actor is in state 7, modifiers are off and the
         // fighter is not a boss. A body in knockback keeps state 10 and becomes state 20 when it
         // settles.
         if(!HeroStats.modifiersOn && attacker.moveState == 7 && !this.boss) {
            // Capture chance is 50 + 15 per level the hero is above resistFire + (stat7/2 - stat1)
            // × 150 / stat7. Example: stat7 200, stat1 50, same level gives 50 + 37 = 87. stat7
            // must be nonzero. The result can exceed 100 or fall below 0.
            int captureChance = (GameCore.heroStats.stage - this.stage.resistFire) * 15 + 50 + (this.stage.getStat(7) / 2 - this.stage.getStat(1)) * 150 / this.stage.getStat(7);
            if(Util.randomBelow(100) < captureChance) {
               if(this.moveState != 10) {
                  this.moveState = 20;
               }

               this.captured = true;
            }
         }

         // A captured fighter skips defeat. Otherwise hp is pinned at -1. Chars other than 3 and 7
         // (bosses included) get a medium knockback and turn to state 11 on landing. Chars 3 and 7
         // go straight to 11 with essence unless already airborne.
         if(!this.captured && this.stage.hp < 0) {
            this.stage.hp = -1;
            if(this.charIndex != 7 && this.charIndex != 3) {
               this.knockBack(this.pushX, 2);
            } else if(this.moveState != 10) {
               this.moveState = 11;
               this.dropEssence();
            }

            this.defeated = true;
            this.bossDefeated = true;
         }

         BattleEffect hitSpark = new BattleEffect(null);
         hitSpark.init(2, 0, this.x, this.y + 1, 0, "EG10");
         // A break on chars 0, 1 or 2 uses one of the two random sparks. Chars 9 and 2, and chars
         // 0 and 1 in form 1, use spark 3 otherwise.
         if(this.moveState == 21 && (this.charIndex == 2 || this.charIndex == 0 || this.charIndex == 1)) {
            hitSpark.setAnimation(Util.randomBelow(2), 0);
         } else if(this.charIndex == 9 || this.charIndex == 2 || (this.charIndex == 0 || this.charIndex == 1) && this.form == 1) {
            hitSpark.setAnimation(3, 0);
         } else {
            hitSpark.setAnimation(Util.randomBelow(2), 0);
         }

         this.map.addEffect(hitSpark);
      }

   }

   @Override
   public final boolean isBlockedBy(MapScreen view) {
      boolean running = true;
      // Nothing runs unless GameCore.debugMode is set. A boss that is dying or gone is updated
      // only while visible.
      if(GameCore.debugMode && (!this.boss || this.moveState != 11 && this.moveState != 12 || this.isVisible())) {
         // When the heal animation ends, hp grows by attack/5 + 50, capped at stage.attack, which
         // serves as the maximum. Example: attack 400 adds 130. A fighter dying, defeated or
         // captured by then gets nothing.
         if(this.healing && this.healSprite.isFrameEnd()) {
            this.healing = false;
            this.healSprite.release();
            if(this.moveState != 11 && !this.defeated && !this.captured) {
               this.stage.hp = this.stage.hp + this.stage.attack / 5 + 50;
               if(this.stage.hp > this.stage.attack) {
                  this.stage.hp = this.stage.attack;
               }
            }
         }

         // Outside knockback, groundY tracks y, so a new knockback lands back at the height it
         // started from.
         if(this.moveState != 10) {
            this.groundY = this.y;
         }

         // Returns false while the target is in state 11 or this fighter is in state 0 or 1.
         if(this.target.moveState == 11) {
            running = false;
         } else if(this.moveState < 2) {
            this.animIndex = this.moveState;
            running = false;
         } else {
            if(this.animIndex != this.computeAnimIndex()) {
               this.refreshAnim();
            }

            // The sprite advances before the step lookup, so frameIndex and elapsed describe the
            // frame now showing.
            this.sprite.update(this.animIndex, -1);
            // Steps come from row 0 of stepTable, applied only on the tick where elapsed equals
            // DebugConfig.timeStep, so once per animation frame. Values are negated at use.
            // The entry for animIndex must have at least as many frames as that animation.
            if(this.moveState < 7 || this.moveState == 9 || this.moveState == 10 || this.moveState == 17) {
               switch(this.getFacingDirection()) {
               case 0:
               case 1:
                  if(this.sprite.elapsed == DebugConfig.timeStep) {
                     if(this.directionIndex == 1) {
                        this.stepRightChecked(view, -stepTable[this.charIndex][this.animIndex][0][this.sprite.frameIndex], true);
                     } else if(this.directionIndex == 0) {
                        this.stepLeft(view, -stepTable[this.charIndex][this.animIndex][0][this.sprite.frameIndex], true);
                     }
                  }
                  break;
               case 2:
                  this.stepLeft(view, this.sprite.elapsed == DebugConfig.timeStep ? -stepTable[this.charIndex][this.animIndex][0][this.sprite.frameIndex] : 0, true);
                  break;
               case 3:
                  this.stepRightChecked(view, this.sprite.elapsed == DebugConfig.timeStep ? -stepTable[this.charIndex][this.animIndex][0][this.sprite.frameIndex] : 0, true);
                  break;
               default:
                  break;
               }
            }

            // A dying fighter grants rewards only when its death animation ends. It then becomes
            // state 12, stops being an obstacle and lets the view recheck the remaining NPCs.
            if(this.moveState == 11) {
               if(this.sprite.isFrameEnd()) {
                  this.grantRewards();
                  this.moveState = 12;
                  this.setObstacle(false);
                  view.checkNpcsCleared();
               }
            } else if(this.moveState == 20) {
               // A capture grants rewards at once, plays the capture effect and spawns a skill
               // sharing this fighter's stats. For char 9 the skill starts 100 px higher.
               this.grantRewards();
               this.moveState = 12;
               this.setObstacle(false);
               BattleEffect captureEffect = new BattleEffect(null);
               captureEffect.init(2, 0, this.x, this.y + 1, 0, "N_00-0");
               captureEffect.setAnimation(29, 0);
               this.map.addEffect(captureEffect);
               Skill captureSkill = new Skill(this.target, this.pathfinder, this.map);
               if(this.charIndex == 9) {
                  captureSkill.configure(this.x, this.y - 100, 299, 0, 1, "EG03");
               } else {
                  captureSkill.configure(this.x, this.y, 299, 0, 1, "EG03");
               }

               captureSkill.setAnimation(0, this.directionIndex);
               captureSkill.stage = this.stage;
               this.map.addSkill(captureSkill);
            } else if(this.moveState != 12) {
               if(this.moveState == 10) {
                  // The launch pose holds with no movement until its animation ends. Then the pose
                  // follows the sign of fallSpeed.
                  if(this.knockbackPose == 7) {
                     if(this.sprite.isFrameEnd()) {
                        if(this.fallSpeed > 0) {
                           this.knockbackPose = 5;
                        } else {
                           this.knockbackPose = 4;
                        }
                     }
                  } else {
                     // Horizontal drift also works in thousandths and slows by 0.8 px per tick.
                     // When it would cross zero it is set to ±1 px per tick instead, so the body
                     // keeps sliding until the first settled landing sets slideSpeed to 0. Example:
                     // 10000 becomes 9200, 8400, and so on.
                     if(this.pushX != 0) {
                        this.stepRight(view, this.slideSpeed / 1000);
                     }

                     // The sign of pushX picks the direction of slowdown, so pushX must
                     // keep the sign it had at launch while airborne.
                     if(this.pushX > 0) {
                        this.slideSpeed -= 800;
                        if(this.slideSpeed < 0) {
                           this.slideSpeed = 1000;
                        }
                     } else if(this.pushX < 0) {
                        this.slideSpeed += 800;
                        if(this.slideSpeed > 0) {
                           this.slideSpeed = -1000;
                        }
                     }

                     // Vertical motion is fixed-point in thousandths: move by fallSpeed/1000,
                     // then add the gravity in fallGravity. Landing snaps to the ground line and
                     // reverses speed at 15%. A fall at 20000 bounces back at -3000, one more
                     // bounce. Below 3000 the fighter settles instead, and restTicks rises.
                     this.stepVertical(view, this.fallSpeed / 1000);
                     this.fallSpeed += this.fallGravity;
                     if(this.y >= this.groundY) {
                        this.stepDownChecked(view, this.groundY - this.y);
                        this.fallSpeed = -this.fallSpeed * 15 / 100;
                        // Once settled, each tick on the ground adds gravity (7500) and reverses
                        // it to -1125. That is under 3000, so speed returns to 0 and restTicks
                        // rises again. Resting on the ground for ten ticks ends the knockback at
                        // the restTicks > 9 check.
                        if(Math.abs(this.fallSpeed) < 3000) {
                           this.fallSpeed = 0;
                           ++this.restTicks;
                           this.slideSpeed = 0;
                        }
                     }

                     // Within 15 px above the ground line the body counts as landed, and onCollide
                     // ignores further hits.
                     if(this.y > this.groundY - 15) {
                        this.landed = true;
                     }

                     if(this.fallSpeed > 0) {
                        this.knockbackPose = 5;
                     } else {
                        this.knockbackPose = 4;
                     }

                     if(this.restTicks > 0) {
                        this.knockbackPose = 8;
                     }

                     // After ten rest ticks the knockback resolves. A capture becomes state 20, a
                     // defeat becomes state 11 with essence, char 6 plays state 19, and anything
                     // else returns to idle.
                     if(this.restTicks > 9) {
                        this.restTicks = 0;
                        if(this.captured) {
                           this.setMoveState(20);
                        } else if(this.defeated) {
                           this.setMoveState(11);
                           this.dropEssence();
                        } else if(this.charIndex == 6) {
                           this.setMoveState(19);
                        } else {
                           this.setMoveState(0);
                        }

                        this.landed = false;
                     }
                  }
               } else if(this.moveState == 9) {
                  // The hit-stun push is applied once and then cleared. The vertical push in
                  // pushY is applied every tick until the stun animation ends.
                  if(this.pushX != 0) {
                     if(this.pushX < 0) {
                        this.stepLeft(view, -this.pushX, false);
                     } else {
                        this.stepRightChecked(view, this.pushX, false);
                     }

                     this.pushX = 0;
                  }

                  if(this.pushY != 0) {
                     if(this.pushY < 0) {
                        this.stepUp(view, -this.pushY);
                     } else {
                        this.stepDownChecked(view, this.pushY);
                     }
                  }

                  // The stun lasts exactly as long as its animation.
                  if(this.sprite.isFrameEnd()) {
                     this.setMoveState(0);
                  }
               } else if(this.moveState == 13) {
                  // States 13 and 14 chain on each animation's last frame and then return to idle.
                  if(this.sprite.isLastFrame()) {
                     this.moveState = 14;
                  }
               } else if(this.moveState == 14) {
                  if(this.sprite.isLastFrame()) {
                     this.moveState = 0;
                  }
               } else if(this.moveState != 17 && this.moveState != 2) {
                  if(this.moveState == 18) {
                     if(this.sprite.isFrameEnd()) {
                        view.scene.fighters.size();
                     }
                  } else if(this.moveState == 21) {
                     if(this.sprite.isFrameEnd()) {
                        this.setMoveState(0);
                        // The break ends: bonusRate is refilled, and chars 0 and 1 swap form
                        // outside levels 57 and 70. The swap reloads frameOffset, shadowAnim and
                        // behaviorRow, so form 0 to 1 on char 0 sets offset 19, shadow 31 and row
                        // baseHp + 10.
                        this.stage.refreshBonusRate();
                        if((this.charIndex == 0 || this.charIndex == 1) && this.levelNo != 57 && this.levelNo != 70) {
                           this.form = (this.form + 1) % 2;
                           this.frameOffset = this.frameOffsetByChar[this.form][this.charIndex];
                           if(this.form == 1) {
                              this.shadowAnim = 31;
                           } else {
                              this.shadowAnim = 18;
                           }

                           if(this.form == 1) {
                              this.behaviorRow = this.stage.baseHp + 10;
                           } else {
                              this.behaviorRow = this.stage.baseHp;
                           }
                        }
                     }
                  } else if(this.sprite.isFrameEnd()) {
                     this.setMoveState(0);
                  }
               }
            }
         }
      }

      return running;
   }

   @Override
   public final void paint(Graphics graphics, int camX, int camY) {
      // All drawing happens only while GameCore.debugMode is set.
      if(GameCore.debugMode) {
         // During knockback, a ground mark is drawn at groundY under the airborne body. Chars 3
         // and 7 never reach state 10 from onCollide.
         if(this.charIndex != 3 && this.charIndex != 7 && this.moveState == 10) {
            graphics.drawImage(Hero.groundMarkImage, this.x - camX, this.groundY - camY, 3);
         }

         // char 0's shadow is drawn 25 px left of x, at the body's bottom, until it dies.
         if(this.charIndex == 0 && this.moveState != 11 && this.moveState != 12) {
            this.shadowSprite.update(this.shadowAnim, -1);
            this.shadowSprite.draw(graphics, this.x - 25 - camX, this.getBottom() - camY);
         }

         super.paint(graphics, camX, camY);
         // The bar is drawn full, and then black covers the missing share. Example: width 40, hp
         // 300, attack 400 leaves 30 px shown and 10 px black. At hp -1 the integer result is 0,
         // so the whole bar turns black. stage.attack must be nonzero.
         if(this.isVisible() && this.showName && this.charIndex >= 4 && this.charIndex <= 8) {
            uiSprites.getFrame(0).draw(graphics, this.x - camX, this.y - camY);
            graphics.setColor(0);
            graphics.fillRect(this.x - camX + this.healthBar.x + this.healthBar.width * this.stage.hp / this.stage.attack, this.y - camY + this.healthBar.y, this.healthBar.width - this.healthBar.width * this.stage.hp / this.stage.attack, this.healthBar.height);
         }

         if(this.healing) {
            this.healSprite.update(15, -1);
            if(!this.defeated && !this.captured) {
               // While airborne, the heal effect stays on the ground line instead of following the
               // body.
               if(this.moveState == 10) {
                  this.healSprite.draw(graphics, this.x - camX, this.groundY - camY);
               } else {
                  this.healSprite.draw(graphics, this.x - camX, this.getBottom() - camY);
               }
            }
         }

      }
   }

   @Override
   public final void dispose() {
      super.dispose();
      // Only char 0 owns a shadow player, so the others have none to release.
      if(this.shadowSprite != null) {
         this.shadowSprite.release();
         this.shadowSprite = null;
      }

   }

   @Override
   public final void reload() {
      // Rebuilds the players from the sprite name stored by enterLevel, which must have run first.
      this.sprite = new AnimPlayer("/rpg/sprite/" + this.spriteName);
      if(this.charIndex == 0) {
         this.shadowSprite = new AnimPlayer("/rpg/sprite/" + this.spriteName);
      }

   }

   /**
    * Runs once per tick. A non-boss in state 12 waits resistIce ticks and
    * then revives frozen in state 0. Its attack refresh and flag reset run on every waiting tick.
    */
   public final void tick() {
      // The revival tick runs only for non-bosses. Bosses stay in state 12.
      if(this.moveState == 12 && !this.boss) {
         ++this.reviveTicks;
         if(this.reviveTicks > this.stage.resistIce) {
            this.reviveTicks = 0;
            this.setObstacle(true);
            this.moveState = 0;
         }

         this.stage.refreshAttack();
         this.captured = false;
         this.defeated = false;
      } else if(this.boss && (this.moveState == 11 || this.moveState == 12)) {
         // A defeated boss waits 51 ticks and until the main hero is not dying. Then, once, it
         // loads the script named in column 13 of its enemyData row, unless that column is "NO",
         // and asks the map to check for remaining NPCs.
         if(this.bossDefeated && !this.scriptTriggered) {
            --this.scriptDelay;
            if(this.scriptDelay < 0 && this.map.scene.getMainHero().moveState != 11) {
               this.scriptTriggered = true;
               if(!stripTabs(HeroStats.enemyData[this.levelNo][13]).equals("NO")) {
                  ScriptRunner.register(ScriptRunner.load("/rpg/script/" + stripTabs(HeroStats.enemyData[this.levelNo][13]) + ".sc", this, false));
               }

               this.map.checkNpcsDefeated();
            }
         }
      } else {
         --this.tickTimer;
         if(this.tickTimer < 0) {
            if(this.charIndex != 8 && this.charIndex != 9) {
               this.tickTimer = 20;
            } else {
               this.tickTimer = 10;
            }

            this.tickCount = 0;
         }

         // The AI and attack frames are frozen during stun, knockback, state 100 and breaks.
         if(this.moveState != 9 && this.moveState != 10 && this.moveState != 100 && this.moveState != 21) {
            this.think();
            if(this.moveState == 17 || this.moveState == 2) {
               // Matching elapsed against timeStep fires on the first tick of the frame only, so
               // one wave is spawned per attack. The wave uses cell 0 of motion row 7.
               if(this.charIndex == 5 && this.sprite.animIndex == 16 && this.sprite.frameIndex == 8 && this.sprite.elapsed == DebugConfig.timeStep) {
                  Skill wave = new Skill(this.target, this.pathfinder, this.map);
                  wave.configure(this.x, this.y, 0, this.facingDirection, 1, "E06");
                  wave.setAnimation(13, this.directionIndex);
                  wave.stage = this.stage;
                  wave.motionCells = this.motionCells;
                  wave.currentCell = this.motionCells[7][0];
                  this.map.addSkill(wave);
               }

               // Heals a random other visible fighter, or this one if none qualifies.
               if(this.charIndex == 5 && this.sprite.animIndex == 11 && this.sprite.frameIndex == 4 && this.sprite.elapsed == DebugConfig.timeStep) {
                  // The search starts at a random index and wraps around. Fighters in state 11 or
                  // not visible are skipped. Every element of the list is cast to Fighter.
                  int start = Util.randomBelow(this.map.scene.fighters.size());
                  boolean healed = false;

                  for(int index = start; index < this.map.scene.fighters.size(); ++index) {
                     Fighter other = (Fighter)this.map.scene.fighters.elementAt(index);
                     if(!other.equals(this) && other.moveState != 11 && other.isVisible()) {
                        other.startHeal();
                        healed = true;
                        break;
                     }
                  }

                  if(!healed) {
                     for(int index = 0; index < start; ++index) {
                        Fighter other = (Fighter)this.map.scene.fighters.elementAt(index);
                        if(!other.equals(this) && other.moveState != 11 && other.isVisible()) {
                           other.startHeal();
                           healed = true;
                           break;
                        }
                     }
                  }

                  if(!healed) {
                     this.startHeal();
                  }
               }

               // The projectile animation comes from projectileAnims[motionIndex], so only
               // attacks 0 to 4 may reach here. Form 1 uses animations offset by frameOffset.
               if(this.charIndex == 0 && (this.sprite.animIndex == 10 || this.sprite.animIndex == 9 || this.sprite.animIndex == this.frameOffset + 10 || this.sprite.animIndex == this.frameOffset + 9) && this.sprite.frameIndex == 5 && this.sprite.elapsed == DebugConfig.timeStep) {
                  Skill projectile = new Skill(this.target, this.pathfinder, this.map);
                  projectile.configure(this.x, this.y, 300, this.motionIndex, 1, "E01");
                  projectile.setAnimation(this.projectileAnims[this.motionIndex], this.directionIndex);
                  projectile.stage = this.stage;
                  projectile.motionCells = this.motionCells;
                  projectile.currentCell = this.motionCells[6][0];
                  this.map.addSkill(projectile);
               }

               // Char 2 spawns a strike on the target on frame 3 of animations 9 and 10, for
               // attack rows 0 and 1 only.
               if(this.charIndex == 2 && (this.sprite.animIndex == 10 || this.sprite.animIndex == 9) && this.sprite.frameIndex == 3 && this.sprite.elapsed == DebugConfig.timeStep) {
                  switch(this.motionIndex) {
                  case 0: {
                     Skill strike = new Skill(this.target, this.pathfinder, this.map);
                     // Attack 0 strikes at the target's ground line and attack 1 at its current
                     // y.
                     strike.configure(this.target.x, this.target.groundY, 302, this.facingDirection, 1, "EG09");
                     strike.setAnimation(0, this.directionIndex);
                     strike.stage = this.stage;
                     strike.motionCells = this.motionCells;
                     strike.currentCell = this.motionCells[4][0];
                     this.map.addSkill(strike);
                     break;
                  }
                  case 1: {
                     Skill strike = new Skill(this.target, this.pathfinder, this.map);
                     strike.configure(this.target.x, this.target.y, 301, this.facingDirection, 1, "EG02");
                     strike.setAnimation(0, this.directionIndex);
                     strike.stage = this.stage;
                     strike.motionCells = this.motionCells;
                     strike.currentCell = this.motionCells[3][0];
                     this.map.addSkill(strike);
                     break;
                  }
                  default:
                     break;
                  }
               }

               // At each animation end an attack moves to its next cell. The exception is char 3's
               // animation 11, which resolves its grab first.
               if(this.sprite.isFrameEnd()) {
                  if(this.charIndex == 3 && this.sprite.animIndex == 11) {
                     // cellHitLanded is cleared by startAttack and onSpawn. If it is set when anim 11
                     // of char 3 ends, the target is pulled onto this fighter and faced away. A
                     // silent cell on the hero instead leads to attack 4.
                     if(this.cellHitLanded) {
                        if(((Hero)this.target).currentCell != null && ((Hero)this.target).currentCell.superArmor) {
                           this.startAttack(4);
                           this.setMoveState(17);
                        } else {
                           this.setObstacle(false);
                           this.faceIfFree(directionTo(this, this.target));
                           this.startAttack(3);
                           this.setMoveState(17);
                           this.holding = false;
                           Skill grab = new Skill(this.target, this.pathfinder, this.map);
                           grab.configure(this.x, this.y, 200, this.facingDirection, 1, "E04");
                           grab.setAnimation(13, this.directionIndex);
                           grab.stage = this.stage;
                           grab.motionCells = this.motionCells;
                           grab.currentCell = this.motionCells[3][0];
                           this.map.addSkill(grab);
                           // The grabbed target is moved onto this fighter and turned by the
                           // grab's direction: 2 when it is 0, otherwise 3.
                           this.target.setPosition(this.x, this.y);
                           ((Hero)this.target).setDirection(grab.directionIndex == 0 ? 2 : 3);
                        }
                     } else {
                        this.startAttack(4);
                        this.setMoveState(17);
                     }
                  } else {
                     this.onSpawn();
                  }
               }
            }
         }
      }
   }

   /**
    * Advances to the next cell of the current attack row each time the animation ends. The cell
    * animation becomes cellAnimation, which computeAnimIndex uses as the animation index.
    */
   @Override
   public final void onSpawn() {
      ++this.cellIndex;
      // Passing the last cell ends the attack. Setting state 0 here is what lets think leave state
      // 5 for the pause.
      if(this.cellIndex >= this.motionCells[this.motionIndex].length) {
         this.setMoveState(0);
         this.currentCell = null;
      } else {
         // This must be read before currentCell is replaced, because it tests the animation of the
         // cell just finished. For char 1, cells with animation 9 or 24 mark a jump to the
         // target.
         boolean reposition = this.charIndex == 1 && (this.cellAnimation == 9 || this.cellAnimation == 24);

         this.currentCell = this.motionCells[this.motionIndex][this.cellIndex];
         this.cellAnimation = this.currentCell.animation;
         this.cellHitLanded = false;
         if(reposition) {
            // Attacks 0, 2 and 3 place this fighter 40 px beside the target, facing it, on the
            // side set by the target's directionIndex. Attacks 1 and 4 place it on the target.
            switch(this.motionIndex) {
            case 0:
            case 2:
            case 3:
               if(this.target.directionIndex == 0) {
                  this.setPosition(this.target.x + 40, this.target.y);
                  this.faceIfFree(2);
               } else {
                  this.setPosition(this.target.x - 40, this.target.y);
                  this.faceIfFree(3);
               }
               break;
            case 1:
            case 4:
               this.setPosition(this.target.x, this.target.y);
               break;
            default:
               break;
            }
         }

      }
   }
}

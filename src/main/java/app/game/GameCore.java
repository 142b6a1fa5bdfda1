/*
 * Keeps the game's shared state in static fields. Its static initializer loads the data tables
 * once and sets up the starting hero, skills and inventory. loadGameData reads settings through
 * DebugConfig first, then the mission, NPC, enemy, hero and magic tables from /rpg/def, then a
 * summary of each save slot. The input checks read two values that KeyStateScreen writes: keyMask,
 * with one bit per held key, and pendingCommand, the latest normalized key; resetInput and
 * clearCommand clear them. setBattleActive switches between two fixed setups of hero stats, skills
 * and items.
 */
package app.game;

import app.anim.AnimPlayer;
import app.battle.effect.HeroStats;
import app.battle.effect.ItemData;
import app.battle.effect.MapState;
import app.battle.effect.SkillBook;
import app.npc.MapActor;
import app.data.EnemyRecord;
import app.data.FrameData;
import app.data.ItemEntry;
import app.data.MagicRecord;
import app.data.StringTriple;
import app.gfx.Cleanup;
import app.gfx.Util;
import game.message.Message;
import game.script.ScriptState;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class GameCore {

	/**
	 * Level for each skill index, filled by the static initializer and by setBattleActive; -1
	 * marks a skill not learned.
	 */
	public static int[]             skillLevels       = new int[4];
	public static MapActor          mainHero       = null;
	public static Message           currentMessage;
	public static boolean           paused;
	public static int               cameraX;
	public static int               lastCommand;
	public static AnimPlayer        arrowSprite;
	public static MagicRecord[]     magicTable;
	public static EnemyRecord[]     enemyTable;
	public static FrameData[]       heroTable;
	/**
	 * Set before any table is read, so loadGameData runs its body at most once, even when a table
	 * fails to load.
	 */
	public static boolean           dataLoaded    = false;
	public static int               viewWidth;
	public static int               viewHeight;
	/**
	 * Font.getFont(face, style, size) with the system face and plain style; size 8 is SIZE_SMALL,
	 * 16 is SIZE_LARGE and 0 is SIZE_MEDIUM. The heights and widths are measured once at class
	 * load, and each width is that of a single CJK character.
	 */
	public static Font              smallFont     = Font.getFont(0, 0, 8);
	public static int               smallFontHeight = smallFont.getHeight();
	public static int               smallCharWidth = smallFont.charWidth('啊');
	public static Font              largeFont     = Font.getFont(0, 0, 16);
	public static Font              mediumFont    = Font.getFont(0, 0, 0);
	public static int               mediumFontHeight = mediumFont.getHeight();
	public static int               mediumCharWidth = mediumFont.charWidth('啊');
	public static int               savedCommand;
	public static String            messageText;
	public static StringTriple[]    npcTable;
	public static int               cameraY;
	public static int               gameState;
	public static ItemEntry[]       missionTable;
	public static String[]          labels;
	public static int[]             textColors;
	public static int[]             colorOffsets;
	public static boolean           redraw;
	public static int               counter;
	public static boolean           visible;
	public static String[]          textLines;
	public static String            title;
	public static String            subtitle;
	public static boolean           loading;
	public static boolean           finished;
	public static int               posX;
	public static int               posY;
	/**
	 * While true, KeyStateScreen.keyPressed stores the key only in pendingKey and leaves
	 * pendingCommand, keyMask and pressedKeys as they are.
	 */
	public static boolean           keyCapture;
	public static int               pendingKey;
	public static boolean           inputLocked;
	/**
	 * Normalized code of the most recent key, 0 when there is none. KeyStateScreen sets it on each
	 * press, and on release falls back to the last key still held.
	 */
	public static int               pendingCommand;
	public static int               tick          = 0;
	public static boolean           menuOpen      = false;
	public static boolean           dialogOpen    = false;
	public static boolean           gameOver      = false;
	public static int               screenWidth   = 640;
	public static int               screenHeight  = 360;
	/**
	 * Computed once from the initial screen size (640 >> 1 = 320, 360 >> 1 = 180). Because they
	 * are final, they do not follow later changes to screenWidth or screenHeight.
	 */
	public static final int         halfWidth     = screenWidth >> 1;
	public static final int         halfHeight    = screenHeight >> 1;
	public static Vector            eventQueue    = new Vector();
	public static Vector            actors        = new Vector();
	public static Vector            effects       = new Vector();
	public static int               scriptIndex   = 0;
	public static boolean           scriptRunning = false;
	public static boolean           transitioning = false;
	public static boolean           musicOn;
	public static Hashtable         variables     = new Hashtable();
	public static int               partyLeader   = 0;
	public static int               panelX        = 98;
	public static int               panelWidth    = 120;
	public static int               panelHeight   = 128;
	public static int               targetIndex   = -1;
	public static int               sourceIndex   = -1;
	public static int               noteTimer     = 0;
	public static boolean           debugMode     = false;
	public static boolean           battleIn      = false;
	public static boolean           allowSave     = true;
	public static boolean           cutscene      = false;
	/**
	 * Slot n is stored in the record store named prefix + n, so slot 0 uses "rpg72_0".
	 */
	public static String            saveStorePrefix = "rpg72_";
	public static String            smsStoreName  = "rpg72_sms";
	public static int               saveSlotCount = 1;
	/**
	 * Its length is the literal 1, not saveSlotCount. loadGameData indexes it for every slot, so
	 * raising saveSlotCount requires growing this array as well.
	 */
	public static boolean[]         slotValid     = new boolean[1];
	public static String[]          slotNames     = new String[saveSlotCount];
	public static String[]          slotSubtitles = new String[saveSlotCount];
	public static String[]          slotLevels    = new String[saveSlotCount];
	public static int[]             slotGold      = new int[saveSlotCount];
	public static boolean           tutorialShown = false;
	public static HeroStats         heroStats;
	public static SkillBook         inventory;
	public static boolean           shopOpen;
	public static boolean           mapShown;
	public static boolean           bagOpen;
	public static boolean           systemOpen;
	public static boolean           statusOpen;
	public static boolean           skillOpen;
	public static boolean           taskOpen;
	// Dialog modes drawn by Game: confirm box, talk box, choice panel, scrolling credits.
	public static boolean           confirmShown;
	public static boolean           talkShown;
	public static boolean           choicesShown;
	public static boolean           creditsShown;
	// Credits position (x, y) while creditsShown scrolls textLines.
	public static int               creditsX;
	public static int               creditsY;
	// Floating entries drawn over TownScene, and the captions that blink one by one while noteShowing.
	public static Vector            messageQueue      = new Vector();
	public static Vector            noteQueue         = new Vector();
	public static boolean           noteShowing;
	// While set, TownScene shows and hit-tests the on-screen buttons (layout 2) at all times.
	public static boolean           touchButtons      = true;
	// Focus actor id (camera and script target).
	public static int               focusId;
	public static int               keyCode;
	// World map: highest unlocked node, highlighted node; worldMapState is saved and shown as slot gold:
	// 0 in a level, 2 while the world map's autosave is written, 1 on the world map after it.
	public static int               highestNode;
	public static int               targetNode;
	public static int               worldMapState;
	public static boolean           classChangeOpen;
	public static int               heroIndex;
	public static boolean           textboxShown;
	public static boolean           autoSave;
	// Role index set by the scene loader.
	public static int               speakerIndex;
	// Multi-touch: pointer 0 down, pointer 1 down, multi-touch moves accepted this frame.
	public static boolean           pointer0Down;
	public static boolean           pointer1Down;
	public static boolean           touchMoveAccepted;
	// Enemies act only while aiEnabled; script opcode 55 sets inputEnabled.
	public static boolean           aiEnabled         = true;
	public static boolean           expLocked;
	public static boolean           inputEnabled;
	public static boolean           autoUse;
	public static boolean           mapDirty;
	public static boolean           tradeOpen;
	public static boolean           musicAutoStart;
	public static int               sceneIndex;
	public static ScriptState       activeScript;
	// Arena and boss HUD of the tile map.
	public static boolean           arenaMode;
	public static boolean           bossPending;
	public static boolean           npcsDefeated;
	public static boolean           npcsCleared;
	public static boolean           enemiesVisible;
	public static boolean           showHud;
	public static int               sceneMode;
	public static AnimPlayer        arenaEffect;

	// Loads the game data and sets up the starting party and inventory
	static {
		// Static field initializers and static blocks run in textual order. This block comes after
		// every field above, so the slot arrays and tables exist when loadGameData fills them. If
		// it were moved above them, loadGameData would run before they are created.
		loadGameData();
		heroStats = new HeroStats();
		heroStats.loadStats(0, 90);

		// -1 marks a skill not learned.
		for (int i = 0; i < skillLevels.length; ++i) {
			skillLevels[i] = -1;
		}

		// Skills 0 to 2 start at level 2, and skill 3 stays at -1.
		skillLevels[0] = 2;
		skillLevels[1] = 2;
		skillLevels[2] = 2;
		MapState.loadLevel(14);
		inventory = new SkillBook();

		// 18 items with 4 copies each makes 72 addItem calls.
		for (int i = 0; i < 18; ++i) {
			ItemData item = new ItemData(i);
			for (int copy = 0; copy < 4; ++copy) {
				inventory.addItem(item);
			}
		}

		// Index 0 of growthTable keeps its value; every later entry becomes 4.
		for (int i = 1; i < HeroStats.growthTable.length; ++i) {
			HeroStats.growthTable[i] = 4;
		}

		shopOpen = false;
		mapShown = false;
		bagOpen = false;
		systemOpen = false;
		statusOpen = false;
		skillOpen = false;
		taskOpen = false;
	}


	/**
	 * Returns the first entry whose level is 1, or -1. missionTable must already be loaded.
	 */
	public static int findActiveMissionIndex() {
		for (int i = 0; i < missionTable.length; ++i) {
			if (missionTable[i].level == 1) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * fps must not be zero. Integer division rounds down, so 25 gives 40 ms and 30 gives 33 ms.
	 */
	public static void setFrameRate(int fps) {
		DebugConfig.frameTime = 1000 / fps;
	}


	public static void setDebugMode(boolean enabled) {
		debugMode = enabled;
	}

	/**
	 * Reads one slot's summary from record 1 of storeName: two UTF strings into slotNames and
	 * slotSubtitles, an int shown after a fixed label in slotLevels, and an int into slotGold. Any
	 * exception, including a missing store or record, fills the slot with a placeholder name,
	 * empty texts and 0, and returns false.
	 */
	private static boolean loadSaveSlot(int slot, String storeName) {
		boolean found = true;
		RecordStore store = null;

		try {
			// Opening with createIfNecessary false throws when the store does not exist. That way
			// the reopen below with true never creates an empty store just to read it.
			RecordStore.openRecordStore(storeName, false).closeRecordStore();
			store = RecordStore.openRecordStore(storeName, true);
			byte[] record = store.getRecord(1);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
			slotNames[slot] = in.readUTF();
			slotSubtitles[slot] = in.readUTF();
			slotLevels[slot] = "等级:" + in.readInt();
			slotGold[slot] = in.readInt();
			if (DebugConfig.debugEnabled) {
				System.out.println(storeName + " exists:" + slotNames[slot]);
			}

			store.closeRecordStore();
		} catch (Exception e) {
			if (store != null) {
				store.closeRecordStore();
			}
			slotNames[slot] = "无记录";
			slotSubtitles[slot] = "";
			slotLevels[slot] = "";
			slotGold[slot] = 0;
			found = false;
		}

		return found;
	}

	/**
	 * Returns -7 to -1 unchanged. The digit, '*' and '#' codes come back as the equal chars ('0'
	 * is 48, '#' is 35). Every other code becomes 0, which hasPendingCommand treats as no command,
	 * so a code such as 65 is dropped.
	 */
	public static int normalizeKey(int key) {
		switch (key) {
		case -7:
			return -7;
		case -6:
			return -6;
		case -5:
			return -5;
		case -4:
			return -4;
		case -3:
			return -3;
		case -2:
			return -2;
		case -1:
			return -1;
		case 35:
			return '#';
		case 42:
			return '*';
		case 48:
			return '0';
		case 49:
			return '1';
		case 50:
			return '2';
		case 51:
			return '3';
		case 52:
			return '4';
		case 53:
			return '5';
		case 54:
			return '6';
		case 55:
			return '7';
		case 56:
			return '8';
		case 57:
			return '9';
		default:
			return 0;
		}
	}

	/**
	 * The false branch calls release on arrowSprite, so arrowSprite must be non-null, as set by an
	 * earlier call with true. It gives a fresh inventory of 10x2 + 5 = 25 items and only skill 0
	 * learned.
	 */
	public static void setBattleActive(boolean active) {
		battleIn = active;
		int i;
		if (!active) {
			heroStats.loadStats(0, 1);
			heroStats.refreshHpMp();
			arrowSprite.release();
			arrowSprite = null;
			inventory = new SkillBook();

			ItemData item;
			for (i = 0; i < 10; ++i) {
				item = new ItemData("蟠桃");
				inventory.addItem(item);
				item = new ItemData("琼浆");
				inventory.addItem(item);
			}

			for (i = 0; i < 5; ++i) {
				item = new ItemData("混元金丹");
				inventory.addItem(item);
			}

			// Money and essence are set outright rather than added, so any amount gathered earlier
			// is replaced.
			HeroStats.money = 1000;
			HeroStats.essence = 200;

			for (i = 0; i < skillLevels.length; ++i) {
				skillLevels[i] = -1;
			}

			skillLevels[0] = 0;

			// As in the static initializer, index 0 keeps its value; the remaining entries go back
			// to 0.
			for (i = 1; i < HeroStats.growthTable.length; ++i) {
				HeroStats.growthTable[i] = 0;
			}
		} else {
			// Reloads stats with the same loadStats(0, 90) call as the static initializer, but
			// leaves inventory, skills and money as they are.
			heroStats.loadStats(0, 90);
			heroStats.refreshHpMp();
			arrowSprite = new AnimPlayer("/rpg/sprite/JIANTOU");
		}

	}

	/**
	 * True while up is held (keyMask bit 4096 for key -1, or bit 4 for key '2', as
	 * KeyStateScreen.keyToMask assigns them) or while pendingCommand is one of those codes. Down,
	 * left and right use the same pattern with bits 8192/256, 16384/16 and 32768/64.
	 */
	public static final boolean isUpPressed() {
		return (KeyStateScreen.keyMask & 4096) != 0 || (KeyStateScreen.keyMask & 4) != 0 || pendingCommand == -1 || pendingCommand == 50;
	}

	/**
	 * Setting pendingCommand as well makes the command count as pending input for the press checks
	 * until it is cleared.
	 */
	public static void setLastCommand(int command) {
		lastCommand = command;
		pendingCommand = command;
	}

	public static void setShopOpen(boolean open) {
		shopOpen = open;
	}

	public static final boolean isDownPressed() {
		return (KeyStateScreen.keyMask & 8192) != 0 || (KeyStateScreen.keyMask & 256) != 0 || pendingCommand == -2 || pendingCommand == 56;
	}

	public static final boolean isLeftPressed() {
		return (KeyStateScreen.keyMask & 16384) != 0 || (KeyStateScreen.keyMask & 16) != 0 || pendingCommand == -3 || pendingCommand == 52;
	}

	public static final boolean isRightPressed() {
		return (KeyStateScreen.keyMask & 32768) != 0 || (KeyStateScreen.keyMask & 64) != 0 || pendingCommand == -4 || pendingCommand == 54;
	}

	/**
	 * Always true while DebugConfig.cheatEnabled is set. Otherwise only a pending -5 or '5'
	 * counts; held bits in keyMask are not checked.
	 */
	public static final boolean isOkPressed() {
		return DebugConfig.cheatEnabled || pendingCommand == -5 || pendingCommand == 53;
	}

	public static final boolean isActionPressed() {
		// Unlike isOkPressed, this also accepts the left soft key -6.
		return pendingCommand == -5 || pendingCommand == 53 || pendingCommand == -6;
	}

	public static final boolean isLeftSoftKeyPressed() {
		return pendingCommand == -6;
	}

	public static final boolean isRightSoftKeyPressed() {
		return pendingCommand == -7;
	}

	public static final boolean isStarPressed() {
		return pendingCommand == 42;
	}

	public static final boolean isHashPressed() {
		return pendingCommand == 35;
	}

	/**
	 * Maps only the pending digits 0, 1, 3, 7 and 9 to their values. '2', '4', '5', '6' and '8',
	 * which the direction and OK checks read, give -1 like any non-digit.
	 */
	public static final int getDigitValue() {
		switch (pendingCommand) {
		case 48:
			return 0;
		case 49:
			return 1;
		case 51:
			return 3;
		case 55:
			return 7;
		case 57:
			return 9;
		default:
			return -1;
		}
	}

	public static final boolean hasPendingCommand() {
		return pendingCommand != 0;
	}

	/**
	 * Clears everything KeyStateScreen tracks, plus Game.selectedButton.
	 * KeyStateScreen.keyReleased calls this once the last held key is released.
	 */
	public static void resetInput() {
		Game.selectedButton = -1;
		KeyStateScreen.keyPressedFlag = false;
		KeyStateScreen.pressedKeys.removeAllElements();
		pendingCommand = 0;
		KeyStateScreen.keyMask = 0;
	}

	/**
	 * Drops only the pending command. keyMask keeps the bits of keys still down, so the direction
	 * checks stay true while a key is held.
	 */
	public static void clearCommand() {
		pendingCommand = 0;
	}

	// Held keys reach keyMask and pendingCommand through KeyStateScreen's key events, so there is
	// no key state to poll here (WorldMap calls this before reading the directions).
	public static void updateInput() {
	}

	/**
	 * Magic.bin starts with an int n and n bytes read into header, then an int count followed by
	 * count records. The fields carry no tags, so the read order must match the file exactly. On
	 * an exception, Cleanup.reset is called. magicTable stays null if the failure came before it
	 * was allocated; otherwise the entries after the failing record stay null.
	 */
	private static void loadMagicTable() {
		try {
			DataInputStream stream = Util.openAsset("/rpg/def/Magic.bin");
			int[] header = new int[stream.readInt()];

			int count;
			for (count = 0; count < header.length; ++count) {
				header[count] = stream.readByte();
			}

			count = stream.readInt();
			magicTable = new MagicRecord[count];

			for (int i = 0; i < count; ++i) {
				magicTable[i] = new MagicRecord();
				MagicRecord magic = magicTable[i];
				magic.id = stream.readInt();
				magic.name = stream.readUTF();
				magic.description = stream.readUTF();
				magic.mpCost = stream.readInt();
				magic.power = stream.readInt();
				magic.hitRate = stream.readInt();
				magic.level = stream.readInt();
				magic.price = stream.readInt();
				magic.animationId = stream.readInt();
				magic.effectId = stream.readInt();
				magic.duration = stream.readInt();
				magic.range = stream.readInt();
				magic.cooldown = stream.readInt();
				magic.targetType = stream.readByte();
				magic.element = stream.readByte();
				magic.category = stream.readByte();
				magic.soundId = stream.readInt();
				magic.iconId = stream.readInt();
				magic.hitCount = stream.readByte();
				magic.flags = stream.readByte();
			}

			stream.close();
		} catch (Exception e) {
			Cleanup.reset();
		}

	}

	/**
	 * Uses the same layout as the magic table, read from /rpg/def/ plus DebugConfig.enemyDir,
	 * which by default is /rpg/def/EnemPro.bin.
	 */
	private static void loadEnemyTable() {
		try {
			DataInputStream stream = Util.openAsset("/rpg/def/" + DebugConfig.enemyDir + ".bin");
			int[] header = new int[stream.readInt()];

			int count;
			for (count = 0; count < header.length; ++count) {
				header[count] = stream.readByte();
			}

			count = stream.readInt();
			enemyTable = new EnemyRecord[count];

			for (int i = 0; i < count; ++i) {
				enemyTable[i] = new EnemyRecord();
				EnemyRecord enemy = enemyTable[i];
				enemy.id = stream.readInt();
				enemy.name = stream.readUTF();
				enemy.level = stream.readInt();
				enemy.hp = stream.readInt();
				enemy.mp = stream.readInt();
				enemy.spriteName = stream.readUTF();
				enemy.description = stream.readUTF();
				enemy.attack = stream.readInt();
				enemy.defense = stream.readInt();
				enemy.speed = stream.readInt();
				enemy.hitRate = stream.readInt();
				enemy.dodgeRate = stream.readInt();
				enemy.critRate = stream.readInt();
				enemy.exp = stream.readInt();
				enemy.gold = stream.readInt();
				enemy.dropItem = stream.readInt();
				enemy.dropRate = stream.readInt();
				enemy.skillList = stream.readUTF();
				enemy.dialogue = stream.readUTF();
			}

			stream.close();
		} catch (Exception e) {
			Cleanup.reset();
		}

	}

	/**
	 * Uses the same header layout, read from DebugConfig.heroDir (by default /rpg/def/Hero.bin),
	 * with int, short and byte fields in the order below.
	 */
	private static void loadHeroTable() {
		try {
			DataInputStream stream = Util.openAsset("/rpg/def/" + DebugConfig.heroDir + ".bin");
			int[] header = new int[stream.readInt()];

			int count;
			for (count = 0; count < header.length; ++count) {
				header[count] = stream.readByte();
			}

			count = stream.readInt();
			heroTable = new FrameData[count];

			for (int i = 0; i < count; ++i) {
				heroTable[i] = new FrameData();
				FrameData frame = heroTable[i];
				frame.frameId = stream.readInt();
				frame.offsetX = stream.readShort();
				frame.offsetY = stream.readShort();
				frame.width = stream.readShort();
				frame.height = stream.readShort();
				frame.kind = stream.readByte();
				frame.delay = stream.readShort();
				frame.duration = stream.readInt();
			}

			stream.close();
		} catch (Exception e) {
			Cleanup.reset();
		}

	}

	/**
	 * The file begins with one UTF string that is read and discarded, then an int count and count
	 * records of three UTF strings each.
	 */
	private static void loadNpcTable() {
		try {
			DataInputStream stream = Util.openAsset("/rpg/def/" + DebugConfig.npcDir + ".bin");
			stream.readUTF();
			int count = stream.readInt();
			npcTable = new StringTriple[count];

			for (int i = 0; i < count; ++i) {
				npcTable[i] = new StringTriple(stream.readUTF(), stream.readUTF(), stream.readUTF());
			}

			stream.close();
		} catch (Exception e) {
			Cleanup.reset();
		}

	}

	/**
	 * Settings load first because enemyDir, heroDir, npcDir and missionDir choose the file names.
	 * Each table is read inside its own try, so one table's exception is handled within that
	 * loader.
	 */
	private static void loadGameData() {
		if (!dataLoaded) {
			dataLoaded = true;
			DebugConfig.loadSettings();
			try {
				DataInputStream stream = Util.openAsset("/rpg/def/" + DebugConfig.missionDir + ".bin");
				stream.readUTF();
				int count = stream.readInt();
				missionTable = new ItemEntry[count];

				for (int i = 0; i < count; ++i) {
					// Each mission record is two ints followed by two UTF strings, passed to
					// ItemEntry in that order.
					missionTable[i] = new ItemEntry(stream.readInt(), stream.readInt(), stream.readUTF(), stream.readUTF());
				}

				stream.close();
			} catch (Exception e) {
				Cleanup.reset();
			}

			loadNpcTable();
			loadEnemyTable();
			loadHeroTable();
			loadMagicTable();

			// Slot n reads the store "rpg72_" + n, and slotValid records whether its summary was
			// found.
			for (int slot = 0; slot < saveSlotCount; ++slot) {
				slotValid[slot] = loadSaveSlot(slot, saveStorePrefix + slot);
			}
		}
	}

}

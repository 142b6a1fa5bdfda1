/*
 * Holds start-up settings as static fields with built-in defaults, and loadSettings overwrites
 * some of them from /rpg/setting.ini. GameCore.loadGameData calls loadSettings before it opens any
 * data table, because the directory fields here become parts of asset paths. A line "enemy Foe"
 * makes the enemy table load from /rpg/def/Foe.bin instead of /rpg/def/EnemPro.bin.
 * GameCore.setFrameRate writes frameTime.
 */
package app.game;

import app.gfx.Cleanup;
import app.gfx.Util;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class DebugConfig {

	public static boolean  debugEnabled  = false;
	public static boolean  logEnabled    = true;
	public static boolean  verbose       = true;
	public static boolean  usePng        = false;
	public static int      timeStep      = 50;

	public static int      frameTime     = 40;
	public static boolean  soundEnabled  = true;
	public static String[] localeStrings = new String[10];

	public static boolean  cheatEnabled  = false;

	public static boolean noCollision = false;

	public static boolean showMiniMap = true;

	public static boolean debugDraw = false;

	public static String   roleEmoteDir  = "UI_bq";
	public static String   taskDir       = "task";
	public static String   mapLinkDir    = "XDT";
	public static String   initScript    = "init";
	public static String   startMap      = "SD_0_0";
	public static String   fallbackMap   = "M_99";
	public static int      startX        = 5;
	public static int      startY        = 17;
	public static String   itemDir       = "Item";
	public static String   bufferDir     = "Buf";
	public static String   missionDir    = "Mission";
	public static String   npcDir        = "Npc";
	public static String   enemyDir      = "EnemPro";
	public static String   heroDir       = "Hero";
	public static String   treasureDir   = "Treasure";
	/**
	 * Holds each line of exactly two tokens whose key is not recognised, so a line "volume 5"
	 * stores "volume" -> "5".
	 */
	public static Hashtable extraSettings = new Hashtable();

	/**
	 * The text is cut with Util.split on "\r\n", and each line on " ". A line with fewer than two
	 * tokens is skipped, and a recognised key uses only its second token, so "map SD_1_0 extra"
	 * still sets startMap. A later line overrides an earlier one with the same key. The whole file
	 * is read before parsing, so an IOException while reading leaves every default unchanged.
	 */
	public static void loadSettings() {
		try {
			DataInputStream stream = Util.openAsset("/rpg/setting.ini");
			byte[] data = new byte[stream.available()];
			stream.read(data);
			stream.close();
			String text = new String(data);
			String[] lines = Util.split(text, "\r\n");
			int index = 0;

			while (true) {
				if (index >= lines.length) {
					return;
				}

				String[] parts = Util.split(lines[index], " ");
				if (parts.length < 2) {
					++index;
					continue;
				}

				if (parts[0].equals("item")) {
					itemDir = parts[1];
				} else if (parts[0].equals("enemy")) {
					enemyDir = parts[1];
				} else if (parts[0].equals("mission")) {
					missionDir = parts[1];
				} else if (parts[0].equals("npc")) {
					npcDir = parts[1];
				} else if (parts[0].equals("task")) {
					taskDir = parts[1];
				} else if (parts[0].equals("mapLink")) {
					mapLinkDir = parts[1];
				} else if (parts[0].equals("roleEmo")) {
					roleEmoteDir = parts[1];
				} else if (parts[0].equals("map")) {
					startMap = parts[1];
				} else if (parts[0].equals("initScript")) {
					initScript = parts[1];
				} else if (parts[0].equals("initX")) {
					// A non-numeric value makes parseInt throw NumberFormatException, which the
					// IOException handler below does not catch.
					startX = Integer.parseInt(parts[1]);
				} else if (parts[0].equals("initY")) {
					startY = Integer.parseInt(parts[1]);
				} else if (parts[0].equals("debug")) {
					// Any value other than exactly "true", such as "True" or "1", turns all three
					// flags off, even though logEnabled and verbose default to true.
					if (parts[1].equals("true")) {
						debugEnabled = true;
						logEnabled = true;
						verbose = true;
					} else {
						debugEnabled = false;
						logEnabled = false;
						verbose = false;
					}
				} else if (parts[0].equals("usePng")) {
					if (parts[1].equals("true")) {
						usePng = true;
					} else {
						usePng = false;
					}
				} else if (parts.length == 2) {
					extraSettings.put(parts[0], parts[1]);
				}

				++index;
			}
		} catch (IOException e) {
			Cleanup.reset();
		}
	}

}

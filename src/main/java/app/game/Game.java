/*
 * Runs the game's top-level frame loop. It owns the screen objects and switches between them with
 * setGameState; each frame, drawContent paints the current screen and then its overlays, while
 * update advances text and menus and ends by calling updateScreen. Overlay text modes (name
 * banner, talk, confirm, choices, credits), the dialog and note queues and much of the input state
 * are static fields here and in GameCore, so other classes drive them by setting flags these
 * methods read on the next frame. Touch presses become key commands in pressButtonAt, whose
 * layouts match what drawButtons paints. Two record stores hold settings and progress, and
 * updateMusic picks a track from the current screen and map level.
 */
package app.game;

import app.ScreenHandle;
import app.anim.AnimPlayer;
import app.battle.effect.GameMenu;
import app.battle.effect.HeroStats;
import app.battle.effect.MapScreen;
import app.battle.effect.MapState;
import app.battle.effect.WorldMap;
import app.gfx.Painter;
import app.gfx.Point;
import app.gfx.Rect;
import app.gfx.Util;
import app.intro.MainMenuScreen;
import app.scene.TownScene;
import app.scene2.CutsceneScene;
import game.audio.MidiPlayer;
import game.data.Colors;
import game.data.NamedValue;
import game.message.Message;
import game.script.GameLoader;
import game.script.ScriptKeywords;
import game.script.ScriptRunner;
import game.sprite.SpriteEntry;
import game.storage.GameSaveManager;

import com.nordanex.ShanZhaiActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Game extends KeyStateScreen {
	/**
	 * drawEffect paints frame 0 of this sprite at the centre of the view while effectTimer is
	 * positive.
	 */
	public static AnimPlayer effectSprite = new AnimPlayer("/rpg/sprite/EG13");
	/**
	 * drawContent alternates shakeOffsetY between plus and minus this value while shakeTimer
	 * counts down. The static block starts it at 1.
	 */
	public static int shakeAmplitude;
	/**
	 * drawEffect decrements this once per call. Starting at 3, the sprite is drawn on three calls.
	 * After that each call resets it to 0 and then decrements it, so it sits at -1.
	 */
	public static int effectTimer;
	/**
	 * While positive, update only decrements this and returns, so text paging, scripts and the
	 * screen's own update all wait one frame per count.
	 */
	public static int pauseTimer;
	public static int frameCounter;
	public static int shakeTimer;
	/**
	 * When this is 1, shakeOffsetX follows shakeOffsetY, with its sign chosen by flagO and flagP.
	 * Any other value leaves shakeOffsetX untouched.
	 */
	public static byte shakeMode;
	public static int shakeOffsetY;
	public static int shakeOffsetX;
	/**
	 * With flashStep 0, drawFlash lowers flashPhase by 2, so its parity never changes and the same
	 * colour is used on every call. Any other value lowers it by 1, so the colours alternate.
	 */
	public static int flashStep;
	/**
	 * Even phases fill with flashColorA and odd phases with flashColorB. In Java, -1 % 2 is -1, so
	 * odd phases count as odd even after the phase goes negative.
	 */
	public static int flashPhase;
	public static int flashColorA;
	public static int flashColorB;
	/**
	 * Starts at 100 (static block), which means no loading bar. While it is below 100 and below
	 * loadTargetPercent, drawContent raises it by 5 per frame. For example, from 0 with a target
	 * of 100 the bar takes 20 frames.
	 */
	public static int loadProgress;
	public static int loadTargetPercent;
	/**
	 * Counts the characters revealed on the current page. Both typewriter draw methods add one per
	 * call, and update clamps it to the page length or resets it to 0 when the page turns.
	 */
	public static int charsShown;
	/**
	 * Assigned at the end of the constructor, after the first setGameState, so it is still unset
	 * while the first screen's init runs.
	 */
	public static Game instance;
	/**
	 * Set by updateMusic to the song name followed by the player object, which is null for screens
	 * without music.
	 */
	public static String statusText;
	/**
	 * Rows shown per text page. The static block sets it to 2, and drawMenuPanel raises it only
	 * for its own drawing.
	 */
	private static int linesPerPage;
	public static int margin;
	/**
	 * Height of the confirm panel: three smallFont rows plus a top and bottom margin. With a font
	 * height of 16 this is 58.
	 */
	public static int panelHeight;
	public static int panelPadding;
	/**
	 * Turns on the self-advancing name-banner text. update turns pages by itself here, unlike talk
	 * mode, which waits for input.
	 */
	public static boolean showNameBanner;
	public static boolean allLinesShown;
	/**
	 * Frames to wait after the last banner page before the banner closes. It is decremented before
	 * the test, so 10 gives 11 frames.
	 */
	public static int fadeWait;
	/**
	 * Frames between banner pages. The test is --pageWait < 0, so 5 gives 6 frames; it is reset to
	 * 5 on each page turn.
	 */
	public static int pageWait;
	/**
	 * Advanced and drawn behind banner, talk and confirm text. It is released and set to null when
	 * the talk or banner text closes.
	 */
	public static AnimPlayer dialogSprite;
	/**
	 * Entry 0 is the box that centres nameText, and entries from 1 on are the rows for
	 * drawTypewriterText. All offsets are relative to the view centre, so there must be at least
	 * linesPerPage + 1 entries.
	 */
	public static Rect[] barRects;
	/**
	 * Index of the touch button last hit, or -1. drawButtons uses it to pick the pressed frame,
	 * and pointerReleased clears it.
	 */
	static int selectedButton;
	public static boolean pauseOnHide;
	/**
	 * cropLeft, cropTop, cropRight and cropBottom are the current edges of the visible area.
	 * drawBlackBorders moves each edge one pixel per call toward its target and blacks out
	 * everything outside it.
	 */
	public int cropLeft;
	public int cropTop;
	public AnimPlayer loadingSprite;
	public Vector screens;
	private boolean busy;
	public Screen currentState;
	/**
	 * Used by transition type 3. In each cell, x and y hold the tile's position and width and
	 * height its velocity per frame; height grows by 1 each frame, so tiles fall faster and
	 * faster.
	 */
	private Rect[][] particleGrid;
	private Image particleImage;
	/**
	 * While set, drawScreenTransition runs every frame and updateScreen skips the current screen's
	 * update. Each transition type clears it when it finishes, and setGameState clears it too.
	 */
	private boolean transitionActive;
	private int transitionFadeA;
	private int transitionFadeB;
	private int transitionType;
	private int creditsTick;
	/**
	 * Index of the first textLines row on the current page. It advances by linesPerPage on each
	 * page turn and returns to 0 when the text closes.
	 */
	private int textLineIndex;
	private ScreenHandle screenHandle;
	public static String nameText;
	String pendingText;
	public AnimPlayer creditsEffect;
	public boolean paused;
	int lastPointerX;
	int lastPointerY;
	int pointerX;
	int pointerY;
	public boolean inJiFei;
	// Yuan spent on purchases, toward the gift packs TownScene hands out.
	public int yuan;
	public MidiPlayer currentMusic;
	public Screen previousState;
	/**
	 * Target edges for the crop rectangle. Setting them starts the border animation, and
	 * resetTransition snaps crop and target back to full screen.
	 */
	public int targetLeft;
	public int targetTop;
	public Runtime runtime = Runtime.getRuntime();
	int tick = 0;
	int[] buttonIds = {27, 31, 182, 26};
	public int targetRight = GameCore.screenWidth, targetBottom = GameCore.screenHeight,
	           cropRight = GameCore.screenWidth,
	           cropBottom = GameCore.screenHeight;
	/**
	 * Together these set the sign of shakeOffsetX. When flagO equals flagP it copies shakeOffsetY;
	 * otherwise it is the negative.
	 */
	public boolean flagO = true;
	public boolean flagP = true;
	int tipIndex = 0;
	/**
	 * One tip is picked at random, wrapped into wrappedLines and shown under the loading bar. A
	 * new tip is picked each time the bar reaches 100.
	 */
	String[] tips = {
		"敌人处于眩晕状态时，攻击它可以获得更多奖励。",
		"想让敌人眩晕，只有合理的使用七十二变攻击。",
		"变身为灰熊怪攻击，可以让地下的伶俐虫眩晕。",
		"变身为媚妖攻击，可以让浑身铠甲的灰熊怪眩晕。",
		"变身为精细鬼攻击，可以让天上的秃鹫眩晕。",
		"变身成长的最关键之处在于天赋，要多多炼制。",
		"想炼制极品变身天赋，只有积少成多，别无他法。",
		"只有转职后，才能将更强的敌人打入眩晕状态。",
		"对待头目，要看清其特征，合理利用变身。",
		"多查看地图，就不会迷路了。",
		"点击系统图标可以直接查看当前任务，十分方便。"
	};
	/**
	 * Lines of the current tip as built by wrapPendingText, drawn one smallFont row apart while
	 * loading.
	 */
	Vector wrappedLines = new Vector();
	int wrapIndex = 0;
	/**
	 * Side of one tile in the type-3 transition. The tile in grid cell (c, r) shows the image area
	 * that starts at (c * 24, r * 24).
	 */
	private int particleSize = 24;
	/**
	 * drawCredits moves the credits up by scrollSpeed pixels every scrollDelay frames. update sets
	 * scrollSpeed to 2 when a key other than the right soft key is pressed.
	 */
	private int scrollSpeed = 1;
	private int scrollDelay = 2;
	/**
	 * Upper edge for credit rows. Rows at or above it are not drawn, and the credits close once
	 * the last row passes it.
	 */
	public int creditsTop = 0;
	public boolean keyReleasedFlag = false;
	/**
	 * Key codes for the layout 0 and 1 buttons, by hit index. The first four are the standard MIDP
	 * key codes for 2, 6, 8 and 4.
	 */
	int[] buttonKeys = {50, 54, 56, 52, -6, -7};
	public boolean[] keyDown = new boolean[8];
	public int keyIndex = 0;
	public String[] storyTexts = {
		"菩提老祖的交待意味着什么？悟空又是为何大闹天宫进而改变三界的？2元即可开启全部后续剧情！资费2元，需要发送1条短信，2元/条（不含通信费）",
		"精元不够用？没问题！只需要一条短信即可轻松获得2000精元，立刻解决这个麻烦！资费2元，需要发送1条短信，2元/条（不含通信费）",
		"成为富豪的最快途径就是！！只需要发一条短信，8000金钱就归你所有！还有比这更好的事情吗？资费2元，需要发送1条短信，2元/条（不含通信费）",
		"直接获得武器XXXXX，瞬间击杀面前一切敌人！还犹豫什么！资费2元，需要发送1条短信，2元/条（不含通信费）",
		"升级太慢？只需要一条短信即可让获得的经验变成5倍！资费2元，需要发送1条短信，2元/条（不含通信费）",
		"只需要一短信，就可以让获得经验变为10倍！！（最高10倍）资费2元，需要发送1条短信，2元/条（不含通信费）",
		"耗费1200精元即可原地满血满怒复活！并升级1次，是否复活？"
	};
	public String[] menuLabels = {"全部剧情已开启", "获得2000精元", "获得5000金钱", "开启5倍经验", "开启10倍经验", "原地复活" };
	boolean flagAC;
	boolean flagAE;
	public MainMenuScreen titleState;
	public TownScene battleState;
	public GameMenu gameMenuState;
	public GameSaveManager saveManager;
	public CutsceneScene cutsceneState;
	public ScriptRunner scriptRunner;
	public WorldMap mapState;
	public MapScreen miniMapState;
	/**
	 * Rectangles from frame 0 of UI_ZD, relative to the screen centre. Entry 8 places the blinking
	 * note text.
	 */
	Rect[] menuItems;
	AnimPlayer buttonSprite;
	/**
	 * Hit rectangles per layout, relative to the screen centre. Layouts 2 and 3 read entry 2,
	 * taken from the frame that holds the twelve digit and soft-key buttons.
	 */
	Rect[][] buttonFrames;

	/**
	 * Screens are built before setGameState, because it calls init on the new screen.
	 * instance is assigned only afterwards.
	 */
	public Game() {
		screens = new Vector();
		currentState = new NullScene();
		flagAC = false;
		flagAE = false;
		titleState = new MainMenuScreen(this);
		battleState = new TownScene(this);
		gameMenuState = new GameMenu(this);
		saveManager = new GameSaveManager(this);
		cutsceneState = new CutsceneScene(this);
		scriptRunner = new ScriptRunner(this);
		mapState = new WorldMap(this);
		miniMapState = new MapScreen(this);

		// Only these two screens go into screens. The three objects added to saveables are the
		// ones saveManager works with.
		screens.addElement(battleState);
		screens.addElement(cutsceneState);
		saveManager.saveables.addElement(battleState);
		saveManager.saveables.addElement(scriptRunner);
		saveManager.saveables.addElement(mapState);

		// No cleanup is requested because the current screen is still the placeholder NullScene.
		// Music is not started here.
		if (SharedFlags.active) {
			setGameState(mapState, false, true, false);
		} else {
			setGameState(titleState, false, true, false);
		}

		instance = this;
		// Math.abs keeps the index non-negative, and the modulo keeps it inside tips.
		// wrapPendingText fills wrappedLines for the first loading screen.
		tipIndex = Math.abs(Util.nextPositive() % tips.length);
		wrapPendingText(tips[tipIndex], GameCore.viewWidth - 30);
		// The UI_ZD sprite is loaded only to copy its frame-0 rectangles, then released at once.
		AnimPlayer uiAnim = new AnimPlayer(null, "/rpg/sprite/UI_ZD");
		menuItems = uiAnim.getFrame(0).getRects();
		uiAnim.release();
		buttonSprite = new AnimPlayer(null, "/rpg/sprite/JoyStick");
		buttonFrames = new Rect[3][];
		buttonFrames[2] = buttonSprite.getFrame(0).getRects();
		buttonFrames[1] = buttonSprite.getFrame(25).getRects();
		buttonFrames[0] = buttonSprite.getFrame(31).getRects();

		// Record 1, as saveSettings writes it; an empty store or any exception (printed) leaves
		// TownScene.reset and HeroStats.tenMode unchanged.
		try {
			RecordStore rs = RecordStore.openRecordStore("lj", true);
			if (rs.getNumRecords() != 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
				DataInputStream dis = new DataInputStream(bais);
				TownScene.reset = dis.readBoolean();
				HeroStats.tenMode = dis.readBoolean();
				dis.close();
				bais.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shifts the touch point to be relative to the screen centre and tests it against the chosen
	 * layout's rectangles in index order. The first enabled hit sets the command and
	 * selectedButton and returns. A miss leaves selectedButton at -1 and sends no command. Layouts
	 * 0 and 1 share one hit test and map the index through buttonKeys.
	 */
	private void pressButtonAt(int screenX, int screenY, int layoutType) {
		int keyCode = -1;
		int index = 0;
		selectedButton = -1;
		switch (layoutType) {
		case 0:
		case 1:
			for (index = 0; index < buttonFrames[0].length; ++index) {
				if (Util.pointInFrame(new Point(screenX - GameCore.screenWidth / 2,
				                                screenY - GameCore.screenHeight / 2), buttonFrames[0][index])) {
					GameCore.setLastCommand(buttonKeys[index]);
					selectedButton = index;
					return;
				}
			}

			return;
		case 2:
			for (index = 0; index < buttonFrames[2].length; ++index) {
				if (Util.pointInFrame(new Point(screenX - GameCore.screenWidth / 2,
				                                screenY - GameCore.screenHeight / 2), buttonFrames[2][index])) {
					// Inside this switch, continue moves on to the next button instead of leaving
					// the switch, so a hidden button cannot be hit and a later rectangle under the
					// same point still can. These conditions must match the layout 2 filter in
					// drawButtons.
					switch (index) {
					case 0:
						if ((GameCore.battleIn && MapState.currentCell.code <= 5)
						        || MapState.level >= 19) {
							continue;
						}
						break;
					case 1:
						if (MapState.level < 19
						        && (GameCore.battleIn
						            ? !HeroStats.modifiersOn
						            : !HeroStats.modifiersOn)) {
							break;
						} else {
							continue;
						}
					case 3:
						if (GameCore.battleIn) {
							continue;
						}
						break;
					case 7:
						if (GameCore.battleIn) {
							continue;
						}

						if (MapState.level < 19 && !HeroStats.modifiersOn) {
							break;
						}
						continue;
					case 9:
						if ((!GameCore.battleIn && MapState.level < 19)
						        || HeroStats.modifiersOn) {
							break;
						}
						continue;
					case 10:
						if (GameCore.battleIn) {
							continue;
						}
					}

					// Indexes 0 to 9 map to MIDP KEY_NUM0 to KEY_NUM9 (48 to 57), so index 7 sends
					// 55. Index 10 sends -6 and index 11 sends -7; a higher index would send -1.
					if (index <= 9) {
						keyCode = index + 48;
					} else if (index == 10) {
						keyCode = -6;
					} else if (index == 11) {
						keyCode = -7;
					}

					GameCore.setLastCommand(keyCode);
					selectedButton = index;
					return;
				}
			}

			return;
		case 3:
			for (index = 0; index < buttonFrames[2].length; ++index) {
				if (Util.pointInFrame(new Point(screenX - GameCore.screenWidth / 2,
				                                screenY - GameCore.screenHeight / 2), buttonFrames[2][index])) {
					// Layout 3 shows only the digit button equal to GameLoader.promptDigit, plus the
					// indexes this switch does not list.
					switch (index) {
					case 0:
						if (GameLoader.promptDigit != 0) {
							continue;
						}
						break;
					case 1:
						if (GameLoader.promptDigit != 1) {
							continue;
						}
						break;
					case 3:
						if (GameCore.battleIn) {
							continue;
						}
						break;
					case 7:
						if (GameLoader.promptDigit != 7) {
							continue;
						}
						break;
					case 9:
						if (GameLoader.promptDigit != 9) {
							continue;
						}
						break;
					case 10:
						if (GameCore.battleIn) {
							continue;
						}
					}

					if (index <= 9) {
						keyCode = index + 48;
					} else if (index == 10) {
						keyCode = -6;
					} else if (index == 11) {
						keyCode = -7;
					}

					GameCore.setLastCommand(keyCode);
					selectedButton = index;
					return;
				}
			}
		}

	}

	/**
	 * Wraps text greedily using smallFont. The width is checked before each character is added, so
	 * a line closes once its width is already over width - 25, and the last character can overrun.
	 * For example, a 240 px view gives width 210 and a limit of 185. A '|' (code 124) forces a
	 * break and is dropped. The final buffer is always added, so empty text gives one empty line
	 * and a trailing '|' gives an empty last line.
	 */
	private void wrapPendingText(String text, int width) {
		pendingText = text;
		wrapIndex = 0;
		wrappedLines.removeAllElements();
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < text.length(); ++i) {
			if (GameCore.smallFont.stringWidth(sb.toString()) <= width - 25
			        && text.charAt(i) != 124) {
				sb.append(text.charAt(i));
			} else {
				wrappedLines.addElement(sb.toString());
				sb.delete(0, sb.toString().length());
				if (text.charAt(i) != 124) {
					sb.append(text.charAt(i));
				}
			}
		}

		wrappedLines.addElement(sb.toString());
	}

	private void drawButtons(Graphics g, int layoutType) {
		int i = 0;
		// No buttons are drawn while the battle screen is in screenState 2.
		if (!currentState.equals(battleState) || battleState.screenState != 2) {
			switch (layoutType) {
			case 0:
				if (selectedButton != -1) {
					// Layouts 0 and 1 are single composite frames: 31 or 25 when nothing is
					// pressed, and 32 or 26 plus the index when a button is pressed.
					buttonSprite.getFrame(selectedButton + 32).draw(g,
					        GameCore.screenWidth / 2, GameCore.screenHeight / 2);
				} else {
					buttonSprite.getFrame(31).draw(g, GameCore.screenWidth / 2,
					                               GameCore.screenHeight / 2);
				}
				break;
			case 1:
				if (selectedButton != -1) {
					buttonSprite.getFrame(selectedButton + 26).draw(g,
					        GameCore.screenWidth / 2, GameCore.screenHeight / 2);
				} else {
					buttonSprite.getFrame(25).draw(g, GameCore.screenWidth / 2,
					                               GameCore.screenHeight / 2);
				}
				break;
			case 2:
				// Layouts 2 and 3 draw each of the 12 enabled buttons from its own frame, i * 2 +
				// 1. The pressed button is then drawn over it from frame i * 2 + 2. The skip rules
				// match pressButtonAt.
				for (i = 0; i < 12; ++i) {
					switch (i) {
					case 0:
						if ((GameCore.battleIn && MapState.currentCell.code <= 5)
						        || MapState.level >= 19) {
							continue;
						}
						break;
					case 1:
						if (MapState.level < 19
						        && (GameCore.battleIn
						            ? !HeroStats.modifiersOn
						            : !HeroStats.modifiersOn)) {
							break;
						} else {
							continue;
						}
					case 3:
						if (GameCore.battleIn) {
							continue;
						}
						break;
					case 7:
						if (GameCore.battleIn) {
							continue;
						}

						if (MapState.level < 19 && !HeroStats.modifiersOn) {
							break;
						}
						continue;
					case 9:
						if ((!GameCore.battleIn && MapState.level < 19)
						        || HeroStats.modifiersOn) {
							break;
						}
						continue;
					case 10:
						if (GameCore.battleIn) {
							continue;
						}
					}

					buttonSprite.getFrame(i * 2 + 1).draw(g,
					                                      GameCore.screenWidth / 2, GameCore.screenHeight / 2);
				}

				if (selectedButton != -1) {
					buttonSprite.getFrame(selectedButton * 2 + 1 + 1).draw(g,
					        GameCore.screenWidth / 2, GameCore.screenHeight / 2);
				}
				break;
			case 3:
				for (i = 0; i < 12; ++i) {
					switch (i) {
					case 0:
						if (GameLoader.promptDigit != 0) {
							continue;
						}
						break;
					case 1:
						if (GameLoader.promptDigit != 1) {
							continue;
						}
						break;
					case 3:
						if (GameCore.battleIn) {
							continue;
						}
						break;
					case 7:
						if (GameLoader.promptDigit != 7) {
							continue;
						}
						break;
					case 9:
						if (GameLoader.promptDigit != 9) {
							continue;
						}
						break;
					case 10:
						if (GameCore.battleIn) {
							continue;
						}
					}

					buttonSprite
					.getFrame(i * 2 + 1)
					.draw(g, GameCore.screenWidth / 2,
					      GameCore.screenHeight / 2);
				}

				if (selectedButton != -1) {
					buttonSprite.getFrame(selectedButton * 2 + 1 + 1).draw(g,
					        GameCore.screenWidth / 2, GameCore.screenHeight / 2);
				}
			}

		}
	}

	/**
	 * Draws GameCore.textLines one character at a time. It starts at textLineIndex, covers at most
	 * linesPerPage rows, and stops after charsShown characters. charsShown grows by one per call,
	 * so each frame reveals one more character.
	 */
	private void drawTypedLines(Graphics g, int x, int startY) {
		int count = 0;
		++charsShown;
		g.setColor(-1);
		int rowHeight = g.getFont().getHeight();
		int sumLen = 0;

		// sumLen becomes the text offset of the first visible character, summed over all earlier
		// rows. This lets the page be checked against the global offsets in colorOffsets.
		for (int i = 0; i < textLineIndex; ++i) {
			sumLen += GameCore.textLines[i].length();
		}

		// colorOffsets holds ascending character offsets where the colour changes, and
		// textColors holds the colour for each. The starting colour is the one in force at the
		// first visible offset. For example, with colorOffsets {0, 10} and a start offset of 12,
		// colour textColors[1] is used. colorOffsets[0] must not exceed the start offset, or
		// i - 1 would be -1.
		if (sumLen <= GameCore.colorOffsets[GameCore.colorOffsets.length - 1]) {
			for (int i = 0; i < GameCore.colorOffsets.length; ++i) {
				if (sumLen < GameCore.colorOffsets[i]) {
					g.setColor(GameCore.textColors[i - 1]);
					break;
				}
			}
		} else {
			g.setColor(GameCore.textColors[GameCore.colorOffsets.length - 1]);
		}

		for (int row = textLineIndex; row < GameCore.textLines.length
		        && row < textLineIndex + linesPerPage; ++row) {
			int cx = x;

			for (int col = 0; col < GameCore.textLines[row].length(); ++col) {
				// The colour changes only when the running offset exactly equals a colorOffsets
				// entry, so every offset must fall on a character that is drawn.
				for (int col2 = 0; col2 < GameCore.colorOffsets.length; ++col2) {
					if (sumLen == GameCore.colorOffsets[col2]) {
						g.setColor(GameCore.textColors[col2]);
						break;
					}
				}

				char ch = GameCore.textLines[row].charAt(col);
				g.drawChar(ch, cx, startY, 20);
				cx += g.getFont().charWidth(ch);
				++sumLen;
				++count;
				// The page stops after charsShown characters. After that charsShown keeps growing,
				// and the whole page is drawn each frame until update moves on.
				if (count == charsShown) {
					return;
				}
			}

			// Only startY moves from row to row. Each row starts again at x, anchored top-left
			// (20).
			startY += rowHeight;
		}

	}

	/**
	 * Fills the whole screen with one of the two colours and then steps the phase. Colour B is
	 * skipped when it equals one sentinel value, which leaves that frame unfilled.
	 */
	public static void drawFlash(Graphics g) {
		if (flashPhase % 2 == 0) {
			g.setColor(flashColorA);
			g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		} else if (flashColorB != 6636321) {
			g.setColor(flashColorB);
			g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		}

		if (flashStep == 0) {
			flashPhase -= 2;
		} else {
			--flashPhase;
		}

	}

	/**
	 * Draws the effect sprite while effectTimer is positive and counts the timer down by one per
	 * call.
	 */
	public static void drawEffect(Graphics g) {
		if (effectTimer > 0) {
			effectSprite.getFrame(0).draw(g, GameCore.viewWidth / 2,
			                              GameCore.viewHeight / 2);
		} else {
			effectTimer = 0;
		}

		--effectTimer;
	}

	/**
	 * Moves the head of eventQueue into GameCore.currentMessage and sets paused. An empty queue clears
	 * both. drawContent, update and updateScreen read currentMessage whenever paused is set, so the
	 * two must change together.
	 */
	public static void pollDialog() {
		if (GameCore.eventQueue.size() != 0) {
			GameCore.paused = true;
			Message dlg = GameCore.currentMessage = (Message) GameCore.eventQueue
			                                    .elementAt(0);
			GameCore.eventQueue.removeElement(dlg);
		} else {
			GameCore.paused = false;
			GameCore.currentMessage = null;
		}
	}

	/**
	 * drawContent calls this twice per frame in TownScene, so each edge moves 2 px per frame; for
	 * example, targetTop 40 from 0 takes 20 frames. The side bands are filled only between cropTop
	 * and cropBottom, so they do not paint over the top and bottom bands.
	 */
	private void drawBlackBorders(Graphics g) {
		if (cropLeft < targetLeft) {
			++cropLeft;
		} else if (cropLeft > targetLeft) {
			--cropLeft;
		}

		if (cropRight > targetRight) {
			--cropRight;
		} else if (cropRight < targetRight) {
			++cropRight;
		}

		if (cropTop < targetTop) {
			++cropTop;
		} else if (cropTop > targetTop) {
			--cropTop;
		}

		if (cropBottom > targetBottom) {
			--cropBottom;
		} else if (cropBottom < targetBottom) {
			++cropBottom;
		}

		g.setColor(-16777216);
		if (cropTop > 0) {
			g.fillRect(0, 0, GameCore.screenWidth, cropTop);
		}

		if (GameCore.screenHeight - cropBottom > 0) {
			g.fillRect(0, cropBottom, GameCore.screenWidth, GameCore.screenHeight
			           - cropBottom);
		}

		if (cropBottom - cropTop > 0) {
			g.fillRect(0, cropTop, cropLeft, cropBottom - cropTop);
		}

		if (cropBottom - cropTop > 0 && GameCore.screenWidth - cropRight > 0) {
			g.fillRect(cropRight, cropTop, GameCore.screenWidth - cropRight, cropBottom
			           - cropTop);
		}

	}

	/**
	 * Draws one step of the active transition and clears transitionActive when that transition
	 * ends.
	 */
	private void drawScreenTransition(Graphics g) {
		int minLineY = Integer.MAX_VALUE;
		switch (transitionType) {
		case 0:
			if (transitionFadeA > 0) {
				transitionFadeA -= 2;
			} else {
				transitionActive = false;
			}

			g.setColor(-16777216);

			for (int x = 0; x < GameCore.screenWidth / 40 + 1; ++x) {
				for (int y = 0; y < GameCore.screenHeight / 40 + 1; ++y) {
					// Because >> binds less tightly than -, each black square of side
					// transitionFadeA is centred in its 40 px cell. The squares shrink by 2 px a
					// frame, so a start of 40 clears in 20 frames.
					g.fillRect(x * 40 + (40 - transitionFadeA >> 1), y * 40
					           + (40 - transitionFadeA >> 1), transitionFadeA,
					           transitionFadeA);
				}
			}
			break;
		case 1:
			if (transitionFadeB > 0) {
				transitionFadeB -= 3;
			} else {
				transitionActive = false;
			}

			g.setColor(-16777216);
			int centerX = GameCore.screenWidth - 640 >> 1;
			int centerY = GameCore.screenHeight - 640 >> 1;

			for (int i = 0; i < 5; ++i) {
				// Five wedges of a 640 px circle, 72 degrees apart. Each wedge ends at the fixed
				// angle 162 + i * 72 and narrows by 3 degrees per frame from that end, so at 72
				// the screen is fully covered and at 0 fully clear.
				g.fillArc(centerX, centerY, 640, 640, 162 - transitionFadeB
				          + i * 72, transitionFadeB);
			}
			break;
		case 3:
			int dirX;
			int dirY;
			for (int dcol = 0; dcol < particleGrid.length; ++dcol) {
				for (int drow = 0; drow < particleGrid[dcol].length; ++drow) {
					dirX = particleGrid[dcol][drow].x;
					dirY = particleGrid[dcol][drow].y;
					g.setClip(dirX, dirY, particleSize, particleSize);
					// The clip limits drawing to the tile's square, and the image is moved back by
					// the tile's grid offset so each tile keeps its part of the old picture.
					g.drawImage(particleImage,
					            particleGrid[dcol][drow].x - particleSize * dcol,
					            particleGrid[dcol][drow].y - particleSize * drow, 20);
					particleGrid[dcol][drow].x += particleGrid[dcol][drow].width;
					particleGrid[dcol][drow].y += particleGrid[dcol][drow].height;
					particleGrid[dcol][drow].height += 1;
					minLineY = Math.min(particleGrid[dcol][drow].y, minLineY);
				}
			}

			// The transition ends once every tile's y is below the screen. The tile image and
			// rectangles are then set to null for collection.
			if (minLineY > GameCore.screenHeight) {
				transitionActive = false;
				particleImage = null;

				for (int dcol = 0; dcol < particleGrid.length; ++dcol) {
					for (int drow = 0; drow < particleGrid[dcol].length; ++drow) {
						particleGrid[dcol][drow] = null;
					}
				}
			}
			break;
		case 100:
			// The reverse of type 1. Wedges start at 90 + i * 72 and widen by 3 degrees per frame
			// until they cover the circle at 72.
			if (transitionFadeB < 72) {
				transitionFadeB += 3;
			} else {
				transitionActive = false;
			}

			g.setColor(-16777216);
			int cx = GameCore.screenWidth - 640 >> 1;
			int cy = GameCore.screenHeight - 640 >> 1;

			for (int i = 0; i < 5; ++i) {
				g.fillArc(cx, cy, 640, 640, 90 + i * 72, transitionFadeB);
			}
		}

	}

	/**
	 * Sizes the panel for every textLines row, every label and one spacer row. For example, with a
	 * font height of 16, 3 names and 2 labels, h = 96; on a 320 px screen the panel top is 112.
	 * linesPerPage is raised so the text fits on one page, then restored to 2.
	 */
	private void drawMenuPanel(Graphics g) {
		int totalRows = GameCore.textLines.length + GameCore.labels.length + 1;
		int h = GameCore.smallFontHeight * totalRows;
		// The panel is three quarters of the screen wide and starts one eighth in, centred
		// vertically on h.
		Painter.fillPanel(g, GameCore.screenWidth >> 3, GameCore.screenHeight
		                  - h >> 1, (GameCore.screenWidth >> 2) * 3, h);
		linesPerPage = GameCore.textLines.length;
		int x = (GameCore.screenWidth >> 3) + panelPadding;
		int y = (GameCore.screenHeight - h >> 1) + margin;
		drawTypedLines(g, x, y);
		linesPerPage = 2;

		for (int i = 0; i < GameCore.labels.length; ++i) {
			// The highlighted label is the one whose index equals the script global keys[2], which
			// update also moves with up and down. It is drawn red (-65536); the others are white.
			if (GameLoader.findGlobal(ScriptKeywords.keys[2]).resolve() == i) {
				g.setColor(-65536);
			} else {
				g.setColor(-1);
			}

			Painter.drawText(g, GameCore.labels[i], GameCore.screenWidth >> 2,
			                 (GameCore.screenHeight - h >> 1) + GameCore.smallFontHeight / 2
			                 + (GameCore.textLines.length + i)
			                 * GameCore.smallFontHeight, 20);
		}

	}

	/**
	 * Scrolls textLines upward from GameCore.creditsY by scrollSpeed px every scrollDelay
	 * frames; the defaults give 1 px every 2 frames. Rows are drawn only between creditsTop and
	 * the screen bottom. Credits close once the last row passes creditsTop.
	 */
	private void drawCredits(Graphics g) {
		g.setColor(-1);

		for (int i = 0; i < GameCore.textLines.length; ++i) {
			// Rows are drawn only strictly between creditsTop and the screen bottom, anchored
			// top-left (20).
			if (GameCore.creditsY + g.getFont().getHeight() * i > creditsTop
			        && GameCore.creditsY + g.getFont().getHeight() * i < GameCore.screenHeight) {
				Painter.drawText(g, GameCore.textLines[i], GameCore.creditsX,
				                 GameCore.creditsY + g.getFont().getHeight() * i, 20);
			}
		}

		if (creditsEffect != null) {
			creditsEffect.update(0, -1);
			creditsEffect.draw(g, GameCore.screenWidth >> 1,
			                   GameCore.screenHeight >> 1);
		}

		creditsTick = (creditsTick + 1) % scrollDelay;
		if (creditsTick == 0) {
			GameCore.creditsY -= scrollSpeed;
		}

		// Once creditsY plus the full text height is above creditsTop, no row can be seen, so the
		// credits close themselves.
		if (GameCore.creditsY + GameCore.textLines.length
		        * g.getFont().getHeight() < creditsTop) {
			closeCredits();
		}

		g.setColor(-1);
		// The skip hint is anchored bottom-right (40) at the screen corner. update closes the
		// credits when the right soft key is pressed.
		Painter.drawText(g, "跳过", GameCore.screenWidth, GameCore.screenHeight,
		                 40);
	}

	/**
	 * Works like drawTypedLines, but each row's position comes from barRects, starting at entry 1
	 * and moved by the view centre. Colour handling at the start offset is the same, and
	 * localCharIdx stops drawing after charsShown characters.
	 */
	private void drawTypewriterText(Graphics g) {
		int startX = barRects[1].x;
		int startY = barRects[1].y;
		int lineH = g.getFont().getHeight();
		++charsShown;
		g.setColor(-1);
		int idx = 0;
		int rowIdx = 1;

		for (int i = 0; i < textLineIndex; ++i) {
			idx += GameCore.textLines[i].length();
		}

		if (idx <= GameCore.colorOffsets[GameCore.colorOffsets.length - 1]) {
			for (int i = 0; i < GameCore.colorOffsets.length; ++i) {
				if (idx < GameCore.colorOffsets[i]) {
					g.setColor(GameCore.textColors[i - 1]);
					break;
				}
			}
		} else {
			g.setColor(GameCore.textColors[GameCore.colorOffsets.length - 1]);
		}

		int localCharIdx = 0;

		for (int row = textLineIndex; row < GameCore.textLines.length
		        && row < textLineIndex + linesPerPage; ++row) {
			int cy = barRects[rowIdx].y + GameCore.viewHeight / 2;
			int cx = barRects[rowIdx].x + GameCore.viewWidth / 2;

			for (int col = 0; col < GameCore.textLines[row].length(); ++col) {
				for (int col2 = 0; col2 < GameCore.colorOffsets.length; ++col2) {
					if (idx == GameCore.colorOffsets[col2]) {
						g.setColor(GameCore.textColors[col2]);
						break;
					}
				}

				char ch = GameCore.textLines[row].charAt(col);
				g.drawChar(ch, cx, cy, 20);
				cx += g.getFont().charWidth(ch);
				++idx;
				++localCharIdx;
				if (localCharIdx == charsShown) {
					return;
				}
			}

			++rowIdx;
		}

	}

	/**
	 * Clears the dialog queue and the paused flag. currentMessage is left set, but drawContent and
	 * update read it only while paused is true.
	 */
	public static void clearDialogs() {
		GameCore.eventQueue.removeAllElements();
		GameCore.paused = false;
	}

	/**
	 * Drops all pending notes and ends the blinking note mode. messageText is left as it is.
	 */
	public static void clearNotes() {
		GameCore.noteQueue.removeAllElements();
		GameCore.noteShowing = false;
	}

	/**
	 * Writes two booleans to record 1 of store "lj", in the same order the constructor reads them.
	 * The store is opened without create, so if it does not exist the exception is printed and
	 * nothing is saved. Adding to an empty store makes record 1, since RMS numbers records from 1.
	 */
	public static void saveSettings() {
		try {
			RecordStore rs = RecordStore.openRecordStore("lj", false);
			boolean b1 = TownScene.reset;
			boolean b2 = HeroStats.tenMode;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeBoolean(b1);
			dos.writeBoolean(b2);
			byte[] bytes = baos.toByteArray();
			if (rs.getNumRecords() == 0) {
				rs.addRecord(bytes, 0, bytes.length);
			} else {
				rs.setRecord(1, bytes, 0, bytes.length);
			}
			dos.close();
			baos.close();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Record 1 holds three ints in the order money, essence, currentIndex, which must match
	 * saveProgress. An empty store leaves the values alone. This method shares its name with the
	 * static field; Java keeps the two apart.
	 */
	public static void loadProgress() {
		try {
			RecordStore rs = RecordStore.openRecordStore("smswp", true);
			if (rs.getNumRecords() != 0) {
				byte[] bytes = new byte[rs.getRecordSize(1)];
				rs.getRecord(1, bytes, 0);
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				DataInputStream dis = new DataInputStream(bais);
				HeroStats.money = dis.readInt();
				HeroStats.essence = dis.readInt();
				HeroStats.currentIndex = dis.readInt();
				dis.close();
				bais.close();
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes money, essence and currentIndex as three ints to record 1 of store "smswp". The store
	 * is created if missing, and the first write adds the record. loadProgress reads the fields in
	 * the same order.
	 */
	public static void saveProgress() {
		try {
			RecordStore rs = RecordStore.openRecordStore("smswp", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(HeroStats.money);
			dos.writeInt(HeroStats.essence);
			dos.writeInt(HeroStats.currentIndex);
			byte[] bytes = baos.toByteArray();
			if (rs.getNumRecords() == 0) {
				rs.addRecord(bytes, 0, bytes.length);
			} else {
				rs.setRecord(1, bytes, 0, bytes.length);
			}

			dos.close();
			baos.close();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ends credits mode and releases the credits effect sprite, if there is one. Both the scroll
	 * check in drawCredits and the skip key in update come here.
	 */
	private void closeCredits() {
		GameCore.creditsShown = false;
		if (creditsEffect != null) {
			creditsEffect.release();
			creditsEffect = null;
		}

	}

	/**
	 * Music is closed only under GameCore.musicOn, the same flag resume uses to restart it.
	 */
	@Override
	public final void pause() {
		if (GameCore.musicOn) {
			disposeMusic();
		}

		paused = true;
	}

	/**
	 * keyReleasedFlag is set by keyReleased and cleared here, so it is true only until the next press.
	 */
	@Override
	public final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		keyReleasedFlag = false;
	}

	/**
	 * Inside the jifei view, a release is forwarded to it. Otherwise it only clears the last
	 * command and selection; buttons are hit-tested in pointerPressed.
	 */
	@Override
	public final void pointerReleased(int pointerX, int pointerY) {
		if (inJiFei) {
			ShanZhaiActivity.getInstance().pointerReleased(pointerX, pointerY);
		} else {
			this.pointerX = pointerX;
			this.pointerY = pointerY;
			// Prints the press and release points as one debug line.
			System.out.println("{" + lastPointerX + "," + lastPointerY + ","
			                   + this.pointerX + "," + this.pointerY + "}");
			selectedButton = -1;
			GameCore.clearCommand();
			currentState.pointerReleased();
		}

	}

	@Override
	public final void setScreenHandle(ScreenHandle canvas) {
		screenHandle = canvas;
	}

	/**
	 * previousState is recorded first, so cleanup runs on the screen being left.
	 * Input is reset last, so a key from the old screen does not reach the new one.
	 */
	public final void setGameState(Screen newScreen,
	                               boolean cleanupCurrent, boolean initNew, boolean startMusic) {
		if (DebugConfig.debugEnabled) {
			System.out.print("====SimpleGame.setGameState from"
			                 + currentState + " ");
		}

		previousState = currentState;
		currentState = newScreen;
		if (DebugConfig.debugEnabled) {
			System.out.println("====to " + currentState);
		}

		if (cleanupCurrent) {
			if (DebugConfig.debugEnabled) {
				System.out.println("====" + previousState + " clear");
			}

			previousState.cleanup();
		}

		if (initNew) {
			if (DebugConfig.debugEnabled) {
				System.out.println("====" + currentState + " init");
			}

			currentState.init();
		}

		// Any transition that was running is dropped, so it does not carry over to the new screen.
		transitionActive = false;
		if (startMusic && GameCore.musicOn) {
			updateMusic();
		}

		GameCore.resetInput();
	}

	/**
	 * While busy, drawContent does not render the current screen, except for the cutscene.
	 */
	public final void setWaiting(boolean busy) {
		this.busy = busy;
	}

	/**
	 * pause closed the player under the same musicOn flag, so updateMusic finds none and builds
	 * and plays a new one now that paused is false.
	 */
	@Override
	public final void resume() {
		paused = false;
		if (GameCore.musicOn) {
			updateMusic();
		}

	}

	/**
	 * Marks that a key was released. keyPressed clears the flag again.
	 */
	@Override
	public final void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
		keyReleasedFlag = true;
	}

	@Override
	public final void drawContent(Graphics g) {
		g.setFont(GameCore.smallFont);
		if (inJiFei) {
			ShanZhaiActivity.getInstance().paintJifei(g);
		} else {
			// The black fill reaches 10 px past each edge, so shake offsets do not reveal the
			// previous frame.
			g.setColor(0);
			g.fillRect(-10, -10, GameCore.screenWidth + 20,
			           GameCore.screenHeight + 20);
			// The timer is decremented before the parity test. The offsets keep their last value
			// (negative amplitude) once it runs out, and shakeOffsetX changes only while shakeMode
			// is 1.
			if (shakeTimer > 0) {
				--shakeTimer;
				if (shakeTimer % 2 == 1) {
					shakeOffsetY = shakeAmplitude;
				} else {
					shakeOffsetY = -shakeAmplitude;
				}

				if (shakeMode == 1) {
					if (flagP) {
						shakeOffsetX = flagO ? shakeOffsetY : -shakeOffsetY;
					} else {
						shakeOffsetX = flagO ? -shakeOffsetY : shakeOffsetY;
					}
				}
			}

			// When progress has caught up with loadTargetPercent but is still under 100, only the
			// black fill is drawn this frame.
			if (loadProgress < 100) {
				if (loadProgress < loadTargetPercent) {
					loadProgress += 5;
					if (loadingSprite == null) {
						loadingSprite = new AnimPlayer("/rpg/sprite/LOADING");
					}

					// The bar uses three frames. Frame 0 is drawn whole, frame 2 only right of the
					// progress point, and frame 1 over both. For example, at 40% on a 240 px
					// screen the clip starts at x 96 and is 144 wide.
					g.setClip(0, 0, GameCore.screenWidth, GameCore.viewHeight);
					loadingSprite.getFrame(0).draw(g,
					                               GameCore.screenWidth / 2, GameCore.screenHeight / 2);
					g.setClip(loadProgress * GameCore.screenWidth / 100, 0,
					          GameCore.screenWidth - loadProgress
					          * GameCore.screenWidth / 100, GameCore.viewHeight);
					loadingSprite.getFrame(2).draw(g,
					                               GameCore.screenWidth / 2, GameCore.screenHeight / 2);
					g.setClip(0, 0, GameCore.screenWidth, GameCore.viewHeight);
					loadingSprite.getFrame(1).draw(g,
					                               GameCore.screenWidth / 2, GameCore.screenHeight / 2);
					g.setColor(-1);
					// Anchor 17 (top, horizontal centre) centres the percentage under the screen
					// midpoint. Tip lines start 80 px above it, anchored baseline and centre (65).
					Painter.drawText(g, "载入中" + loadProgress + "%",
					                 GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 17);

					for (int i = 0; i < wrappedLines.size(); ++i) {
						Painter.drawText(g, (String) wrappedLines.elementAt(i),
						                 GameCore.screenWidth >> 1,
						                 (GameCore.screenHeight >> 1) - 80 + GameCore.smallFontHeight
						                 * i, 65);
					}

					// The cleanup runs only on the frame where progress equals exactly 100. It
					// prepares the next tip, resets the target and frees the loading sprite.
					if (loadProgress == 100) {
						tipIndex = Math.abs(Util.nextPositive()
						                    % tips.length);
						wrapPendingText(tips[tipIndex],
						                GameCore.viewWidth - 30);
						loadTargetPercent = 0;
						loadingSprite.release();
						loadingSprite = null;
					}

					// While the bar is showing, nothing else is drawn: not the screen, not
					// overlays, not buttons.
					return;
				}
			} else {
				// The cutscene renders even while busy; other screens are skipped.
				if (currentState.equals(cutsceneState)) {
					currentState.render(g);
				} else if (!busy) {
					currentState.render(g);
				}

				// Borders are drawn over TownScene only, and the clip is then reset to the full
				// screen for the overlays.
				if (currentState instanceof TownScene) {
					drawBlackBorders(g);
					drawBlackBorders(g);
					g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
				}

				int h;
				// The banner and talk blocks are independent ifs, so both can draw in one frame.
				// The name is drawn four times, 1 px off in each direction, in blue (255), then in
				// white on top, giving an outline. It is centred on barRects[0].
				if (showNameBanner) {
					if (dialogSprite != null) {
						dialogSprite.advance();
						dialogSprite.draw(g, GameCore.screenWidth >> 1,
						                   GameCore.screenHeight >> 1);
					}

					g.setColor(255);
					g.drawString(nameText, barRects[0].x + barRects[0].width
					             / 2 - GameCore.smallFont.stringWidth(nameText)
					             / 2 + GameCore.viewWidth / 2 - 1,
					             barRects[0].y + GameCore.viewHeight / 2, 0);
					g.drawString(nameText, barRects[0].x + barRects[0].width
					             / 2 - GameCore.smallFont.stringWidth(nameText)
					             / 2 + GameCore.viewWidth / 2 + 1,
					             barRects[0].y + GameCore.viewHeight / 2, 0);
					g.drawString(nameText, barRects[0].x + barRects[0].width
					             / 2 - GameCore.smallFont.stringWidth(nameText)
					             / 2 + GameCore.viewWidth / 2, barRects[0].y
					             + GameCore.viewHeight / 2 - 1, 0);
					g.drawString(nameText, barRects[0].x + barRects[0].width
					             / 2 - GameCore.smallFont.stringWidth(nameText)
					             / 2 + GameCore.viewWidth / 2, barRects[0].y
					             + GameCore.viewHeight / 2 + 1, 0);
					g.setColor(16777215);
					g.drawString(nameText, barRects[0].x + barRects[0].width
					             / 2 - GameCore.smallFont.stringWidth(nameText)
					             / 2 + GameCore.viewWidth / 2,
					             barRects[0].y + GameCore.viewHeight / 2, 0);
					drawTypewriterText(g);
				}

				if (GameCore.talkShown) {
					if (dialogSprite != null) {
						dialogSprite.advance();
						dialogSprite.draw(g, GameCore.screenWidth >> 1,
						                   GameCore.screenHeight >> 1);
					}

					g.setColor(255);
					g.drawString(nameText, barRects[0].x + barRects[0].width
					             / 2 - GameCore.smallFont.stringWidth(nameText)
					             / 2 + GameCore.viewWidth / 2 - 1,
					             barRects[0].y + GameCore.viewHeight / 2, 0);
					g.drawString(nameText, barRects[0].x + barRects[0].width
					             / 2 - GameCore.smallFont.stringWidth(nameText)
					             / 2 + GameCore.viewWidth / 2 + 1,
					             barRects[0].y + GameCore.viewHeight / 2, 0);
					g.drawString(nameText, barRects[0].x + barRects[0].width
					             / 2 - GameCore.smallFont.stringWidth(nameText)
					             / 2 + GameCore.viewWidth / 2, barRects[0].y
					             + GameCore.viewHeight / 2 - 1, 0);
					g.drawString(nameText, barRects[0].x + barRects[0].width
					             / 2 - GameCore.smallFont.stringWidth(nameText)
					             / 2 + GameCore.viewWidth / 2, barRects[0].y
					             + GameCore.viewHeight / 2 + 1, 0);
					g.setColor(16777215);
					g.drawString(nameText, barRects[0].x + barRects[0].width
					             / 2 - GameCore.smallFont.stringWidth(nameText)
					             / 2 + GameCore.viewWidth / 2,
					             barRects[0].y + GameCore.viewHeight / 2, 0);
					drawTypewriterText(g);
				} else if (GameCore.confirmShown) {
					if (dialogSprite != null) {
						dialogSprite.advance();
						dialogSprite.draw(g, GameCore.screenWidth >> 1,
						                   GameCore.screenHeight >> 1);
					}

					// The confirm panel types its text from the bottom panel's top-left corner,
					// with the title anchored bottom-left (36) and the subtitle bottom-right (40)
					// one margin above the screen bottom.
					int x = panelPadding;
					int y = GameCore.screenHeight - panelHeight + margin;
					drawTypedLines(g, x, y);
					g.setColor(Colors.colorValues[0]);
					Painter.drawText(g, GameCore.title, panelPadding,
					                 GameCore.screenHeight - margin, 36);
					Painter.drawText(g, GameCore.subtitle,
					                 GameCore.screenWidth - panelPadding,
					                 GameCore.screenHeight - margin, 40);
				} else if (GameCore.choicesShown) {
					drawMenuPanel(g);
				} else if (GameCore.creditsShown) {
					g.setColor(-16777216);
					g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
					drawCredits(g);
				}

				SpriteEntry message;
				// Queued sprite messages are drawn only over TownScene and are not removed here.
				if (currentState instanceof TownScene) {
					for (h = 0; h < GameCore.messageQueue.size(); ++h) {
						message = (SpriteEntry) GameCore.messageQueue
						          .elementAt(h);
						message.draw(g);
					}
				}

				// A newly polled message is not drawn until the next frame. A finished message is
				// replaced by the next one in the queue, or cleared when the queue is empty.
				if (!GameCore.paused) {
					if (GameCore.eventQueue.size() > 0) {
						pollDialog();
					}
				} else if (GameCore.currentMessage.isFinished()) {
					pollDialog();
				} else {
					GameCore.currentMessage.draw(g);
				}

				// Each note from noteQueue is shown for 30 frames and hidden whenever noteTimer is
				// a multiple of 4, so it blinks. After 30 frames the next name is taken, and an
				// empty list ends the mode.
				if (GameCore.noteShowing) {
					if (++GameCore.noteTimer > 30) {
						if (GameCore.noteQueue.size() != 0) {
							GameCore.noteShowing = true;
							GameCore.messageText = (String) GameCore.noteQueue
							                          .elementAt(0);
							GameCore.noteQueue
							.removeElement(GameCore.messageText);
						} else {
							GameCore.noteShowing = false;
							GameCore.messageText = null;
						}

						GameCore.noteTimer = 0;
					} else if (GameCore.noteTimer % 4 != 0
					           && GameCore.messageText != null) {
						g.setColor(Colors.colorValues[0]);
						Rect rect = menuItems[8];
						int x = GameCore.screenWidth / 2 + rect.x;
						int x2 = x + (rect.width - GameCore.smallFont
						              .stringWidth(GameCore.messageText)) / 2;
						int y = GameCore.screenHeight / 2 + rect.y;
						Painter.drawOutlinedText(g,
						                         GameCore.messageText, x2, y, 0, 16711680, 16777215);
					}
				}

				if (transitionActive) {
					drawScreenTransition(g);
				}

				// Button layout choice here must stay in step with the routing in pointerPressed,
				// so that the buttons drawn are the ones that can be hit.
				if (currentState.equals(cutsceneState)) {
					if ((TownScene.introPlaying || GameCore.talkShown
					        || GameCore.choicesShown || GameCore.confirmShown
					        || GameCore.creditsShown)
					        && GameLoader.promptDigit != 5) {
						drawButtons(g, 3);
					}
				} else if (!currentState.equals(titleState)
				           || MainMenuScreen.state != 14
				           && MainMenuScreen.state != 0 && MainMenuScreen.state != 1
				           && MainMenuScreen.state != 2
				           && titleState.subState != 255) {
					if (currentState.equals(battleState)) {
						if (GameCore.touchButtons) {
							if (!TownScene.introPlaying
							        && !GameCore.talkShown && !GameCore.choicesShown
							        && !GameCore.confirmShown && !GameCore.creditsShown) {
								if (battleState.screenState != 7) {
									if (battleState.screenState != 6
									        && battleState.screenState != 5) {
										drawButtons(g, 2);
									} else {
										drawButtons(g, 0);
									}
								}
							} else {
								h = GameLoader.promptDigit;
								// A prompt that waits for a digit, or a list, takes the buttons that
								// pointerPressed routes to it, so they are drawn as well.
								if (!GameCore.confirmShown && h != 5) {
									if (battleState.screenState != 6
									        && battleState.screenState != 5) {
										drawButtons(g, 2);
									} else {
										drawButtons(g, 0);
									}
								}
							}
						} else if ((TownScene.introPlaying
						            || GameCore.talkShown || GameCore.choicesShown
						            || GameCore.confirmShown || GameCore.creditsShown)
						           && GameLoader.promptDigit != 5) {
							if (battleState.screenState != 6
							        && battleState.screenState != 5) {
								drawButtons(g, 2);
							} else {
								drawButtons(g, 0);
							}
						}
					} else if (!currentState.equals(gameMenuState)
					           && !currentState.equals(miniMapState)) {
						if (currentState.equals(mapState)) {
							if (!TownScene.introPlaying && !GameCore.talkShown
							        && !GameCore.choicesShown && !GameCore.confirmShown
							        && !GameCore.creditsShown) {
								drawButtons(g, 1);
							} else if (GameLoader.promptDigit != 5) {
								drawButtons(g, 1);
							}
						} else if (currentState.equals(titleState)
						           && (!(TownScene.introPlaying
						                 || GameCore.talkShown || GameCore.choicesShown
						                 || GameCore.confirmShown || GameCore.creditsShown)
						               || GameLoader.promptDigit != 5)) {
							drawButtons(g, 0);
						}
					} else if (TownScene.introPlaying || GameCore.talkShown
					           || GameCore.choicesShown || GameCore.confirmShown
					           || GameCore.creditsShown) {
						if (GameLoader.promptDigit != 5) {
							drawButtons(g, 0);
						}
					} else {
						drawButtons(g, 0);
					}

				}
			}
		}
	}

	@Override
	public final void update() {
		// While paused, any pending command resumes the game and is then discarded, so that same
		// press does nothing else.
		if (paused) {
			if (GameCore.hasPendingCommand()) {
				resume();
				GameCore.resetInput();
			}
		} else if (loadProgress >= 100) {
			if (pauseTimer > 0) {
				--pauseTimer;
			} else {
				if (showNameBanner) {
					if (!allLinesShown) {
						// totalLen adds up to three rows starting at textLineIndex; for example,
						// rows of 10, 8 and 12 characters give 30. Once charsShown reaches it,
						// charsShown is clamped, and the banner either ends its paging or waits
						// pageWait frames before the next page.
						int totalLen = GameCore.textLines[textLineIndex]
						               .length();
						if (GameCore.textLines.length > textLineIndex + 1) {
							totalLen += GameCore.textLines[textLineIndex + 1]
							            .length();
						}

						if (GameCore.textLines.length > textLineIndex + 2) {
							totalLen += GameCore.textLines[textLineIndex + 2]
							            .length();
						}

						if (charsShown >= totalLen) {
							charsShown = totalLen;
							if (textLineIndex + linesPerPage >= GameCore.textLines.length) {
								allLinesShown = true;
							} else if (--pageWait < 0) {
								pageWait = 5;
								charsShown = 0;
								textLineIndex += linesPerPage;
							}
						}
					} else if (--fadeWait < 0) {
						textLineIndex = 0;
						if (dialogSprite != null) {
							dialogSprite.release();
							dialogSprite = null;
						}

						showNameBanner = false;
					}
				}

				// Scripts run only when no overlay mode is up, and not while a blocking message is
				// shown. The || checks paused first, so currentMessage is read only when it is
				// set.
				if (!TownScene.introPlaying && !GameCore.talkShown
				        && !GameCore.choicesShown && !GameCore.confirmShown
				        && !GameCore.creditsShown) {
					if (!GameCore.paused || !GameCore.currentMessage.blocking) {
						scriptRunner.runAll();
					}
				} else {
					if (GameCore.talkShown) {
						boolean choiceMade;
						// With promptDigit 0, 1, 3, 7 or 9, the player must press that digit, which
						// then sets promptDigit to 5. With 5 the OK key advances. The first
						// advance completes the current page, and the next one moves on a page or,
						// on the last page, closes the text and releases dialogSprite.
						switch (GameLoader.promptDigit) {
						case 0:
						case 1:
						case 3:
						case 7:
						case 9:
							if (GameCore.getDigitValue() == GameLoader.promptDigit) {
								GameLoader.promptDigit = 5;
								choiceMade = true;
								break;
							}
							choiceMade = false;
							break;
						case 5:
							choiceMade = GameCore.isOkPressed();
							break;
						default:
							choiceMade = false;
							break;
						}

						if (choiceMade) {
							int totalLen = GameCore.textLines[textLineIndex]
							               .length();
							if (GameCore.textLines.length > textLineIndex + 1) {
								totalLen += GameCore.textLines[textLineIndex + 1]
								            .length();
							}

							if (GameCore.textLines.length > textLineIndex + 2) {
								totalLen += GameCore.textLines[textLineIndex + 2]
								            .length();
							}

							if (charsShown < totalLen) {
								charsShown = totalLen;
							} else if (textLineIndex + linesPerPage >= GameCore.textLines.length) {
								textLineIndex = 0;
								if (dialogSprite != null) {
									dialogSprite.release();
									dialogSprite = null;
								}

								GameCore.talkShown = false;
							} else {
								charsShown = 0;
								textLineIndex += linesPerPage;
								if (DebugConfig.debugEnabled) {
									System.out
									.println("nextLine maxline=" + linesPerPage + " start=" + textLineIndex);
								}
							}
						}
					} else if (GameCore.creditsShown) {
						if (GameCore.isRightSoftKeyPressed()) {
							closeCredits();
						} else {
							// Any key other than the right soft key doubles the scroll speed. It is
							// not restored here.
							scrollSpeed = 2;
						}
					} else if (GameCore.choicesShown) {
						NamedValue selVar = GameLoader
						                    .findGlobal(ScriptKeywords.keys[2]);
						if (GameCore.isUpPressed()) {
							// Adding labels.length before the modulo keeps the result
							// non-negative. With 3 labels, up from 0 gives (0 + 3 - 1) % 3 = 2,
							// and down from 2 gives (2 + 3 + 1) % 3 = 0.
							selVar.setValue((selVar.resolve()
							                 + GameCore.labels.length - 1)
							                % GameCore.labels.length);
						} else if (GameCore.isDownPressed()) {
							selVar.setValue((selVar.resolve()
							                 + GameCore.labels.length + 1)
							                % GameCore.labels.length);
						} else if (GameCore.isOkPressed()) {
							GameCore.choicesShown = false;
						}
					} else if (GameCore.confirmShown) {
						NamedValue selVar = GameLoader
						                    .findGlobal(ScriptKeywords.keys[2]);
						// The confirm result goes into the same script global: 0 for the action
						// key, 1 for the right soft key. Either key closes the panel.
						if (GameCore.isActionPressed()) {
							selVar.setValue(0);
							GameCore.confirmShown = false;
						} else if (GameCore.isRightSoftKeyPressed()) {
							selVar.setValue(1);
							GameCore.confirmShown = false;
						}
					}

					// Input is cleared after any text or menu mode is handled, so the same key
					// press cannot also reach the current screen through updateScreen. The
					// opening movie alone is the screen's own: its 跳过 reads the key there.
					if (!TownScene.introPlaying || GameCore.talkShown || GameCore.choicesShown
					        || GameCore.confirmShown || GameCore.creditsShown) {
						GameCore.resetInput();
					}
				}

				// This runs on every frame that gets past pauseTimer. updateScreen makes its own
				// checks for transitions and blocking messages.
				updateScreen();
			}
		}
	}

	@Override
	public final void pointerPressed(int pointerX, int pointerY) {
		lastPointerX = pointerX;
		lastPointerY = pointerY;
		this.pointerX = pointerX;
		this.pointerY = pointerY;
		// The current screen sees the raw press first. The routing below then may turn the same
		// press into a key command for the overlay modes or the touch buttons.
		currentState.pointerPressed(pointerX, pointerY);
		if (currentState.equals(cutsceneState)) {
			if (TownScene.introPlaying || GameCore.talkShown
			        || GameCore.choicesShown || GameCore.confirmShown || GameCore.creditsShown) {
				// With promptDigit 5, any tap counts as the advance command -5. Otherwise the tap
				// must land on the button for the prompted digit.
				if (GameLoader.promptDigit == 5) {
					GameCore.setLastCommand(-5);
				} else {
					pressButtonAt(pointerX, pointerY, 3);
				}
			}
		} else if (!currentState.equals(titleState)
		           || MainMenuScreen.state != 14 && MainMenuScreen.state != 0
		           && MainMenuScreen.state != 1 && MainMenuScreen.state != 2) {
			if (currentState.equals(battleState)) {
				if (GameCore.touchButtons) {
					// With touch buttons on and the confirm panel up, no button is hit-tested
					// here.
					if (!GameCore.confirmShown) {
						if (TownScene.introPlaying || GameCore.talkShown
						        || GameCore.choicesShown || GameCore.creditsShown) {
							if (GameLoader.promptDigit == 5) {
								// A tap on the movie's 跳过 keeps the -7 that pointerPressed set.
								if (!TownScene.introPlaying || !GameCore.isRightSoftKeyPressed()) {
									GameCore.setLastCommand(-5);
								}
							} else if (battleState.screenState == 6
							           || battleState.screenState == 5) {
								pressButtonAt(pointerX, pointerY, 0);
							} else {
								pressButtonAt(pointerX, pointerY, 2);
							}
						} else if (battleState.screenState != 7) {
							if (battleState.screenState != 6
							        && battleState.screenState != 5) {
								pressButtonAt(pointerX, pointerY, 2);
							} else {
								pressButtonAt(pointerX, pointerY, 0);
							}
						}
					}
				} else if (!GameCore.confirmShown
				           && (TownScene.introPlaying || GameCore.talkShown
				               || GameCore.choicesShown || GameCore.creditsShown)) {
					if (GameLoader.promptDigit == 5) {
						GameCore.setLastCommand(-5);
					} else if (battleState.screenState == 6
					           || battleState.screenState == 5) {
						pressButtonAt(pointerX, pointerY, 0);
					} else {
						pressButtonAt(pointerX, pointerY, 2);
					}
				}
			} else if (!currentState.equals(gameMenuState)
			           && !currentState.equals(miniMapState)) {
				if (currentState.equals(mapState)) {
					if (!TownScene.introPlaying && !GameCore.talkShown
					        && !GameCore.choicesShown && !GameCore.confirmShown
					        && !GameCore.creditsShown) {
						pressButtonAt(pointerX, pointerY, 1);
					} else if (GameLoader.promptDigit == 5) {
						GameCore.setLastCommand(-5);
					} else {
						pressButtonAt(pointerX, pointerY, 1);
					}
				} else if (currentState.equals(titleState)) {
					if (!TownScene.introPlaying && !GameCore.talkShown
					        && !GameCore.choicesShown && !GameCore.confirmShown
					        && !GameCore.creditsShown) {
						pressButtonAt(pointerX, pointerY, 0);
					} else if (GameLoader.promptDigit == 5) {
						GameCore.setLastCommand(-5);
					} else {
						pressButtonAt(pointerX, pointerY, 0);
					}
				}
			} else if (!TownScene.introPlaying && !GameCore.talkShown
			           && !GameCore.choicesShown && !GameCore.confirmShown
			           && !GameCore.creditsShown) {
				pressButtonAt(pointerX, pointerY, 0);
			} else if (GameLoader.promptDigit == 5) {
				GameCore.setLastCommand(-5);
			} else {
				pressButtonAt(pointerX, pointerY, 0);
			}
		}

		// While a blocking dialog is up, any press also sends command -5.
		if (GameCore.paused && GameCore.currentMessage.blocking) {
			GameCore.setLastCommand(-5);
		}

	}

	/**
	 * Puts the crop rectangle and its targets at the full screen, so drawBlackBorders draws
	 * nothing until a target changes.
	 */
	public final void resetTransition() {
		cropTop = 0;
		cropLeft = 0;
		targetTop = 0;
		targetLeft = 0;
		targetRight = cropRight = GameCore.screenWidth;
		targetBottom = cropBottom = GameCore.screenHeight;
	}

	public final void stopMusic() {
		battleState.game.refreshScreen();
	}

	/**
	 * Stops and closes the current player, if there is one, and forgets it, so the next
	 * updateMusic builds a new one.
	 */
	public final void disposeMusic() {
		if (currentMusic != null) {
			currentMusic.stop();
			currentMusic.close();
			currentMusic = null;
		}

	}

	/**
	 * First chooses a tag for the current screen. Music is rebuilt only when no player exists or
	 * the tag differs from MidiPlayer.songName. Returning from gameMenuState to battleState copies
	 * songName into the tag, so the running track is kept. Screens without music leave player
	 * null. Playback waits while paused.
	 */
	public final void updateMusic() {
		if (previousState != null && previousState.equals(gameMenuState)
		        && currentState.equals(battleState)) {
			MidiPlayer.tag = MidiPlayer.songName;
		} else if (currentState.equals(titleState)) {
			if (titleState.subState == 255) {
				MidiPlayer.tag = "ZC_2";
			} else {
				MidiPlayer.tag = "fengmian";
			}
		} else if (currentState.equals(battleState)
		           || currentState.equals(gameMenuState)
		           || currentState.equals(cutsceneState)) {
			if (MapState.level == 0) {
				MidiPlayer.tag = "TT_1";
			} else if (WorldMap.nodeData[WorldMap
			                             .findNodeIndex(MapState.level)][3] == 0) {
				MidiPlayer.tag = "ZC_2";
			} else if (WorldMap.nodeData[WorldMap
			                             .findNodeIndex(MapState.level)][3] == 1) {
				MidiPlayer.tag = "SL_1";
			} else if (WorldMap.nodeData[WorldMap
			                             .findNodeIndex(MapState.level)][3] == 2) {
				MidiPlayer.tag = "SD_1";
			} else if (WorldMap.nodeData[WorldMap
			                             .findNodeIndex(MapState.level)][3] == 3) {
				MidiPlayer.tag = "DX_1";
			} else if (WorldMap.nodeData[WorldMap
			                             .findNodeIndex(MapState.level)][3] == 4) {
				MidiPlayer.tag = "HS_1";
			} else if (WorldMap.nodeData[WorldMap
			                             .findNodeIndex(MapState.level)][3] == 5) {
				MidiPlayer.tag = "HS_1";
			} else {
				MidiPlayer.tag = "-1";
			}
		} else if (currentState.equals(mapState)) {
			MidiPlayer.tag = "DDT";
		} else {
			MidiPlayer.tag = "-1";
		}

		// For example, going from the map (DDT) to a screen at level 0 gives tag TT_1, which
		// differs from songName, so the DDT player is stopped and a TT_1 player is started.
		// Staying on the same tag keeps the running track.
		if (currentMusic == null || !MidiPlayer.tag.equals(MidiPlayer.songName)) {
			if (currentMusic != null) {
				currentMusic.stop();
				currentMusic.close();
				currentMusic = null;
			}

			Screen state = currentState;
			MidiPlayer player = null;
			if (state.equals(titleState)) {
				if (titleState.subState == 255) {
					player = new MidiPlayer("ZC_2");
					MidiPlayer.songName = "ZC_2";
				} else {
					player = new MidiPlayer("fengmian");
					MidiPlayer.songName = "fengmian";
				}
			} else if (state.equals(battleState)
			           || state.equals(gameMenuState)
			           || state.equals(cutsceneState)) {
				if (MapState.level == 0) {
					player = new MidiPlayer("TT_1");
					MidiPlayer.songName = "TT_1";
				} else if (WorldMap.nodeData[WorldMap
				                             .findNodeIndex(MapState.level)][3] == 0) {
					player = new MidiPlayer("ZC_2");
					MidiPlayer.songName = "ZC_2";
				} else if (WorldMap.nodeData[WorldMap
				                             .findNodeIndex(MapState.level)][3] == 1) {
					player = new MidiPlayer("SL_1");
					MidiPlayer.songName = "SL_1";
				} else if (WorldMap.nodeData[WorldMap
				                             .findNodeIndex(MapState.level)][3] == 2) {
					player = new MidiPlayer("SD_1");
					MidiPlayer.songName = "SD_1";
				} else if (WorldMap.nodeData[WorldMap
				                             .findNodeIndex(MapState.level)][3] == 3) {
					player = new MidiPlayer("DX_1");
					MidiPlayer.songName = "DX_1";
				} else if (WorldMap.nodeData[WorldMap
				                             .findNodeIndex(MapState.level)][3] == 4) {
					player = new MidiPlayer("HS_1");
					MidiPlayer.songName = "HS_1";
				} else if (WorldMap.nodeData[WorldMap
				                             .findNodeIndex(MapState.level)][3] == 5) {
					player = new MidiPlayer("HS_1");
					MidiPlayer.songName = "HS_1";
				}
			} else if (state.equals(mapState)) {
				player = new MidiPlayer("DDT");
				MidiPlayer.songName = "DDT";
			}

			// no player exists for states without music
			statusText = MidiPlayer.songName + " " + player;
			currentMusic = player;
			// A new player starts at once unless the game is paused; resume calls this method
			// again to start it.
			if (currentMusic != null && !paused) {
				currentMusic.play();
			}

			if (DebugConfig.debugEnabled) {
				System.out.println("play");
			}
		}

	}

	/**
	 * While a blocking message is up, only the action key does anything here: it takes the next
	 * queued message and clears input. The screen's own update runs only when no message is paused
	 * and no transition is running.
	 */
	public final void updateScreen() {
		if (loadProgress >= 100 && !transitionActive) {
			if (GameCore.paused && GameCore.currentMessage.blocking) {
				if (GameCore.isActionPressed()) {
					pollDialog();
					GameCore.resetInput();
				}
			} else if (!GameCore.paused && !transitionActive) {
				currentState.update();
			}
		}

	}

	public final void exitGame() {
		screenHandle.exit();
	}

	/**
	 * Asks for a repaint and then waits in serviceRepaints, so the frame is painted before this
	 * returns.
	 */
	public final void refreshScreen() {
		screenHandle.repaint();
		screenHandle.serviceRepaints();
	}

	static {
		shakeAmplitude = 1;
		loadProgress = 100;
		statusText = "";
		linesPerPage = 2;
		margin = 5;
		// This reads GameCore.smallFontHeight when the class is first loaded, so the panel height
		// is fixed from then on; with a font height of 16 it is 58.
		panelHeight = GameCore.smallFontHeight * 3 + margin * 2;
		panelPadding = 25;
		showNameBanner = false;
		allLinesShown = false;
		fadeWait = 10;
		pageWait = 5;
		selectedButton = -1;
		pauseOnHide = true;
	}
}

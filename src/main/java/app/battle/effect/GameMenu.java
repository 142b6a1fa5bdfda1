/*
 * Drives the in-game menu screen: a single integer mode picks one of many panels, including the
 * mission list, main menu, saves and load, help, world map, status, weapon forge, skills, bag and
 * sell lists, shops, job equip, refine, job change, evolve and the system panel. init loads the UI
 * sprite sheet and copies each panel's layout rectangles out of its frames, so it has to run
 * before render or update. On every frame, update advances animTick, handles keys for the current
 * mode, changes HeroStats, GameCore.inventory and GameCore flags, and calls setMode to switch
 * panels; render draws the battle scene first and the current panel over it. pointerPressed does
 * not act directly; it turns taps inside fixed button boxes into GameCore.setLastCommand codes.
 * Scroll offsets, cursors, activePanel and the messageLines prompt text are fields shared across
 * panels, which is why setMode and the cursor handlers reset them on each switch.
 */
package app.battle.effect;

import app.anim.AnimPlayer;
import app.anim.Frame;
import app.game.Game;
import app.game.GameCore;
import app.game.Screen;
import app.gfx.Point;
import app.gfx.Rect;
import app.gfx.TextRenderer;
import app.gfx.Util;
import game.data.Colors;
import game.script.GameLoader;
import game.storage.RecordWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu implements Screen {

    /**
     * Each row is {node index, x, y, frame base}. Columns [1] and [2] are map-space coordinates,
     * and [3] is added to 2 to pick the slotFrame animation for the node marker. Row i pairs with
     * MAP_SCENE_NAME_MAP row i by position. Nodes unlock in table order up to
     * GameCore.highestNode, so inserting a row shifts which nodes a given highestNode unlocks.
     */
    static int[][] MAP_WARP_POINTS = new int[][] {
        {0, 121, 236, 0},
        {1, 66, 267, 1},
        {2, 166, 192, 3},
        {3, 193, 107, 1},
        {4, 266, 141, 3},
        {5, 216, 182, 2},
        {6, 225, 323, 1},
        {7, 244, 280, 1},
        {8, 299, 252, 2},
        {9, 188, 260, 1},
        {10, 122, 184, 2},
        {11, 153, 134, 1},
        {12, 246, 103, 1},
        {13, 121, 236, 2}
    };
    // 地名，前五项带地图文件名
    static String[][] MAP_SCENE_NAME_MAP = new String[][] {
        {"洛阳", "map1.map"},
        {"薛夫人府", "map5.map"},
        {"铜狮岭", "map6.map"},
        {"燕京", "map13.map"},
        {"破庙", "map15.map"},
        {"洛河平原"},
        {"金陵"},
        {"小树林"},
        {"鬼隐洞"},
        {"珠光宝气阁"},
        {"镜心幻境"},
        {"花月楼"},
        {"平王府"},
        {"青衣楼旧址"}
    };
    static Image numberDigits = Util.loadImage("/rpg/add/num0.png");

    /**
     * Scrolling description for the selected slot in the sell, furnace, smith and shop panels. It
     * is replaced with a new WrappedText whenever the selection moves, and the paint code reads
     * its height to wrap scrollOffset. init assigns it, so the draw methods can dereference it
     * from the first frame on.
     */
    WrappedText activePanel;
    /**
     * Selects the panel that update, render and pointerPressed handle. setMode also resets that
     * panel's cursor and scroll state; the direct assignments of 7 in the load and help branches
     * of update skip that reset.
     */
    public int mode;
    int clickSpeed;
    AnimPlayer panelSprites;
    AnimPlayer buttonSet;
    Image[] buttonImages;
    Rect headerRect;
    Image background;
    int cellCount;
    int mapOffsetY;
    int labelRight;
    Rect[] optionRects;
    Rect rankRect;
    Image panelImage;
    AnimPlayer slotFrame;
    AnimPlayer listSprites;
    AnimPlayer equipmentGauge;
    AnimPlayer equipmentIcons;
    Rect[] smithSlotAreas;
    int gapInRow;
    Rect progressRect;
    Rect barRect;
    Rect levelRect;
    Rect tipRect;
    Rect[] statRects;
    WrappedText pickerTip;
    WrappedText buttonRow;
    Rect[] buttonRects;
    Rect hintRect;
    Rect coinRect;
    Rect[] menuIconRects;
    Rect essenceRect;
    Rect listRect;
    Rect[] iconRects;
    Rect smithCountArea;
    Rect[] evolveNextStatAreas;
    Rect upgradeTextArea;
    Rect[] badges;
    Rect iconRect;
    Rect equipmentSlotRect;
    Rect equipInputPrompt;
    Rect[] selectArrows;
    Rect[] saveSlotTextRects;
    Rect smithInfoArea;
    Rect[] saveSlotRects;
    Rect smithIconArea;
    Rect smithCountdownArea;
    Rect upgradeSubTitleArea;
    Rect expCountArea;
    Rect[] itemRects;
    Rect levelCountArea;
    Rect[] musicOptionRects;
    Rect[] slotRects;
    Rect levelLabelArea;
    Rect detailBox;
    Rect cursorRect;
    Rect[] menuItemRects;
    Rect totalExpArea;
    Rect[] equipItemRects;
    Rect[] confirmButtonRects;
    Rect[] actionRects;
    Rect currentExpArea;
    Rect[] evolveCurrentStatAreas;
    Rect upgradeBackArea;
    Rect upgradeConfirmArea;
    Rect selectArrowTextArea;
    Rect[] gearDisplayRects;
    Rect promptTextArea;
    Rect levelDetailArea;
    Rect manaCountArea;
    Rect manaLabelArea;
    Rect forceCountArea;
    Rect forceLabelArea;
    Rect healthCountArea;
    Rect healthLabelArea;
    Rect[] equipmentListAreas;
    Rect detailDescArea;
    Rect armorSlotArea;
    Rect buttonsArea;
    Rect promptRect;
    Rect focusRect;
    Rect missionTextArea;
    Rect missionDescArea;
    Rect[] weaponRects;
    Rect missionHintArea;
    Rect statHeaderArea;
    Rect infoScrollArea;
    Rect saveItemRect;
    Rect equipSlotRect;
    Rect scrollBar;
    Image iconSheet;
    Rect saveTitleRect;
    Rect inputPromptRect;
    Rect introTextArea;
    Rect helpPromptArea;
    Rect titleRect;
    Rect previewArea;
    Rect detailAreaTop;
    Rect essenceCountArea;
    Rect crystalCountArea;
    Rect[] skillRects;
    Rect crystalLabelArea;
    Rect gemIconArea;
    Rect gemCountArea;
    Rect hintArea;
    Rect[] furnaceSlotAreas;
    Rect[] currentStatRects;
    Rect musicTitleRect;
    Rect focusTextRect;
    Rect titleTextRect;
    Rect[] nextStatRects;
    Rect bodyTextRect;
    Rect menuTitleRect;
    Rect[] taskEntryRects;
    Rect equipStatsTitleRect;
    Rect optionRect;
    Rect infoTextRect;
    Rect[] tabRects;
    Rect levelAreaTop;
    Rect headerArea;
    Rect equipButtonArea;
    Rect[] pageRects;
    Rect[] cellRects;
    Rect effectTitleArea;
    Rect effectContentArea;
    Rect effectFooterArea;
    String description;
    int tipHeight;
    Rect spiritArea;
    Rect expBarArea;
    Rect expDescriptionArea;
    Rect playerImageArea;
    Rect goldCountArea;
    Rect spiritCountArea;
    Rect spiritLabelArea;
    Rect spiritValueArea;
    Rect moneyLabelArea;
    Rect[] rowRects;
    Rect[] listRects;
    Rect moneyValueArea;
    Rect confirmDetailArea;
    Rect descTitleArea;
    Rect listHeaderArea;
    Rect equipDetailArea;
    Rect equiperRect;
    Rect contentRect;
    Rect billboardHeaderArea;
    Rect detailTitleArea;
    Rect medicineShopGoldRect;
    Rect backRect;
    Rect buttonGroupRect;
    Rect furnaceCountArea;
    Rect[] entryRects;
    Rect furnaceHintArea;
    private int pendingAction;
    /**
     * Stays null until loadHelpLines runs, which happens when the help option is confirmed in the
     * main menu. Both help views read its length, so they depend on that call having happened.
     */
    private String[] helpLines;
    /**
     * Pixel offset subtracted from every help line's y. The main-menu help dialog moves it by keys
     * in steps of mediumFont height, while drawHelpText advances it one pixel per paint and lets
     * it go negative so the text re-enters from below.
     */
    private int helpScrollY;
    /**
     * Player for the refine and job change animations, loaded in init. update steps it with
     * selectAnimation, advance and isFrameEnd, and the refine and job change draw methods paint it
     * over a black full-screen fill while refining or rebirthing is set.
     */
    AnimPlayer anim;
    /**
     * In mode 16, true while the gold level-up prompt drawn with frame 43 is open. The
     * essence-injection branch sets it once pendingFlag has reached getTierHp, and any action or
     * right soft press in the prompt clears it.
     */
    boolean compact;
    int centerOffset;
    /**
     * Passed to getPrice and getPriceLabel in every shop lookup, so the shown label, the dialog
     * total and the amount charged all use the same pricing choice.
     */
    public boolean bulkBuy;
    int y0;
    int actionMode = 0;
    boolean shopOpen = false;
    boolean equipOpen = false;
    boolean equipListOpen = false;
    /**
     * Return-to-title prompt in mode 27. While it is set, action resets the battle state and
     * switches to the title screen, and paintPanel draws messageLines inside frame 16.
     */
    boolean confirmReturn = false;
    /**
     * While set, mode 27 treats each action press as a music on/off toggle and paintPanel shows a
     * single label naming the state the toggle would switch to.
     */
    boolean confirmLoad = false;
    /**
     * Mode 26 page flag. When false, the stat comparison page is shown and action only validates;
     * when true, the material and cost page is shown and action pays and evolves.
     */
    boolean confirmingEvolve = false;
    /**
     * Job change cost prompt in mode 25. Action deducts the moneyTable entry for the selected
     * job's current level and starts the rebirth animation sequence.
     */
    boolean confirmRebirthCost = false;
    boolean inSubMenu = false;
    /**
     * One of three mode-28 sub-shop flags. updateShop tests medicine, then refine, then material,
     * so only the first flag that is set receives input.
     */
    boolean materialShopOpen = false;
    boolean confirmSave = false;
    /**
     * Cursor over the three mode-28 categories, wrapping 0..2. When action is pressed, its value
     * chooses which sub-shop flag is set and which slot array feeds the description.
     */
    int shopCategory = 0;
    int lastIndex = -1;
    /**
     * Slot cursor of the medicine shop, 0..6, matching the seven medicineShopSlotRects taken from
     * frame 37.
     */
    int medicineShopIndex = 0;
    boolean equipMode = false;
    boolean busy = false;
    /**
     * Main-menu sub-dialog flag; menuCursor 1, 2 or 3 decides whether the save, music or help
     * dialog is handled and drawn. It is separate from GameCore.dialogOpen, which other modes
     * test.
     */
    boolean dialogOpen = false;
    /**
     * drawEnhanceMenu draws the option list only while this is true; the battle scene is drawn
     * either way.
     */
    boolean enabled = true;
    boolean saveConfirmed = false;
    boolean loadConfirmed = false;
    /**
     * Set to 1 when digit 0 on the world map switches to mode 6.
     */
    public int loadRequested = 0;
    /**
     * Set to 1 when action on the world map switches to mode 0.
     */
    public int offsetY = 0;
    int slotIndex = 0;
    int materialShopIndex = 0;
    int jobCursor = 0;
    int itemCursor = 0;
    int upgradeIndex = 0;
    int menuIndex = 0;
    /**
     * Marquee hints for the three mode-27 entries, indexed by detailIndex, which update wraps
     * within 0..2.
     */
    String[] gameMenuTexts = {"点击确定图标保存游戏", "设置音乐开关。点击确定图标进入。", "点击确定图标返回主菜单"};
    /**
     * Frame indexes into panelSprites.bundle.frames for the evolve-material icon. They are indexed
     * by the material slot position that indexOfCurrentItem returns.
     */
    int[] gameMenuIcons = {0x83, 0x84, 0x87, 0x88, 0x86, 0x85};
    int bagMenuCursor = 0;
    /**
     * Bundle frame index of each job's sprite. It is indexed by jobCursor 0..2 in the equip,
     * refine and job change panels.
     */
    int[] jobSprites = {0x70, 0x76, 0x7c};
    /**
     * For each job, the row holds the name, a bonus prefix that formatMultiplier completes, and a
     * fixed second line. The row order matches jobCursor and the index formatMultiplier expects.
     */
    String[][] jobLabels = {{"集中", "攻击×", "防御×0.8"}, {"坚守", "防御×", "暴击×0.8"}, {"敏捷", "暴击×", "攻击×0.8"}};
    String[] classNames = {"媚妖", "灰熊怪", "精细鬼"};
    /**
     * Inserted by stunHint, which is indexed by jobCursor, so the three entries line up with the
     * three jobs.
     */
    String[] areaNames = {"大体形", "地下", "空中"};
    int skillCursor = 0;
    /**
     * Mode 22 marquee text, indexed by jobMenuCursor 0..2.
     */
    String[] jobMenuTexts = {"选择需要的装备的变身，装备完之后即可点击变身图标使用。点击确定图标进入。", "使用天赋石炼制可以增强变身的天赋，没有天赋石时不能使用。点击确定图标进入。", "精炼可以让变身发生质的变化，不仅能力大幅提升，还能轻松的将敌人击晕。点击确定图标进入。"};
    /**
     * Vertical offset of activePanel inside its scroll area. The paint code decrements it by one
     * per frame and wraps it to the area height once the text is fully above the area, and
     * selection changes reset it to half the area height.
     */
    int scrollOffset = 0;
    int jobMenuCursor = 0;
    int saveSelection = 0;
    /**
     * Mode 18 marquee text, indexed by bagMenuCursor 0..2.
     */
    String[] bagMenuTexts = {"使用和出售各种药品。点击确定图标进入。", "炼制时候才能用的物品。点击确定图标进入。", "头目掉落的物品，城里铁匠处升级武器时用到。点击确定图标进入。"};
    /**
     * Main menu row, 0..4, matching menuOptionLabels. Pressing up at 0 moves focus to the tab row
     * instead.
     */
    int menuCursor = 0;
    /**
     * Row cursor inside the main menu dialogs: 0..2 for the save slots and 0..1 for music on and
     * off.
     */
    int saveIndex = 0;
    /**
     * Title colours indexed by HeroStats.getTier(), so the tier must stay within these seven
     * entries. Index 0 is also used for the skill line on the status page.
     */
    private int[] colors = {16711579, 65280, 255, 6684927, 16737792, 16711680, 16711680};
    int tickSpeed = 0;
    /**
     * Horizontal marquee offset shared by every single-line hint strip. Each paint moves it 2 px
     * left, and once the text has fully left the strip it restarts at the strip's right edge.
     * Cursor changes and setMode reset it to half the strip width, so new text starts mid-strip.
     */
    int hintScrollX = 0;
    int tickCount = 0;
    /**
     * Mode 14 marquee text, indexed by upgradeMenuCursor 0..2.
     */
    String[] upgradeTexts = {"点击确定图标查看人物的基本属性，还包括武器和吸魂心法的等级以及当前的经验等等。", "使用精元和金钱可以将武器升到3级，之后在主城铁匠处可以进化。点击确定图标进入。", "使用精元和金钱可以升级技能。点击确定图标进入。"};
    /**
     * World map cursor in map coordinates. updateMap keeps it between 10 and 350 and snaps it onto
     * nodes, and writeTo saves only this pair.
     */
    int cursorX = 100;
    int cursorY = 100;
    boolean awaitingConfirm = false;
    /**
     * Node row under the snapped cursor. It is -1 until the first snap or centerOnPlace match and
     * is read only while confirming is true.
     */
    int hoverIndex = -1;
    /**
     * Reset to true at the start of every update. If it is still true at the end,
     * GameCore.resetInput runs; branches that set it false keep the input state into the next
     * frame.
     */
    boolean clearInput = true;
    /**
     * World map snap flag. It is true when the cursor sits on an unlocked node, and any arrow
     * press clears it. drawWorldMap shows the node name instead of the free cursor while it is
     * set.
     */
    boolean confirming = false;
    String[] enhanceNames = {"强化武器", "强化防具", "强化靴子"};
    /**
     * Load screen slot, wrapping within 0..1. It also picks which slot's level, subtitle and name
     * lines are drawn.
     */
    int loadCursor = 0;
    /**
     * Picker cursor 0..2 shared by the stone picker in mode 24 and the talisman picker in mode 25.
     * It indexes pickerRects and the stone or talisman slot array.
     */
    int selectedSlot = 0;
    String[] menuOptionLabels = {"继续游戏", "游戏存档", "音乐设置", "游戏帮助", "返回主菜单"};
    /**
     * Counts 0..23 inside drawForgeUpgrade and decides on which ticks the inject hint is shown.
     */
    int blinkTimer = 0;
    /**
     * Use-confirm flag of mode 19. While it is set, action applies the selected medicine, right
     * soft cancels, and drawSellPanel draws messageLines in frame 16.
     */
    boolean locked = false;
    String[] saveSlotNames = {"存档一", "存档二", "自动存档"};
    int loadIndex = 0;
    int upgradeMenuCursor = 0;
    int maxLevelShown = 3;
    int maxStat = 10;
    int minStat = 0;
    /**
     * Load screen prompt for slot 1 when that slot is an auto save. Action then loads the slot and
     * right soft closes the prompt.
     */
    boolean autoSaveConfirm = false;
    int bagIndex = 0;
    boolean showTrainers = false;
    String[][] menuActionTexts = {{"装备", "喂养", "出售"}, {"使用", "快捷键", "出售"}};
    int equipCursor = 0;
    boolean upgradeOpen = false;
    int pageCount = 0;
    boolean inDetail = false;
    int selectedRow = 0;
    int detailIndex = 0;
    int columns = 1;
    int rows = 4;
    int pageSize = 0;
    /**
     * The origin is taken once, at construction, from GameCore sizes. Every Rect used in drawing
     * is relative to it, so a later size change is not picked up.
     */
    int originX = GameCore.viewWidth / 2;
    int originY = GameCore.screenHeight / 2;
    String[] statNames = {"生命", "怒气", "攻击", "防御", "暴击", "等级", "经验"};
    int animTick = 0;
    /**
     * Index of the top visible mission row. drawMissions shows rows firstMissionRow to
     * firstMissionRow + 2.
     */
    int firstMissionRow = 0;
    int infoScroll = 0;
    int animSpeed = 3;
    /**
     * Count shown in the buy or sell quantity dialog, set to 1 whenever a dialog opens. Buy
     * dialogs cap it so owned plus quantity stays at most 99, and sell dialogs wrap it between 1
     * and the owned count.
     */
    int quantity = 0;
    boolean pendingClose = false;
    /**
     * Lines from the last wrapDescription call, drawn by drawMissions inside missionTextBox.
     */
    Vector descriptionLines = new Vector();
    int descriptionScroll = 0;
    int descriptionHeight = 0;
    int descriptionOffset = 0;
    /**
     * Lines from the last wrapTip call. The prompt overlays for save overwrite, return to title,
     * item use, talisman, rebirth cost and the evolve title all draw from this one vector, so a
     * prompt must call wrapTip before its flag makes it visible.
     */
    Vector messageLines = new Vector();
    int[][] equipSlotRects;
    int[][] shopRects;
    int[][] bagRects;
    /**
     * Left and right command boxes used by most modes in pointerPressed: a hit on [0] sends one
     * command code and a hit on [1] the other. Each row is passed as is to Util.pointInBounds with
     * the raw tap position; unlike the Rect fields, these are not offset by originX and originY.
     */
    int[][] panelButtons;
    /**
     * Command boxes used while a prompt overlay is open: the mode 19 use confirmation, the mode 25
     * cost confirmation and both mode 27 prompts.
     */
    int[][] dialogButtons;
    /**
     * Command boxes for the stone picker in mode 24 and for rebirth step 2, the talisman picker,
     * in mode 25.
     */
    int[][] pickerButtons;
    /**
     * Command boxes for the mode 28 category level, used when no sub-shop flag is set.
     */
    int[][] shopCategoryButtons;
    /**
     * Command boxes for the mode 28 buy dialog, used whichever sub-shop is open.
     */
    int[][] quantityDialogButtons;
    public boolean bigMode;
    public Game game;
    /**
     * Mode 24 animation flag. While it is set, update steps through refineStep, pointerPressed
     * ignores taps and drawRefine covers the screen with anim.
     */
    boolean refining;

    /**
     * Four rects from frame 18: three slot boxes and a fourth strip for the scrolling tip. The
     * talisman picker, drawn with frame 19, reuses the same positions.
     */
    Rect[] pickerRects;
    /**
     * Mode 24 stone picker flag. It is set when action finds at least one stone and the selected
     * job's rate is above 15, and cleared by right soft or at the end of refining.
     */
    boolean choosingStone;

    /**
     * Mode 25 talisman picker flag, set at rebirth step 2 and cleared once a talisman is taken or
     * the choice is skipped.
     */
    boolean choosingTalisman;
    /**
     * Rebirth step 1 prompt that asks whether to use a talisman. It is drawn with messageLines in
     * frame 16.
     */
    boolean talismanPrompt;
    /**
     * Horizontal offset of pickerTip inside pickerRects[3]. It is reset to half that strip's width
     * whenever the picked slot changes.
     */
    int tipScrollX = 0;
    Rect refineBarArea;   // refine progress bar area
    Rect refineLevelArea;  // refine level number area
    Rect[] jobIconAreas;    // refine: 3 job icon positions
    Rect jobIconArea;     // refine: job icon display area
    Rect jobNameArea;     // refine: job name text area
    Rect jobValueArea;    // refine: job value/desc text area
    Rect refineGoldArea;
    Rect refineDescArea;  // refine description text area
    Rect evolveTitleArea;

    /** Job selector positions in the job change panel. */
    Rect[] jobChangeSlotRects;

    /** Job sprite position. */
    Rect jobChangeSpriteArea;
    /** Job name text area. */
    Rect jobChangeNameArea;
    /** Gold value text area. */
    Rect jobChangeGoldArea;
    /** Tip text scroll area. */
    Rect jobChangeScrollArea;
    /** Required EXP value text area. */
    Rect jobChangeExpArea;
    /** Required money value text area. */
    Rect jobChangeCostArea;
    /** Hint text area. */
    Rect jobChangeHintArea;
    /** Marker shown when the job EXP exceeds its threshold. */
    Rect jobChangeReadyMarkArea;
    /** Current and next stun value text area. */
    Rect currentValueArea;
    Rect evolveCurrentIconArea;      // icon of the current tier
    Rect evolveNextIconArea;      // icon of the next level's tier
    Rect levelArea;
    Rect itemIconArea;
    Rect itemNameArea;
    Rect itemCountArea;
    /**
     * Mode 25 animation flag. While it is set, update steps rebirthStep and drawJobChange covers
     * the screen with anim.
     */
    boolean rebirthing = false;
	boolean       medicineShopOpen     = false;
	boolean       refineShopOpen     = false;
	/**
	 * Shared by the mode-28 buy dialog and the sell dialogs of modes 19 to 21. setMode does not
	 * change it, so each panel opens and closes it through its own key handling.
	 */
	boolean       quantityDialogOpen    = false;
	int           refineShopIndex     = 0;
	/**
	 * Slot cursor shared by the sell panel (7 slots) and the furnace and smith panels (6 slots
	 * each). setMode 19 to 21 resets it to 0, so a value left from the seven-slot panel never
	 * indexes a six-slot array.
	 */
	int           sellIndex     = 0;
	int           subState;

	// Equip panel UI regions
	Rect         jobEquipSpriteArea;
	Rect         jobEquippedMarkArea;
	Rect         jobEquipNameArea;
	Rect         jobEquipBonusArea;
	Rect         jobEquipHintArea;
	Rect         jobEquipScrollArea;
	Rect         jobEquipGoldArea;
	Rect[]       jobEquipSlotRects;

	// Quantity dialog UI regions
	Rect         buyLabelRect;
	Rect         buyCountRect;
	Rect         priceLabelRect;
	Rect         buyPriceRect;

	// Shop/Furnace/Smith panel UI regions
	Rect         medicineShopScrollArea;
	Rect         sixSlotShopScrollArea;
	Rect         sellScrollArea;
	Rect         furnaceScrollArea;
	Rect         smithHintArea;
	Rect         smithScrollArea;
	boolean       toggled;


    // ── UI geometry rects ──────────────────────────────────────────────────

    Rect evolveScrollRect;

    Rect evolveMessageRect;
    Rect forgeScrollRect;

    Rect essenceCostRect;
    Rect goldCostRect;
    Rect closeRect;
    Rect goldRect;
    Rect skillEssenceRect;
    Rect[] skillNameRects;
    Rect[] skillIconRects;
    Rect totalGoldRect;
    Rect hintTextRect;
    Rect goldTitleRect;
    Rect forgeNeedRect;
    Rect blinkHintRect;
    Rect forgeGoldRect;
    AnimPlayer menuSprites;
    Rect cursorBox;
    int offsetX;
    Image mapBackground;
    AnimPlayer cursorImage;
    Rect[] loadSlotRects;
    Rect[] loadSlotTextRects;
    Rect loadInfoRect;
    Rect[] loadMarkRects;
    Rect creditsTitleRect;
    Rect creditsArea;
    Rect helpScrollRect;
    Rect saveDialogRect;
    Rect[] saveOptionRects;
    Rect[] saveSlotOptionRects;
    Rect[] upgradeRects;
    AnimPlayer iconSprites;
    int exitChoice = 0;
    /**
     * True while focus is on the tab row above a list in the missions, main menu and save views.
     * Left and right there switch modes and down returns to the list, and drawing replaces the
     * list highlight with the tab overlay while it is set.
     */
    boolean tabRowFocused = false;
    /**
     * Mission row chosen in mode 4. It ranges from 0 to missionTable.length - 2 and positions the
     * scroll bar marker.
     */
    int selectedMission;
    Rect buttonRect;
    Rect missionTextBox;
    int countR;
    int phase;
    AnimPlayer baseSprite;
    Rect[] cursorRects;
    int cursorIndex;
    Rect levelTextRect;
    Rect statusGoldRect;
    Rect rankValueRect;
    Rect[] medicineShopSlotRects;
    Rect[] sixSlotShopRects;
    Rect medicineShopPromptRect;
    Rect sixSlotShopPromptRect;
    Rect sixSlotShopGoldRect;
    Rect shopTitleRect;
    Rect[] shopCategoryRects;
    Rect countRect;
    int indexI;
    /**
     * Mode 13 draws the cursor frame only when this equals 1.
     */
    int cursorVisible;
    Rect panel5Part7;
    Rect panel14Part0;
    int counter = 0;
    boolean pending = false;
   /**
    * Added to successRates in the rebirth roll. It is reset to 0 when the talisman prompt appears
    * and set from the chosen talisman's transformRate.
    */
   private int talismanBonus;
   /**
    * Refine sequence step in mode 24: 0 plays animation 0, 1 plays animation 1, and 2 applies the
    * stone and ends refining.
    */
   int refineStep;
   /**
    * Rebirth sequence step in mode 25, from 0 (intro animation) through 5 (roll) to 7 (success) or
    * 8 (failure).
    */
   int rebirthStep = 0;
   /**
    * Talisman slot used for this rebirth, or -1 for none. It picks the animation set
    * (talismanIndex + 1) * 3 + 2 to + 4: none uses 2 to 4 and slot 2 uses 11 to 13.
    */
   int talismanIndex = -1;
   int transitionTick = 0;

    public GameMenu(Game game) {
        // Only the screen-space touch boxes and the game reference are set here. Sprite players
        // and every Rect stay null until init, so render and update need init to have run first.
        equipSlotRects = new int[][]{
            new int[]{0, 301, 30, 320},
            new int[]{200, 295, 238, 320}
        };
        shopRects = new int[][]{{25, 274, 72, 299}, {172, 275, 218, 298}};
        bagRects = new int[][]{{39, 177, 85, 199}, {153, 180, 206, 201}};
        panelButtons = new int[][]{
            new int[]{199, 319, 243, 358},
            new int[]{397, 318, 438, 359}
        };
        dialogButtons = new int[][]{{232, 173, 260, 200}, {376, 173, 409, 203}};
        pickerButtons = new int[][]{{244, 176, 277, 206}, {361, 175, 397, 207}};
        shopCategoryButtons = new int[][]{{187, 278, 226, 315}, {411, 277, 453, 322}};
        quantityDialogButtons = new int[][]{{197, 163, 238, 195}, {398, 162, 436, 195}};
        bigMode = false;
        this.game = game;
    }

    // 按宽度折行，'|' 强制换行
    private void wrapDescription(String description, int width) {
        // Splits a description into descriptionLines for drawMissions. The buffer is measured
        // before character i is appended, and once it is already wider than width - 25 it becomes
        // a line and character i starts the next one; a '|' also ends a line and is dropped. A
        // line can therefore run up to one character past the limit. With width 200 the limit is
        // 175 px.
        this.description = description;
        descriptionScroll = 0;
        descriptionLines.removeAllElements();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < description.length(); i++) {
            if (GameCore.smallFont.stringWidth(buffer.toString()) > width - 25 || description.charAt(i) == '|') {
                descriptionLines.addElement(buffer.toString());
                buffer.delete(0, buffer.toString().length());
                if (description.charAt(i) != '|') {
                    buffer.append(description.charAt(i));
                }
            } else {
                buffer.append(description.charAt(i));
            }
        }
        // The final buffer is always added, so an empty description still yields one empty line.
        descriptionLines.addElement(buffer.toString());
        descriptionOffset = 0;
        descriptionHeight = 64;
        // descriptionHeight never drops below 64. Example: 3 lines of 16 px give 54, so it stays
        // 64; 5 lines give 86. Because drawMissions scrolls whenever this exceeds the box height,
        // a short text still scrolls in a box under 64 px high.
        if (descriptionLines.size() * GameCore.smallFontHeight + 6 > descriptionHeight) {
            descriptionHeight = descriptionLines.size() * GameCore.smallFontHeight + 6;
        }
    }

    /**
     * Centres a 16x16 cell of iconSheet in the given area, relative to originX and originY. The
     * column is iconIndex modulo the number of 16 px cells across the sheet: a 64 px wide sheet
     * holds 4, so index 5 uses srcX 16. Only a horizontal source offset is computed.
     */
    private void drawIcon(Graphics graphics, int iconIndex, Rect area) {
        int iconsPerRow = iconSheet.getWidth() / 16;
        int srcX = (iconIndex % iconsPerRow) * 16;
        ImageDrawer.drawRegion(graphics, iconSheet,
            srcX, 16, 16,
            originX + area.x + (area.width - 16) / 2,
            originY + area.y + (area.height - 16) / 2);
    }

    /**
     * The four copies offset by one pixel build the outline, and the face colour is drawn last so
     * it sits on top. Anchor 0 is treated by MIDP Graphics as top-left.
     */
    public static void drawOutlinedText(Graphics graphics, String text, int x, int y) {
        graphics.setColor(7809282);
        graphics.drawString(text, x - 1, y, 0);
        graphics.drawString(text, x + 1, y, 0);
        graphics.drawString(text, x, y - 1, 0);
        graphics.drawString(text, x, y + 1, 0);
        graphics.setColor(16777215);
        graphics.drawString(text, x, y, 0);
    }

    /**
     * type picks a face and outline colour pair; types 2 and 3 share one pair, and any other type
     * leaves both at 0. The text is centred in area, relative to the origin, using
     * GameCore.smallFont metrics, and drawn with the same four-offset outline technique as
     * drawOutlinedText.
     */
    private void drawStyledText(Graphics graphics, String text, int type, Rect area) {
        int textColor = 0;
        int outlineColor = 0;
        switch (type) {
            case 0:
                textColor = 16777215;
                outlineColor = 7809282;
                break;
            case 1:
                textColor = 454144;
                outlineColor = 1009408;
                break;
            case 3:
            case 2:
                textColor = 16711896;
                outlineColor = 9371789;
                break;
        }
        int x = originX + area.x + (area.width - GameCore.smallFont.stringWidth(text)) / 2;
        int y = originY + area.y + (area.height - GameCore.smallFont.getHeight()) / 2;
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, 0);
        graphics.drawString(text, x + 1, y, 0);
        graphics.drawString(text, x, y - 1, 0);
        graphics.drawString(text, x, y + 1, 0);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, 0);
    }

    /**
     * Clips to the rect, draws the text offsetX px from its left edge and vertically centred, then
     * restores a full-screen clip. Any clip a caller had set before is therefore lost, so callers
     * set their own clip again afterwards where they need one.
     */
    private void drawClippedText(Graphics graphics, String text, Rect clipRect, int offsetX) {
        graphics.setClip(originX + clipRect.x, originY + clipRect.y, clipRect.width, clipRect.height);
        graphics.setColor(Colors.colorValues[0]);
        graphics.drawString(text,
            originX + clipRect.x + offsetX,
            originY + clipRect.y + (clipRect.height - GameCore.smallFont.getHeight()) / 2, 0);
        graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    private String stunHint(int index) {
        // index comes from jobCursor, so it has to stay within the three areaNames entries.
        return "可以将" + areaNames[index] + "敌人击晕。转职后不仅能力大幅提升，也更容易将对应的敌人击晕。";
    }

    private void wrapTip(String text, int width) {
        // Same wrapping rule as wrapDescription but into messageLines, which all prompt overlays
        // read. tipHeight is the line count times smallFontHeight plus 6 with no minimum: 2 lines
        // of 16 px give 38.
        messageLines.removeAllElements();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (GameCore.smallFont.stringWidth(buffer.toString()) > width - 25 || text.charAt(i) == '|') {
                messageLines.addElement(buffer.toString());
                buffer.delete(0, buffer.toString().length());
                if (text.charAt(i) != '|') {
                    buffer.append(text.charAt(i));
                }
            } else {
                buffer.append(text.charAt(i));
            }
        }
        messageLines.addElement(buffer.toString());
        tipHeight = messageLines.size() * GameCore.smallFontHeight + 6;
    }

    /**
     * Draw order matters. Frame 3 is the base, the highlight frame 23 goes over the selected icon,
     * frame 31 overlays both, and frame 16 is drawn last so dialogs cover everything. detailIndex
     * must be valid for both iconRects and gameMenuTexts, which has 3 entries.
     */
    private void paintPanel(Graphics graphics) {
        panelSprites.getFrame(3).draw(graphics, originX, originY);
        buttonRow.drawLine(graphics, originX + buttonRects[0].x,
                originY + buttonRects[0].y + (buttonRects[0].height - GameCore.smallFontHeight) / 2, 0);
        buttonRow.drawLine(graphics, originX + buttonRects[1].x,
                originY + buttonRects[1].y + (buttonRects[1].height - GameCore.smallFontHeight) / 2, 1);
        // detailIndex places the highlight frame over one of the three iconRects entries.
        panelSprites.getFrame(23).draw(graphics, originX + iconRects[detailIndex].x, originY + iconRects[detailIndex].y);
        panelSprites.getFrame(31).draw(graphics, originX, originY);
        // HeroStats.money is converted to text on every paint, so the shown amount always follows
        // the current value.
        String goldText = String.valueOf(HeroStats.money);
        int textX = originX + levelRect.x + levelRect.width / 2;
        int textY = originY + levelRect.y + levelRect.height / 2;
        TextRenderer.drawSymbolText(graphics, goldText, textX, textY, 1, 2, 0);
        graphics.setColor(Colors.colorValues[0]);
        // 提示文字横向滚动
        drawClippedText(graphics, gameMenuTexts[detailIndex], buttonRect, hintScrollX);
        // hintScrollX is used as a horizontal offset that moves 2 px left per paint, so the scroll
        // speed follows the paint rate.
        hintScrollX -= 2;
        if (hintScrollX < -GameCore.smallFont.stringWidth(gameMenuTexts[detailIndex])) {
            // Once past the threshold, the text restarts from the right edge of buttonRect.
            hintScrollX = buttonRect.width;
        }
        // The return prompt shows the lines that wrapTip stored when the third entry was
        // confirmed; each line is centred in detailBox, one font height apart.
        if (confirmReturn) {
            panelSprites.getFrame(16).draw(graphics, originX, originY);
            for (int i = 0; i < messageLines.size(); i++) {
                String line = (String) messageLines.elementAt(i);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString(line,
                        originX + detailBox.x + (detailBox.width - GameCore.smallFont.stringWidth(line)) / 2,
                        originY + detailBox.y + (GameCore.smallFontHeight * i), 0);
            }
        }
        // Unlike the other prompts, this one draws only the single toggle label and does not read
        // messageLines.
        if (confirmLoad) {
            panelSprites.getFrame(16).draw(graphics, originX, originY);
            String musicLabel;
            // The label names the opposite of the current state: when GameCore.musicOn is true it
            // offers to turn music off.
            if (GameCore.musicOn) {
                musicLabel = new StringBuilder().append("关闭").append("音乐").toString();
            } else {
                musicLabel = new StringBuilder().append("开启").append("音乐").toString();
            }
            graphics.setFont(GameCore.smallFont);
            graphics.setColor(Colors.colorValues[0]);
            graphics.drawString(musicLabel,
                    originX + detailBox.x + (detailBox.width - GameCore.smallFont.stringWidth(musicLabel)) / 2,
                    originY + detailBox.y, 0);
        }
    }

    /**
     * Builds a "major.minor" string from a HeroStats.levelValues entry chosen by index 0..2; any
     * other index returns null. Example: levelValues[1] = 30 gives raw 155, shown as "1.55".
     */
    private static String formatMultiplier(int index) {
        String version = null;
        if (index == 0) {
            // Index 0 reads levelValues[1] and index 1 reads levelValues[2], each with an offset
            // of 125; with levelValues[2] = 0 that gives raw 125, shown as "1.25".
            int raw = HeroStats.levelValues[1] + 125;
            version = new StringBuilder(String.valueOf(raw / 100)).append(".").append(raw % 100).toString();
        } else if (index == 1) {
            int raw = HeroStats.levelValues[2] + 125;
            version = new StringBuilder(String.valueOf(raw / 100)).append(".").append(raw % 100).toString();
        } else if (index == 2) {
            // Index 2 scales its part by 10 before the offset: levelValues[3] = 5 gives 5 * 10 +
            // 120 = 170, shown as "1.70".
            int raw = HeroStats.levelValues[3] * 10 + 120;
            version = new StringBuilder(String.valueOf(raw / 100)).append(".").append(raw % 100).toString();
        }
        return version;
    }

    /**
     * confirmingEvolve switches between two pages: frame 13 compares the current and next job, frame 14
     * lists spirit, gold and item against their maximums. Both pages share hintScrollX for the
     * scrolling text.
     */
    private void drawUpgradeInfo(Graphics graphics) {
        // Page 1 title lines come from messageLines, which setMode(26) and a successful evolve
        // fill with getEvolveText wrapped to evolveTitleArea.
        if (!this.confirmingEvolve) {
            panelSprites.getFrame(13).draw(graphics, this.originX, originY);
            for (int i = 0; i < this.messageLines.size(); i++) {
                String str = (String) this.messageLines.elementAt(i);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString(str, this.originX + this.evolveTitleArea.x + ((this.evolveTitleArea.width - GameCore.smallFont.stringWidth(str)) / 2), originY + this.evolveTitleArea.y + (GameCore.smallFontHeight * i), 0);
            }
            // The current tier icon and the icon for the grade after currentIndex sit side by
            // side. Below them, the loop draws the three getEvolveStat values for column 0
            // (current) and column 1 (next).
            drawIcon(graphics, HeroStats.getTier(), this.evolveCurrentIconArea);
            drawIcon(graphics, HeroStats.gradeOf(HeroStats.currentIndex + 1), this.evolveNextIconArea);
            for (int i = 0; i < 3; i++) {
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.getEvolveStat(i, 0)), this.originX + this.evolveCurrentStatAreas[i].x, this.originY + this.evolveCurrentStatAreas[i].y + this.evolveCurrentStatAreas[i].height / 2, 4, 2, 1);
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.getEvolveStat(i, 1)), this.originX + this.evolveNextStatAreas[i].x, this.originY + this.evolveNextStatAreas[i].y + this.evolveNextStatAreas[i].height / 2, 4, 2, 1);
            }
            String tipText = "点击确定图标查看升级材料";
            // Tiers 0 and 1 get a prefix naming the skill the next weapon brings; other tiers keep
            // the plain hint.
            if (HeroStats.getTier() == 0) {
                tipText = new StringBuilder().append("获得下级武器将拥有'横扫千军'技能，").append("点击确定图标查看升级材料").toString();
            }
            if (HeroStats.getTier() == 1) {
                tipText = "获得下级武器将拥有'灭天无双'技能，" + tipText;
            }
            drawClippedText(graphics, tipText, this.infoScrollArea, this.hintScrollX);
            this.hintScrollX -= 2;
            if (this.hintScrollX < (-GameCore.smallFont.stringWidth(tipText))) {
                hintScrollX = infoScrollArea.width;
            }
            TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.money), this.originX + this.goldCountArea.x + this.goldCountArea.width / 2, this.originY + this.goldCountArea.y + this.goldCountArea.height / 2, 1, 2, 0);
        }
        if (this.confirmingEvolve) {
            panelSprites.getFrame(14).draw(graphics, originX, originY);
            TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.essence), this.originX + this.spiritCountArea.x + this.spiritCountArea.width / 2, this.originY + this.spiritCountArea.y + this.spiritCountArea.height / 2, 1, 2, 0);
            graphics.setColor(Colors.colorValues[0]);
            // Each requirement label is recoloured when the held amount meets the requirement; the
            // same test is applied to essence, gold and the material count below.
            if (HeroStats.essence >= HeroStats.getTierHp()) {
                graphics.setColor(65280);
            }
            graphics.drawString("精元", (this.originX + this.spiritLabelArea.x) + ((this.spiritLabelArea.width - GameCore.smallFont.stringWidth("精元")) / 2), originY + this.spiritLabelArea.y, 0);
            graphics.setColor(Colors.colorValues[0]);
            if (HeroStats.money >= HeroStats.getCost()) {
                graphics.setColor(65280);
            }
            graphics.drawString("金钱", (this.originX + this.moneyLabelArea.x) + ((this.moneyLabelArea.width - GameCore.smallFont.stringWidth("金钱")) / 2), originY + this.moneyLabelArea.y, 0);
            TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.getTierHp()), this.originX + this.spiritValueArea.x + this.spiritValueArea.width / 2, this.originY + this.spiritValueArea.y + this.spiritValueArea.height / 2, 1, 2, 2);
            TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.getCost()), this.originX + this.moneyValueArea.x + this.moneyValueArea.width / 2, this.originY + this.moneyValueArea.y + this.moneyValueArea.height / 2, 1, 2, 2);
            String iName = HeroStats.getDescription();
            // The material block assumes getDescription names one of the materialSlots items: the
            // icon index and the slot both come from that name lookup.
            if (!iName.equals("无")) {
                this.panelSprites.bundle.frames[this.gameMenuIcons[indexOfCurrentItem()]].draw(graphics, this.originX + this.itemIconArea.x + 1, originY + this.itemIconArea.y + 1, (byte) 0);
                ItemSlot slot = findCurrentItem();
                graphics.setColor(Colors.colorValues[0]);
                if (slot.count >= HeroStats.getSellPrice()) {
                    graphics.setColor(65280);
                }
                graphics.drawString(iName, (this.originX + this.itemNameArea.x) + ((this.itemNameArea.width - GameCore.smallFont.stringWidth(iName)) / 2), originY + this.itemNameArea.y, 0);
                StringBuilder countText = new StringBuilder(String.valueOf(slot.count)).append("/");
                TextRenderer.drawSymbolText(graphics, countText.append(HeroStats.getSellPrice()).toString(), this.originX + this.itemCountArea.x + this.itemCountArea.width / 2, this.originY + this.itemCountArea.y + this.itemCountArea.height / 2, 1, 2, 2);
            } else {
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString(iName, (this.originX + this.itemNameArea.x) + ((this.itemNameArea.width - GameCore.smallFont.stringWidth(iName)) / 2), originY + this.itemNameArea.y, 0);
            }
            drawClippedText(graphics, "升级所需的物品可在我的背包中查看如何获得,使用吸魂心法吸收敌人可以获得精元。", this.hintArea, this.hintScrollX);
            this.hintScrollX -= 2;
            if (this.hintScrollX < (-GameCore.smallFont.stringWidth("升级所需的物品可在我的背包中查看如何获得,使用吸魂心法吸收敌人可以获得精元。"))) {
                this.hintScrollX = this.hintArea.width;
            }
            TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.money), this.originX + this.goldCountArea.x + this.goldCountArea.width / 2, this.originY + this.goldCountArea.y + this.goldCountArea.height / 2, 1, 2, 0);
        }
    }

    /**
     * Job change panel. jobCursor picks one of three jobs; the per-job HeroStats arrays are read
     * at jobCursor + 1, so entry 0 of those arrays is never shown here.
     */
    private void drawJobChange(Graphics graphics) {
        // Layering: frame 12 is the panel, frame 24 highlights the selected slot, frame 32
        // overlays both, and frame 42 then marks each job whose growthTable level is still 0.
        this.panelSprites.getFrame(12).draw(graphics, this.originX, this.originY);
        this.panelSprites.getFrame(24).draw(graphics, this.originX + this.jobChangeSlotRects[this.jobCursor].x, this.originY + this.jobChangeSlotRects[this.jobCursor].y);
        this.panelSprites.getFrame(32).draw(graphics, this.originX, this.originY);
        for (int i = 0; i < 3; i++) {
            if (HeroStats.growthTable[i + 1] == 0) {
                this.panelSprites.getFrame(42).draw(graphics, this.originX + this.jobChangeSlotRects[i].x, this.originY + this.jobChangeSlotRects[i].y);
            }
        }
        this.panelSprites.bundle.frames[this.jobSprites[this.jobCursor]].draw(graphics, this.originX + this.jobChangeSpriteArea.x, this.originY + this.jobChangeSpriteArea.y, (byte) 0);
        // Reads expTable[level - 1], so the selected job needs a level of at least 1. The
        // marker appears only when its EXP is strictly greater than that threshold.
        if (HeroStats.zeroStats[this.jobCursor + 1] > HeroStats.expTable[HeroStats.growthTable[this.jobCursor + 1] - 1]) {
            this.panelSprites.getFrame(41).draw(graphics, this.originX + this.jobChangeReadyMarkArea.x, this.originY + this.jobChangeReadyMarkArea.y);
        }
        graphics.setColor(Colors.colorValues[0]);
        graphics.drawString(this.jobLabels[this.jobCursor][0], (this.originX + this.jobChangeNameArea.x) + ((this.jobChangeNameArea.width - GameCore.smallFont.stringWidth(this.jobLabels[this.jobCursor][0])) / 2), this.originY + this.jobChangeNameArea.y, 0);
        graphics.drawString("当前", (this.originX + this.currentValueArea.x) + ((this.currentValueArea.width - GameCore.smallFont.stringWidth("当前")) / 2), this.originY + this.currentValueArea.y, 0);
        // The current stun value is rewardTable at the job's level; the next line reads
        // rewardTable at level + 1 only while the level is below 4.
        graphics.drawString("击晕值" + HeroStats.rewardTable[HeroStats.growthTable[this.jobCursor + 1]], (this.originX + this.currentValueArea.x) + ((this.currentValueArea.width - GameCore.smallFont.stringWidth("击晕值" + HeroStats.rewardTable[HeroStats.growthTable[this.jobCursor + 1]])) / 2), this.originY + this.currentValueArea.y + GameCore.smallFontHeight, 0);
        if (HeroStats.growthTable[this.jobCursor + 1] < 4) {
            StringBuilder nextText = new StringBuilder("转职后").append(HeroStats.rewardTable[HeroStats.growthTable[this.jobCursor + 1] + 1]);
            graphics.drawString(nextText.toString(), (this.originX + this.currentValueArea.x) + ((this.currentValueArea.width - GameCore.smallFont.stringWidth(nextText.toString())) / 2), this.originY + this.currentValueArea.y + (GameCore.smallFontHeight * 2), 0);
        } else {
            graphics.drawString("等级已满", (this.originX + this.currentValueArea.x) + ((this.currentValueArea.width - GameCore.smallFont.stringWidth("等级已满")) / 2), this.originY + this.currentValueArea.y + (GameCore.smallFontHeight * 2), 0);
        }
        // Built before the level-4 check, so expTable is read even at the top level and needs
        // at least four entries. At level 4 the value is replaced with "0".
        String expRatio = String.valueOf(HeroStats.zeroStats[this.jobCursor + 1]) + "/" + HeroStats.expTable[HeroStats.growthTable[this.jobCursor + 1] - 1];
        String expText = HeroStats.growthTable[this.jobCursor + 1] == 4 ? "0" : expRatio;
        TextRenderer.drawSymbolText(graphics, expText, this.originX + this.jobChangeExpArea.x + this.jobChangeExpArea.width / 2, this.originY + this.jobChangeExpArea.y + this.jobChangeExpArea.height / 2, 1, 2, 2);
        // moneyTable is read at level - 1, so level 2 shows moneyTable[1]. At level 4 the text is
        // replaced with "0".
        String costText = String.valueOf(HeroStats.moneyTable[HeroStats.growthTable[this.jobCursor + 1] - 1]);
        if (HeroStats.growthTable[this.jobCursor + 1] == 4) {
            costText = "0";
        }
        TextRenderer.drawSymbolText(graphics, costText, this.originX + this.jobChangeCostArea.x + this.jobChangeCostArea.width / 2, this.originY + this.jobChangeCostArea.y + this.jobChangeCostArea.height / 2, 1, 2, 2);
        String tipText = "点击确定图标开始精炼转职";
        if (HeroStats.growthTable[this.jobCursor + 1] == 4) {
            tipText = "职业已满";
        }
        graphics.drawString(tipText, (this.originX + this.jobChangeHintArea.x) + ((this.jobChangeHintArea.width - GameCore.smallFont.stringWidth(tipText)) / 2), this.originY + this.jobChangeHintArea.y, 0);
        drawClippedText(graphics, stunHint(this.jobCursor), this.jobChangeScrollArea, this.hintScrollX);
        this.hintScrollX -= 2;
        if (this.hintScrollX < (-GameCore.smallFont.stringWidth(stunHint(this.jobCursor)))) {
            this.hintScrollX = this.jobChangeScrollArea.width;
        }
        TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.money), this.originX + this.jobChangeGoldArea.x + this.jobChangeGoldArea.width / 2, this.originY + this.jobChangeGoldArea.y + this.jobChangeGoldArea.height / 2, 1, 2, 0);
        // While rebirthing, a black full-screen fill hides the panel and anim is drawn at the
        // origin. The picker and prompt overlays below are still drawn on top of it.
        if (this.rebirthing) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            this.anim.draw(graphics, this.originX, this.originY);
        }
        // Talisman picker overlay. Slots 0..2 show their counts at each box's bottom-right corner, and
        // pickerRects[3] is a clipped strip in which pickerTip scrolls.
        if (this.choosingTalisman) {
            this.panelSprites.getFrame(19).draw(graphics, this.originX, this.originY);
            for (int i = 0; i < 3; i++) {
                TextRenderer.drawLargeNumber(graphics, String.valueOf(GameCore.inventory.talismanSlots[i].count), this.originX + this.pickerRects[i].x + this.pickerRects[i].width, this.originY + this.pickerRects[i].y + this.pickerRects[i].height);
            }
            // The selection frame is hidden whenever animTick is a multiple of 3, so it blinks. It
            // is drawn 3 px up and left of the slot box.
            if (this.animTick % 3 != 0) {
                this.panelSprites.getFrame(25).draw(graphics, (this.originX + this.pickerRects[this.selectedSlot].x) - 3, (this.originY + this.pickerRects[this.selectedSlot].y) - 3);
            }
            graphics.setClip(this.originX + this.pickerRects[3].x, this.originY + this.pickerRects[3].y, this.pickerRects[3].width, this.pickerRects[3].height);
            this.pickerTip.draw(graphics, this.originX + this.pickerRects[3].x + this.tipScrollX, this.originY + this.pickerRects[3].y);
            // tipScrollX is the strip's scroll offset: 2 pixels per frame,
            // wrapping to the strip width once the tip is fully out of view.
            this.tipScrollX -= 2;
            if (this.tipScrollX < (-this.pickerTip.width)) {
                this.tipScrollX = this.pickerRects[3].width;
            }
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        }
        if (this.talismanPrompt) {
            this.panelSprites.getFrame(16).draw(graphics, this.originX, this.originY);
            for (int i = 0; i < this.messageLines.size(); i++) {
                String str = (String) this.messageLines.elementAt(i);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString(str, (this.originX + this.detailBox.x) + ((this.detailBox.width - GameCore.smallFont.stringWidth(str)) / 2), (this.originY + this.detailBox.y) + (GameCore.smallFontHeight * i), 0);
            }
        }
        // Uses the same frame and message lines as talismanPrompt. Because it is drawn second, it
        // ends up on top when both flags are set.
        if (this.confirmRebirthCost) {
            this.panelSprites.getFrame(16).draw(graphics, this.originX, this.originY);
            for (int i = 0; i < this.messageLines.size(); i++) {
                String str = (String) this.messageLines.elementAt(i);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString(str, (this.originX + this.detailBox.x) + ((this.detailBox.width - GameCore.smallFont.stringWidth(str)) / 2), (this.originY + this.detailBox.y) + (GameCore.smallFontHeight * i), 0);
            }
            return;
        }
    }

    public static String getTaskStatus() {
        // -1 from findActiveMissionIndex means no active mission, which gives the all-done text;
        // otherwise the mission's description is returned.
        int missionIndex = GameCore.findActiveMissionIndex();
        if (missionIndex == -1) {
            return "所有任务已完成。";
        }
        return GameCore.missionTable[missionIndex].description;
    }

    /**
     * Refine panel. It uses the same jobCursor selector as the job change panel, but with its own
     * icon positions, and rateTable is read at jobCursor + 1.
     */
    private void drawRefine(Graphics graphics) {
        // Layering matches the job change panel: panel frame 11, selection frame 24 at
        // jobIconAreas[jobCursor], overlay 32, then the frame 42 lock marks.
        this.panelSprites.getFrame(11).draw(graphics, this.originX, this.originY);
        this.panelSprites.getFrame(24).draw(graphics, this.originX + this.jobIconAreas[this.jobCursor].x, this.originY + this.jobIconAreas[this.jobCursor].y);
        this.panelSprites.getFrame(32).draw(graphics, this.originX, this.originY);
        for (int i = 0; i < 3; i++) {
            if (HeroStats.growthTable[i + 1] == 0) {
                this.panelSprites.getFrame(42).draw(graphics, this.originX + this.jobIconAreas[i].x, this.originY + this.jobIconAreas[i].y);
            }
        }
        this.panelSprites.bundle.frames[this.jobSprites[this.jobCursor]].draw(graphics, this.originX + this.jobIconArea.x, this.originY + this.jobIconArea.y, (byte) 0);
        graphics.setColor(Colors.colorValues[0]);
        graphics.drawString(this.jobLabels[this.jobCursor][0], (this.originX + this.jobNameArea.x) + ((this.jobNameArea.width - GameCore.smallFont.stringWidth(this.jobLabels[this.jobCursor][0])) / 2), this.originY + this.jobNameArea.y, 0);
        // Value line: jobLabels[..][1] followed by formatMultiplier for the selected job.
        String valueLine = new StringBuilder(String.valueOf(this.jobLabels[this.jobCursor][1])).append(formatMultiplier(this.jobCursor)).toString();
        graphics.drawString(valueLine, (this.originX + this.jobValueArea.x) + ((this.jobValueArea.width - GameCore.smallFont.stringWidth(valueLine)) / 2), this.originY + this.jobValueArea.y, 0);
        graphics.drawString(this.jobLabels[this.jobCursor][2], (this.originX + this.jobValueArea.x) + ((this.jobValueArea.width - GameCore.smallFont.stringWidth(this.jobLabels[this.jobCursor][2])) / 2), this.originY + this.jobValueArea.y + GameCore.smallFontHeight, 0);
        TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.rateTable[this.jobCursor + 1]), this.originX + this.refineLevelArea.x + this.refineLevelArea.width / 2, this.originY + this.refineLevelArea.y + this.refineLevelArea.height / 2, 1, 2, 2);
        graphics.setColor(0);
        // The black rect hides the bar to the right of the rate share. With a width of 100 and a
        // rate of 40 it starts 40 px in and is (101 - 40) * 100 / 100 = 61 px wide, so the visible
        // part grows with the rate.
        graphics.fillRect(this.originX + this.refineBarArea.x + ((HeroStats.rateTable[this.jobCursor + 1] * this.refineBarArea.width) / 100), this.originY + this.refineBarArea.y, ((101 - HeroStats.rateTable[this.jobCursor + 1]) * this.refineBarArea.width) / 100, this.refineBarArea.height);
        drawClippedText(graphics, "点击确定图标选择天赋石。每次在炙热的炼丹炉里炼制完，怪物的肉体都会变的虚弱。虚弱到一定程序后，甚至就无法攻击，而且再也无法忍受炼丹炉里高温了！", this.refineDescArea, this.hintScrollX);
        this.hintScrollX -= 2;
        if (this.hintScrollX < (-GameCore.smallFont.stringWidth("点击确定图标选择天赋石。每次在炙热的炼丹炉里炼制完，怪物的肉体都会变的虚弱。虚弱到一定程序后，甚至就无法攻击，而且再也无法忍受炼丹炉里高温了！"))) {
            this.hintScrollX = this.refineDescArea.width;
        }
        TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.money), this.originX + this.refineGoldArea.x + this.refineGoldArea.width / 2, this.originY + this.refineGoldArea.y + this.refineGoldArea.height / 2, 1, 2, 0);
        // Stone picker overlay, mirroring the talisman picker but counting stoneSlots. It shares selectedSlot,
        // the blink and the tipScrollX scroll.
        if (this.choosingStone) {
            this.panelSprites.getFrame(18).draw(graphics, this.originX, this.originY);
            for (int i = 0; i < 3; i++) {
                TextRenderer.drawLargeNumber(graphics, String.valueOf(GameCore.inventory.stoneSlots[i].count), this.originX + this.pickerRects[i].x + this.pickerRects[i].width, this.originY + this.pickerRects[i].y + this.pickerRects[i].height);
            }
            if (this.animTick % 3 != 0) {
                this.panelSprites.getFrame(25).draw(graphics, (this.originX + this.pickerRects[this.selectedSlot].x) - 3, (this.originY + this.pickerRects[this.selectedSlot].y) - 3);
            }
            graphics.setClip(this.originX + this.pickerRects[3].x, this.originY + this.pickerRects[3].y, this.pickerRects[3].width, this.pickerRects[3].height);
            this.pickerTip.draw(graphics, this.originX + this.pickerRects[3].x + this.tipScrollX, this.originY + this.pickerRects[3].y);
            this.tipScrollX -= 2;
            if (this.tipScrollX < (-this.pickerTip.width)) {
                this.tipScrollX = this.pickerRects[3].width;
            }
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        }
        // Drawn last, so the refine animation and its black fill cover the panel and the stone
        // picker.
        if (this.refining) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            this.anim.draw(graphics, this.originX, this.originY);
        }
    }


	private void updateShop()
	{
		// Four levels, tested in order: the medicine, refine and material sub-shops (each with an
		// optional quantity dialog) and the category list. Only the first open level handles
		// input, and right soft backs out one level at a time.
		if( medicineShopOpen )
		{
			// quantity dialog
			if( quantityDialogOpen )
			{
				if( GameCore.isUpPressed() )
				{
					// The cap keeps owned plus bought at most 99. With 95 owned, quantity can rise
					// to 4. At 99 owned it cannot rise at all, and the purchase check below
					// rejects the buy.
					if( quantity < 99 - GameCore.inventory.medicineSlots[medicineShopIndex].count )
						quantity++;
				}
				else if( GameCore.isDownPressed() && quantity > 1 )
					quantity--;

				if( GameCore.isActionPressed() )
					if( GameCore.inventory.medicineSlots[medicineShopIndex].count == 99 )
					{
						GameLoader.addMessage("物品数目已达上限，无法购买", false, false);
						quantityDialogOpen = false;
					}
					else if( HeroStats.money >= quantity * GameCore.inventory.medicineSlots[medicineShopIndex].item.getPrice(bulkBuy) )
					{
						for( int k = 0; k < quantity; k++ )
							GameCore.inventory.addItem(GameCore.inventory.medicineSlots[medicineShopIndex].item);

						HeroStats.money -= quantity * GameCore.inventory.medicineSlots[medicineShopIndex].item.getPrice(bulkBuy);
						GameLoader.addMessage("购买成功", false, false);
						quantityDialogOpen = false;
					}
					else
						GameLoader.addMessage("金钱不足", false, false);

				// Right soft closes the dialog even in the same frame as an action press, so
				// nothing is bought after cancelling.
				if( GameCore.isRightSoftKeyPressed() )
					quantityDialogOpen = false;
			}
			else
			{
				// grid of five slots per row
				if( GameCore.isLeftPressed() )
				{
					// Seven slots laid out as a row of five and a row of two. Left and right wrap
					// through 0..6, up moves 5 or 6 to 0 or 1, and down moves 0 or 1 to 5 or 6.
					// Every move rebuilds activePanel from the new slot's price label and
					// recentres scrollOffset.
					medicineShopIndex = ( medicineShopIndex + 7 - 1 ) % 7;
					activePanel = new WrappedText(GameCore.inventory.medicineSlots[medicineShopIndex].item.getPriceLabel(bulkBuy), medicineShopScrollArea.width, -1);
					scrollOffset = medicineShopScrollArea.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isRightPressed() )
				{
					medicineShopIndex = ( medicineShopIndex + 1 ) % 7;
					activePanel = new WrappedText(GameCore.inventory.medicineSlots[medicineShopIndex].item.getPriceLabel(bulkBuy), medicineShopScrollArea.width, -1);
					scrollOffset = medicineShopScrollArea.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isUpPressed() )
				{
					if( medicineShopIndex > 4 )
					{
						medicineShopIndex -= 5;
						activePanel = new WrappedText(GameCore.inventory.medicineSlots[medicineShopIndex].item.getPriceLabel(bulkBuy), medicineShopScrollArea.width, -1);
						scrollOffset = medicineShopScrollArea.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isDownPressed() )
				{
					if( medicineShopIndex < 2 )
					{
						medicineShopIndex += 5;
						activePanel = new WrappedText(GameCore.inventory.medicineSlots[medicineShopIndex].item.getPriceLabel(bulkBuy), medicineShopScrollArea.width, -1);
						scrollOffset = medicineShopScrollArea.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isActionPressed() )
				{
					// The dialog always opens with quantity 1; the ownership limit is applied only
					// when up is pressed and at purchase.
					Game.clearDialogs();
					quantityDialogOpen = true;
					quantity = 1;
				}

				// Right soft only backs out to the category list; the cursor and description are
				// kept.
				if( GameCore.isRightSoftKeyPressed() )
					medicineShopOpen = false;
			}
		}
		else if( refineShopOpen )
		{
			if( quantityDialogOpen )
			{
				if( GameCore.isUpPressed() )
				{
					if( quantity < 99 - GameCore.inventory.refineSlots[refineShopIndex].count )
						quantity++;
				}
				else if( GameCore.isDownPressed() && quantity > 1 )
					quantity--;

				if( GameCore.isActionPressed() )
					if( GameCore.inventory.refineSlots[refineShopIndex].count == 99 )
					{
						GameLoader.addMessage("物品数目已达上限，无法购买", false, false);
						quantityDialogOpen = false;
					}
					else if( HeroStats.money >= quantity * GameCore.inventory.refineSlots[refineShopIndex].item.getPrice(bulkBuy) )
					{
						for( int k = 0; k < quantity; k++ )
							GameCore.inventory.addItem(GameCore.inventory.refineSlots[refineShopIndex].item);

						HeroStats.money -= quantity * GameCore.inventory.refineSlots[refineShopIndex].item.getPrice(bulkBuy);
						GameLoader.addMessage("购买成功", false, false);
						quantityDialogOpen = false;
					}
					else
						GameLoader.addMessage("金钱不足", false, false);

				if( GameCore.isRightSoftKeyPressed() )
					quantityDialogOpen = false;
			}
			else
			{
				if( GameCore.isLeftPressed() )
				{
					// Six slots: left and right wrap through 0..5, up moves slot 5 to 0, and down
					// moves only slot 0 to 5 because the first branch is empty.
					refineShopIndex = ( refineShopIndex + 6 - 1 ) % 6;
					activePanel = new WrappedText(GameCore.inventory.refineSlots[refineShopIndex].item.getPriceLabel(bulkBuy), sixSlotShopScrollArea.width, -1);
					scrollOffset = sixSlotShopScrollArea.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isRightPressed() )
				{
					refineShopIndex = ( refineShopIndex + 1 ) % 6;
					activePanel = new WrappedText(GameCore.inventory.refineSlots[refineShopIndex].item.getPriceLabel(bulkBuy), sixSlotShopScrollArea.width, -1);
					scrollOffset = sixSlotShopScrollArea.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isUpPressed() )
				{
					if( refineShopIndex > 4 )
					{
						refineShopIndex -= 5;
						activePanel = new WrappedText(GameCore.inventory.refineSlots[refineShopIndex].item.getPriceLabel(bulkBuy), sixSlotShopScrollArea.width, -1);
						scrollOffset = sixSlotShopScrollArea.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isDownPressed() )
				{
					if( refineShopIndex > 0 )
					{
					}
					else
					{
						refineShopIndex += 5;
						activePanel = new WrappedText(GameCore.inventory.refineSlots[refineShopIndex].item.getPriceLabel(bulkBuy), sixSlotShopScrollArea.width, -1);
						scrollOffset = sixSlotShopScrollArea.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isActionPressed() )
				{
					Game.clearDialogs();
					quantityDialogOpen = true;
					quantity = 1;
				}

				if( GameCore.isRightSoftKeyPressed() )
					refineShopOpen = false;
			}
		}
		else if( materialShopOpen )
		{
			if( quantityDialogOpen )
			{
				// Same quantity cap and purchase rule as the medicine dialog, applied to
				// materialSlots.
				if( GameCore.isUpPressed() )
				{
					if( quantity < 99 - GameCore.inventory.materialSlots[materialShopIndex].count )
						quantity++;
				}
				else if( GameCore.isDownPressed() && quantity > 1 )
					quantity--;

				if( GameCore.isActionPressed() )
					if( GameCore.inventory.materialSlots[materialShopIndex].count == 99 )
					{
						GameLoader.addMessage("物品数目已达上限，无法购买", false, false);
						quantityDialogOpen = false;
					}
					else if( HeroStats.money >= quantity * GameCore.inventory.materialSlots[materialShopIndex].item.getPrice(bulkBuy) )
					{
						for( int k = 0; k < quantity; k++ )
							GameCore.inventory.addItem(GameCore.inventory.materialSlots[materialShopIndex].item);

						HeroStats.money -= quantity * GameCore.inventory.materialSlots[materialShopIndex].item.getPrice(bulkBuy);
						GameLoader.addMessage("购买成功", false, false);
						quantityDialogOpen = false;
					}
					else
						GameLoader.addMessage("金钱不足", false, false);

				if( GameCore.isRightSoftKeyPressed() )
					quantityDialogOpen = false;
			}
			else
			{
				if( GameCore.isLeftPressed() )
				{
					// Same six-slot navigation as the refine shop, reading materialSlots and the
					// shared sixSlotShopScrollArea.
					materialShopIndex = ( materialShopIndex + 6 - 1 ) % 6;
					activePanel = new WrappedText(GameCore.inventory.materialSlots[materialShopIndex].item.getPriceLabel(bulkBuy), sixSlotShopScrollArea.width, -1);
					scrollOffset = sixSlotShopScrollArea.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isRightPressed() )
				{
					materialShopIndex = ( materialShopIndex + 1 ) % 6;
					activePanel = new WrappedText(GameCore.inventory.materialSlots[materialShopIndex].item.getPriceLabel(bulkBuy), sixSlotShopScrollArea.width, -1);
					scrollOffset = sixSlotShopScrollArea.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isUpPressed() )
				{
					if( materialShopIndex > 4 )
					{
						materialShopIndex -= 5;
						activePanel = new WrappedText(GameCore.inventory.materialSlots[materialShopIndex].item.getPriceLabel(bulkBuy), sixSlotShopScrollArea.width, -1);
						scrollOffset = sixSlotShopScrollArea.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isDownPressed() )
				{
					if( materialShopIndex > 0 )
					{
					}
					else
					{
						materialShopIndex += 5;
						activePanel = new WrappedText(GameCore.inventory.materialSlots[materialShopIndex].item.getPriceLabel(bulkBuy), sixSlotShopScrollArea.width, -1);
						scrollOffset = sixSlotShopScrollArea.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isActionPressed() )
				{
					Game.clearDialogs();
					quantityDialogOpen = true;
					quantity = 1;
				}

				if( GameCore.isRightSoftKeyPressed() )
					materialShopOpen = false;
			}
		}
		else
		{
			// The category cursor wraps within 0..2. Action opens the chosen sub-shop with its
			// cursor at 0, quantity 1 and activePanel built from slot 0's price label.
			if( GameCore.isUpPressed() )
				shopCategory = ( shopCategory + 3 - 1 ) % 3;
			else if( GameCore.isDownPressed() )
				shopCategory = ( shopCategory + 1 ) % 3;
			else if( GameCore.isActionPressed() )
				switch( shopCategory )
				{
					case 0:
						medicineShopIndex = 0;
						activePanel = new WrappedText(GameCore.inventory.medicineSlots[medicineShopIndex].item.getPriceLabel(bulkBuy), medicineShopScrollArea.width, -1);
						medicineShopOpen = true;
						quantity = 1;
						break;

					case 1:
						refineShopIndex = 0;
						activePanel = new WrappedText(GameCore.inventory.refineSlots[refineShopIndex].item.getPriceLabel(bulkBuy), sixSlotShopScrollArea.width, -1);
						refineShopOpen = true;
						quantity = 1;
						break;

					case 2:
						materialShopIndex = 0;
						activePanel = new WrappedText(GameCore.inventory.materialSlots[materialShopIndex].item.getPriceLabel(bulkBuy), sixSlotShopScrollArea.width, -1);
						materialShopOpen = true;
						quantity = 1;
						break;
				}

			// Right soft at the category level leaves the menu.
			if( GameCore.isRightSoftKeyPressed() )
				returnToGame();
		}
	}


	private void paintJobEquip(Graphics graphics)
	{
		// Layering: panel frame 10, selection frame 24 at the cursor slot, overlay 32, then frame
		// 42 over jobs whose growthTable level is 0.
		panelSprites.getFrame(10).draw(graphics, originX, originY);
		panelSprites.getFrame(24).draw(graphics, originX + jobEquipSlotRects[jobCursor].x, originY + jobEquipSlotRects[jobCursor].y);
		panelSprites.getFrame(32).draw(graphics, originX, originY);

		// overlay on slots whose level is still 0
		for( int k = 0; k < 3; k++ )
			if( HeroStats.growthTable[k + 1] == 0 )
				panelSprites.getFrame(42).draw(graphics, originX + jobEquipSlotRects[k].x, originY + jobEquipSlotRects[k].y);

		panelSprites.bundle.frames[jobSprites[jobCursor]].draw(graphics, originX + jobEquipSpriteArea.x, originY + jobEquipSpriteArea.y, (byte)0);

		// activeForm counts from 1 and jobCursor from 0, so form 1 is marked when the cursor is
		// on slot 0.
		if( jobCursor == HeroStats.jobCode - 1 )
			panelSprites.getFrame(40).draw(graphics, originX + jobEquippedMarkArea.x, originY + jobEquippedMarkArea.y);

		graphics.setColor(Colors.colorValues[0]);
		graphics.drawString(jobLabels[jobCursor][0], originX + jobEquipNameArea.x + ( jobEquipNameArea.width - GameCore.smallFont.stringWidth(jobLabels[jobCursor][0]) ) / 2, originY + jobEquipNameArea.y, 0);
		// The bonus line joins jobLabels[jobCursor][1] with formatMultiplier(jobCursor); the fixed
		// text goes one font height below.
		graphics.drawString(jobLabels[jobCursor][1] + formatMultiplier(jobCursor), originX + jobEquipBonusArea.x + ( jobEquipBonusArea.width - GameCore.smallFont.stringWidth(jobLabels[jobCursor][2]) ) / 2, originY + jobEquipBonusArea.y + 2, 0);
		graphics.drawString(jobLabels[jobCursor][2], originX + jobEquipBonusArea.x + ( jobEquipBonusArea.width - GameCore.smallFont.stringWidth(jobLabels[jobCursor][2]) ) / 2, originY + jobEquipBonusArea.y + GameCore.smallFontHeight + 2, 0);

		// The threshold comes from expTable at the form's level minus one, so level 2 reads
		// expTable[1]. At level 4, the text becomes "0" instead of a ratio.
		String sss = HeroStats.zeroStats[jobCursor + 1] + "/" + HeroStats.expTable[HeroStats.growthTable[jobCursor + 1] - 1];

		if( HeroStats.growthTable[jobCursor + 1] == 4 )
			sss = "0";

		TextRenderer.drawSymbolText(graphics, sss, originX + levelArea.x + levelArea.width / 2, originY + levelArea.y + levelArea.height / 2, 1, 2, 2);

		// The hint is static, while the stun hint below scrolls with hintScrollX.
		String ms = "点击确定图标装备";
		graphics.drawString(ms, originX + jobEquipHintArea.x + ( jobEquipHintArea.width - GameCore.smallFont.stringWidth(ms) ) / 2, originY + jobEquipHintArea.y, 0);
		drawClippedText(graphics, stunHint(jobCursor), jobEquipScrollArea, hintScrollX);
		hintScrollX -= 2;

		if( hintScrollX < -GameCore.smallFont.stringWidth(stunHint(jobCursor)) )
			hintScrollX = jobEquipScrollArea.width;

		TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.money), originX + jobEquipGoldArea.x + jobEquipGoldArea.width / 2, originY + jobEquipGoldArea.y + jobEquipGoldArea.height / 2, 1, 2, 0);
	}


	private void handleEvolve()
	{
		// Two stages. Without confirmation, action only checks the stage requirement and the
		// top-of-tier rule, then opens the cost page. On the cost page, action checks essence,
		// then gold, then the material, and only when all pass does it pay, call advanceLevel and
		// refresh the hero.
		ItemSlot item;

		if( confirmingEvolve )
		{
			if( GameCore.isActionPressed() )
			{
				if( HeroStats.essence >= GameCore.heroStats.getTierHp() )
				{
					if( HeroStats.money >= GameCore.heroStats.getCost() )
					{
						// no material needed
						if( GameCore.heroStats.getDescription().equals("\u65e0") )
						{
							// The no-material path: essence and gold are deducted, advanceLevel
							// runs, then onUpdate on the main hero refreshes it.
							HeroStats.essence -= GameCore.heroStats.getTierHp();
							HeroStats.money -= GameCore.heroStats.getCost();
							HeroStats.advanceLevel();
							GameLoader.addMessage("进化成功" + HeroStats.getName(), true, false);
							((Hero) game.battleState.getMainHero()).onUpdate();

							// Reaching grade 3 or 6 shows a skill message and sets skillLevels slot 1
							// or slot 2 to 0.
							if( HeroStats.currentIndex == 3 )
							{
								GameLoader.addMessage("点击横扫图标释放技能横扫千军", true, false);
								GameCore.skillLevels[1] = 0;
							}
							else if( HeroStats.currentIndex == 6 )
							{
								GameLoader.addMessage("点击必杀图标释放技能灭天无双", true, false);
								GameCore.skillLevels[2] = 0;
							}

							// Closing the cost page and rewrapping getEvolveText leaves page 1
							// showing the new grade's title.
							confirmingEvolve = false;
							wrapTip(HeroStats.getEvolveText(), evolveTitleArea.width);
						}
						else
						{
							item = findCurrentItem();

							if( item.count >= GameCore.heroStats.getSellPrice() )
							{
								// getSellPrice is the number of copies needed; they are removed
								// one removeItem call at a time before essence and gold are paid.
								for( int k = 0; k < GameCore.heroStats.getSellPrice(); k++ )
									GameCore.inventory.removeItem(item.item);

								HeroStats.essence -= GameCore.heroStats.getTierHp();
								HeroStats.money -= GameCore.heroStats.getCost();
								HeroStats.advanceLevel();
								GameLoader.addMessage("进化成功" + HeroStats.getName(), true, false);
								((Hero) game.battleState.getMainHero()).onUpdate();

								if( HeroStats.currentIndex == 3 )
								{
									GameLoader.addMessage("获得技能:横扫千军,点击横扫图标释放", true, false);
									GameCore.skillLevels[1] = 0;
								}
								else if( HeroStats.currentIndex == 6 )
								{
									GameLoader.addMessage("获得技能:灭天无双,点击必杀图标释放", true, false);
									GameCore.skillLevels[2] = 0;
								}

								confirmingEvolve = false;
								wrapTip(HeroStats.getEvolveText(), evolveTitleArea.width);
							}
							else
								GameLoader.addMessage("材料不足，无法进化", true, false);
						}
					}
					else
						GameLoader.addMessage("金钱不足，无法进化", true, false);
				}
				else
					GameLoader.addMessage("精元不足，无法进化", true, false);
			}
			else if( GameCore.isRightSoftKeyPressed() )
				confirmingEvolve = false;
		}
		else
		{
			if( GameCore.isActionPressed() )
				if( GameCore.heroStats.stage >= GameCore.heroStats.getRequiredLevel() )
				{
					// Evolving is allowed only at the third level of a tier. currentIndex 5 (shown
					// as level 3) passes, while 4 (level 2) gets the weapon-level message.
					if( HeroStats.currentIndex % 3 == 2 )
					{
						confirmingEvolve = true;
						// Opening the cost page starts its scrolling hint in the middle of
						// hintArea.
						hintScrollX = hintArea.width / 2;
					}
					else
						GameLoader.addMessage("武器等级不满足条件，无法进化", true, false);
				}
				else
					GameLoader.addMessage("等级不够", true, false);

			// Right soft leaves the menu only when no confirmation is open; inside a confirmation
			// it just closes that confirmation.
			if( GameCore.isRightSoftKeyPressed() )
				returnToGame();
		}
	}


	private void paintSmithPanel(Graphics graphics)
	{
		// Smith panel: the six material counts, a blinking selection, a fixed scrolling hint, the
		// scrolling item summary in activePanel, gold, and an optional sell dialog on top.
		panelSprites.getFrame(9).draw(graphics, originX, originY);

		// Each count is drawn at the bottom-right corner of its slot. materialSlots needs at
		// least as many entries as there are slot areas.
		for( int i = 0; i < smithSlotAreas.length; i++ )
			TextRenderer.drawLargeNumber(graphics, String.valueOf(GameCore.inventory.materialSlots[i].count), originX + smithSlotAreas[i].x + smithSlotAreas[i].width, originY + smithSlotAreas[i].y + smithSlotAreas[i].height);

		// blinking selection frame
		if( animTick % 3 != 0 )
			panelSprites.getFrame(25).draw(graphics, originX + smithSlotAreas[sellIndex].x - 3, originY + smithSlotAreas[sellIndex].y - 3);

		drawClippedText(graphics, "铁匠处武器进化时使用", smithHintArea, hintScrollX);
		hintScrollX -= 2;

		if( hintScrollX < -GameCore.smallFont.stringWidth("铁匠处武器进化时使用") )
			hintScrollX = smithHintArea.width;

		graphics.setClip(originX + smithScrollArea.x, originY + smithScrollArea.y, smithScrollArea.width, smithScrollArea.height);
		// The summary is clipped to smithScrollArea and moves up one pixel per paint; once it is
		// fully above the area, it restarts at the bottom edge.
		activePanel.draw(graphics, originX + smithScrollArea.x, originY + smithScrollArea.y + scrollOffset);
		scrollOffset--;

		if( scrollOffset < -activePanel.height )
			scrollOffset = smithScrollArea.height;

		graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.money), originX + smithCountArea.x + smithCountArea.width / 2, originY + smithCountArea.y + smithCountArea.height / 2, 1, 2, 0);

		if( quantityDialogOpen )
		{
			panelSprites.getFrame(39).draw(graphics, originX, originY);
			graphics.setColor(Colors.colorValues[0]);
			graphics.drawString("卖出" + GameCore.inventory.materialSlots[sellIndex].item.name, originX + buyLabelRect.x + ( buyLabelRect.width - GameCore.smallFont.stringWidth("卖出" + GameCore.inventory.materialSlots[sellIndex].item.name) ) / 2, originY + buyLabelRect.y, 0);
			TextRenderer.drawSymbolText(graphics, String.valueOf(quantity), originX + buyCountRect.x + buyCountRect.width / 2, originY + buyCountRect.y + buyCountRect.height / 2, 1, 2, 2);
			graphics.drawString("获得", originX + priceLabelRect.x + ( priceLabelRect.width - GameCore.smallFont.stringWidth("获得") ) / 2, originY + priceLabelRect.y, 0);
			// The sale total is quantity times item.price, the same amount updateSmithPanel adds
			// to money.
			TextRenderer.drawSymbolText(graphics, String.valueOf(quantity * GameCore.inventory.materialSlots[sellIndex].item.price), originX + buyPriceRect.x + buyPriceRect.width / 2, originY + buyPriceRect.y + buyPriceRect.height / 2, 1, 2, 0);
		}
	}


	private void paintFurnacePanel(Graphics graphics)
	{
		// Furnace panel, identical in layout logic to the smith panel but reading refineSlots and
		// the frame 8 rects.
		panelSprites.getFrame(8).draw(graphics, originX, originY);

		for( int k = 0; k < furnaceSlotAreas.length; k++ )
			TextRenderer.drawLargeNumber(graphics, String.valueOf(GameCore.inventory.refineSlots[k].count), originX + furnaceSlotAreas[k].x + furnaceSlotAreas[k].width, originY + furnaceSlotAreas[k].y + furnaceSlotAreas[k].height);

		// blinking selection frame
		if( animTick % 3 != 0 )
			panelSprites.getFrame(25).draw(graphics, originX + furnaceSlotAreas[sellIndex].x - 3, originY + furnaceSlotAreas[sellIndex].y - 3);

		drawClippedText(graphics, "炼妖炉界面炼制变身时使用", furnaceHintArea, hintScrollX);
		hintScrollX -= 2;

		if( hintScrollX < -GameCore.smallFont.stringWidth("炼妖炉界面炼制变身时使用") )
			hintScrollX = furnaceHintArea.width;

		graphics.setClip(originX + furnaceScrollArea.x, originY + furnaceScrollArea.y, furnaceScrollArea.width, furnaceScrollArea.height);
		activePanel.draw(graphics, originX + furnaceScrollArea.x, originY + furnaceScrollArea.y + scrollOffset);
		scrollOffset--;

		if( scrollOffset < -activePanel.height )
			scrollOffset = furnaceScrollArea.height;

		graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.money), originX + furnaceCountArea.x + furnaceCountArea.width / 2, originY + furnaceCountArea.y + furnaceCountArea.height / 2, 1, 2, 0);

		if( quantityDialogOpen )
		{
			panelSprites.getFrame(39).draw(graphics, originX, originY);
			graphics.setColor(Colors.colorValues[0]);
			graphics.drawString("卖出" + GameCore.inventory.refineSlots[sellIndex].item.name, originX + buyLabelRect.x + ( buyLabelRect.width - GameCore.smallFont.stringWidth("卖出" + GameCore.inventory.refineSlots[sellIndex].item.name) ) / 2, originY + buyLabelRect.y, 0);
			TextRenderer.drawSymbolText(graphics, String.valueOf(quantity), originX + buyCountRect.x + buyCountRect.width / 2, originY + buyCountRect.y + buyCountRect.height / 2, 1, 2, 2);
			graphics.drawString("获得", originX + priceLabelRect.x + ( priceLabelRect.width - GameCore.smallFont.stringWidth("获得") ) / 2, originY + priceLabelRect.y, 0);
			TextRenderer.drawSymbolText(graphics, String.valueOf(quantity * GameCore.inventory.refineSlots[sellIndex].item.price), originX + buyPriceRect.x + buyPriceRect.width / 2, originY + buyPriceRect.y + buyPriceRect.height / 2, 1, 2, 0);
		}
	}

    /**
     * True when no growthTable entry is above zero. Zero and negative entries both count as zero,
     * and an empty array gives true.
     */
    private static boolean isAllZero() {
        // growthTable entries are the job levels that other code tests against 0, so this returns
        // true when no job has been unlocked; mode 22 then refuses to open the job sub-panels.
        boolean result = true;
        for (int i = 0; i < HeroStats.growthTable.length; i++) {
            if (HeroStats.growthTable[i] > 0) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Returns true if at least one stock entry has a positive count.
     */
    private static boolean hasStock() {
        // Only stoneSlots is scanned, so an empty array returns false. Mode 24 uses it to decide
        // whether the stone picker may open.
        boolean has = false;
        for (int i = 0; i < GameCore.inventory.stoneSlots.length; i++) {
            if (GameCore.inventory.stoneSlots[i].count > 0) {
                has = true;
                break;
            }
        }
        return has;
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Inventory panel with sell dialog
    // ══════════════════════════════════════════════════════════════════════

    private void drawSellPanel(Graphics g) {
        // Medicine panel: counts, a blinking selection, fixed hint text, the scrolling summary,
        // gold, then the use prompt and the sell dialog. The dialog is drawn last, so it covers
        // the prompt.
        panelSprites.getFrame(7).draw(g, originX, originY);

        // Inventory item counts at fixed offsets
        for (int i = 0; i < itemRects.length; i++) {
            // The number is placed at the bottom-right corner of each slot rect. itemRects must
            // not be longer than inventory.medicineSlots.
            TextRenderer.drawLargeNumber(g, String.valueOf(GameCore.inventory.medicineSlots[i].count), originX + itemRects[i].x + itemRects[i].width, originY + itemRects[i].y + itemRects[i].height);
        }

        // Flashing cursor under selected slot; hidden every 3rd tick
        if (animTick % 3 != 0) {
            // The frame is drawn 3 px up and left of the slot rect. sellIndex must be a valid
            // index into itemRects.
            panelSprites.getFrame(25).draw(g, originX + itemRects[sellIndex].x - 3, originY + itemRects[sellIndex].y - 3);
        }

        g.setColor(Colors.colorValues[0]);
        g.drawString("点击确定图标使用", originX + hintTextRect.x, originY + hintTextRect.y, 0);

        // Scrolling item description
        g.setClip(originX + sellScrollArea.x, originY + sellScrollArea.y, sellScrollArea.width, sellScrollArea.height);

        activePanel.draw(g, originX + sellScrollArea.x, originY + sellScrollArea.y + scrollOffset);
        scrollOffset--;
        if (scrollOffset < -activePanel.height) {
            scrollOffset = sellScrollArea.height;
        }

        // Gold
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.money), originX + goldTitleRect.x + goldTitleRect.width / 2, originY + goldTitleRect.y + goldTitleRect.height / 2, 1, 2, 0);

        if (locked) {
            panelSprites.getFrame(16).draw(g, originX, originY);
            for (int i = 0; i < messageLines.size(); i++) {
                String msg = (String) messageLines.elementAt(i);
                g.setFont(GameCore.smallFont);
                g.setColor(Colors.colorValues[0]);
                g.drawString(msg, originX + detailBox.x + (detailBox.width - GameCore.smallFont.stringWidth(msg)) / 2, originY + detailBox.y + GameCore.smallFontHeight * i, 0);
            }
        }

        if (quantityDialogOpen) {
            panelSprites.getFrame(39).draw(g, originX, originY);
            g.setColor(Colors.colorValues[0]);
            g.drawString("卖出" + GameCore.inventory.medicineSlots[sellIndex].item.name, originX + buyLabelRect.x + (buyLabelRect.width - GameCore.smallFont.stringWidth("卖出" + GameCore.inventory.medicineSlots[sellIndex].item.name)) / 2, originY + buyLabelRect.y, 0);
            TextRenderer.drawSymbolText(g, String.valueOf(quantity), originX + buyCountRect.x + buyCountRect.width / 2, originY + buyCountRect.y + buyCountRect.height / 2, 1, 2, 2);
            g.drawString("获得", originX + priceLabelRect.x + (priceLabelRect.width - GameCore.smallFont.stringWidth("获得")) / 2, originY + priceLabelRect.y, 0);
            TextRenderer.drawSymbolText(g, String.valueOf(quantity * GameCore.inventory.medicineSlots[sellIndex].item.price), originX + buyPriceRect.x + buyPriceRect.width / 2, originY + buyPriceRect.y + buyPriceRect.height / 2, 1, 2, 0);
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Smith panel input
    // ══════════════════════════════════════════════════════════════════════

    private void updateSmithPanel() {
        // Quantity wraps between 1 and the owned count. With 3 owned, up goes 1, 2, 3, 1 and down
        // goes 1, 3, 2. Action removes the copies one at a time, then credits quantity times
        // item.price.
        if (quantityDialogOpen) {
            if (GameCore.isUpPressed()) {
                if (quantity < GameCore.inventory.materialSlots[sellIndex].count) {
                    quantity++;
                } else {
                    quantity = 1;
                }
            } else if (GameCore.isDownPressed()) {
                if (quantity > 1) {
                    quantity--;
                } else {
                    quantity = GameCore.inventory.materialSlots[sellIndex].count;
                }
            }

            if (GameCore.isActionPressed()) {
                for (int i = 0; i < quantity; i++) {
                    GameCore.inventory.removeItem(GameCore.inventory.materialSlots[sellIndex].item);
                }
                HeroStats.money += quantity * GameCore.inventory.materialSlots[sellIndex].item.price;
                GameLoader.addMessage(new StringBuilder().append(GameCore.inventory.materialSlots[sellIndex].item.name).append("卖出成功").toString(), false, false);
                quantityDialogOpen = false;
            }

            if (GameCore.isRightSoftKeyPressed()) {
                quantityDialogOpen = false;
            }
        } else {
            // Six-slot navigation as in the shops: left and right wrap through 0..5, up moves slot
            // 5 to 0, and down moves only slot 0 to 5; each move rebuilds activePanel from the
            // item summary.
            if (GameCore.isLeftPressed()) {
                sellIndex = (sellIndex + 6 - 1) % 6;
                activePanel = new WrappedText(GameCore.inventory.materialSlots[sellIndex].item.getSummary(), smithScrollArea.width, -1);
                scrollOffset = smithScrollArea.height / 2;
                Game.clearDialogs();
            } else if (GameCore.isRightPressed()) {
                sellIndex = (sellIndex + 1) % 6;
                activePanel = new WrappedText(GameCore.inventory.materialSlots[sellIndex].item.getSummary(), smithScrollArea.width, -1);
                scrollOffset = smithScrollArea.height / 2;
                Game.clearDialogs();
            } else if (GameCore.isUpPressed()) {
                if (sellIndex > 4) {
                    sellIndex -= 5;
                    activePanel = new WrappedText(GameCore.inventory.materialSlots[sellIndex].item.getSummary(), smithScrollArea.width, -1);
                    scrollOffset = smithScrollArea.height / 2;
                    Game.clearDialogs();
                }
            } else if (GameCore.isDownPressed()) {
                if (sellIndex <= 0) {
                    sellIndex += 5;
                    activePanel = new WrappedText(GameCore.inventory.materialSlots[sellIndex].item.getSummary(), smithScrollArea.width, -1);
                    scrollOffset = smithScrollArea.height / 2;
                    Game.clearDialogs();
                }
            } else if (GameCore.isActionPressed()) {
                // Action here only shows a purchase hint when the slot is empty; selling uses
                // digit 7.
                Game.clearDialogs();
                if (GameCore.inventory.materialSlots[sellIndex].count <= 0) {
                    GameLoader.addMessage(" 中的随身商店可购买",
                            false, false);
                }
            } else if (GameCore.getDigitValue() == 7) {
                Game.clearDialogs();
                if (GameCore.inventory.materialSlots[sellIndex].count > 0) {
                    quantityDialogOpen = true;
                    quantity = 1;
                }
            } else if (GameCore.isRightSoftKeyPressed()) {
                // Right soft returns to the bag menu through setMode, which resets bagMenuCursor
                // and its marquee.
                setMode(18);
            }
        }

    }

    // ══════════════════════════════════════════════════════════════════════
    //  Skill upgrade panel
    // ══════════════════════════════════════════════════════════════════════

    private void drawSkillUpgrade(Graphics g) {
        panelSprites.getFrame(6).draw(g, originX, originY);

        // Essence held is shown at the top. The highlight frame 23 marks the skill under
        // skillCursor, and frame 34 overlays it.
        TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.essence), originX + skillEssenceRect.x + skillEssenceRect.width / 2, originY + skillEssenceRect.y + skillEssenceRect.height / 2, 1, 2, 1);
        panelSprites.getFrame(23).draw(g, originX + skillIconRects[skillCursor].x, originY + skillIconRects[skillCursor].y);
        panelSprites.getFrame(34).draw(g, originX, originY);

        for (int i = 0; i < 3; i++) {
            g.setColor(Colors.colorValues[0]);
            // skillLevels holds the level index, shown as index + 1. The value -1 is shown as level
            // 0.
            g.drawString(SkillTable.getName(i) + " " + (GameCore.skillLevels[i] + 1) + "级", originX + skillNameRects[i].x, originY + skillNameRects[i].y, 0);
        }

        // skillLevels 0 to 3 show the essence and gold cost of the next level from SkillTable; -1
        // shows the not-learned text; any other value shows the full-level text.
        if (GameCore.skillLevels[skillCursor] >= 0 && GameCore.skillLevels[skillCursor] < 4) {
            g.setColor(Colors.colorValues[0]);
            String essenceReq = "升级需求精元:" + SkillTable.getUnlockCost(skillCursor, GameCore.skillLevels[skillCursor]);
            g.drawString(essenceReq, originX + essenceCostRect.x + (essenceCostRect.width - GameCore.smallFont.stringWidth(essenceReq)) / 2, originY + essenceCostRect.y + essenceCostRect.height - GameCore.smallFontHeight, 0);

            String goldReq = "升级需求金钱:" + SkillTable.getUpgradeCost(skillCursor, GameCore.skillLevels[skillCursor]);
            g.drawString(goldReq, originX + goldCostRect.x + (goldCostRect.width - GameCore.smallFont.stringWidth(goldReq)) / 2, originY + goldCostRect.y + goldCostRect.height - GameCore.smallFontHeight, 0);

            drawClippedText(g, SkillTable.getLevelDescription(skillCursor, GameCore.skillLevels[skillCursor]), closeRect, hintScrollX);
            // The description scrolls left 2 px per frame. Once it has fully passed the left edge,
            // it re-enters from the right edge of closeRect. Example: with a width of 120 and text
            // 200 px wide, it runs from 120 down to -202, then resets. hintScrollX is shared with the
            // other panels.
            hintScrollX -= 2;
            if (hintScrollX < -GameCore.smallFont.stringWidth(SkillTable.getLevelDescription(skillCursor, GameCore.skillLevels[skillCursor]))) {
                hintScrollX = closeRect.width;
            }
        } else if (GameCore.skillLevels[skillCursor] == -1) {
            g.setColor(Colors.colorValues[0]);
            g.drawString("此技能尚未学会", originX + essenceCostRect.x + (essenceCostRect.width - GameCore.smallFont.stringWidth("此技能尚未学会")) / 2, originY + essenceCostRect.y + essenceCostRect.height - GameCore.smallFontHeight, 0);
            g.drawString("此技能尚未学会", originX + goldCostRect.x + (goldCostRect.width - GameCore.smallFont.stringWidth("此技能尚未学会")) / 2, originY + goldCostRect.y + goldCostRect.height - GameCore.smallFontHeight, 0);
            drawClippedText(g, SkillTable.getLevelDescription(skillCursor, GameCore.skillLevels[skillCursor]), closeRect, hintScrollX);
            hintScrollX -= 2;
            if (hintScrollX < -GameCore.smallFont.stringWidth(SkillTable.getLevelDescription(skillCursor, GameCore.skillLevels[skillCursor]))) {
                hintScrollX = closeRect.width;
            }
        } else {
            g.setColor(Colors.colorValues[0]);
            g.drawString("等级已满", originX + essenceCostRect.x + (essenceCostRect.width - GameCore.smallFont.stringWidth("等级已满")) / 2, originY + essenceCostRect.y + essenceCostRect.height - GameCore.smallFontHeight, 0);
            g.drawString("", originX + goldCostRect.x + (goldCostRect.width - GameCore.smallFont.stringWidth("等级已满")) / 2, originY + goldCostRect.y + goldCostRect.height - GameCore.smallFontHeight, 0);
            drawClippedText(g, SkillTable.getLevelDescription(skillCursor, GameCore.skillLevels[skillCursor]), closeRect, hintScrollX);
            hintScrollX -= 2;
            if (hintScrollX < -GameCore.smallFont.stringWidth("等级已满")) {
                hintScrollX = closeRect.width;
            }
        }

        TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.money), originX + goldRect.x + goldRect.width / 2, originY + goldRect.y + goldRect.height / 2, 1, 2, 0);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Furnace panel input
    // ══════════════════════════════════════════════════════════════════════

    private void updateFurnacePanel() {
        // Same quantity wrap and sale rule as the smith dialog, reading refineSlots.
        if (quantityDialogOpen) {
            if (GameCore.isUpPressed()) {
                if (quantity < GameCore.inventory.refineSlots[sellIndex].count) {
                    quantity++;
                } else {
                    quantity = 1;
                }
            } else if (GameCore.isDownPressed()) {
                if (quantity > 1) {
                    quantity--;
                } else {
                    quantity = GameCore.inventory.refineSlots[sellIndex].count;
                }
            }

            if (GameCore.isActionPressed()) {
                for (int i = 0; i < quantity; i++) {
                    GameCore.inventory.removeItem(GameCore.inventory.refineSlots[sellIndex].item);
                }
                HeroStats.money += quantity * GameCore.inventory.refineSlots[sellIndex].item.price;
                GameLoader.addMessage(new StringBuilder().append(GameCore.inventory.refineSlots[sellIndex].item.name).append("卖出成功").toString(), false, false);
                quantityDialogOpen = false;
            }

            if (GameCore.isRightSoftKeyPressed()) {
                quantityDialogOpen = false;
            }
        } else {
            // Same six-slot navigation as the smith panel, with the summary in furnaceScrollArea.
            if (GameCore.isLeftPressed()) {
                sellIndex = (sellIndex + 6 - 1) % 6;
                activePanel = new WrappedText(GameCore.inventory.refineSlots[sellIndex].item.getSummary(), furnaceScrollArea.width, -1);
                scrollOffset = furnaceScrollArea.height / 2;
                Game.clearDialogs();
            } else if (GameCore.isRightPressed()) {
                sellIndex = (sellIndex + 1) % 6;
                activePanel = new WrappedText(GameCore.inventory.refineSlots[sellIndex].item.getSummary(), furnaceScrollArea.width, -1);
                scrollOffset = furnaceScrollArea.height / 2;
                Game.clearDialogs();
            } else if (GameCore.isUpPressed()) {
                if (sellIndex > 4) {
                    sellIndex -= 5;
                    activePanel = new WrappedText(GameCore.inventory.refineSlots[sellIndex].item.getSummary(), furnaceScrollArea.width, -1);
                    scrollOffset = furnaceScrollArea.height / 2;
                    Game.clearDialogs();
                }
            } else if (GameCore.isDownPressed()) {
                if (sellIndex <= 0) {
                    sellIndex += 5;
                    activePanel = new WrappedText(GameCore.inventory.refineSlots[sellIndex].item.getSummary(), furnaceScrollArea.width, -1);
                    scrollOffset = furnaceScrollArea.height / 2;
                    Game.clearDialogs();
                }
            } else if (GameCore.isActionPressed()) {
                Game.clearDialogs();
                if (GameCore.inventory.refineSlots[sellIndex].count <= 0) {
                    GameLoader.addMessage("商城中的随身商店可购买",
                            false, false);
                }
            } else if (GameCore.getDigitValue() == 7) {
                Game.clearDialogs();
                if (GameCore.inventory.refineSlots[sellIndex].count > 0) {
                    quantityDialogOpen = true;
                    quantity = 1;
                }
            } else if (GameCore.isRightSoftKeyPressed()) {
                setMode(18);
            }
        }

    }

    // ══════════════════════════════════════════════════════════════════════
    //  Weapon essence panel
    // ══════════════════════════════════════════════════════════════════════

    private void drawForgeUpgrade(Graphics g) {
        panelSprites.getFrame(5).draw(g, originX, originY);
        // The title colour follows the tier through colors, so a tier outside its seven entries
        // would fail here.
        g.setColor(colors[HeroStats.getTier()]);
        // Level shown within the tier is currentIndex % 3 + 1, so currentIndex 4 shows level 2.
        String title = HeroStats.getName() + " " + (HeroStats.currentIndex % 3 + 1) + "级";
        g.drawString(title, originX + progressRect.x + (progressRect.width - GameCore.smallFont.stringWidth(title)) / 2, originY + progressRect.y + progressRect.height - GameCore.smallFontHeight, 0);
        g.setColor(Colors.colorValues[0]);

        String req;
        // Every third level is the cap: currentIndex 2, 5 and 8 show as full.
        if ((HeroStats.currentIndex + 1) % 3 == 0) {
            req = "等级已满";
        } else {
            // Shows essence injected so far against the tier requirement, for example "30/60"
            // before the bar below.
            req = "需求精元:" + HeroStats.pendingFlag + "/" + HeroStats.getTierHp();
        }
        g.drawString(req, originX + forgeNeedRect.x + (forgeNeedRect.width - GameCore.smallFont.stringWidth(req)) / 2, originY + forgeNeedRect.y + forgeNeedRect.height - GameCore.smallFontHeight, 0);

        // Hint blinks twice per half of a 24-tick cycle
        blinkTimer++;
        if (blinkTimer == 24) {
            blinkTimer = 0;
        }
        String blinkStr;
        // With blinkTimer counting 0..23, the hint shows at 0 to 4, 6 to 10, 12 to 16 and 18 to 22
        // and is blank at 5, 11, 17 and 23, so it flickers off briefly every six ticks.
        if ((blinkTimer < 0 || blinkTimer > 4) && (blinkTimer < 6 || blinkTimer > 10)) {
            if ((blinkTimer < 12 || blinkTimer > 16) && (blinkTimer < 18 || blinkTimer > 22)) {
                blinkStr = "";
            } else {
                blinkStr = "点击确定图标注入";
            }
        } else {
            blinkStr = "点击确定图标注入";
        }
        g.drawString(blinkStr, originX + blinkHintRect.x + (blinkHintRect.width - GameCore.smallFont.stringWidth(blinkStr)) / 2, originY + blinkHintRect.y + blinkHintRect.height - GameCore.smallFontHeight, 0);

        TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.essence), originX + essenceRect.x + essenceRect.width / 2, originY + essenceRect.y + essenceRect.height / 2, 1, 2, 1);
        TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.money), originX + forgeGoldRect.x + forgeGoldRect.width / 2, originY + forgeGoldRect.y + forgeGoldRect.height / 2, 1, 2, 0);

        // Progress bar clipped to the collected share
        if (HeroStats.getTierHp() > 0) {
            // The clip width is barRect.width * pendingFlag / getTierHp; a 120 px bar with 30 of
            // 60 injected clips to 60 px. The guard avoids dividing by zero when the requirement
            // is 0.
            g.setClip(originX + barRect.x, originY + barRect.y, barRect.width * HeroStats.pendingFlag / HeroStats.getTierHp(), barRect.height);
            panelSprites.getFrame(33).draw(g, originX, originY);
        }

        drawClippedText(g, "使用精元可以给武器升至满级3级.3级后在主城铁匠处可以进化武器.", forgeScrollRect, hintScrollX);
        hintScrollX -= 2;
        if (hintScrollX < -GameCore.smallFont.stringWidth(upgradeTexts[upgradeMenuCursor])) {
            hintScrollX = forgeScrollRect.width;
        }

        // The level-up prompt appears once injection reached the requirement; it compares five
        // current and next stats from getEvolveStat and shows the prompt lines.
        if (compact) {
            panelSprites.getFrame(43).draw(g, originX, originY);
            for (int i = 0; i < 5; i++) {
                TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.getEvolveStat(i, 0)), originX + currentStatRects[i].x + currentStatRects[i].width / 2, originY + currentStatRects[i].y + currentStatRects[i].height / 2, 1, 2, 1);
                TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.getEvolveStat(i, 1)), originX + nextStatRects[i].x + nextStatRects[i].width / 2, originY + nextStatRects[i].y + nextStatRects[i].height / 2, 1, 2, 0);
            }

            TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.money), originX + totalGoldRect.x + totalGoldRect.width / 2, originY + totalGoldRect.y + totalGoldRect.height / 2, 1, 2, 0);

            drawClippedText(g, "在此将武器升至3级后，即可返回村庄铁匠处进化武器。", evolveScrollRect, hintScrollX);
            // hintScrollX is also decremented above, so while this overlay is open the scroll moves 4
            // px per frame.
            hintScrollX -= 2;
            if (hintScrollX < -GameCore.smallFont.stringWidth(upgradeTexts[upgradeMenuCursor])) {
                hintScrollX = evolveScrollRect.width;
            }

            for (int i = 0; i < messageLines.size(); i++) {
                String msg = (String) messageLines.elementAt(i);
                g.setFont(GameCore.smallFont);
                g.setColor(Colors.colorValues[0]);
                g.drawString(msg, originX + evolveMessageRect.x + (evolveMessageRect.width - GameCore.smallFont.stringWidth(msg)) / 2, originY + evolveMessageRect.y + GameCore.smallFontHeight * i, 0);
            }
        }
    }

    /** 更新物品页面：出售/使用逻辑 */
    private void updateSellPanel() {
        if (this.quantityDialogOpen) {
            // 出售数量选择
            if (GameCore.isUpPressed()) {
                // Quantity wraps between 1 and the owned count, as in the other sell dialogs.
                if (this.quantity < GameCore.inventory.medicineSlots[this.sellIndex].count) {
                    this.quantity++;
                } else {
                    this.quantity = 1;
                }
            } else if (GameCore.isDownPressed()) {
                if (this.quantity > 1) {
                    this.quantity--;
                } else {
                    this.quantity = GameCore.inventory.medicineSlots[this.sellIndex].count;
                }
            }

            if (GameCore.isActionPressed()) {
                for (int i = 0; i < this.quantity; i++) {
                    GameCore.inventory.removeItem(GameCore.inventory.medicineSlots[this.sellIndex].item);
                }
                // Sale proceeds are added to HeroStats.money as quantity times unit price, e.g.
                // selling 3 of an item priced 20 adds 60. The copies are removed one call at a
                // time, before the item is read again for the price and message.
                HeroStats.money += this.quantity * GameCore.inventory.medicineSlots[this.sellIndex].item.price;
                GameLoader.addMessage(GameCore.inventory.medicineSlots[this.sellIndex].item.name + "卖出成功", false, false);
                this.quantityDialogOpen = false;
            }

            if (GameCore.isRightSoftKeyPressed()) {
                this.quantityDialogOpen = false;
            }
        } else if (this.locked) {
            // 使用物品确认
            if (GameCore.isActionPressed()) {
                // The effects are tested in a fixed order: soulBonus, lifeBonus, spiritBonus, then
                // bodyStrength. Only the first non-zero one applies, and the item is removed only
                // when that effect had room to apply; otherwise a full message is shown.
                if (GameCore.inventory.medicineSlots[this.sellIndex].item.soulBonus != 0) {
                    if (GameCore.heroStats.healRate < 100) {
                        // healRate is raised by soulBonus and capped at 100: 90 plus 25 becomes
                        // 100.
                        GameCore.heroStats.healRate += GameCore.inventory.medicineSlots[this.sellIndex].item.soulBonus;
                        if (GameCore.heroStats.healRate > 100) {
                            GameCore.heroStats.healRate = 100;
                        }
                        GameCore.inventory.removeItem(GameCore.inventory.medicineSlots[this.sellIndex].item);
                        GameLoader.addMessage(GameCore.inventory.medicineSlots[this.sellIndex].item.useItem(), false, false);
                    } else {
                        GameLoader.addMessage(GameCore.inventory.medicineSlots[this.sellIndex].item.getTitle() + "已满", false, false);
                    }
                } else if (GameCore.inventory.medicineSlots[this.sellIndex].item.lifeBonus != 0) {
                    if (GameCore.heroStats.hp < GameCore.heroStats.getStat(7)) {
                        // Healing is a percentage of getStat(7), multiplied before the integer
                        // division. With a stat of 200 and lifeBonus 30 that is 200*30/100 = 60,
                        // then capped at the stat.
                        GameCore.heroStats.hp += GameCore.heroStats.getStat(7) * GameCore.inventory.medicineSlots[this.sellIndex].item.lifeBonus / 100;
                        if (GameCore.heroStats.hp > GameCore.heroStats.getStat(7)) {
                            GameCore.heroStats.hp = GameCore.heroStats.getStat(7);
                        }
                        GameCore.inventory.removeItem(GameCore.inventory.medicineSlots[this.sellIndex].item);
                        GameLoader.addMessage(GameCore.inventory.medicineSlots[this.sellIndex].item.useItem(), false, false);
                    } else {
                        GameLoader.addMessage(GameCore.inventory.medicineSlots[this.sellIndex].item.getTitle() + "已满", false, false);
                    }
                } else if (GameCore.inventory.medicineSlots[this.sellIndex].item.spiritBonus != 0) {
                    if (GameCore.heroStats.mp < GameCore.heroStats.getStat(8)) {
                        // Same rule for SP against getStat(8). For example, a stat of 90 with
                        // spiritBonus 25 restores 22, since 2250/100 truncates.
                        GameCore.heroStats.mp += GameCore.heroStats.getStat(8) * GameCore.inventory.medicineSlots[this.sellIndex].item.spiritBonus / 100;
                        if (GameCore.heroStats.mp > GameCore.heroStats.getStat(8)) {
                            GameCore.heroStats.mp = GameCore.heroStats.getStat(8);
                        }
                        GameCore.inventory.removeItem(GameCore.inventory.medicineSlots[this.sellIndex].item);
                        GameLoader.addMessage(GameCore.inventory.medicineSlots[this.sellIndex].item.useItem(), false, false);
                    } else {
                        GameLoader.addMessage(GameCore.inventory.medicineSlots[this.sellIndex].item.getTitle() + "已满", false, false);
                    }
                } else if (GameCore.inventory.medicineSlots[this.sellIndex].item.bodyStrength != 0) {
                    // jobCode 0 means no form is equipped, so a body-strength item cannot be used.
                    if (HeroStats.jobCode == 0) {
                        GameLoader.addMessage("未学会变身", false, false);
                    } else if (HeroStats.rateTable[HeroStats.jobCode] < 100) {
                        // The equipped form's rate rises by bodyStrength and is capped at 100.
                        HeroStats.rateTable[HeroStats.jobCode] += GameCore.inventory.medicineSlots[this.sellIndex].item.bodyStrength;
                        if (HeroStats.rateTable[HeroStats.jobCode] > 100) {
                            HeroStats.rateTable[HeroStats.jobCode] = 100;
                        }
                        // The status is applied only when modifiersOn is set and the rate reaches
                        // 25 or more after the cap.
                        if (HeroStats.modifiersOn && HeroStats.rateTable[HeroStats.jobCode] >= 25) {
                            this.game.battleState.getMainHero().setSpeeds(8, 6);
                        }
                        GameCore.inventory.removeItem(GameCore.inventory.medicineSlots[this.sellIndex].item);
                        GameLoader.addMessage(GameCore.inventory.medicineSlots[this.sellIndex].item.useItem(), false, false);
                    } else {
                        GameLoader.addMessage(GameCore.inventory.medicineSlots[this.sellIndex].item.getTitle() + "已满", false, false);
                    }
                }
                // Any action press in the prompt closes it, whether or not the item was used.
                this.locked = false;
            }

            if (GameCore.isRightSoftKeyPressed()) {
                this.locked = false;
            }
        } else {
            // 导航
            if (GameCore.isLeftPressed()) {
                // Seven slots in rows of five and two, with the same navigation rules as the
                // medicine shop; each move rebuilds activePanel from the summary and recentres
                // scrollOffset.
                this.sellIndex = (this.sellIndex + 7 - 1) % 7;
                this.activePanel = new WrappedText(
                        GameCore.inventory.medicineSlots[this.sellIndex].item.getSummary(),
                        this.sellScrollArea.width, -1);
                this.scrollOffset = this.sellScrollArea.height / 2;
                Game.clearDialogs();
            } else if (GameCore.isRightPressed()) {
                this.sellIndex = (this.sellIndex + 1) % 7;
                this.activePanel = new WrappedText(
                        GameCore.inventory.medicineSlots[this.sellIndex].item.getSummary(),
                        this.sellScrollArea.width, -1);
                this.scrollOffset = this.sellScrollArea.height / 2;
                Game.clearDialogs();
            } else if (GameCore.isUpPressed()) {
                if (this.sellIndex > 4) {
                    this.sellIndex -= 5;
                    this.activePanel = new WrappedText(
                            GameCore.inventory.medicineSlots[this.sellIndex].item.getSummary(),
                            this.sellScrollArea.width, -1);
                    this.scrollOffset = this.sellScrollArea.height / 2;
                    Game.clearDialogs();
                }
            } else if (GameCore.isDownPressed()) {
                if (this.sellIndex < 2) {
                    this.sellIndex += 5;
                    this.activePanel = new WrappedText(
                            GameCore.inventory.medicineSlots[this.sellIndex].item.getSummary(),
                            this.sellScrollArea.width, -1);
                    this.scrollOffset = this.sellScrollArea.height / 2;
                    Game.clearDialogs();
                }
            } else if (GameCore.isActionPressed()) {
                Game.clearDialogs();
                // Using an item needs at least one copy; the prompt text is wrapped into detailBox
                // width before locked makes it visible.
                if (GameCore.inventory.medicineSlots[this.sellIndex].count > 0) {
                    this.locked = true;
                    wrapTip("是否使用" + GameCore.inventory.medicineSlots[this.sellIndex].item.name, this.detailBox.width);
                } else {
                    GameLoader.addMessage("商城中的随身商店可购买", false, false);
                }
            } else if (GameCore.getDigitValue() == 7) {
                Game.clearDialogs();
                if (GameCore.inventory.medicineSlots[this.sellIndex].count > 0) {
                    this.quantityDialogOpen = true;
                    this.quantity = 1;
                }
            } else if (GameCore.isRightSoftKeyPressed()) {
                // Right soft returns to the bag menu, resetting its cursor through setMode.
                setMode(18);
            }
        }
    }

    /** 绘制地图存档点页面 */
    private void drawWorldMap(Graphics g) {
        // The map image is drawn at the scroll offsets, and every node and cursor position below
        // adds the same offsets, so all of them move together.
        g.drawImage(this.mapBackground, this.offsetX, this.mapOffsetY, 0);

        // 绘制已解锁的节点
        for (int i = 0; i < MAP_WARP_POINTS.length; i++) {
            // MAP_WARP_POINTS rows give the frame base in [3] (drawn as [3] + 2), x in [1] and y in [2],
            // all offset by the current map scroll.
            if (i > GameCore.highestNode) {
                break;
            }

            // One AnimPlayer serves every node, so update is called with this node's frame value
            // right before each draw.
            slotFrame.update(MAP_WARP_POINTS[i][3] + 2, -1);
            slotFrame.draw(g, this.offsetX + MAP_WARP_POINTS[i][1], this.mapOffsetY + MAP_WARP_POINTS[i][2]);

            // The target node gets an extra marker, 5 px right of the node point.
            if (GameCore.targetNode == i) {
                listSprites.update(1, -1);
                listSprites.draw(g, this.offsetX + MAP_WARP_POINTS[i][1] + 5, this.mapOffsetY + MAP_WARP_POINTS[i][2]);
            }

            if (this.confirming && this.hoverIndex == i) {
                cursorImage.update(0, -1);
                cursorImage.draw(g, this.offsetX + MAP_WARP_POINTS[i][1] + 5, this.mapOffsetY + MAP_WARP_POINTS[i][2]);
            }
        }

        // The free cursor is drawn only while not snapped; when snapped, the cursor image is drawn
        // on the hovered node inside the loop instead.
        if (!this.confirming) {
            cursorImage.update(0, -1);
            cursorImage.draw(g, this.offsetX + this.cursorX, this.mapOffsetY + this.cursorY);
        }

        // 绘制信息面板
        menuSprites.getFrame(24).draw(g, this.originX, this.originY);

        if (this.confirming) {
            drawStyledText(g, MAP_SCENE_NAME_MAP[this.hoverIndex][0], 0, this.hintRect);
        } else if (this.animTick % 10 < 5) {
            drawStyledText(g, "点击图标存储游戏", 0, this.hintRect);
        }
    }

    private void returnToGame() {
        // Switches to the battle state and clears dialogs; the top-level menus call this on right
        // soft.
        this.game.setGameState(this.game.battleState, true, false, true);
        Game.clearDialogs();
    }

    private void drawEnhanceMenu(Graphics g) {
        this.game.battleState.render(g);
        if (this.enabled) {
            menuSprites.getFrame(12).draw(g, this.originX, this.originY);
            for (int i = 0; i < this.enhanceNames.length; i++) {
                // cellCount chooses which of the three options gets the highlight frame.
                if (this.cellCount == i) {
                    menuSprites.getFrame(18).draw(g,
                            this.originX + this.optionRects[i].x, this.originY + this.optionRects[i].y);
                }
                drawStyledText(g, this.enhanceNames[i], 0, this.upgradeRects[i]);
            }
        }
    }

    private void updateSaves() {
        // Confirming an overwrite saves and closes the prompt; right soft closes it without
        // saving.
        if (this.confirmSave) {
            // 确认覆盖
            if (GameCore.isOkPressed() || GameCore.isActionPressed()) {
                this.game.saveManager.saveSlot(this.loadCursor);
                this.confirmSave = false;
            }
            if (GameCore.isRightSoftKeyPressed()) {
                this.confirmSave = false;
            }
        } else if (this.tabRowFocused) {
            // 左右选择后切换状态
            if (GameCore.isLeftPressed()) {
                // While tabRowFocused, Left and Right record exitChoice 0 or 1, reset animTick and run
                // modes 28 and 7. Down clears tabRowFocused.
                this.exitChoice = 0;
                this.animTick = 0;
                setMode(28);
            } else if (GameCore.isRightPressed()) {
                this.exitChoice = 1;
                this.animTick = 0;
                setMode(7);
            }
            if (GameCore.isDownPressed()) {
                this.tabRowFocused = false;
            }
        } else {
            // 上下导航
            if (GameCore.isUpPressed()) {
                if (this.saveSelection > 0) {
                    this.saveSelection--;
                }
            } else if (GameCore.isDownPressed()) {
                if (this.saveSelection < 2) {
                    this.saveSelection++;
                }
            }

            if (GameCore.isOkPressed() || GameCore.isActionPressed()) {
                // Rows 0 and 1 are the manual slots: a valid slot asks before overwriting and an
                // empty one saves at once. Row 2 asks with the auto-save text when slotGold is 2
                // and with the plain overwrite text otherwise.
                if (this.saveSelection <= 1) {
                    if (GameCore.slotValid[this.saveIndex]) {
                        this.confirmSave = true;
                        wrapTip("已有存档，是否覆盖？", this.detailBox.width);
                    } else {
                        this.game.saveManager.saveSlot(this.saveIndex);
                    }
                } else {
                    if (GameCore.slotValid[this.saveIndex]) {
                        if (GameCore.slotGold[this.saveIndex] == 2) {
                            this.confirmSave = true;
                            wrapTip("此存档为自动存档,手动记录后可能被覆盖,是否记录？", this.detailBox.width);
                        } else {
                            this.confirmSave = true;
                            wrapTip("已有存档，是否覆盖？", this.detailBox.width);
                        }
                    } else {
                        this.game.saveManager.saveSlot(this.saveIndex);
                    }
                }
            }
            // The right soft key closes the save dialog only from list navigation. In the confirm
            // state it cancels the prompt instead.
            if (GameCore.isRightSoftKeyPressed()) {
                this.dialogOpen = false;
            }
        }
    }

    private void drawLoad(Graphics g) {
        menuSprites.getFrame(11).draw(g, this.originX, this.originY);
        drawStyledText(g, "读取游戏", 0, this.titleRect);

        // Two slots. The selected one gets the mark frame 17 and a highlight that alternates
        // between frames 19 and 20 on animTick % 2, and its label uses text style 1.
        for (int i = 0; i < 2; i++) {
            menuSprites.getFrame(21).draw(g,
                    this.originX + this.loadSlotRects[i].x, this.originY + this.loadSlotRects[i].y);

            if (this.loadCursor == i) {
                menuSprites.getFrame(17).draw(g,
                        this.originX + this.loadMarkRects[i].x, this.originY + this.loadMarkRects[i].y);
                menuSprites.getFrame((this.animTick % 2) + 19).draw(g,
                        this.originX + this.loadSlotRects[i].x, this.originY + this.loadSlotRects[i].y);
            }

            String slotName = "无存档";
            if (GameCore.slotValid[i]) {
                slotName = i == 0 ? "存档一" : "存档二";
            }

            if (this.loadCursor == i) {
                drawStyledText(g, slotName, 1, this.loadSlotTextRects[i]);
            } else {
                drawStyledText(g, slotName, 0, this.loadSlotTextRects[i]);
            }
        }

        // 绘制存档信息
        g.setFont(GameCore.smallFont);
        // The three info lines come from the GameCore slot arrays at loadCursor, one
        // smallFontHeight apart.
        drawOutlinedText(g, GameCore.slotLevels[this.loadCursor],
                this.originX + this.loadInfoRect.x, this.originY + this.loadInfoRect.y + GameCore.smallFontHeight * 0);
        drawOutlinedText(g, GameCore.slotSubtitles[this.loadCursor],
                this.originX + this.loadInfoRect.x, this.originY + this.loadInfoRect.y + GameCore.smallFontHeight * 1);
        drawOutlinedText(g, GameCore.slotNames[this.loadCursor],
                this.originX + this.loadInfoRect.x, this.originY + this.loadInfoRect.y + GameCore.smallFontHeight * 2);

        // 提示对话框
        if (this.autoSaveConfirm) {
            menuSprites.getFrame(14).draw(g, this.originX, this.originY);
            for (int i = 0; i < this.messageLines.size(); i++) {
                String line = (String) this.messageLines.elementAt(i);
                g.setFont(GameCore.smallFont);
                g.setColor(16116412);
                g.drawString(line, this.originX + this.cursorBox.x
                        + (this.detailBox.width - GameCore.smallFont.stringWidth(line)) / 2,
                        this.originY + this.cursorBox.y + GameCore.smallFontHeight * i, 0);
            }
        }
    }

    /** 更新地图：方向键移动光标，靠近节点时吸附，OK 进入节点场景 */
    private void updateMap() {
        if (GameCore.isUpPressed()) {
            this.confirming = false;
            // The cursor moves 8 px per press and stays between 10 and 350 on both axes.
            if (this.cursorY > 10) {
                this.cursorY -= 8;
                // The view scrolls with the cursor once it passes mid-screen, held between mapOffsetY
                // 30 and viewHeight - 360. For example, with viewHeight 320 the lowest mapOffsetY value
                // is -40.
                if (this.cursorY + this.mapOffsetY < GameCore.viewHeight / 2 && this.mapOffsetY < 30) {
                    this.mapOffsetY += 8;
                }
            }
        } else if (GameCore.isDownPressed()) {
            this.confirming = false;
            if (this.cursorY < 350) {
                this.cursorY += 8;
                if (this.cursorY + this.mapOffsetY > GameCore.viewHeight / 2
                        && this.mapOffsetY > GameCore.viewHeight - 360) {
                    this.mapOffsetY -= 8;
                }
            }
        } else if (GameCore.isLeftPressed()) {
            this.confirming = false;
            if (this.cursorX > 10) {
                this.cursorX -= 8;
                // The horizontal view scrolls with the cursor past mid-screen, but only while
                // offsetX is below -10 when moving left or above viewWidth - 360 when moving
                // right.
                if (this.cursorX + this.offsetX < GameCore.viewWidth / 2 && this.offsetX < -10) {
                    this.offsetX += 8;
                }
            }
        } else if (GameCore.isRightPressed()) {
            this.confirming = false;
            if (this.cursorX < 350) {
                this.cursorX += 8;
                if (this.cursorX + this.offsetX > GameCore.viewWidth / 2
                        && this.offsetX > GameCore.viewWidth - 360) {
                    this.offsetX -= 8;
                }
            }
        } else {
            // 检测光标是否靠近某个节点
            for (int i = 0; i < MAP_WARP_POINTS.length; i++) {
                // Nodes with an index above GameCore.highestNode stay locked. Since this is a
                // break rather than a skip, nodes unlock in table order.
                if (i > GameCore.highestNode) {
                    break;
                }
                // The cursor snaps to the first unlocked node within 25 pixels in straight-line
                // distance. Snapping sets confirming and hoverIndex, which both the OK handling
                // and drawWorldMap depend on.
                int dist = (int) Util.sqrt(
                        (MAP_WARP_POINTS[i][1] - this.cursorX) * (MAP_WARP_POINTS[i][1] - this.cursorX)
                                + (MAP_WARP_POINTS[i][2] - this.cursorY) * (MAP_WARP_POINTS[i][2] - this.cursorY));
                if (dist < 25) {
                    this.cursorX = MAP_WARP_POINTS[i][1];
                    this.cursorY = MAP_WARP_POINTS[i][2];
                    this.confirming = true;
                    this.hoverIndex = i;
                    break;
                }
            }

            if (this.confirming) {
                if (GameCore.isOkPressed()) {
                    GameCore.worldMapState = 0;
                    // The map scene is switched in before enterMap loads the node named by
                    // MAP_SCENE_NAME_MAP[hoverIndex][1].
                    this.game.setGameState(this.game.battleState, true, true, true);
                    GameLoader.enterMap(this.game, MAP_SCENE_NAME_MAP[this.hoverIndex][1], -1, -1);
                    Game.clearDialogs();
                }
            }

            // Digit 0 switches to mode 6 and raises loadRequested.
            if (GameCore.getDigitValue() == 0) {
                setMode(6);
                this.loadRequested = 1;
            }

            // Action leaves the map for mode 0 and raises offsetY.
            if (GameCore.isActionPressed()) {
                this.setMode(0);
                this.offsetY = 1;
            }

            // Input is reset at the end of the idle branch so a press handled here does not carry
            // into the next frame.
            GameCore.resetInput();
        }
    }

    private void drawSaves(Graphics g) {
        menuSprites.getFrame(85).draw(g, this.originX, this.originY);

        // While the tab row is focused, frames 25 and 88 are drawn centred on saveDialogRect.
        if (this.tabRowFocused) {
            menuSprites.getFrame(25).draw(g,
                    this.originX + this.saveDialogRect.x + this.saveDialogRect.width / 2,
                    this.originY + this.saveDialogRect.y + this.saveDialogRect.height / 2);
            menuSprites.getFrame(88).draw(g,
                    this.originX + this.saveDialogRect.x + this.saveDialogRect.width / 2,
                    this.originY + this.saveDialogRect.y + this.saveDialogRect.height / 2);
        }

        // 绘制存档名称
        for (int i = 0; i < 3; i++) {
            String text = "无存档";
            if (GameCore.slotValid[i]) {
                text = GameCore.slotNames[i] + " " + GameCore.slotSubtitles[i];
            }
            if (this.saveSelection == i) {
                menuSprites.getFrame(33).drawInRect(g, this.originX, this.originY, this.saveSlotOptionRects[i]);
            }
            drawStyledText(g, text, 1, this.saveSlotOptionRects[i]);
        }

        // 绘制选项文字
        for (int i = 0; i < 3; i++) {
            TextRenderer.drawCjkText(g, saveSlotNames[i],
                    this.originX, this.originY, this.saveOptionRects[i]);
        }

        // 确认覆盖对话框
        if (this.confirmSave) {
            menuSprites.getFrame(84).draw(g, this.originX, this.originY);
            TextRenderer.drawCjkText(g, "提示", this.originX, this.originY, this.promptRect);
            for (int i = 0; i < this.messageLines.size(); i++) {
                String line = (String) this.messageLines.elementAt(i);
                g.setFont(GameCore.smallFont);
                g.setColor(16116412);
                g.drawString(line, this.originX + this.detailBox.x,
                        this.originY + this.detailBox.y + GameCore.smallFontHeight * i, 0);
            }
        }
    }

    /** 查找名称与当前描述相同的装备栏位，找不到返回 null */
    private static ItemSlot findCurrentItem() {
        // Returns the first material slot whose item name equals HeroStats.getDescription(), or
        // null.
        for (int i = 0; i < GameCore.inventory.materialSlots.length; i++) {
            if (GameCore.inventory.materialSlots[i].item.name.equals(HeroStats.getDescription())) {
                return GameCore.inventory.materialSlots[i];
            }
        }
        return null;
    }

    private void drawMainMenu(Graphics g) {
        menuSprites.getFrame(7).draw(g, this.originX, this.originY);

        // With the tab row focused, frames 25 and 82 are drawn centred on menuTitleRect.
        if (this.tabRowFocused) {
            menuSprites.getFrame(25).draw(g,
                    this.originX + this.menuTitleRect.x + this.menuTitleRect.width / 2,
                    this.originY + this.menuTitleRect.y + this.menuTitleRect.height / 2);
            menuSprites.getFrame(82).draw(g,
                    this.originX + this.menuTitleRect.x + this.menuTitleRect.width / 2,
                    this.originY + this.menuTitleRect.y + this.menuTitleRect.height / 2);
        }

        // 绘制主菜单选项
        for (int i = 0; i < this.menuOptionLabels.length; i++) {
            // The menu highlight is hidden while tabRowFocused shows its overlay.
            if (this.menuCursor == i && !this.tabRowFocused) {
                menuSprites.getFrame(31).drawInRect(g, this.originX, this.originY, this.menuItemRects[i]);
            }
            TextRenderer.drawCjkText(g, this.menuOptionLabels[i],
                    this.originX, this.originY, this.menuItemRects[i]);
        }

        // 绘制子对话框
        if (this.dialogOpen) {
            switch (this.menuCursor) {
                case 1:
                    // 存档选择对话框
                    menuSprites.getFrame(15).draw(g, this.originX, this.originY);
                    TextRenderer.drawCjkText(g, "存档", this.originX, this.originY, this.saveTitleRect);

                    // Save dialog rows use saveIndex for the highlight. The overwrite prompt is
                    // drawn after the rows, so it covers them.
                    for (int i = 0; i < 3; i++) {
                        String text = "无存档";
                        if (GameCore.slotValid[i]) {
                            text = GameCore.slotNames[i] + " " + GameCore.slotSubtitles[i];
                        }
                        if (this.saveIndex == i) {
                            menuSprites.getFrame(33).drawInRect(g, this.originX, this.originY, this.saveSlotRects[i]);
                        }
                        drawStyledText(g, text, 1, this.saveSlotRects[i]);
                    }

                    for (int i = 0; i < 3; i++) {
                        TextRenderer.drawCjkText(g, saveSlotNames[i],
                                this.originX, this.originY, this.saveSlotTextRects[i]);
                    }

                    if (this.confirmSave) {
                        menuSprites.getFrame(84).draw(g, this.originX, this.originY);
                        TextRenderer.drawCjkText(g, "提示", this.originX, this.originY, this.promptRect);
                        for (int i = 0; i < this.messageLines.size(); i++) {
                            String line = (String) this.messageLines.elementAt(i);
                            g.setFont(GameCore.smallFont);
                            g.setColor(16116412);
                            g.drawString(line, this.originX + this.detailBox.x,
                                    this.originY + this.detailBox.y + GameCore.smallFontHeight * i, 0);
                        }
                    }
                    break;

                case 2:
                    // 音乐设置对话框
                    menuSprites.getFrame(13).draw(g, this.originX, this.originY);
                    TextRenderer.drawCjkText(g, "音乐设置", this.originX, this.originY, this.musicTitleRect);
                    // Row 0 is on and row 1 is off; saveIndex picks the highlight, matching the
                    // update handling that turns music on when 0 is confirmed.
                    for (int i = 0; i < 2; i++) {
                        if (this.saveIndex == i) {
                            menuSprites.getFrame(32).drawInRect(g, this.originX, this.originY, this.musicOptionRects[i]);
                        }
                        TextRenderer.drawCjkText(g, i == 0 ? "开" : "关",
                                this.originX, this.originY, this.musicOptionRects[i]);
                    }
                    break;

                case 3:
                    // 游戏帮助对话框
                    menuSprites.getFrame(8).draw(g, this.originX, this.originY);
                    drawStyledText(g, "游戏帮助", 0, this.creditsTitleRect);
                    // Help text is clipped to the credits area and scrolled up by helpScrollY
                    // pixels.
                    g.setClip(this.originX + this.creditsArea.x, this.originY + this.creditsArea.y,
                            this.creditsArea.width, this.creditsArea.height);

                    // Line height comes from the Graphics object's current font, while update
                    // scrolls in mediumFont heights. Anchor 20 is TOP|LEFT in MIDP Graphics.
                    int totalHeight = this.helpLines.length * g.getFont().getHeight();
                    g.setColor(16777215);
                    for (int i = 0; i < this.helpLines.length; i++) {
                        g.drawString(this.helpLines[i], this.originX + this.creditsArea.x,
                                this.originY + this.creditsArea.y - this.helpScrollY + g.getFont().getHeight() * i, 20);
                    }

                    g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                    Frame frame = menuSprites.getFrame(18);
                    int indicatorX = this.originX + this.helpScrollRect.x + this.helpScrollRect.width / 2;
                    int indicatorY = this.originY + this.helpScrollRect.y;
                    // The indicator moves down in proportion to helpScrollY: with total height
                    // 240, a 200 px area, a 90 px track and scroll 40, it sits 40 * 90 / 45 = 80
                    // px down.
                    frame.draw(g, indicatorX,
                            indicatorY + (this.helpScrollY * this.helpScrollRect.height) / (totalHeight - this.creditsArea.height + 5));
                    break;
            }
        }
    }

    /** 查找名称与当前描述相同的装备栏位索引，找不到返回 -1 */
    private static int indexOfCurrentItem() {
        // Returns the first material slot index whose item name equals HeroStats.getDescription(),
        // or -1.
        for (int i = 0; i < GameCore.inventory.materialSlots.length; i++) {
            if (GameCore.inventory.materialSlots[i].item.name.equals(HeroStats.getDescription())) {
                return i;
            }
        }
        return -1;
    }

    private void drawMissions(Graphics graphics) {
        // Panel frame 4. With the tab row focused, frames 25 and 80 are drawn centred on
        // focusRect.
        menuSprites.getFrame(4).draw(graphics, originX, originY);
        if (tabRowFocused) {
            menuSprites.getFrame(25).draw(graphics, originX + focusRect.x + focusRect.width / 2, originY + focusRect.y + focusRect.height / 2);
            menuSprites.getFrame(80).draw(graphics, originX + focusRect.x + focusRect.width / 2, originY + focusRect.y + focusRect.height / 2);
        }

        // Three rows are shown, starting at firstMissionRow, so firstMissionRow + 2 must stay below
        // missionTable.length.
        for (int x = 0; x < 3; x++) {

            // The selection arrow is hidden while tabRowFocused shows the focus frames instead.
            if (firstMissionRow + x == selectedMission && !tabRowFocused) {
                menuSprites.getFrame(29).drawInRect(graphics, originX, originY, selectArrows[x]);
            }


            // Missions whose level is 2 get the badge frame 22 beside their title.
            if (GameCore.missionTable[firstMissionRow + x].level == 2) {
                menuSprites.getFrame(22).drawInRect(graphics, originX, originY, badges[x]);
            }
            drawStyledText(graphics, GameCore.missionTable[firstMissionRow + x].title, 0, selectArrows[x]);
        }

        // Text taller than the box scrolls upwards inside a clip and wraps around
        if (descriptionHeight > missionTextBox.height) {
            graphics.setClip(originX + missionTextBox.x, originY + missionTextBox.y, missionTextBox.width, missionTextBox.height);
            for (int i = 0; i < descriptionLines.size(); ++i) {
                String line = (String) this.descriptionLines.elementAt(i);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(16777215);
                // Lines are indented 10 px. descriptionOffset moves them up 2 px per paint and
                // wraps from -descriptionHeight back to the box height.
                graphics.drawString(line, originX + missionTextBox.x + 10, originY + missionTextBox.y + GameCore.smallFontHeight * i + descriptionOffset, 0);
            }

            graphics.setClip(0, 0, GameCore.viewWidth, GameCore.viewHeight);
            descriptionOffset -= 2;
            if (descriptionOffset < -descriptionHeight) {
                descriptionOffset = missionTextBox.height;
            }
        } else {
            for (int i = 0; i < descriptionLines.size(); ++i) {
                String line = (String) this.descriptionLines.elementAt(i);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(16777215);
                graphics.drawString(line, originX + missionTextBox.x + 10, originY + missionTextBox.y + GameCore.smallFontHeight * i, 0);
            }
        }

        // Multiplying before dividing keeps integer precision. With height 100, selectedMission 2 and 5
        // missionTable: 100 * 2 / 4 = 50. With a single mission the divisor is zero and this throws.
        menuSprites.getFrame(18).draw(graphics, originX + scrollBar.x + scrollBar.width / 2, originY + scrollBar.y + scrollBar.height * selectedMission / (GameCore.missionTable.length - 1));
    }

    private void loadHelpLines() {
        // Help parts are split on '|', and each part is wrapped to the width of creditsArea, so
        // init must have set creditsArea first. Every wrapped line is also printed to System.err.
        String[] parts = Util.split("操作说明|人物：查看人物状\u6001。|背包：查看使用拥有物品。|技能：查看人物技能说明。|任务：查看任务详情及说明。|系统：使用游戏相关功能。", "|");
        Vector lines = new Vector();

        for (int i = 0; i < parts.length; i++) {
            String[] wrappedLines = Util.wrapTextToWidth(GameCore.smallFont, parts[i], creditsArea.width);
            for (int j = 0; j < wrappedLines.length; j++) {
                String line = wrappedLines[j];
                lines.addElement(line);
                System.err.println(line);
            }
        }

        helpLines = new String[lines.size()];
        lines.copyInto(helpLines);
    }

    private void drawHelpText(Graphics graphics) {
        // Panel frame 23. The help text scrolls one pixel per paint; once helpScrollY reaches the
        // text height it jumps to -creditsArea.height, so the text re-enters from the bottom.
        menuSprites.getFrame(23).draw(graphics, originX, originY);
        drawStyledText(graphics, "游戏帮助", 0, creditsTitleRect);
        graphics.setClip(originX + creditsArea.x, originY + creditsArea.y, creditsArea.width, creditsArea.height);
        int totalHeight = helpLines.length * graphics.getFont().getHeight();
        if (helpScrollY < totalHeight) {
            ++helpScrollY;
        } else {
            helpScrollY = -creditsArea.height;
        }

        graphics.setColor(16777215);

        for (int i = 0; i < helpLines.length; ++i) {
            graphics.drawString(helpLines[i], originX + creditsArea.x, originY + creditsArea.y - helpScrollY + graphics.getFont().getHeight() * i, 20);
        }

        graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    @Override
    public final void cleanup() {
        // The three players are released and nulled, so render and update paths that use them need
        // init to run again before the screen is shown.
        background = null;
        buttonImages = null;
        panelSprites.release();
        panelSprites =  null;
        buttonSet.release();
        buttonSet = null;
        anim.release();
        anim = null;
    }

    /**
     * The mode is stored, then that mode's cursor state is reset. hintScrollX is set to half the width
     * of the rectangle the mode uses.
     */
    public final void setMode(int id) {
        mode = id;
        switch (mode) {
            // In mode 14, when GameCore.statusOpen or GameCore.dialogOpen is set, a message is
            // queued in addition to the cursor reset.
            case 14:
                upgradeMenuCursor = 0;
                hintScrollX = buttonRect.width / 2;
                if(GameCore.statusOpen||GameCore.dialogOpen){
                    GameLoader.addMessage("选择炼妖炉",true,false);
                }
                break;
            case 16:
                hintScrollX = forgeScrollRect.width / 2;
                break;
            case 17:
                skillCursor = 0;
                hintScrollX = closeRect.width / 2;
                break;
            case 18:
                bagMenuCursor = 0;
                hintScrollX = buttonRect.width / 2;
                break;
            // Modes 19 to 21 each restart at slot 0, rebuild activePanel from that panel's slot
            // array and centre scrollOffset in its own scroll area.
            case 19:
                hintScrollX = hintTextRect.width / 2;
                sellIndex = 0;
                activePanel = new WrappedText(GameCore.inventory.medicineSlots[sellIndex].item.getSummary(), sellScrollArea.width, -1);
                scrollOffset = sellScrollArea.height / 2;
                break;
            case 20:
                hintScrollX = furnaceHintArea.width / 2;
                sellIndex = 0;
                activePanel = new WrappedText(GameCore.inventory.refineSlots[sellIndex].item.getSummary(), furnaceScrollArea.width, -1);
                scrollOffset = furnaceScrollArea.height / 2;
                break;
            case 21:
                hintScrollX = smithHintArea.width / 2;
                sellIndex = 0;
                activePanel = new WrappedText(GameCore.inventory.materialSlots[sellIndex].item.getSummary(), smithScrollArea.width, -1);
                scrollOffset = smithScrollArea.height / 2;
                break;
            case 22:
                jobMenuCursor = 0;
                hintScrollX = buttonRect.width / 2;
                break;
            // The three job sub-panels each start with jobCursor at 0.
            case 23:
                jobCursor = 0;
                break;
            case 24:
                jobCursor = 0;
                break;
            case 25:
                jobCursor = 0;
                break;
            // Entering the evolve panel always opens page 1 with fresh title lines in
            // messageLines.
            case 26:
                confirmingEvolve = false;
                wrapTip(HeroStats.getEvolveText(),evolveTitleArea.width);
                break;
            case 27:
                confirmReturn = false;
                hintScrollX = buttonRect.width / 2;
                break;
            default:
                break;
        }

    }

    @Override
    public final void pointerPressed(int x, int y) {
        // Taps never change state here; they only queue a command code when they land in one of
        // the current box pair. Which pair applies depends on the mode and the open dialog, and
        // states that ignore keys, such as refining or GameCore guided flags, ignore taps too.
        switch (mode) {
            case 14:
                // While GameCore.statusOpen or GameCore.dialogOpen is set, taps in mode 14 are
                // ignored.
                if(!GameCore.statusOpen&&!GameCore.dialogOpen){
                    if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 15:
                if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                    GameCore.setLastCommand(0xFFFFFFFA);
                }
                if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                    GameCore.setLastCommand(0xFFFFFFF9);
                }
                break;
            case 16:
                if (compact) {
                    if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                } else {
                    if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 17:
                if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                    GameCore.setLastCommand(0xFFFFFFFA);
                }
                if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                    GameCore.setLastCommand(0xFFFFFFF9);
                }
                break;
            case 18:
                if (!GameCore.dialogOpen&&!GameCore.statusOpen){
                    if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 19:
                // quantityDialogOpen blocks taps in modes 19 to 21. The locked state switches mode 19 to
                // the dialogButtons pair.
                if (!quantityDialogOpen) {
                    if (locked) {
                        if (Util.pointInBounds(new Point(x, y), dialogButtons[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), dialogButtons[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    }
                }
                break;
            case 20:
                if (!quantityDialogOpen) {
                    if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 21:
                if (!quantityDialogOpen) {
                    if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 22:
                if (!GameCore.dialogOpen && !GameCore.statusOpen) {
                    if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 23:
                if(!GameCore.statusOpen){
                    if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 24:
                // While refining is set, taps in this mode do nothing. The choosingStone state uses the
                // pickerButtons pair.
                if (refining) {
                } else if (choosingStone) {
                    if (Util.pointInBounds(new Point(x, y), pickerButtons[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), pickerButtons[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                } else {
                    if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 25:
                if (!GameCore.dialogOpen) {
                    if (rebirthing) {
                        // During rebirth only step 2, the talisman picker, accepts taps, and it
                        // uses the picker buttons.
                        switch (rebirthStep) {
                            case 0:
                                break;
                            case 1:
                                break;
                            case 2:
                                if (Util.pointInBounds(new Point(x, y), pickerButtons[0])) {
                                    GameCore.setLastCommand(0xFFFFFFFA);
                                }
                                if (Util.pointInBounds(new Point(x, y), pickerButtons[1])) {
                                    GameCore.setLastCommand(0xFFFFFFF9);
                                }
                                break;
                        }
                    } else if (confirmRebirthCost) {
                        if (Util.pointInBounds(new Point(x, y), dialogButtons[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), dialogButtons[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    }
                } else if (rebirthing) {
                    switch (rebirthStep) {
                        case 2:
                            if (Util.pointInBounds(new Point(x, y), pickerButtons[0])) {
                                GameCore.setLastCommand(0xFFFFFFFA);
                            }
                            if (Util.pointInBounds(new Point(x, y), pickerButtons[1])) {
                                GameCore.setLastCommand(0xFFFFFFF9);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 26:
                if (confirmingEvolve) {
                    if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                } else {
                    if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 27:
                System.out.println("56789");
                // The music prompt takes priority over the return prompt; both use dialogButtons,
                // while the plain panel uses panelButtons.
                if (confirmLoad) {
                    if (Util.pointInBounds(new Point(x, y), dialogButtons[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), dialogButtons[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                } else {
                    System.out.println("56789");
                    if (confirmReturn) {
                        System.out.println("56789");
                        if (Util.pointInBounds(new Point(x, y), dialogButtons[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), dialogButtons[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    }
                }
                break;
            case 28:
                // In mode 28 every sub-panel uses quantityDialogButtons while quantityDialogOpen is set and panelButtons
                // otherwise. The top level uses shopCategoryButtons.
                if (medicineShopOpen) {
                    if (quantityDialogOpen) {
                        if (Util.pointInBounds(new Point(x, y), quantityDialogButtons[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), quantityDialogButtons[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    }
                } else if (refineShopOpen) {
                    if (quantityDialogOpen) {
                        if (Util.pointInBounds(new Point(x, y), quantityDialogButtons[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), quantityDialogButtons[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    }
                } else if (materialShopOpen) {
                    if (quantityDialogOpen) {
                        if (Util.pointInBounds(new Point(x, y), quantityDialogButtons[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), quantityDialogButtons[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), panelButtons[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), panelButtons[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    }
                } else {
                    if (Util.pointInBounds(new Point(x, y), shopCategoryButtons[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), shopCategoryButtons[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void writeTo(RecordWriter rs) {
        // Only the map cursor is persisted, x before y; readFrom must read in the same order.
        rs.writeInt(cursorX);
        rs.writeInt(cursorY);
    }

    @Override
    public final void readFrom(DataInputStream dis) throws IOException  {
        // Restores the world map cursor written by writeTo; the view offsets are not restored
        // here.
        cursorX = dis.readInt();
        cursorY = dis.readInt();
    }

    public final void centerOnPlace(String mapName) {
        // worldMapState 1 is set first, whether or not a row matches.
        GameCore.worldMapState = 1;
        // MAP_SCENE_NAME_MAP and MAP_WARP_POINTS are parallel arrays: row i of MAP_WARP_POINTS holds the x and y, at
        // indexes 1 and 2, for the name at MAP_SCENE_NAME_MAP[i][1]. Only the first matching row is used.
        // A null mapName throws here. worldMapState is set to 1 even when no name matches.
        for (int i = 0; i < MAP_SCENE_NAME_MAP.length; i++) {
            if (mapName.equals(MAP_SCENE_NAME_MAP[i][1])) {
                hoverIndex = i;
                cursorX = MAP_WARP_POINTS[i][1];
                cursorY = MAP_WARP_POINTS[i][2];
                confirming = true;
                // Center the view on the spawn point, clamped to the 360x360 map
                offsetX = GameCore.viewWidth / 2 - cursorX;
                mapOffsetY = GameCore.viewHeight / 2 - cursorY;
                if (offsetX > 0) {
                    offsetX = 0;
                }
                if (mapOffsetY > 30) {
                    mapOffsetY = 30;
                }
                if (offsetX < GameCore.viewWidth - 360) {
                    offsetX = GameCore.viewWidth - 360;
                }
                // The lower bounds are applied after the upper ones, so when the view is larger
                // than 360 they win. With a 400-high view, mapOffsetY ends at 40, not 30.
                if (mapOffsetY < GameCore.viewHeight - 360) {
                    mapOffsetY = GameCore.viewHeight - 360;
                }
                return;
            }
        }
    }

    @Override
    public final void render(Graphics graphics) {
        // The battle scene is drawn first on every frame, so each panel below is an overlay on top
        // of it.
        this.game.battleState.render(graphics);
        switch (this.mode) {
            case 4: {
                this.drawMissions(graphics);
                return;
            }
            case 6: {
                this.drawSaves(graphics);
                return;
            }
            case 7: {
                this.drawMainMenu(graphics);
                return;
            }
            case 8: {
                this.drawLoad(graphics);
                return;
            }
            case 9: {
                this.drawHelpText(graphics);
                return;
            }
            case 10: {
                this.drawEnhanceMenu(graphics);
                return;
            }
            case 11: {
                this.drawWorldMap(graphics);
                return;
            }
            case 13: {
                this.baseSprite.draw(graphics, this.originX, this.originY);
                // Mode 13 draws the base sprite and, when cursorVisible is 1, frame 8 centred in
                // the cursor rect.
                if (this.cursorVisible == 1) {
                    // cursorRects is read at cursorIndex + 1, so slot 0 is never a cursor position
                    // and the array needs at least cursorIndex + 2 entries. The animTick is placed at
                    // the centre of that rect.
                    this.baseSprite.getFrame(8).draw(graphics, this.originX + this.cursorRects[this.cursorIndex + 1].x + this.cursorRects[this.cursorIndex + 1].width / 2, this.originY + this.cursorRects[this.cursorIndex + 1].y + this.cursorRects[this.cursorIndex + 1].height / 2);
                    return;
                }
                return;
            }
            case 14: {
                this.panelSprites.getFrame(0).draw(graphics, this.originX, this.originY);
                this.buttonRow.drawLine(graphics, this.originX + this.buttonRects[0].x, this.originY + this.buttonRects[0].y + (this.buttonRects[0].height - GameCore.smallFontHeight) / 2, 0);
                this.buttonRow.drawLine(graphics, this.originX + this.buttonRects[1].x, this.originY + this.buttonRects[1].y + (this.buttonRects[1].height - GameCore.smallFontHeight) / 2, 1);
                // upgradeMenuCursor selects both the icon rect and the marquee text, so it must be
                // valid for iconRects and upgradeTexts.
                this.panelSprites.getFrame(23).draw(graphics, this.originX + this.iconRects[this.upgradeMenuCursor].x, this.originY + this.iconRects[this.upgradeMenuCursor].y);
                this.panelSprites.getFrame(28).draw(graphics, this.originX, this.originY);
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.money), this.originX + this.levelRect.x + this.levelRect.width / 2, this.originY + this.levelRect.y + this.levelRect.height / 2, 1, 2, 0);
                graphics.setColor(Colors.colorValues[0]);
                this.drawClippedText(graphics, upgradeTexts[this.upgradeMenuCursor], this.buttonRect, this.hintScrollX);
                // Marquee step. The text moves 2 pixels left on each render. When its right edge
                // has passed the left edge of the box, it restarts at the box's right edge. For
                // example, with an 80 px box and 120 px of text, hintScrollX runs from 80 down to -122
                // before it resets, which is about 101 renders per pass. Modes 14, 18 and 22 share
                // hintScrollX, so switching between them keeps the current offset.
                this.hintScrollX -= 2;
                if (this.hintScrollX < -GameCore.smallFont.stringWidth(upgradeTexts[this.upgradeMenuCursor])) {
                    this.hintScrollX = this.buttonRect.width;
                    return;
                }
                return;
            }
            case 15: {
                this.panelSprites.getFrame(4).draw(graphics, this.originX, this.originY);
                this.buttonSet.update(0, -1);
                this.buttonSet.drawMirrored(graphics, this.originX + this.headerRect.x + this.headerRect.width / 2, this.originY + this.headerRect.y + this.headerRect.height - 10);
                // The stage value is drawn with the small number font at coinRect.
                TextRenderer.drawSmallNumber(graphics, String.valueOf(GameCore.heroStats.stage), this.originX + this.coinRect.x, this.originY + this.coinRect.y);
                String s = null;
                // Rows 0 to 3 show two values joined by '/', and rows 4 to 6 show one getStat
                // value; s is reassigned on every pass.
                for (int i = 0; i < this.statRects.length; ++i) {
                    switch (i) {
                        case 0: {
                            s = String.valueOf(GameCore.heroStats.getStat(6)) + "/" + GameCore.heroStats.getStat(9);
                            break;
                        }
                        case 1: {
                            s = String.valueOf(GameCore.heroStats.getStat(1)) + "/" + GameCore.heroStats.getStat(7);
                            break;
                        }
                        case 2: {
                            s = String.valueOf(GameCore.heroStats.getStat(2)) + "/" + GameCore.heroStats.getStat(8);
                            break;
                        }
                        case 3: {
                            s = String.valueOf(GameCore.heroStats.healRate) + "/" + GameCore.heroStats.dodgeRate;
                            break;
                        }
                        case 4: {
                            s = String.valueOf(GameCore.heroStats.getStat(3));
                            break;
                        }
                        case 5: {
                            s = String.valueOf(GameCore.heroStats.getStat(4));
                            break;
                        }
                        case 6: {
                            s = String.valueOf(GameCore.heroStats.getStat(5));
                            break;
                        }
                    }
                    TextRenderer.drawSymbolText(graphics, s, this.originX + this.statRects[i].x + this.statRects[i].width / 2, this.originY + this.statRects[i].y, 1, 0, 2);
                }
                // The tier icon comes from drawIcon, and the tier colour is set before the name
                // line.
                this.drawIcon(graphics, HeroStats.getTier(), this.rankRect);
                graphics.setColor(this.colors[HeroStats.getTier()]);
                // The level number shown is currentIndex % 3 + 1, so it cycles 1 to 3. For
                // example, currentIndex 7 shows 2. The text is centred horizontally using its
                // measured width and drawn against the rect's bottom.
                graphics.drawString(String.valueOf(GameCore.heroStats.getName()) + " " + (HeroStats.currentIndex % 3 + 1) + "\u7ea7", this.originX + this.levelTextRect.x + (this.levelTextRect.width - GameCore.smallFont.stringWidth(String.valueOf(GameCore.heroStats.getName()) + " " + (HeroStats.currentIndex % 3 + 1) + "\u7ea7")) / 2, this.originY + this.levelTextRect.y + this.levelTextRect.height - GameCore.smallFontHeight, 0);
                graphics.setColor(this.colors[0]);
                // skillLevels[0] is zero-based, so 1 is added for display.
                graphics.drawString(String.valueOf(SkillTable.getName(0)) + " " + (GameCore.skillLevels[0] + 1) + "\u7ea7", this.originX + this.rankValueRect.x + (this.rankValueRect.width - GameCore.smallFont.stringWidth(String.valueOf(SkillTable.getName(0)) + " " + (GameCore.skillLevels[0] + 1) + "\u7ea7")) / 2, this.originY + this.rankValueRect.y + this.rankValueRect.height - GameCore.smallFontHeight, 0);
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.money), this.originX + this.statusGoldRect.x + this.statusGoldRect.width / 2, this.originY + this.statusGoldRect.y + this.statusGoldRect.height / 2, 1, 2, 0);
                return;
            }
            case 16: {
                this.drawForgeUpgrade(graphics);
                return;
            }
            case 17: {
                this.drawSkillUpgrade(graphics);
                return;
            }
            case 18: {
                // Mode 18 bag menu: panel frame 1, the two button labels, the highlight on
                // iconRects[bagMenuCursor], overlay 29, gold, and the marquee.
                this.panelSprites.getFrame(1).draw(graphics, this.originX, this.originY);
                this.buttonRow.drawLine(graphics, this.originX + this.buttonRects[0].x, this.originY + this.buttonRects[0].y + (this.buttonRects[0].height - GameCore.smallFontHeight) / 2, 0);
                this.buttonRow.drawLine(graphics, this.originX + this.buttonRects[1].x, this.originY + this.buttonRects[1].y + (this.buttonRects[1].height - GameCore.smallFontHeight) / 2, 1);
                // bagMenuCursor selects both the icon rect and the marquee text, so it must be
                // valid for iconRects and bagMenuTexts.
                this.panelSprites.getFrame(23).draw(graphics, this.originX + this.iconRects[this.bagMenuCursor].x, this.originY + this.iconRects[this.bagMenuCursor].y);
                this.panelSprites.getFrame(29).draw(graphics, this.originX, this.originY);
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.money), this.originX + this.levelRect.x + this.levelRect.width / 2, this.originY + this.levelRect.y + this.levelRect.height / 2, 1, 2, 0);
                graphics.setColor(Colors.colorValues[0]);
                this.drawClippedText(graphics, this.bagMenuTexts[this.bagMenuCursor], this.buttonRect, this.hintScrollX);
                this.hintScrollX -= 2;
                if (this.hintScrollX < -GameCore.smallFont.stringWidth(this.bagMenuTexts[this.bagMenuCursor])) {
                    this.hintScrollX = this.buttonRect.width;
                    return;
                }
                return;
            }
            case 19: {
                this.drawSellPanel(graphics);
                return;
            }
            case 20: {
                this.paintFurnacePanel(graphics);
                return;
            }
            case 21: {
                this.paintSmithPanel(graphics);
                return;
            }
            case 22: {
                // Mode 22 job menu: panel frame 2, button labels, highlight on
                // iconRects[jobMenuCursor], overlay 30, gold, and the marquee.
                this.panelSprites.getFrame(2).draw(graphics, this.originX, this.originY);
                this.buttonRow.drawLine(graphics, this.originX + this.buttonRects[0].x, this.originY + this.buttonRects[0].y + (this.buttonRects[0].height - GameCore.smallFontHeight) / 2, 0);
                this.buttonRow.drawLine(graphics, this.originX + this.buttonRects[1].x, this.originY + this.buttonRects[1].y + (this.buttonRects[1].height - GameCore.smallFontHeight) / 2, 1);
                // jobMenuCursor selects both the icon rect and the marquee text, so it must be valid
                // for iconRects and jobMenuTexts.
                this.panelSprites.getFrame(23).draw(graphics, this.originX + this.iconRects[this.jobMenuCursor].x, this.originY + this.iconRects[this.jobMenuCursor].y);
                this.panelSprites.getFrame(30).draw(graphics, this.originX, this.originY);
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.money), this.originX + this.levelRect.x + this.levelRect.width / 2, this.originY + this.levelRect.y + this.levelRect.height / 2, 1, 2, 0);
                graphics.setColor(Colors.colorValues[0]);
                this.drawClippedText(graphics, this.jobMenuTexts[this.jobMenuCursor], this.buttonRect, this.hintScrollX);
                this.hintScrollX -= 2;
                if (this.hintScrollX < -GameCore.smallFont.stringWidth(this.jobMenuTexts[this.jobMenuCursor])) {
                    this.hintScrollX = this.buttonRect.width;
                    return;
                }
                return;
            }
            case 23: {
                this.paintJobEquip(graphics);
                return;
            }
            case 24: {
                this.drawRefine(graphics);
                return;
            }
            case 25: {
                this.drawJobChange(graphics);
                return;
            }
            case 26: {
                this.drawUpgradeInfo(graphics);
                return;
            }
            case 27: {
                this.paintPanel(graphics);
                return;
            }
            case 28: {
                // Shop category level: panel frame 35, title, highlight frame 23 on the chosen
                // category, overlay 36 and gold; sub-shop frames are layered on top.
                this.panelSprites.getFrame(35).draw(graphics, this.originX, this.originY);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString("\u8d2d\u4e70\u9053\u5177", this.originX + this.shopTitleRect.x + (this.shopTitleRect.width - GameCore.smallFont.stringWidth("\u8d2d\u4e70\u9053\u5177")) / 2, this.originY + this.shopTitleRect.y, 0);
                // shopCategory must stay within shopCategoryRects. No bounds check is done here.
                this.panelSprites.getFrame(23).draw(graphics, this.originX + this.shopCategoryRects[this.shopCategory].x, this.originY + this.shopCategoryRects[this.shopCategory].y);
                this.panelSprites.getFrame(36).draw(graphics, this.originX, this.originY);
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.money), this.originX + this.countRect.x + this.countRect.width / 2, this.originY + this.countRect.y + this.countRect.height / 2, 1, 2, 0);
                // The medicine, refine and material panels each have their own flag and are not
                // exclusive. Any panel whose flag is set is drawn, in that order, each on top of
                // the last.
                if (this.medicineShopOpen) {
                    this.panelSprites.getFrame(37).draw(graphics, this.originX, this.originY);
                    // The highlight is skipped whenever animTick is a multiple of 3. If animTick counts
                    // up by one, the highlight shows on two renders out of every three and so
                    // blinks.
                    if (this.animTick % 3 != 0) {
                        this.panelSprites.getFrame(25).draw(graphics, this.originX + this.medicineShopSlotRects[this.medicineShopIndex].x - 3, this.originY + this.medicineShopSlotRects[this.medicineShopIndex].y - 3);
                    }
                    graphics.setClip(this.originX + this.medicineShopScrollArea.x, this.originY + this.medicineShopScrollArea.y, this.medicineShopScrollArea.width, this.medicineShopScrollArea.height);
                    this.activePanel.draw(graphics, this.originX + this.medicineShopScrollArea.x, this.originY + this.medicineShopScrollArea.y + this.scrollOffset);
                    --this.scrollOffset;
                    if (this.scrollOffset < -this.activePanel.height) {
                        this.scrollOffset = this.medicineShopScrollArea.height;
                    }
                    // The clip is restored with viewHeight rather than screenHeight. Anchor 36 is
                    // BOTTOM|LEFT and 40 is BOTTOM|RIGHT in MIDP Graphics, so the buy hint and
                    // owned count sit at the prompt rect's bottom corners.
                    graphics.setClip(0, 0, GameCore.screenWidth, GameCore.viewHeight);
                    graphics.setColor(Colors.colorValues[0]);
                    graphics.drawString("\u70b9\u51fb\u786e\u5b9a\u8d2d\u4e70", this.originX + this.medicineShopPromptRect.x, this.originY + this.medicineShopPromptRect.y + this.medicineShopPromptRect.height, 36);
                    graphics.drawString("\u5df2\u6709" + GameCore.inventory.medicineSlots[this.medicineShopIndex].count + "\u4e2a", this.originX + this.medicineShopPromptRect.x + this.medicineShopPromptRect.width, this.originY + this.medicineShopPromptRect.y + this.medicineShopPromptRect.height, 40);
                    TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.money), this.originX + this.medicineShopGoldRect.x + this.medicineShopGoldRect.width / 2, this.originY + this.medicineShopGoldRect.y + this.medicineShopGoldRect.height / 2, 1, 2, 0);
                    // quantityDialogOpen is shared by all three panels. While it is set, every open panel
                    // draws its own purchase dialog.
                    if (this.quantityDialogOpen) {
                        this.panelSprites.getFrame(39).draw(graphics, this.originX, this.originY);
                        graphics.setColor(Colors.colorValues[0]);
                        graphics.drawString("\u8d2d\u4e70" + GameCore.inventory.medicineSlots[this.medicineShopIndex].item.name, this.originX + this.buyLabelRect.x + (this.buyLabelRect.width - GameCore.smallFont.stringWidth("\u8d2d\u4e70" + GameCore.inventory.medicineSlots[this.medicineShopIndex].item.name)) / 2, this.originY + this.buyLabelRect.y, 0);
                        TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity), this.originX + this.buyCountRect.x + this.buyCountRect.width / 2, this.originY + this.buyCountRect.y + this.buyCountRect.height / 2, 1, 2, 2);
                        graphics.drawString("\u9700\u8981", this.originX + this.priceLabelRect.x + (this.priceLabelRect.width - GameCore.smallFont.stringWidth("\u9700\u8981")) / 2, this.originY + this.priceLabelRect.y, 0);
                        TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity * GameCore.inventory.medicineSlots[this.medicineShopIndex].item.getPrice(this.bulkBuy)), this.originX + this.buyPriceRect.x + this.buyPriceRect.width / 2, this.originY + this.buyPriceRect.y + this.buyPriceRect.height / 2, 1, 2, 0);
                    }
                }
                // The defense and special panels share sixSlotShopRects, sixSlotShopScrollArea, sixSlotShopPromptRect and
                // sixSlotShopGoldRect. They differ only in animTick and inventory list.
                if (this.refineShopOpen) {
                    this.panelSprites.getFrame(38).draw(graphics, this.originX, this.originY);
                    if (this.animTick % 3 != 0) {
                        this.panelSprites.getFrame(25).draw(graphics, this.originX + this.sixSlotShopRects[this.refineShopIndex].x - 3, this.originY + this.sixSlotShopRects[this.refineShopIndex].y - 3);
                    }
                    graphics.setClip(this.originX + this.sixSlotShopScrollArea.x, this.originY + this.sixSlotShopScrollArea.y, this.sixSlotShopScrollArea.width, this.sixSlotShopScrollArea.height);
                    this.activePanel.draw(graphics, this.originX + this.sixSlotShopScrollArea.x, this.originY + this.sixSlotShopScrollArea.y + this.scrollOffset);
                    --this.scrollOffset;
                    if (this.scrollOffset < -this.activePanel.height) {
                        this.scrollOffset = this.sixSlotShopScrollArea.height;
                    }
                    graphics.setClip(0, 0, GameCore.screenWidth, GameCore.viewHeight);
                    graphics.setColor(Colors.colorValues[0]);
                    graphics.drawString("\u70b9\u51fb\u786e\u5b9a\u8d2d\u4e70", this.originX + this.sixSlotShopPromptRect.x, this.originY + this.sixSlotShopPromptRect.y + this.sixSlotShopPromptRect.height, 36);
                    graphics.drawString("\u5df2\u6709" + GameCore.inventory.refineSlots[this.refineShopIndex].count + "\u4e2a", this.originX + this.sixSlotShopPromptRect.x + this.sixSlotShopPromptRect.width, this.originY + this.sixSlotShopPromptRect.y + this.sixSlotShopPromptRect.height, 40);
                    TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.money), this.originX + this.sixSlotShopGoldRect.x + this.sixSlotShopGoldRect.width / 2, this.originY + this.sixSlotShopGoldRect.y + this.sixSlotShopGoldRect.height / 2, 1, 2, 0);
                    if (this.quantityDialogOpen) {
                        this.panelSprites.getFrame(39).draw(graphics, this.originX, this.originY);
                        graphics.setColor(Colors.colorValues[0]);
                        graphics.drawString("\u8d2d\u4e70" + GameCore.inventory.refineSlots[this.refineShopIndex].item.name, this.originX + this.buyLabelRect.x + (this.buyLabelRect.width - GameCore.smallFont.stringWidth("\u8d2d\u4e70" + GameCore.inventory.refineSlots[this.refineShopIndex].item.name)) / 2, this.originY + this.buyLabelRect.y, 0);
                        TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity), this.originX + this.buyCountRect.x + this.buyCountRect.width / 2, this.originY + this.buyCountRect.y + this.buyCountRect.height / 2, 1, 2, 2);
                        graphics.drawString("\u9700\u8981", this.originX + this.priceLabelRect.x + (this.priceLabelRect.width - GameCore.smallFont.stringWidth("\u9700\u8981")) / 2, this.originY + this.priceLabelRect.y, 0);
                        TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity * GameCore.inventory.refineSlots[this.refineShopIndex].item.getPrice(this.bulkBuy)), this.originX + this.buyPriceRect.x + this.buyPriceRect.width / 2, this.originY + this.buyPriceRect.y + this.buyPriceRect.height / 2, 1, 2, 0);
                    }
                }
                if (!this.materialShopOpen) {
                    return;
                }
                // refineShopIndex and materialShopIndex each index the shared sixSlotShopRects, so both must stay
                // within its length as well as within their own inventory arrays.
                this.panelSprites.getFrame(44).draw(graphics, this.originX, this.originY);
                if (this.animTick % 3 != 0) {
                    this.panelSprites.getFrame(25).draw(graphics, this.originX + this.sixSlotShopRects[this.materialShopIndex].x - 3, this.originY + this.sixSlotShopRects[this.materialShopIndex].y - 3);
                }
                graphics.setClip(this.originX + this.sixSlotShopScrollArea.x, this.originY + this.sixSlotShopScrollArea.y, this.sixSlotShopScrollArea.width, this.sixSlotShopScrollArea.height);
                this.activePanel.draw(graphics, this.originX + this.sixSlotShopScrollArea.x, this.originY + this.sixSlotShopScrollArea.y + this.scrollOffset);
                --this.scrollOffset;
                if (this.scrollOffset < -this.activePanel.height) {
                    this.scrollOffset = this.sixSlotShopScrollArea.height;
                }
                graphics.setClip(0, 0, GameCore.screenWidth, GameCore.viewHeight);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString("\u70b9\u51fb\u786e\u5b9a\u8d2d\u4e70", this.originX + this.sixSlotShopPromptRect.x, this.originY + this.sixSlotShopPromptRect.y + this.sixSlotShopPromptRect.height, 36);
                graphics.drawString("\u5df2\u6709" + GameCore.inventory.materialSlots[this.materialShopIndex].count + "\u4e2a", this.originX + this.sixSlotShopPromptRect.x + this.sixSlotShopPromptRect.width, this.originY + this.sixSlotShopPromptRect.y + this.sixSlotShopPromptRect.height, 40);
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.money), this.originX + this.sixSlotShopGoldRect.x + this.sixSlotShopGoldRect.width / 2, this.originY + this.sixSlotShopGoldRect.y + this.sixSlotShopGoldRect.height / 2, 1, 2, 0);
                if (this.quantityDialogOpen) {
                    this.panelSprites.getFrame(39).draw(graphics, this.originX, this.originY);
                    graphics.setColor(Colors.colorValues[0]);
                    graphics.drawString("\u8d2d\u4e70" + GameCore.inventory.materialSlots[this.materialShopIndex].item.name, this.originX + this.buyLabelRect.x + (this.buyLabelRect.width - GameCore.smallFont.stringWidth("\u8d2d\u4e70" + GameCore.inventory.materialSlots[this.materialShopIndex].item.name)) / 2, this.originY + this.buyLabelRect.y, 0);
                    TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity), this.originX + this.buyCountRect.x + this.buyCountRect.width / 2, this.originY + this.buyCountRect.y + this.buyCountRect.height / 2, 1, 2, 2);
                    graphics.drawString("\u9700\u8981", this.originX + this.priceLabelRect.x + (this.priceLabelRect.width - GameCore.smallFont.stringWidth("\u9700\u8981")) / 2, this.originY + this.priceLabelRect.y, 0);
                    TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity * GameCore.inventory.materialSlots[this.materialShopIndex].item.getPrice(this.bulkBuy)), this.originX + this.buyPriceRect.x + this.buyPriceRect.width / 2, this.originY + this.buyPriceRect.y + this.buyPriceRect.height / 2, 1, 2, 0);
                    return;
                }
                break;
            }
        }
    }

    // Loads the sprite sheets and picks out the layout rectangles of every menu panel.
    @Override
    public final void init() {
        // anim serves the refine and job change sequences; panelSprites provides every panel frame
        // and the rects copied out below.
        anim = new AnimPlayer("/rpg/sprite/LDL");
        panelSprites = new AnimPlayer("/rpg/sprite/UI");
        // The menu opens on mode 14, the upgrade menu, but without the reset that setMode(14)
        // performs.
        mode = 14;
        // The prompt box and the four quantity dialog parts are shared by every panel that shows a
        // prompt or a buy or sell dialog.
        detailBox = panelSprites.getFrame(16).getPart(0);
        buyLabelRect = panelSprites.getFrame(39).getPart(0);
        buyCountRect = panelSprites.getFrame(39).getPart(1);
        priceLabelRect = panelSprites.getFrame(39).getPart(2);
        buyPriceRect = panelSprites.getFrame(39).getPart(3);
        pickerRects = panelSprites.getFrame(18).getRects(0, 3);
        buttonRects = panelSprites.getFrame(0).getRects(0, 1);
        buttonRect = panelSprites.getFrame(0).getPart(3);
        levelRect = panelSprites.getFrame(0).getPart(2);
        // Three icon rects, one per entry, shared by modes 14, 18, 22 and 27, since each of those
        // menus has three entries.
        iconRects = panelSprites.getFrame(0).getRects(4, 6);
        // hintScrollX is assigned again further down from panels 5, 6, 7, 8 and 9. Each assignment
        // replaces the one before, so after loading it holds smithHintArea.width / 2. Integer
        // division drops an odd pixel: a width of 75 gives 37.
        hintScrollX = buttonRect.width / 2;
        // The task status text is captured here once; buttonRow is not rebuilt when missions
        // change later.
        buttonRow = new WrappedText(getTaskStatus(), buttonRects[0].width, 2);
        coinRect = panelSprites.getFrame(4).getPart(2);
        headerRect = panelSprites.getFrame(4).getPart(10);
        statRects = panelSprites.getFrame(4).getRects(3, 9);
        rankRect = panelSprites.getFrame(4).getPart(11);
        levelTextRect = panelSprites.getFrame(4).getPart(1);
        statusGoldRect = panelSprites.getFrame(4).getPart(0);
        rankValueRect = panelSprites.getFrame(4).getPart(12);
        iconSheet = Util.loadImage("/rpg/add/TU-BAO.png");
        // The portrait sheet is chosen by HeroStats.getTier() at load time. A different suffix
        // only takes effect on the next load.
        buttonSet = new AnimPlayer("/rpg/sprite/N_00-" + HeroStats.getTier());
        barRect = panelSprites.getFrame(5).getPart(5);
        progressRect = panelSprites.getFrame(5).getPart(1);
        forgeNeedRect = panelSprites.getFrame(5).getPart(2);
        blinkHintRect = panelSprites.getFrame(5).getPart(3);
        essenceRect = panelSprites.getFrame(5).getPart(4);
        forgeScrollRect = panelSprites.getFrame(5).getPart(6);
        forgeGoldRect = panelSprites.getFrame(5).getPart(0);
        panel5Part7 = panelSprites.getFrame(5).getPart(7);
        hintScrollX = forgeScrollRect.width / 2;
        // Frame 43 holds the level-up prompt: five current and five next stat rects, the gold
        // rect, the message rect and the scroll rect.
        currentStatRects = panelSprites.getFrame(43).getRects(1, 5);
        nextStatRects = panelSprites.getFrame(43).getRects(6, 10);
        totalGoldRect = panelSprites.getFrame(43).getPart(0);
        evolveMessageRect = panelSprites.getFrame(43).getPart(11);
        evolveScrollRect = panelSprites.getFrame(43).getPart(12);
        goldCostRect = panelSprites.getFrame(6).getPart(6);
        skillNameRects = panelSprites.getFrame(6).getRects(3, 5);
        skillEssenceRect = panelSprites.getFrame(6).getPart(1);
        essenceCostRect = panelSprites.getFrame(6).getPart(2);
        closeRect = panelSprites.getFrame(6).getPart(7);
        goldRect = panelSprites.getFrame(6).getPart(0);
        skillIconRects = panelSprites.getFrame(6).getRects(8, 10);
        hintScrollX = closeRect.width / 2;
        // Seven item rects, matching the seven medicine slots that updateSellPanel wraps through.
        itemRects = panelSprites.getFrame(7).getRects(2, 8);
        hintTextRect = panelSprites.getFrame(7).getPart(9);
        sellScrollArea = panelSprites.getFrame(7).getPart(1);
        goldTitleRect = panelSprites.getFrame(7).getPart(0);
        hintScrollX = hintTextRect.width / 2;
        // sellIndex must be 0 before the next line, which uses it as an index.
        sellIndex = 0;
        // This needs GameCore.current to be set and firstGearList to have at least one entry.
        // Otherwise it throws a NullPointerException or an ArrayIndexOutOfBoundsException. The
        // same holds for secondGearList and thirdGearList below. Each new activePanel replaces
        // the previous one, so after loading it holds the name of thirdGearList[0].
        activePanel = new WrappedText(GameCore.inventory.medicineSlots[sellIndex].item.getSummary(), sellScrollArea.width, -1);
        // Like hintScrollX, this value is overwritten twice more, so after loading it is
        // smithScrollArea.height / 2. A height of 15 gives 7.
        scrollOffset = sellScrollArea.height / 2;
        // Six slot rects for the furnace, matching the six-slot wrap in updateFurnacePanel.
        furnaceSlotAreas = panelSprites.getFrame(8).getRects(1, 6);
        furnaceHintArea = panelSprites.getFrame(8).getPart(8);
        furnaceScrollArea = panelSprites.getFrame(8).getPart(7);
        furnaceCountArea = panelSprites.getFrame(8).getPart(0);
        hintScrollX = furnaceHintArea.width / 2;
        sellIndex = 0;
        activePanel = new WrappedText(GameCore.inventory.refineSlots[sellIndex].item.getSummary(), furnaceScrollArea.width, -1);
        scrollOffset = furnaceScrollArea.height / 2;
        smithSlotAreas = panelSprites.getFrame(9).getRects(1, 6);
        smithHintArea = panelSprites.getFrame(9).getPart(8);
        smithScrollArea = panelSprites.getFrame(9).getPart(7);
        smithCountArea = panelSprites.getFrame(9).getPart(0);
        hintScrollX = smithHintArea.width / 2;
        sellIndex = 0;
        activePanel = new WrappedText(GameCore.inventory.materialSlots[sellIndex].item.getSummary(), smithScrollArea.width, -1);
        scrollOffset = smithScrollArea.height / 2;
        // The equip, refine and job change panels each keep their own three selector rects; all
        // three are indexed by jobCursor.
        jobEquipSlotRects = panelSprites.getFrame(10).getRects(8, 10);
        jobEquipSpriteArea = panelSprites.getFrame(10).getPart(7);
        jobEquippedMarkArea = panelSprites.getFrame(10).getPart(5);
        jobEquipNameArea = panelSprites.getFrame(10).getPart(3);
        jobEquipBonusArea = panelSprites.getFrame(10).getPart(4);
        levelArea = panelSprites.getFrame(10).getPart(6);
        jobEquipHintArea = panelSprites.getFrame(10).getPart(1);
        jobEquipScrollArea = panelSprites.getFrame(10).getPart(2);
        jobEquipGoldArea = panelSprites.getFrame(10).getPart(0);
        // jobCursor is zeroed again before the frame 11 and frame 12 panels, so it ends at 0
        // either way.
        jobCursor = 0;
        jobIconAreas = panelSprites.getFrame(11).getRects(7, 9);
        jobIconArea = panelSprites.getFrame(11).getPart(6);
        refineBarArea = panelSprites.getFrame(11).getPart(4);
        refineLevelArea = panelSprites.getFrame(11).getPart(5);
        jobNameArea = panelSprites.getFrame(11).getPart(2);
        jobValueArea = panelSprites.getFrame(11).getPart(3);
        refineDescArea = panelSprites.getFrame(11).getPart(1);
        refineGoldArea = panelSprites.getFrame(11).getPart(0);
        jobCursor = 0;
        jobChangeSlotRects = panelSprites.getFrame(12).getRects(8, 10);
        jobChangeSpriteArea = panelSprites.getFrame(12).getPart(7);
        jobChangeReadyMarkArea = panelSprites.getFrame(12).getPart(4);
        jobChangeNameArea = panelSprites.getFrame(12).getPart(2);
        currentValueArea = panelSprites.getFrame(12).getPart(3);
        jobChangeExpArea = panelSprites.getFrame(12).getPart(5);
        jobChangeCostArea = panelSprites.getFrame(12).getPart(11);
        jobChangeHintArea = panelSprites.getFrame(12).getPart(6);
        jobChangeScrollArea = panelSprites.getFrame(12).getPart(1);
        jobChangeGoldArea = panelSprites.getFrame(12).getPart(0);
        jobCursor = 0;
        // Frame 13 holds the evolve comparison page and frame 14 the cost page; drawUpgradeInfo
        // switches between them on confirmingEvolve.
        evolveTitleArea = panelSprites.getFrame(13).getPart(4);
        evolveCurrentIconArea = panelSprites.getFrame(13).getPart(5);
        evolveNextIconArea = panelSprites.getFrame(13).getPart(6);
        evolveCurrentStatAreas = panelSprites.getFrame(13).getRects(1, 3);
        evolveNextStatAreas = panelSprites.getFrame(13).getRects(8, 10);
        infoScrollArea = panelSprites.getFrame(13).getPart(7);
        goldCountArea = panelSprites.getFrame(13).getPart(0);
        moneyValueArea = panelSprites.getFrame(14).getPart(5);
        spiritValueArea = panelSprites.getFrame(14).getPart(3);
        itemCountArea = panelSprites.getFrame(14).getPart(8);
        spiritCountArea = panelSprites.getFrame(14).getPart(1);
        hintArea = panelSprites.getFrame(14).getPart(9);
        itemIconArea = panelSprites.getFrame(14).getPart(6);
        spiritLabelArea = panelSprites.getFrame(14).getPart(2);
        itemNameArea = panelSprites.getFrame(14).getPart(7);
        moneyLabelArea = panelSprites.getFrame(14).getPart(4);
        panel14Part0 = panelSprites.getFrame(14).getPart(0);
        shopTitleRect = panelSprites.getFrame(35).getPart(1);
        shopCategoryRects = panelSprites.getFrame(35).getRects(2, 4);
        countRect = panelSprites.getFrame(35).getPart(0);
        // Seven medicine shop slots and six shared slots for the refine and material shops,
        // matching the index ranges in updateShop.
        medicineShopSlotRects = panelSprites.getFrame(37).getRects(2, 8);
        medicineShopPromptRect = panelSprites.getFrame(37).getPart(9);
        medicineShopScrollArea = panelSprites.getFrame(37).getPart(1);
        medicineShopGoldRect = panelSprites.getFrame(37).getPart(0);
        sixSlotShopRects = panelSprites.getFrame(38).getRects(1, 6);
        sixSlotShopScrollArea = panelSprites.getFrame(38).getPart(7);
        sixSlotShopPromptRect = panelSprites.getFrame(38).getPart(8);
        sixSlotShopGoldRect = panelSprites.getFrame(38).getPart(0);
    }

   // Handles key input for the currently shown menu screen.
   @Override
   public final void update() {
      // The digit-7 transfer uses this default step of 1 when pendingFlag is below 10. The
      // ladder below only overrides it at 10 and above.
      int step = 1;
      // It stays false unless mode 27 finds music off, which makes each confirm press in the music
      // prompt a toggle.
      boolean musicOn = false;
      // animTick wraps from 119 to 0. The blink tests use % 3, % 10 and % 2, and each of those
      // divides 120, so the cycles stay even across the wrap.
      ++this.animTick;
      if (this.animTick == 120) {
         this.animTick = 0;
      }

      this.clearInput = true;
      switch(this.mode) {
      case 4:
         // Every menu mode except 6 clears touchMoveAccepted each frame.
         GameCore.touchMoveAccepted = false;
         // In the list, up moves the selection and rewraps its description. At row 0, up moves
         // focus to the tab row.
         if (!this.tabRowFocused) {
            if (GameCore.isUpPressed()) {
               if (this.selectedMission > 0) {
                  --this.selectedMission;
                  this.wrapDescription(GameCore.missionTable[this.selectedMission].description, this.missionTextBox.width);
                  // firstMissionRow is the first mission row shown. Moving up scrolls when the selection
                  // reaches that row. Moving down scrolls when the selection is more than one row
                  // below it, and firstMissionRow is capped at length - 4.
                  if (this.selectedMission - this.firstMissionRow <= 0 && this.firstMissionRow > 0) {
                     --this.firstMissionRow;
                  }
               } else {
                  // Pressing up at the first row moves focus to the tab row. There, left and right
                  // switch modes, and down returns to the list.
                  this.tabRowFocused = true;
               }
            }

            // The selectable missionTable run from 0 to length - 2. The description is rewrapped on
            // every move, so the text always matches selectedMission.
            if (GameCore.isDownPressed() && this.selectedMission < GameCore.missionTable.length - 2) {
               ++this.selectedMission;
               this.wrapDescription(GameCore.missionTable[this.selectedMission].description, this.missionTextBox.width);
               if (this.selectedMission - this.firstMissionRow > 1 && this.firstMissionRow < GameCore.missionTable.length - 4) {
                  ++this.firstMissionRow;
               }
            }
         } else {
            // From the tab row, left goes to mode 3 and right to the shop, mode 28.
            if (GameCore.isLeftPressed()) {
               this.actionMode = 0;
               this.transitionTick = 0;
               this.setMode(3);
            } else if (GameCore.isRightPressed()) {
               this.actionMode = 1;
               this.transitionTick = 0;
               this.setMode(28);
            }

            if (GameCore.isDownPressed()) {
               this.tabRowFocused = false;
            }
         }
         break;
      case 6:
         // Mode 6 returns to the game at once on its first update.
         this.returnToGame();
         break;
      case 7:
         GameCore.touchMoveAccepted = false;
         if (this.dialogOpen) {
            switch(this.menuCursor) {
            case 1:
               // While the overwrite prompt is up, the break keeps the slot cursor frozen. OK
               // writes the slot and right soft cancels; both close the prompt.
               if (this.confirmSave) {
                  if (GameCore.isOkPressed() || GameCore.isActionPressed()) {
                     this.game.saveManager.saveSlot(this.saveIndex);
                     this.confirmSave = false;
                  }

                  if (GameCore.isRightSoftKeyPressed()) {
                     this.confirmSave = false;
                  }
                  break;
               }

               // saveIndex moves within 0..2 across the three save rows.
               if (GameCore.isUpPressed()) {
                  if (this.saveIndex > 0) {
                     --this.saveIndex;
                  }
               } else if (GameCore.isDownPressed() && this.saveIndex < 2) {
                  ++this.saveIndex;
               }

               // An empty slot is saved directly, while a valid slot first asks for confirmation.
               // When loadCursor is above 1, an auto-save slot gets its own prompt text.
               if (GameCore.isOkPressed() || GameCore.isActionPressed()) {
                  if (this.loadCursor <= 1) {
                     if (GameCore.slotValid[this.saveIndex]) {
                        this.confirmSave = true;
                        this.wrapTip("\u5df2\u6709\u5b58\u6863\uff0c\u662f\u5426\u8986\u76d6\uff1f", this.detailBox.width);
                     } else {
                        this.game.saveManager.saveSlot(this.saveIndex);
                     }
                  } else if (GameCore.slotValid[this.saveIndex]) {
                     if (GameCore.slotGold[this.saveIndex] == 2) {
                        this.confirmSave = true;
                        this.wrapTip("\u6b64\u5b58\u6863\u4e3a\u81ea\u52a8\u5b58\u6863,\u624b\u52a8\u8bb0\u5f55\u540e\u53ef\u80fd\u88ab\u8986\u76d6,\u662f\u5426\u8bb0\u5f55\uff1f",
                              this.detailBox.width);
                     } else {
                        this.confirmSave = true;
                        this.wrapTip("\u5df2\u6709\u5b58\u6863\uff0c\u662f\u5426\u8986\u76d6\uff1f", this.detailBox.width);
                     }
                  } else {
                     this.game.saveManager.saveSlot(this.saveIndex);
                  }
               }

               if (GameCore.isRightSoftKeyPressed()) {
                  this.dialogOpen = false;
               }
               break;
            case 2:
               // saveIndex moves only between 0 and 1 here. Confirming 0 turns music on and any
               // other value turns it off, and both close the dialog.
               if (GameCore.isUpPressed()) {
                  if (this.saveIndex > 0) {
                     --this.saveIndex;
                  }
               } else if (GameCore.isDownPressed() && this.saveIndex <= 0) {
                  ++this.saveIndex;
               }

               if (GameCore.isOkPressed() || GameCore.isActionPressed()) {
                  if (this.saveIndex == 0) {
                     GameCore.musicOn = true;
                     this.game.updateMusic();
                  } else {
                     GameCore.musicOn = false;
                     this.game.disposeMusic();
                  }

                  this.dialogOpen = false;
               }

               if (GameCore.isRightSoftKeyPressed()) {
                  this.dialogOpen = false;
               }
               break;
            case 3:
               // clearInput is kept false while scrolling help so the key state survives into the
               // next frame.
               if (GameCore.isUpPressed()) {
                  this.clearInput = false;
                  if (this.helpScrollY > 0) {
                     this.helpScrollY -= GameCore.mediumFont.getHeight();
                  }
               }

               if (GameCore.isDownPressed()) {
                  this.clearInput = false;
                  // Scrolling moves one font line at a time. It stops once helpScrollY reaches the
                  // text height minus creditsArea.height. For example, 20 lines of 12 px in a 200
                  // px view allow up to 40.
                  int textHeight = this.helpLines.length * GameCore.mediumFont.getHeight();
                  if (this.helpScrollY < textHeight - this.creditsArea.height) {
                     this.helpScrollY += GameCore.mediumFont.getHeight();
                  }
               }

               if (GameCore.isRightSoftKeyPressed()) {
                  this.dialogOpen = false;
               }
               break;
            default:
               break;
            }
            break;
         }

         if (this.tabRowFocused) {
            if (GameCore.isLeftPressed()) {
               this.actionMode = 0;
               this.transitionTick = 0;
               this.setMode(6);
            } else if (GameCore.isRightPressed()) {
               this.actionMode = 1;
               this.transitionTick = 0;
               this.setMode(0);
            }

            if (GameCore.isDownPressed()) {
               this.tabRowFocused = false;
            }
         } else {
            if (GameCore.isUpPressed()) {
               if (this.menuCursor > 0) {
                  --this.menuCursor;
               } else {
                  this.tabRowFocused = true;
               }
            } else if (GameCore.isDownPressed() && this.menuCursor < 4) {
               ++this.menuCursor;
            }

            // Row 0 has no action here. Rows 1 and 2 open dialogs with saveIndex at 0, row 3 loads
            // help lines first, and row 4 resets the battle state and goes to the title screen.
            if (GameCore.isOkPressed() || GameCore.isActionPressed()) {
               switch(this.menuCursor) {
               case 1:
                  this.saveIndex = 0;
                  this.dialogOpen = true;
                  break;
               case 2:
                  this.saveIndex = 0;
                  this.dialogOpen = true;
                  break;
               case 3:
                  this.loadHelpLines();
                  this.dialogOpen = true;
                  break;
               case 4:
                  this.game.battleState.initDefaultStart();
                  this.game.setGameState(this.game.titleState, true, true, true);
                  break;
               default:
                  break;
               }
            }
         }
         break;
      case 8:
         GameCore.touchMoveAccepted = false;
         if (this.autoSaveConfirm) {
            if (GameCore.isOkPressed() || GameCore.isActionPressed()) {
               // Loading routes by the loaded worldMapState: 0 returns to battle, and any other
               // value reopens this menu on the world map, centred on the current cell's map.
               this.game.saveManager.loadSlot(this.loadCursor);
               // After a load, worldMapState 0 goes straight to battle. Any other value opens
               // dialog 11 and then the hero's dialog, in that order, on the dialog state.
               if (GameCore.worldMapState == 0) {
                  this.game.setGameState(this.game.battleState, true, true, false);
               } else {
                  this.game.setGameState(this.game.gameMenuState, true, true, false);
                  this.setMode(11);
                  this.centerOnPlace(MapState.currentCell.mapName);
               }

               this.autoSaveConfirm = false;
            }

            if (GameCore.isRightSoftKeyPressed()) {
               this.autoSaveConfirm = false;
            }
         } else {
            if (GameCore.isUpPressed()) {
               // loadCursor wraps within 0..1. Confirming needs slotValid, and slot 1 asks first
               // when slotGold[1] is 2.
               this.loadCursor = (this.loadCursor + 2 - 1) % 2;
            } else if (GameCore.isDownPressed()) {
               this.loadCursor = (this.loadCursor + 1) % 2;
            }

            if ((GameCore.isOkPressed() || GameCore.isActionPressed()) && GameCore.slotValid[this.loadCursor]) {
               if (this.loadCursor == 0) {
                  this.game.saveManager.loadSlot(this.loadCursor);
                  if (GameCore.worldMapState == 0) {
                     this.game.setGameState(this.game.battleState, true, true, false);
                  } else {
                     this.game.setGameState(this.game.gameMenuState, true, true, false);
                     this.setMode(11);
                     this.centerOnPlace(MapState.currentCell.mapName);
                  }
               } else if (GameCore.slotGold[1] == 2) {
                  this.autoSaveConfirm = true;
                  this.wrapTip("\u6b64\u5b58\u6863\u4e3a\u81ea\u52a8\u5b58\u6863\uff0c\u8bfb\u53d6\u540e\u5c06\u8fd4\u56de\u4e16\u754c\u5730\u56fe\uff0c\u662f\u5426\u8bfb\u53d6\uff1f",
                        this.cursorBox.width);
               } else {
                  this.game.saveManager.loadSlot(this.loadCursor);
                  if (GameCore.worldMapState == 0) {
                     this.game.setGameState(this.game.battleState, true, true, false);
                  } else {
                     this.game.setGameState(this.game.gameMenuState, true, true, false);
                     this.setMode(11);
                     this.centerOnPlace(MapState.currentCell.mapName);
                  }
               }
            }

            if (GameCore.isRightSoftKeyPressed()) {
               // Right soft returns from the load screen to the main menu mode 7. Mode 9 does the
               // same on action or right soft.
               this.mode = 7;
            }
         }
         break;
      case 9:
         GameCore.touchMoveAccepted = false;
         if (GameCore.isActionPressed() || GameCore.isRightSoftKeyPressed()) {
            this.mode = 7;
         }
         break;
      case 10:
         GameCore.touchMoveAccepted = false;
         break;
      case 11:
         GameCore.touchMoveAccepted = false;
         this.updateMap();
         break;
      case 12:
         GameCore.touchMoveAccepted = false;
         break;
      case 14:
         GameCore.touchMoveAccepted = false;
         // Normal mode 14 navigation. While a GameCore guided flag is set, only right to the bag
         // menu works and any other command shows a message instead.
         if (!GameCore.statusOpen && !GameCore.dialogOpen) {
            if (GameCore.isUpPressed()) {
               this.upgradeMenuCursor = (this.upgradeMenuCursor + 3 - 1) % 3;
               // When the selection changes, hintScrollX is reset to half of buttonRect.width.
               this.hintScrollX = this.buttonRect.width / 2;
            } else if (GameCore.isDownPressed()) {
               this.upgradeMenuCursor = (this.upgradeMenuCursor + 1) % 3;
               this.hintScrollX = this.buttonRect.width / 2;
            } else if (GameCore.isActionPressed()) {
               switch(this.upgradeMenuCursor) {
               case 0:
                  this.setMode(15);
                  break;
               case 1:
                  this.setMode(16);
                  break;
               case 2:
                  this.setMode(17);
                  break;
               default:
                  break;
               }
            } else if (GameCore.isRightSoftKeyPressed()) {
               this.returnToGame();
            } else if (GameCore.isLeftPressed()) {
               this.setMode(27);
            } else if (GameCore.isRightPressed()) {
               this.setMode(18);
            }
         } else if (GameCore.isRightPressed()) {
            this.setMode(18);
         } else if (GameCore.hasPendingCommand()) {
            GameLoader.addMessage("\u8bf7\u5411\u53f3\u9009\u62e9", true, false);
         }
         break;
      case 15:
         GameCore.touchMoveAccepted = false;
         if (GameCore.isRightSoftKeyPressed()) {
            this.setMode(14);
         }
         break;
      case 16:
         GameCore.touchMoveAccepted = false;
         if (this.compact) {
            if (GameCore.isActionPressed()) {
               // The gold level-up is only offered once heroStats.level has reached levelCap(). Every
               // outcome, including cancel, closes the prompt and recentres the cursor on
               // forgeScrollRect.
               if (GameCore.heroStats.stage >= HeroStats.getRequiredLevel()) {
                  if (HeroStats.money >= HeroStats.getCost()) {
                     HeroStats.money -= HeroStats.getCost();
                     HeroStats.pendingFlag = 0;
                     HeroStats.advanceLevel();
                     GameLoader.addMessage("\u5347\u7ea7\u6210\u529f" + HeroStats.getName(), true, false);
                  } else {
                     GameLoader.addMessage("\u91d1\u94b1\u4e0d\u8db3", true, false);
                  }
               } else {
                  GameLoader.addMessage("\u7b49\u7ea7\u4e0d\u591f", true, false);
               }

               this.compact = false;
               // Every outcome of the level-up prompt, including cancel, closes it and recentres
               // hintScrollX on forgeScrollRect.
               this.hintScrollX = this.forgeScrollRect.width / 2;
            }

            if (GameCore.isRightSoftKeyPressed()) {
               this.compact = false;
               this.hintScrollX = this.forgeScrollRect.width / 2;
            }
         } else {
            if (GameCore.isActionPressed()) {
               // Injection is refused at the tier's third level, since evolving then happens at
               // the smith.
               if ((HeroStats.currentIndex + 1) % 3 == 0) {
                  GameLoader.addMessage("\u7b49\u7ea7\u5df2\u6ee1\uff0c\u8bf7\u53bb\u94c1\u5320\u5904\u8fdb\u5316\u6b66\u5668", true, false);
               } else {
                  this.clearInput = false;
                  if (HeroStats.pendingFlag < HeroStats.getTierHp()) {
                     int amount;
                     // The amount grows with progress so far: 1 below 10, then 10, then 100, and 0
                     // from 10000 up.
                     if (HeroStats.pendingFlag < 10) {
                        amount = 1;
                     } else if (HeroStats.pendingFlag < 100) {
                        amount = 10;
                     } else if (HeroStats.pendingFlag < 1000) {
                        amount = 100;
                     } else if (HeroStats.pendingFlag < 10000) {
                        amount = 100;
                     } else {
                        amount = 0;
                     }

                     // The amount is clamped first to what is left below getTierHp() and then to
                     // the essence held, so progress never passes the cap and essence never goes
                     // negative. For example, with progress 95, cap 100 and essence 3, the ladder
                     // gives 10, the cap clamp gives 5 and the essence clamp gives 3, leaving
                     // progress at 98.
                     if (HeroStats.pendingFlag + amount > HeroStats.getTierHp()) {
                        amount = HeroStats.getTierHp() - HeroStats.pendingFlag;
                     }

                     if (HeroStats.essence < amount) {
                        amount = HeroStats.essence;
                     }

                     HeroStats.essence -= amount;
                     HeroStats.pendingFlag = amount + HeroStats.pendingFlag;
                  } else {
                     this.wrapTip("\u7cbe\u5143\u8db3\u591f,\u662f\u5426\u82b1\u8d39" + HeroStats.getCost()
                           + "\u91d1\u94b1\u5347\u7ea7\uff1f", this.detailBox.width);
                     this.compact = true;
                     this.clearInput = true;
                     this.hintScrollX = this.evolveScrollRect.width / 2;
                  }
               }
            }

            // Digit 7 moves essence back out of the level-up progress.
            if (GameCore.getDigitValue() == 7) {
               this.clearInput = false;
               if (HeroStats.pendingFlag > 0) {
                  // The step ladder mirrors injection: with 250 pending the step is 100, giving
                  // essence +100 and leaving 150; with 5 pending the step is 1.
                  if (HeroStats.pendingFlag >= 10) {
                     if (HeroStats.pendingFlag < 100) {
                        step = 10;
                     } else if (HeroStats.pendingFlag < 1000) {
                        step = 100;
                     } else if (HeroStats.pendingFlag < 10000) {
                        step = 100;
                     } else {
                        step = 0;
                     }
                  }

                  // The clamp keeps pendingFlag from going negative: with 7 pending and a step of
                  // 10, only 7 moves back.
                  if (HeroStats.pendingFlag - step < 0) {
                     step = HeroStats.pendingFlag;
                  }

                  HeroStats.essence += step;
                  HeroStats.pendingFlag -= step;
               }
            }

            if (GameCore.isRightSoftKeyPressed()) {
               this.setMode(14);
            }
         }
         break;
      case 17:
         GameCore.touchMoveAccepted = false;
         // skillCursor wraps within 0..2 and resets the description marquee.
         if (GameCore.isUpPressed()) {
            this.skillCursor = (this.skillCursor + 3 - 1) % 3;
            this.hintScrollX = this.closeRect.width / 2;
         } else if (GameCore.isDownPressed()) {
            this.skillCursor = (this.skillCursor + 1) % 3;
            this.hintScrollX = this.closeRect.width / 2;
         } else if (GameCore.isActionPressed()) {
            // skillLevels per skill slot follow this rule: a negative value means not learned, 0 to 3
            // can still be upgraded, and 4 or more is at maximum.
            if (GameCore.skillLevels[this.skillCursor] >= 0 && GameCore.skillLevels[this.skillCursor] < 4) {
               // Essence is checked before gold, and both are paid only when both suffice; the
               // level then rises by one.
               if (HeroStats.essence >= SkillTable.getUnlockCost(this.skillCursor, GameCore.skillLevels[this.skillCursor])) {
                  if (HeroStats.money >= SkillTable.getUpgradeCost(this.skillCursor, GameCore.skillLevels[this.skillCursor])) {
                     HeroStats.essence -= SkillTable.getUnlockCost(this.skillCursor, GameCore.skillLevels[this.skillCursor]);
                     HeroStats.money -= SkillTable.getUpgradeCost(this.skillCursor, GameCore.skillLevels[this.skillCursor]);
                     ++GameCore.skillLevels[this.skillCursor];
                     GameLoader.addMessage("\u5347\u7ea7\u6210\u529f", true, false);
                  } else {
                     GameLoader.addMessage("\u91d1\u94b1\u4e0d\u8db3", true, false);
                  }
               } else {
                  GameLoader.addMessage("\u7cbe\u5143\u4e0d\u8db3", true, false);
               }
            } else if (GameCore.skillLevels[this.skillCursor] < 0) {
               GameLoader.addMessage("\u6b64\u6280\u80fd\u5c1a\u672a\u5b66\u4f1a", true, false);
            } else {
               GameLoader.addMessage("\u5df2\u6ee1\u7ea7", true, false);
            }
         } else if (GameCore.isRightSoftKeyPressed()) {
            this.setMode(14);
         }
         break;
      case 18:
         GameCore.touchMoveAccepted = false;
         // Guided states: with GameCore.dialogOpen or statusOpen set, only right to the job menu
         // is accepted, and other commands show a hint.
         if (GameCore.dialogOpen) {
            if (GameCore.isRightPressed()) {
               this.setMode(22);
               GameLoader.addMessage("\u9009\u62e9\u7cbe\u70bc\u8f6c\u804c", true, false);
            } else if (GameCore.hasPendingCommand()) {
               GameLoader.addMessage("\u8bf7\u5411\u53f3\u9009\u62e9", true, false);
            }
         } else if (GameCore.statusOpen) {
            if (GameCore.isRightPressed()) {
               this.setMode(22);
               GameLoader.addMessage("\u9009\u62e9\u88c5\u5907\u53d8\u8eab", true, false);
            } else if (GameCore.hasPendingCommand()) {
               GameLoader.addMessage("\u8bf7\u5411\u53f3\u9009\u62e9", true, false);
            }
         } else if (GameCore.isUpPressed()) {
            this.bagMenuCursor = (this.bagMenuCursor + 3 - 1) % 3;
            this.hintScrollX = this.buttonRect.width / 2;
         } else if (GameCore.isDownPressed()) {
            this.bagMenuCursor = (this.bagMenuCursor + 1) % 3;
            this.hintScrollX = this.buttonRect.width / 2;
         } else if (GameCore.isActionPressed()) {
            // Bag menu entries 0 to 2 open the sell panel, the furnace panel and the smith panel.
            switch(this.bagMenuCursor) {
            case 0:
               this.setMode(19);
               break;
            case 1:
               this.setMode(20);
               break;
            case 2:
               this.setMode(21);
               break;
            default:
               break;
            }
         } else if (GameCore.isRightSoftKeyPressed()) {
            this.returnToGame();
         } else if (GameCore.isLeftPressed()) {
            this.setMode(14);
         } else if (GameCore.isRightPressed()) {
            this.setMode(22);
         }
         break;
      case 19:
         GameCore.touchMoveAccepted = false;
         this.updateSellPanel();
         break;
      case 20:
         GameCore.touchMoveAccepted = false;
         this.updateFurnacePanel();
         break;
      case 21:
         GameCore.touchMoveAccepted = false;
         this.updateSmithPanel();
         break;
      case 22:
         GameCore.touchMoveAccepted = false;
         // With GameCore.dialogOpen set, only entry 2 opens the job change panel; other entries
         // just show a message.
         if (GameCore.dialogOpen) {
            if (GameCore.isUpPressed()) {
               this.jobMenuCursor = (this.jobMenuCursor + 3 - 1) % 3;
               this.hintScrollX = this.buttonRect.width / 2;
            } else if (GameCore.isDownPressed()) {
               this.jobMenuCursor = (this.jobMenuCursor + 1) % 3;
               this.hintScrollX = this.buttonRect.width / 2;
            } else if (GameCore.isActionPressed()) {
               if (this.jobMenuCursor == 2) {
                  this.setMode(25);
                  GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
               } else {
                  GameLoader.addMessage("\u9009\u62e9\u7cbe\u70bc\u8f6c\u804c", true, false);
               }
            } else if (GameCore.hasPendingCommand()) {
               GameLoader.addMessage("\u9009\u62e9\u7cbe\u70bc\u8f6c\u804c", true, false);
            }
         } else if (GameCore.statusOpen) {
            if (GameCore.isActionPressed()) {
               this.setMode(23);
               GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
            } else if (GameCore.hasPendingCommand()) {
               GameLoader.addMessage("\u8bf7\u70b9\u51fb\u786e\u5b9a\u56fe\u6807", true, false);
            }
         } else if (GameCore.isUpPressed()) {
            this.jobMenuCursor = (this.jobMenuCursor + 3 - 1) % 3;
            this.hintScrollX = this.buttonRect.width / 2;
         } else if (GameCore.isDownPressed()) {
            this.jobMenuCursor = (this.jobMenuCursor + 1) % 3;
            this.hintScrollX = this.buttonRect.width / 2;
         } else if (GameCore.isActionPressed()) {
            // The job sub-panels need at least one unlocked job; entry 2 also needs
            // GameCore.classChangeOpen.
            if (isAllZero()) {
               GameLoader.addMessage("\u70bc\u5996\u7089\u6682\u672a\u5f00\u542f", false, false);
            } else {
               switch(this.jobMenuCursor) {
               case 0:
                  this.setMode(23);
                  break;
               case 1:
                  this.setMode(24);
                  break;
               case 2:
                  if (!GameCore.classChangeOpen) {
                     GameLoader.addMessage("\u8f6c\u804c\u529f\u80fd\u5c1a\u672a\u5f00\u542f", false, false);
                  } else {
                     this.setMode(25);
                  }
                  break;
               default:
                  break;
               }
            }
         } else if (GameCore.isRightSoftKeyPressed()) {
            this.returnToGame();
         } else if (GameCore.isLeftPressed()) {
            this.setMode(18);
         } else if (GameCore.isRightPressed()) {
            this.setMode(27);
         }
         break;
      case 23:
         GameCore.touchMoveAccepted = false;
         // In the GameCore.statusOpen guided state only job slot 1 can be equipped, and doing so
         // clears statusOpen.
         if (GameCore.statusOpen) {
            if (GameCore.isActionPressed()) {
               if (this.jobCursor == 1) {
                  if (HeroStats.modifiersOn) {
                     ((Hero) this.game.battleState.getMainHero()).dropForm();
                  }

                  // Equipping stores jobCursor + 1, so the equipped index is 1 to 3 and matches
                  // the entries used by growthTable, rateTable and successRates.
                  HeroStats.jobCode = this.jobCursor + 1;
                  ((Hero) this.game.battleState.getMainHero()).selectForm(this.jobCursor + 1);
                  GameLoader.addMessage("\u88c5\u5907\u6210\u529f\uff01", true, false);
                  GameCore.statusOpen = false;
               } else {
                  GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
               }
            } else if (GameCore.isUpPressed()) {
               if (this.jobCursor > 0) {
                  --this.jobCursor;
               }
            } else if (GameCore.isDownPressed()) {
               // jobCursor stays in 0..2 and selects entry jobCursor + 1. Moving down is only
               // allowed when the next entry's growthTable value is non-zero.
               if (this.jobCursor < 2 && HeroStats.growthTable[this.jobCursor + 2] != 0) {
                  ++this.jobCursor;
               }
            } else if (GameCore.hasPendingCommand()) {
               GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
            }
         } else if (GameCore.isUpPressed()) {
            if (this.jobCursor > 0) {
               --this.jobCursor;
            }
         } else if (GameCore.isDownPressed()) {
            if (this.jobCursor < 2 && HeroStats.growthTable[this.jobCursor + 2] != 0) {
               ++this.jobCursor;
            }
         } else if (GameCore.isActionPressed()) {
            // An active form is dropped before the new job code is stored and selected on the main
            // hero.
            if (HeroStats.modifiersOn) {
               ((Hero) this.game.battleState.getMainHero()).dropForm();
            }

            HeroStats.jobCode = this.jobCursor + 1;
            ((Hero) this.game.battleState.getMainHero()).selectForm(this.jobCursor + 1);
            GameLoader.addMessage("\u88c5\u5907\u6210\u529f,\u6e38\u620f\u4e2d\u70b9\u51fb\u5373\u53ef\u53d8\u8eab", true, false);
         } else if (GameCore.isRightSoftKeyPressed()) {
            this.setMode(22);
         }
         break;
      case 24:
         GameCore.touchMoveAccepted = false;
         if (this.refining) {
            switch(this.refineStep) {
            // Step 0 plays animation 0 and step 1 plays animation 1, each until isFrameEnd; step 2
            // then applies the result on the next update.
            case 0:
               this.anim.advance();
               if (this.anim.isFrameEnd()) {
                  this.refineStep = 1;
                  this.anim.selectAnimation(1);
               }
               break;
            case 1:
               this.anim.advance();
               if (this.anim.isFrameEnd()) {
                  this.refineStep = 2;
                  GameLoader.addMessage("\u70bc\u5236\u6210\u529f\uff0c\u5929\u8d4b\u5df2\u6539\u53d8", true, false);
               }
               break;
            case 2:
               this.refining = false;
               this.choosingStone = false;
               // One stone is consumed, its talentBonus is added to the job's levelValues entry,
               // and the rate drops by 15: a rate of 40 becomes 25.
               GameCore.inventory.removeItem(GameCore.inventory.stoneSlots[this.selectedSlot].item);
               HeroStats.levelValues[this.jobCursor + 1] += GameCore.inventory.stoneSlots[this.selectedSlot].item.talentBonus;
               HeroStats.rateTable[this.jobCursor + 1] -= 15;
               // The effect is shown when the equipped entry's spirit falls below 25 while modifiersOn.
               if (HeroStats.modifiersOn && HeroStats.rateTable[HeroStats.jobCode] < 25) {
                  this.game.battleState.getMainHero().setSpeeds(7, 5);
               }
               break;
            default:
               break;
            }
         } else if (this.choosingStone) {
            // The picker cursor moves within 0..2 without wrapping; every press rebuilds the tip
            // from the stone's title and recentres it.
            if (GameCore.isLeftPressed()) {
               if (this.selectedSlot > 0) {
                  --this.selectedSlot;
               }

               this.tipScrollX = this.pickerRects[3].width / 2;
               this.pickerTip = new WrappedText(GameCore.inventory.stoneSlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
            } else if (GameCore.isRightPressed()) {
               if (this.selectedSlot < 2) {
                  ++this.selectedSlot;
               }

               this.tipScrollX = this.pickerRects[3].width / 2;
               this.pickerTip = new WrappedText(GameCore.inventory.stoneSlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
            } else if (GameCore.isActionPressed()) {
               // Refining can start only with the selected stone in stock; the stone is removed at
               // step 2, not here.
               if (GameCore.inventory.stoneSlots[this.selectedSlot].count > 0) {
                  this.refining = true;
                  this.refineStep = 0;
                  this.anim.selectAnimation(0);
               } else {
                  GameLoader.addMessage("\u6b64\u5929\u8d4b\u77f3\u5df2\u7528\u5b8c,\u8bf7\u9009\u62e9\u5176\u4ed6", true, false);
               }
            } else if (GameCore.isRightSoftKeyPressed()) {
               this.choosingStone = false;
            }
         } else if (GameCore.isUpPressed()) {
            if (this.jobCursor > 0) {
               --this.jobCursor;
            }
         } else if (GameCore.isDownPressed()) {
            if (this.jobCursor < 2 && HeroStats.growthTable[this.jobCursor + 2] != 0) {
               ++this.jobCursor;
            }
         } else if (GameCore.isActionPressed()) {
            // A rate above 15 is required, so the 15-point drop in step 2 leaves it at 1 or more:
            // 16 becomes 1.
            if (HeroStats.rateTable[this.jobCursor + 1] > 15) {
               if (hasStock()) {
                  this.choosingStone = true;
                  this.selectedSlot = 0;
                  this.tipScrollX = this.pickerRects[3].width / 2;
                  this.pickerTip = new WrappedText(GameCore.inventory.stoneSlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
               } else {
                  GameLoader.addMessage("\u5929\u8d4b\u77f3\u5df2\u7528\u5b8c,\u8bf7\u53bb\u5546\u5e97\u8d2d\u4e70", true, false);
               }
            } else {
               GameLoader.addMessage("\u8089\u4f53\u865a\u5f31\uff0c\u8bf7\u4f7f\u7528\u5ef6\u5bff\u4e39", true, false);
            }
         } else if (GameCore.isRightSoftKeyPressed()) {
            this.setMode(22);
         }
         break;
      case 25:
         GameCore.touchMoveAccepted = false;
         // Guided rebirth path, used while GameCore.dialogOpen is set. It follows the same steps
         // as the normal path but cannot skip the talisman, and its success step also clears
         // GameCore.dialogOpen.
         if (GameCore.dialogOpen) {
            if (this.rebirthing) {
               switch(this.rebirthStep) {
               case 0:
                  this.anim.advance();
                  if (this.anim.isFrameEnd()) {
                     this.anim.gotoLastFrame();
                     this.rebirthStep = 1;
                     this.talismanIndex = -1;
                     this.talismanBonus = 0;
                     this.talismanPrompt = true;
                     this.wrapTip("\u7cbe\u70bc\u8fc7\u7a0b\u8f83\u957f\uff0c\u5ba0\u7269\u4f1a\u5fcd\u53d7\u4e0d\u4e86\u9003\u8dd1\uff0c\u662f\u5426\u4f7f\u7528\u795e\u7b26?",
                           this.detailBox.width);
                  }
                  break;
               case 1:
                  if (this.anim.isFrameEnd()) {
                     this.anim.gotoLastFrame();
                  }

                  if (GameCore.isActionPressed()) {
                     this.rebirthStep = 2;
                     this.talismanPrompt = false;
                     this.choosingTalisman = true;
                     this.selectedSlot = 0;
                     this.tipScrollX = this.pickerRects[3].width / 2;
                     this.pickerTip = new WrappedText(GameCore.inventory.talismanSlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
                     GameLoader.addMessage("\u795e\u7b26\u80fd\u6709\u6548\u7684\u5c01\u5370\u4f4f\u5ba0\u7269\uff0c\u4f7f\u5f97\u63d0\u9ad8\u70bc\u5236\u6210\u529f\u7387",
                           true, false);
                  } else if (GameCore.hasPendingCommand()) {
                     GameLoader.addMessage("\u70b9\u51fb\u786e\u8ba4\u56fe\u6807\u786e\u5b9a", true, false);
                  }
                  break;
               case 2:
                  if (this.anim.isFrameEnd()) {
                     this.anim.gotoLastFrame();
                  }

                  if (GameCore.isLeftPressed()) {
                     if (this.selectedSlot > 0) {
                        --this.selectedSlot;
                     }

                     this.tipScrollX = this.pickerRects[3].width / 2;
                     this.pickerTip = new WrappedText(GameCore.inventory.talismanSlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
                  } else if (GameCore.isRightPressed()) {
                     if (this.selectedSlot < 2) {
                        ++this.selectedSlot;
                     }

                     this.tipScrollX = this.pickerRects[3].width / 2;
                     this.pickerTip = new WrappedText(GameCore.inventory.talismanSlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
                  } else if (GameCore.isActionPressed()) {
                     if (this.selectedSlot == 2) {
                        this.choosingTalisman = false;
                        GameCore.inventory.removeItem(GameCore.inventory.talismanSlots[this.selectedSlot].item);
                        this.rebirthStep = 3;
                        this.talismanIndex = this.selectedSlot;
                        this.talismanBonus = GameCore.inventory.talismanSlots[this.selectedSlot].item.transformRate;
                     } else {
                        GameLoader.addMessage("\u8bf7\u9009\u62e9\u8f89\u9f99\u795e\u7b26", true, false);
                     }
                  } else if (GameCore.hasPendingCommand()) {
                     GameLoader.addMessage("\u8bf7\u9009\u62e9\u8f89\u9f99\u795e\u7b26", true, false);
                  }
                  break;
               case 3:
                  // Talisman slot 2 gives (2 + 1) * 3 + 2 = 11 for the casting animation.
                  this.anim.selectAnimation((this.talismanIndex + 1) * 3 + 2);
                  this.rebirthStep = 4;
                  break;
               case 4:
                  this.anim.advance();
                  if (this.anim.isFrameEnd()) {
                     this.rebirthStep = 5;
                  }
                  break;
               case 5: {
                  // This roll only runs in the dialogOpen path. Here only jobCursor 1 can start,
                  // the cost is paid on the first press with no confirmation, and only talisman
                  // slot 2 is accepted.
                  int chance = HeroStats.successRates[this.jobCursor + 1] + this.talismanBonus;
                  if (Util.randomBelow(100) < chance + 200) {
                     this.rebirthStep = 6;
                     this.anim.selectAnimation((this.talismanIndex + 1) * 3 + 3);
                  } else {
                     this.rebirthStep = 8;
                     this.anim.selectAnimation((this.talismanIndex + 1) * 3 + 4);
                  }
                  break;
               }
               case 6:
                  this.anim.advance();
                  if (this.anim.isFrameEnd()) {
                     this.rebirthStep = 7;
                     this.anim.selectAnimation(14);
                  }
                  break;
               case 7:
                  this.anim.advance();
                  if (this.anim.isFrameEnd()) {
                     GameLoader.addMessage("\u8f6c\u804c\u6210\u529f", true, false);
                     ++HeroStats.growthTable[this.jobCursor + 1];
                     this.rebirthing = false;
                     GameCore.dialogOpen = false;
                     GameLoader.addMessage("\u8f6c\u804c\u540e\u53d8\u8eab\u66f4\u5bb9\u6613\u51fb\u6655\u654c\u4eba", true, false);
                  }
                  break;
               case 8:
                  this.anim.advance();
                  if (this.anim.isFrameEnd()) {
                     GameLoader.addMessage("\u8f6c\u804c\u5931\u8d25", true, false);
                     this.rebirthing = false;
                  }
                  break;
               default:
                  break;
               }
            } else if (GameCore.isActionPressed()) {
               // Only job slot 1 may start here; its cost is deducted at once with no confirmation
               // prompt.
               if (this.jobCursor == 1) {
                  if (HeroStats.money >= HeroStats.moneyTable[HeroStats.growthTable[this.jobCursor + 1] - 1]) {
                     HeroStats.money -= HeroStats.moneyTable[HeroStats.growthTable[this.jobCursor + 1] - 1];
                     this.rebirthing = true;
                     this.rebirthStep = 0;
                     this.anim.selectAnimation(0);
                     GameLoader.addMessage("\u8f6c\u804c\u9700\u8981\u4e00\u5b9a\u6570\u91cf\u7684\u91d1\u94b1", true, false);
                  } else {
                     GameLoader.addMessage("\u83b7\u5f97\u8db3\u591f\u91d1\u94b1\u624d\u80fd\u8f6c\u804c", true, false);
                  }
               } else {
                  GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
               }
            } else if (GameCore.isUpPressed()) {
               if (this.jobCursor > 0) {
                  --this.jobCursor;
               }
            } else if (GameCore.isDownPressed()) {
               if (this.jobCursor < 2 && HeroStats.growthTable[this.jobCursor + 2] != 0) {
                  ++this.jobCursor;
               }
            } else if (GameCore.hasPendingCommand()) {
               GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
            }
            break;
         }

         // Normal rebirth sequence: 0 intro, 1 talisman prompt, 2 picker, 3 choose the animation
         // set, 4 play it, 5 roll, 6 and 7 success animations with the level increase, 8 failure.
         // Right soft at steps 1 and 2 skips the talisman, leaving talismanIndex at -1.
         if (this.rebirthing) {
            switch(this.rebirthStep) {
            case 0:
               this.anim.advance();
               if (this.anim.isFrameEnd()) {
                  this.anim.gotoLastFrame();
                  this.rebirthStep = 1;
                  this.talismanIndex = -1;
                  this.talismanBonus = 0;
                  this.talismanPrompt = true;
                  this.wrapTip("\u7cbe\u70bc\u8fc7\u7a0b\u8f83\u957f\uff0c\u5ba0\u7269\u4f1a\u5fcd\u53d7\u4e0d\u4e86\u9003\u8dd1\uff0c\u662f\u5426\u4f7f\u7528\u795e\u7b26?",
                        this.detailBox.width);
               }
               break;
            case 1:
               if (this.anim.isFrameEnd()) {
                  this.anim.gotoLastFrame();
               }

               if (GameCore.isActionPressed()) {
                  this.rebirthStep = 2;
                  this.talismanPrompt = false;
                  this.choosingTalisman = true;
                  this.selectedSlot = 0;
                  this.tipScrollX = this.pickerRects[3].width / 2;
                  this.pickerTip = new WrappedText(GameCore.inventory.talismanSlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
               } else if (GameCore.isRightSoftKeyPressed()) {
                  this.talismanPrompt = false;
                  this.rebirthStep = 3;
               }
               break;
            case 2:
               if (this.anim.isFrameEnd()) {
                  this.anim.gotoLastFrame();
               }

               if (GameCore.isLeftPressed()) {
                  if (this.selectedSlot > 0) {
                     --this.selectedSlot;
                  }

                  this.tipScrollX = this.pickerRects[3].width / 2;
                  this.pickerTip = new WrappedText(GameCore.inventory.talismanSlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
               } else if (GameCore.isRightPressed()) {
                  if (this.selectedSlot < 2) {
                     ++this.selectedSlot;
                  }

                  this.tipScrollX = this.pickerRects[3].width / 2;
                  this.pickerTip = new WrappedText(GameCore.inventory.talismanSlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
               } else if (GameCore.isActionPressed()) {
                  if (GameCore.inventory.talismanSlots[this.selectedSlot].count > 0) {
                     this.choosingTalisman = false;
                     GameCore.inventory.removeItem(GameCore.inventory.talismanSlots[this.selectedSlot].item);
                     this.rebirthStep = 3;
                     this.talismanIndex = this.selectedSlot;
                     this.talismanBonus = GameCore.inventory.talismanSlots[this.selectedSlot].item.transformRate;
                  } else {
                     GameLoader.addMessage("\u6b64\u795e\u7b26\u5df2\u7528\u5b8c,\u8bf7\u9009\u62e9\u5176\u4ed6", true, false);
                  }
               } else if (GameCore.isRightSoftKeyPressed()) {
                  this.choosingTalisman = false;
                  this.rebirthStep = 3;
               }
               break;
            case 3:
               // With no talisman, talismanIndex -1 gives animation (0) * 3 + 2 = 2; slot 0 gives
               // 5.
               this.anim.selectAnimation((this.talismanIndex + 1) * 3 + 2);
               this.rebirthStep = 4;
               break;
            case 4:
               this.anim.advance();
               if (this.anim.isFrameEnd()) {
                  this.rebirthStep = 5;
               }
               break;
            case 5: {
               // The roll succeeds when Util.randomBelow(100) is below the entry's success rate plus
               // the talisman bonus. With no talisman, talismanBonus stays 0.
               int chance = HeroStats.successRates[this.jobCursor + 1] + this.talismanBonus;
               // Example: a success rate of 40 plus a talisman bonus of 20 gives 60, so a value
               // from Util.randomBelow(100) below 60 leads to the success animation.
               if (Util.randomBelow(100) < chance) {
                  this.rebirthStep = 6;
                  this.anim.selectAnimation((this.talismanIndex + 1) * 3 + 3);
               } else {
                  this.rebirthStep = 8;
                  this.anim.selectAnimation((this.talismanIndex + 1) * 3 + 4);
               }
               break;
            }
            case 6:
               this.anim.advance();
               if (this.anim.isFrameEnd()) {
                  this.rebirthStep = 7;
                  this.anim.selectAnimation(14);
               }
               break;
            case 7:
               this.anim.advance();
               if (this.anim.isFrameEnd()) {
                  GameLoader.addMessage("\u8f6c\u804c\u6210\u529f", true, false);
                  // The job level rises by one; if that job is the equipped one, its form is
                  // selected again so the hero reflects the new level.
                  ++HeroStats.growthTable[this.jobCursor + 1];
                  if (HeroStats.jobCode == this.jobCursor + 1) {
                     ((Hero) this.game.battleState.getMainHero()).selectForm(this.jobCursor + 1);
                  }

                  this.rebirthing = false;
               }
               break;
            case 8:
               this.anim.advance();
               if (this.anim.isFrameEnd()) {
                  GameLoader.addMessage("\u8f6c\u804c\u5931\u8d25", true, false);
                  this.rebirthing = false;
               }
               break;
            default:
               break;
            }
         } else if (this.confirmRebirthCost) {
            if (GameCore.isActionPressed()) {
               // The cost is taken only when the prompt is confirmed, using the moneyTable entry
               // for the job's current level.
               HeroStats.money -= HeroStats.moneyTable[HeroStats.growthTable[this.jobCursor + 1] - 1];
               this.rebirthing = true;
               this.rebirthStep = 0;
               this.anim.selectAnimation(0);
               this.confirmRebirthCost = false;
            }

            if (GameCore.isRightSoftKeyPressed()) {
               this.confirmRebirthCost = false;
            }
         } else if (GameCore.isUpPressed()) {
            if (this.jobCursor > 0) {
               --this.jobCursor;
            }
         } else if (GameCore.isDownPressed()) {
            if (this.jobCursor < 2 && HeroStats.growthTable[this.jobCursor + 2] != 0) {
               ++this.jobCursor;
            }
         } else if (GameCore.isActionPressed()) {
            // growthTable for the selected entry must be between 1 and 3. moneyTable is indexed by
            // level - 1, so levels 1 to 3 read entries 0 to 2, and level 4 is the maximum.
            if (HeroStats.growthTable[this.jobCursor + 1] < 4) {
               if (HeroStats.money >= HeroStats.moneyTable[HeroStats.growthTable[this.jobCursor + 1] - 1]) {
                  this.confirmRebirthCost = true;
                  this.wrapTip("\u662f\u5426\u82b1\u8d39" + HeroStats.moneyTable[HeroStats.growthTable[this.jobCursor + 1] - 1]
                        + "\u94b1\u8fdb\u884c\u8f6c\u804c\uff1f(\u7b26\u5492\u53ef\u4ee5\u589e\u52a0\u70bc\u5236\u6210\u529f\u7387)",
                        this.detailBox.width);
               } else {
                  GameLoader.addMessage("\u83b7\u5f97\u8db3\u591f\u91d1\u94b1\u624d\u80fd\u8f6c\u804c", true, false);
               }
            } else {
               GameLoader.addMessage("\u5df2\u662f\u6700\u9ad8\u7ea7", true, false);
            }
         } else if (GameCore.isRightSoftKeyPressed()) {
            this.setMode(22);
         }
         break;
      case 26:
         GameCore.touchMoveAccepted = false;
         this.handleEvolve();
         break;
      case 27:
         GameCore.touchMoveAccepted = false;
         if (this.confirmLoad) {
            if (GameCore.isActionPressed()) {
               // Each action press in this prompt flips musicOn and starts or stops the music to
               // match. The prompt stays open until right soft is pressed.
               if (!GameCore.musicOn) {
                  // If music was on, musicOn stays false and music is stopped; if it was off, it
                  // becomes true and music starts.
                  musicOn = true;
               }

               GameCore.musicOn = musicOn;
               if (musicOn) {
                  this.game.updateMusic();
               } else {
                  this.game.disposeMusic();
               }
            } else if (GameCore.isRightSoftKeyPressed()) {
               this.confirmLoad = false;
            }
         } else if (this.confirmReturn) {
            // Confirming resets input and the battle start state and resets the title state before
            // switching to it.
            if (GameCore.isActionPressed()) {
               GameCore.resetInput();
               this.game.battleState.initDefaultStart();
               this.game.titleState.reset();
               this.game.setGameState(this.game.titleState, true, true, false);
            } else if (GameCore.isRightSoftKeyPressed()) {
               this.confirmReturn = false;
            }
         } else if (GameCore.isUpPressed()) {
            this.detailIndex = (this.detailIndex + 3 - 1) % 3;
            this.hintScrollX = this.buttonRect.width / 2;
         } else if (GameCore.isDownPressed()) {
            this.detailIndex = (this.detailIndex + 1) % 3;
            this.hintScrollX = this.buttonRect.width / 2;
         } else if (GameCore.isActionPressed()) {
            switch(this.detailIndex) {
            case 0:
               // Saving from this panel needs MapState.level of at least 19; it writes slot 0 and
               // then calls Game.saveProgress.
               if (MapState.level >= 19) {
                  this.game.saveManager.saveSlot(0);
                  Game.saveProgress();
                  GameLoader.addMessage("\u6e38\u620f\u5df2\u4fdd\u5b58", true, false);
               } else {
                  GameLoader.addMessage("\u8fdb\u6218\u6597\u65f6\u4e0d\u80fd\u4fdd\u5b58", false, false);
               }
               break;
            case 1:
               // The music prompt has no wrapped text, so no wrapTip call is needed before opening
               // it.
               this.confirmLoad = true;
               break;
            case 2:
               this.confirmReturn = true;
               this.wrapTip("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355?", this.detailBox.width);
               break;
            default:
               break;
            }
         } else if (GameCore.isRightSoftKeyPressed()) {
            this.returnToGame();
         } else if (GameCore.isLeftPressed()) {
            this.setMode(22);
         } else if (GameCore.isRightPressed()) {
            this.setMode(14);
         }
         break;
      case 28:
         GameCore.touchMoveAccepted = false;
         this.updateShop();
         break;
      default:
         break;
      }

      // Clears the key state unless a branch above asked to keep it for the next frame.
      if (this.clearInput) {
         GameCore.resetInput();
      }

   }

   /**
    * Releases carry no action; every tap is fully handled in pointerPressed.
    */
   @Override
   public final void pointerReleased() {
   }
}

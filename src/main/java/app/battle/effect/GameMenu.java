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

/**
 * The menu scene. mode selects which screen logUnwritten3() handles, and most screens keep their own
 * cursor and confirmation flags in the fields below.
 */
public final class GameMenu implements Screen {

    /**
     * Column 0 equals the row index, and there are 14 rows, matching the 14 rows of
     * MAP_SCENE_NAME_MAP. Rows 0 and 13 share the same middle values.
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
    /**
     * Static, so it is loaded once when the class is initialized and shared by all instances.
     */
    static Image numberDigits = Util.loadImage("/rpg/add/num0.png");

    WrappedText activePanel;
    public int mode;
    int clickSpeed;
    AnimPlayer panelSprites;
    AnimPlayer buttonSet;
    Image[] buttonImages;
    Rect headerRect;
    Image background;
    int cellCount;
    int frame;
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
    WrappedText cursorTip;
    WrappedText buttonRow;
    Rect[] buttonRects;
    Rect hintRect;
    Rect coinRect;
    Rect[] menuIconRects;
    Rect essenceRect;
    Rect listRect;
    Rect[] iconRects;
    Rect smithCountArea;
    Rect[] statAreasB;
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
    Rect[] statAreasA;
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
    Rect ownedRect;
    Rect backRect;
    Rect buttonGroupRect;
    Rect furnaceCountArea;
    Rect[] entryRects;
    Rect furnaceHintArea;
    private int pendingAction;
    private String[] helpLines;
    private int actionIndex;
    AnimPlayer anim;
    boolean compact;
    int centerOffset;
    public boolean bulkBuy;
    int y0;
    int actionMode = 0;
    boolean shopOpen = false;
    boolean equipOpen = false;
    boolean equipListOpen = false;
    boolean confirmReturn = false;
    boolean confirmLoad = false;
    boolean closing = false;
    boolean confirmRebirthCost = false;
    boolean inSubMenu = false;
    boolean armorOpen = false;
    boolean confirmSave = false;
    int itemIndex = 0;
    int lastIndex = -1;
    int equipIndex = 0;
    boolean equipMode = false;
    boolean busy = false;
    boolean dialogOpen = false;
    boolean enabled = true;
    boolean saveConfirmed = false;
    boolean loadConfirmed = false;
    public int loadRequested = 0;
    public int offsetY = 0;
    int slotIndex = 0;
    int armorIndex = 0;
    int gearCursor = 0;
    int itemCursor = 0;
    int upgradeIndex = 0;
    int menuIndex = 0;
    String[] gameMenuTexts = {"点击确定图标保存游戏", "设置音乐开关。点击确定图标进入。", "点击确定图标返回主菜单"};
    int[] gameMenuIcons = {0x83, 0x84, 0x87, 0x88, 0x86, 0x85};
    int gameMenuCursor = 0;
    int[] jobSprites = {0x70, 0x76, 0x7c};
    String[][] labels = {{"集中", "攻击×", "防御×0.8"}, {"坚守", "防御×", "暴击×0.8"}, {"敏捷", "暴击×", "攻击×0.8"}};
    String[] classNames = {"媚妖", "灰熊怪", "精细鬼"};
    String[] areaNames = {"大体形", "地下", "空中"};
    int cursorPos = 0;
    String[] itemDescriptions = {"选择需要的装备的变身，装备完之后即可点击变身图标使用。点击确定图标进入。", "使用天赋石炼制可以增强变身的天赋，没有天赋石时不能使用。点击确定图标进入。", "精炼可以让变身发生质的变化，不仅能力大幅提升，还能轻松的将敌人击晕。点击确定图标进入。"};
    int scrollOffset = 0;
    int helpIndex = 0;
    int saveSelection = 0;
    String[] itemTexts = {"使用和出售各种药品。点击确定图标进入。", "炼制时候才能用的物品。点击确定图标进入。", "头目掉落的物品，城里铁匠处升级武器时用到。点击确定图标进入。"};
    int menuCursor = 0;
    int saveIndex = 0;
    private int[] colors = {16711579, 65280, 255, 6684927, 16737792, 16711680, 16711680};
    int tickSpeed = 0;
    int cursorY = 0;
    int tickCount = 0;
    String[] upgradeTexts = {"点击确定图标查看人物的基本属性，还包括武器和吸魂心法的等级以及当前的经验等等。", "使用精元和金钱可以将武器升到3级，之后在主城铁匠处可以进化。点击确定图标进入。", "使用精元和金钱可以升级技能。点击确定图标进入。"};
    int cursorX = 100;
    int cursorY2 = 100;
    boolean awaitingConfirm = false;
    int hoverIndex = -1;
    boolean clearInput = true;
    boolean confirming = false;
    String[] enhanceNames = {"强化武器", "强化防具", "强化靴子"};
    int enhanceIndex = 0;
    int selectedSlot = 0;
    String[] labels2 = {"继续游戏", "游戏存档", "音乐设置", "游戏帮助", "返回主菜单"};
    int blinkTimer = 0;
    boolean locked = false;
    String[] saveSlotNames = {"存档一", "存档二", "自动存档"};
    int loadIndex = 0;
    int chapterIndex = 0;
    int maxLevelShown = 3;
    int maxStat = 10;
    int minStat = 0;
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
    int animFrame = 0;
    int infoScroll = 0;
    int animSpeed = 3;
    int quantity = 0;
    boolean pendingClose = false;
    Vector descriptionLines = new Vector();
    int descriptionScroll = 0;
    int descriptionHeight = 0;
    int descriptionOffset = 0;
    Vector messageLines = new Vector();
    int[][] equipSlotRects;
    int[][] shopRects;
    int[][] bagRects;
    int[][] buttonsA;
    int[][] buttonsB;
    int[][] buttonRects2;
    int[][] buttonsD;
    int[][] buttonsE;
    public boolean bigMode;
    public Game game;
    boolean refining;

    Rect[] menuItems;
    boolean dirty;

    boolean choosingTalisman;
    boolean talismanPrompt;
    int lastSelection = 0;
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
    Rect[] ui12Frames8to10;

    /** Job sprite position. */
    Rect ui12Frame7;
    /** Job name text area. */
    Rect ui12Frame2;
    /** Gold value text area. */
    Rect ui12Frame0;
    /** Tip text scroll area. */
    Rect ui12Frame1;
    /** Required EXP value text area. */
    Rect ui12Frame5;
    /** Required money value text area. */
    Rect ui12Frame11;
    /** Hint text area. */
    Rect ui12Frame6;
    /** Marker shown when the job EXP exceeds its threshold. */
    Rect ui12Frame4;
    /** Current and next stun value text area. */
    Rect currentValueArea;
    Rect headerAreaA;      // job A: icon + text
    Rect headerAreaB;      // job B: icon + text
    Rect levelArea;
    Rect itemIconArea;
    Rect itemNameArea;
    Rect itemCountArea;
    boolean rebirthing = false;
	boolean       equipOpen2     = false;
	boolean       inSubMenuB     = false;
	boolean       confirming2    = false;
	int           slotBIndex     = 0;
	int           itemIndex2     = 0;
	int           subState;

	// Equip panel UI regions
	Rect         ui10Frame7;
	Rect         ui10Frame5;
	Rect         ui10Frame3;
	Rect         ui10Frame4;
	Rect         ui10Frame1;
	Rect         ui10Frame2;
	Rect         ui10Frame0;
	Rect[]       ui10Frames8to10;

	// Quantity dialog UI regions
	Rect         buyLabelRect;
	Rect         buyCountRect;
	Rect         buyLabelRect2;
	Rect         buyPriceRect;

	// Shop/Furnace/Smith panel UI regions
	Rect         equipTitleArea;
	Rect         scrollClipRectB;
	Rect         furnaceScrollArea;
	Rect         furnaceScrollArea2;
	Rect         smithHintArea;
	Rect         smithScrollArea2;
	boolean       toggled;


    // ── UI geometry rects ──────────────────────────────────────────────────

    Rect refineItem;

    Rect ui43Frame11;
    Rect levelItem;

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
    Rect hintRect2;
    Rect blinkHintRect;
    Rect ui5Frame0;
    AnimPlayer menuSprites;
    Rect cursorBox;
    int offsetX;
    Image background2;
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
    boolean holdMode = false;
    int menuState;
    Rect buttonRect;
    Rect saveItem;
    int countR;
    int phase;
    AnimPlayer baseSprite;
    Rect[] cursorRects;
    int cursorIndex;
    Rect levelTextRect;
    Rect ui4Frame0;
    Rect rankValueRect;
    Rect[] ui37Frames2to8;
    Rect[] slotBRects;
    Rect confirmTextRect;
    Rect confirmTextRectB;
    Rect ownedRectB;
    Rect titleRect2;
    Rect[] itemRects2;
    Rect countRect;
    int indexI;
    int cursorVisible;
    Rect panel5Part7;
    Rect panel14Part0;
    int counter = 0;
    boolean pending = false;
   private int talismanBonus;
   int refineStep;
   int rebirthStep = 0;
   int talismanIndex = -1;
   int transitionTick = 0;

    public GameMenu(Game game) {
        equipSlotRects = new int[][]{
            new int[]{0, 301, 30, 320},
            new int[]{200, 295, 238, 320}
        };
        shopRects = new int[][]{{25, 274, 72, 299}, {172, 275, 218, 298}};
        bagRects = new int[][]{{39, 177, 85, 199}, {153, 180, 206, 201}};
        buttonsA = new int[][]{
            new int[]{199, 319, 243, 358},
            new int[]{397, 318, 438, 359}
        };
        buttonsB = new int[][]{{232, 173, 260, 200}, {376, 173, 409, 203}};
        buttonRects2 = new int[][]{{244, 176, 277, 206}, {361, 175, 397, 207}};
        buttonsD = new int[][]{{187, 278, 226, 315}, {411, 277, 453, 322}};
        buttonsE = new int[][]{{197, 163, 238, 195}, {398, 162, 436, 195}};
        bigMode = false;
        this.game = game;
    }

    // 按宽度折行，'|' 强制换行
    private void wrapDescription(String description, int width) {
        this.description = description;
        // New text always starts scrolled to the top.
        descriptionScroll = 0;
        descriptionLines.removeAllElements();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < description.length(); i++) {
            // The width test runs before the current character is appended, so a line breaks only
            // once it already exceeds width - 25; a line can end up one character past that limit.
            // With width 100 the threshold is 75 px. The character that triggered the break starts
            // the next line, except '|', which is dropped.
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
        // The remaining buffer is always added, so an empty description still yields one empty
        // line, and a trailing '|' yields an empty last line.
        descriptionLines.addElement(buffer.toString());
        descriptionOffset = 0;
        descriptionHeight = 64;
        // The box is never shorter than 64 px. With a 16 px font, 5 lines give 5*16+6 = 86 and
        // replace 64, while 3 lines give 54 and 64 is kept.
        if (descriptionLines.size() * GameCore.smallFontHeight + 6 > descriptionHeight) {
            descriptionHeight = descriptionLines.size() * GameCore.smallFontHeight + 6;
        }
    }

    private void drawIcon(Graphics graphics, int iconIndex, Rect area) {
        // Icons are 16 px cells, so the per-row count comes from the sheet width. A 128 px sheet
        // gives 8 per row, and icon 10 then has srcX (10 % 8) * 16 = 32.
        int iconsPerRow = iconSheet.getWidth() / 16;
        int srcX = (iconIndex % iconsPerRow) * 16;
        // The icon is centered in the area. A 24 px wide area offsets it by (24 - 16) / 2 = 4.
        ImageDrawer.drawRegion(graphics, iconSheet,
            srcX, 16, 16,
            originX + area.x + (area.width - 16) / 2,
            originY + area.y + (area.height - 16) / 2);
    }

    /**
     * The four one-pixel offsets in the outline color are drawn first and the fill color is drawn
     * last on top. Reversing the order would hide the fill. Anchor 0 is treated by MIDP as
     * TOP|LEFT.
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
     * Types 2 and 3 share one color pair. Any other type leaves both colors at 0, so text and
     * outline come out the same color.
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
        // Centering uses smallFont metrics, but the font is not set here, so the caller must
        // already have smallFont selected on graphics.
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
     * offsetX may be negative for scrolling text; the clip trims whatever falls outside the rect.
     */
    private void drawClippedText(Graphics graphics, String text, Rect clipRect, int offsetX) {
        graphics.setClip(originX + clipRect.x, originY + clipRect.y, clipRect.width, clipRect.height);
        graphics.setColor(Colors.colorValues[0]);
        graphics.drawString(text,
            originX + clipRect.x + offsetX,
            originY + clipRect.y + (clipRect.height - GameCore.smallFont.getHeight()) / 2, 0);
        // The clip is reset to the full screen, not restored, so any clip the caller had set is
        // gone after this call.
        graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    /**
     * index must be 0..2 to match areaNames, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    private String setCurrentIndex(int index) {
        return "可以将" + areaNames[index] + "敌人击晕。转职后不仅能力大幅提升，也更容易将对应的敌人击晕。";
    }

    /**
     * Uses the same wrapping rule as wrapDescription but fills messageLines. Unlike the
     * description box, tipHeight has no minimum: 2 lines at 16 px give 38.
     */
    private void wrapTip(String text, int width) {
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
        panelSprites.getFrame(23).draw(graphics, originX + iconRects[detailIndex].x, originY + iconRects[detailIndex].y);
        panelSprites.getFrame(31).draw(graphics, originX, originY);
        // HeroStats.maxExp is converted to text on every paint, so the shown amount always follows
        // the current value.
        String goldText = String.valueOf(HeroStats.maxExp);
        int textX = originX + levelRect.x + levelRect.width / 2;
        int textY = originY + levelRect.y + levelRect.height / 2;
        TextRenderer.drawSymbolText(graphics, goldText, textX, textY, 1, 2, 0);
        graphics.setColor(Colors.colorValues[0]);
        // 提示文字横向滚动
        drawClippedText(graphics, gameMenuTexts[detailIndex], buttonRect, cursorY);
        // cursorY is used as a horizontal offset that moves 2 px left per paint, so the scroll
        // speed follows the paint rate.
        cursorY -= 2;
        if (cursorY < -GameCore.smallFont.stringWidth(gameMenuTexts[detailIndex])) {
            // Once past the threshold, the text restarts from the right edge of buttonRect.
            cursorY = buttonRect.width;
        }
        if (confirmReturn) {
            panelSprites.getFrame(16).draw(graphics, originX, originY);
            // messageLines is filled by wrapTip. Each line is centered in detailBox and stacked
            // one smallFontHeight apart from its top.
            for (int i = 0; i < messageLines.size(); i++) {
                String line = (String) messageLines.elementAt(i);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString(line,
                        originX + detailBox.x + (detailBox.width - GameCore.smallFont.stringWidth(line)) / 2,
                        originY + detailBox.y + (GameCore.smallFontHeight * i), 0);
            }
        }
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
    private static String formatVersion(int index) {
        String version = null;
        if (index == 0) {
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
     * closing switches between two pages: frame 13 compares the current and next job, frame 14
     * lists spirit, gold and item against their maximums. Both pages share cursorY for the
     * scrolling text.
     */
    private void drawUpgradeInfo(Graphics graphics) {
        if (!this.closing) {
            panelSprites.getFrame(13).draw(graphics, this.originX, originY);
            for (int i = 0; i < this.messageLines.size(); i++) {
                String str = (String) this.messageLines.elementAt(i);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString(str, this.originX + this.evolveTitleArea.x + ((this.evolveTitleArea.width - GameCore.smallFont.stringWidth(str)) / 2), originY + this.evolveTitleArea.y + (GameCore.smallFontHeight * i), 0);
            }
            drawIcon(graphics, HeroStats.getTier(), this.headerAreaA);
            // The right column shows the next job, so currentJob + 1 has to be a valid job for
            // getJobIcon and getJobStat.
            drawIcon(graphics, HeroStats.gradeOf(HeroStats.currentIndex + 1), this.headerAreaB);
            for (int i2 = 0; i2 < 3; i2++) {
                String sb = String.valueOf(HeroStats.getEvolveStat(i2, 0));
                int i3 = this.originX;
                int i4 = this.statAreasA[i2].x + i3;
                int i5 = originY + this.statAreasA[i2].y;
                TextRenderer.drawSymbolText(graphics, sb, i4, this.statAreasA[i2].height / 2 + i5, 4, 2, 1);
                String sb2 = String.valueOf(HeroStats.getEvolveStat(i2, 1));
                int i6 = this.originX;
                int i7 = this.statAreasB[i2].x + i6;
                int i8 = originY + this.statAreasB[i2].y;
                TextRenderer.drawSymbolText(graphics, sb2, i7, this.statAreasB[i2].height / 2 + i8, 4, 2, 1);
            }
            String tipText = "点击确定图标查看升级材料";
            // Refine stages 0 and 1 prefix the tip with the skill the next weapon unlocks; other
            // stages show only the base tip.
            if (HeroStats.getTier() == 0) {
                StringBuilder tipText2 = new StringBuilder();
                tipText = tipText2.append("获得下级武器将拥有'横扫千军'技能，").append("点击确定图标查看升级材料").toString();
            }
            if (HeroStats.getTier() == 1) {
                tipText = "获得下级武器将拥有'灭天无双'技能，" + tipText;
            }
            drawClippedText(graphics, tipText, this.infoScrollArea, this.cursorY);
            // Scrolls the tip 2 pixels left per frame. Once the whole string has left the area, it
            // restarts at the area's right edge.
            this.cursorY -= 2;
            if (this.cursorY < (-GameCore.smallFont.stringWidth(tipText))) {
                cursorY = infoScrollArea.width;
            }
            String sb3 = String.valueOf(HeroStats.maxExp);
            int i9 = this.originX;
            int i10 = this.goldCountArea.x + i9;
            int i11 = (this.goldCountArea.width / 2) + i10;
            int i12 = originY;
            int i13 = this.goldCountArea.y + i12;
            TextRenderer.drawSymbolText(graphics, sb3, i11, (this.goldCountArea.height / 2) + i13, 1, 2, 0);
        }
        if (this.closing) {
            panelSprites.getFrame(14).draw(graphics, originX, originY);
            String sb4 = String.valueOf(HeroStats.maxMoney);
            int i14 = this.originX;
            int i15 = this.spiritCountArea.x + i14;
            int i16 = (this.spiritCountArea.width / 2) + i15;
            int i17 = originY;
            int i18 = this.spiritCountArea.y + i17;
            TextRenderer.drawSymbolText(graphics, sb4, i16, (this.spiritCountArea.height / 2) + i18, 1, 2, 0);
            graphics.setColor(Colors.colorValues[0]);
            int i19 = HeroStats.maxMoney;
            HeroStats playerData = GameCore.camera;
            // 65280 is 0x00FF00, pure green, used to mark a value that has reached its maximum.
            if (i19 >= HeroStats.getTierHp()) {
                graphics.setColor(65280);
            }
            graphics.drawString("精元", (this.originX + this.spiritLabelArea.x) + ((this.spiritLabelArea.width - GameCore.smallFont.stringWidth("精元")) / 2), originY + this.spiritLabelArea.y, 0);
            graphics.setColor(Colors.colorValues[0]);
            int i20 = HeroStats.maxExp;
            HeroStats playerData2 = GameCore.camera;
            if (i20 >= HeroStats.getCost()) {
                graphics.setColor(65280);
            }
            graphics.drawString("金钱", (this.originX + this.moneyLabelArea.x) + ((this.moneyLabelArea.width - GameCore.smallFont.stringWidth("金钱")) / 2), originY + this.moneyLabelArea.y, 0);
            HeroStats playerData3 = GameCore.camera;
            String sb5 = String.valueOf(HeroStats.getTierHp());
            int i21 = this.originX;
            int i22 = this.spiritValueArea.x + i21;
            int i23 = (this.spiritValueArea.width / 2) + i22;
            int i24 = originY;
            int i25 = this.spiritValueArea.y + i24;
            TextRenderer.drawSymbolText(graphics, sb5, i23, (this.spiritValueArea.height / 2) + i25, 1, 2, 2);
            HeroStats playerData4 = GameCore.camera;
            String sb6 = String.valueOf(HeroStats.getCost());
            int i26 = this.originX;
            int i27 = this.moneyValueArea.x + i26;
            int i28 = (this.moneyValueArea.width / 2) + i27;
            int i29 = originY;
            int i30 = this.moneyValueArea.y + i29;
            TextRenderer.drawSymbolText(graphics, sb6, i28, (this.moneyValueArea.height / 2) + i30, 1, 2, 2);
            HeroStats playerData5 = GameCore.camera;
            String iName = HeroStats.getDescription();
            // Icon, count and limit are drawn only when getItemName() does not return the literal
            // 无. In that case findCurrentItem() has to return an entry, because slot.count is read
            // without a null check.
            if (!iName.equals("无")) {
                this.panelSprites.bundle.frames[this.gameMenuIcons[indexOfCurrentItem()]].draw(graphics, this.originX + this.itemIconArea.x + 1, originY + this.itemIconArea.y + 1, (byte) 0);
                ItemSlot slot = findCurrentItem();
                graphics.setColor(Colors.colorValues[0]);
                int i31 = slot.count;
                HeroStats playerData6 = GameCore.camera;
                if (i31 >= HeroStats.getSellPrice()) {
                    graphics.setColor(65280);
                }
                graphics.drawString(iName, (this.originX + this.itemNameArea.x) + ((this.itemNameArea.width - GameCore.smallFont.stringWidth(iName)) / 2), originY + this.itemNameArea.y, 0);
                StringBuilder append = new StringBuilder(String.valueOf(slot.count)).append("/");
                HeroStats playerData7 = GameCore.camera;
                String sb7 = append.append(HeroStats.getSellPrice()).toString();
                int i32 = this.originX;
                int i33 = this.itemCountArea.x + i32;
                int i34 = (this.itemCountArea.width / 2) + i33;
                int i35 = originY;
                int i36 = this.itemCountArea.y + i35;
                TextRenderer.drawSymbolText(graphics, sb7, i34, (this.itemCountArea.height / 2) + i36, 1, 2, 2);
            } else {
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString(iName, (this.originX + this.itemNameArea.x) + ((this.itemNameArea.width - GameCore.smallFont.stringWidth(iName)) / 2), originY + this.itemNameArea.y, 0);
            }
            drawClippedText(graphics, "升级所需的物品可在我的背包中查看如何获得,使用吸魂心法吸收敌人可以获得精元。", this.hintArea, this.cursorY);
            this.cursorY -= 2;
            if (this.cursorY < (-GameCore.smallFont.stringWidth("升级所需的物品可在我的背包中查看如何获得,使用吸魂心法吸收敌人可以获得精元。"))) {
                this.cursorY = this.hintArea.width;
            }
            String sb8 = String.valueOf(HeroStats.maxExp);
            int i37 = this.originX;
            int i38 = this.goldCountArea.x + i37;
            int i39 = (this.goldCountArea.width / 2) + i38;
            int i40 = originY;
            int i41 = this.goldCountArea.y + i40;
            TextRenderer.drawSymbolText(graphics, sb8, i39, (this.goldCountArea.height / 2) + i41, 1, 2, 0);
        }
    }

    /**
     * Job change panel. gearCursor picks one of three jobs; the per-job HeroStats arrays are read
     * at gearCursor + 1, so entry 0 of those arrays is never shown here.
     */
    private void drawJobChange(Graphics graphics) {
        this.panelSprites.getFrame(12).draw(graphics, this.originX, this.originY);
        this.panelSprites.getFrame(24).draw(graphics, this.originX + this.ui12Frames8to10[this.gearCursor].x, this.originY + this.ui12Frames8to10[this.gearCursor].y);
        this.panelSprites.getFrame(32).draw(graphics, this.originX, this.originY);
        for (int i = 0; i < 3; i++) {
            // Frame 42 is overlaid on every job whose level is still 0.
            if (HeroStats.growthTable[i + 1] == 0) {
                this.panelSprites.getFrame(42).draw(graphics, this.originX + this.ui12Frames8to10[i].x, this.originY + this.ui12Frames8to10[i].y);
            }
        }
        this.panelSprites.bundle.frames[this.jobSprites[this.gearCursor]].draw(graphics, this.originX + this.ui12Frame7.x, this.originY + this.ui12Frame7.y, (byte) 0);
        // Reads expTable[level - 1], so the selected job needs a level of at least 1. The
        // marker appears only when its EXP is strictly greater than that threshold.
        if (HeroStats.zeroStats[this.gearCursor + 1] > HeroStats.expTable[HeroStats.growthTable[this.gearCursor + 1] - 1]) {
            this.panelSprites.getFrame(41).draw(graphics, this.originX + this.ui12Frame4.x, this.originY + this.ui12Frame4.y);
        }
        graphics.setColor(Colors.colorValues[0]);
        graphics.drawString(this.labels[this.gearCursor][0], (this.originX + this.ui12Frame2.x) + ((this.ui12Frame2.width - GameCore.smallFont.stringWidth(this.labels[this.gearCursor][0])) / 2), this.originY + this.ui12Frame2.y, 0);
        graphics.drawString("当前", (this.originX + this.currentValueArea.x) + ((this.currentValueArea.width - GameCore.smallFont.stringWidth("当前")) / 2), this.originY + this.currentValueArea.y, 0);
        graphics.drawString("击晕值" + HeroStats.rewardTable[HeroStats.growthTable[this.gearCursor + 1]], (this.originX + this.currentValueArea.x) + ((this.currentValueArea.width - GameCore.smallFont.stringWidth("击晕值" + HeroStats.rewardTable[HeroStats.growthTable[this.gearCursor + 1]])) / 2), this.originY + this.currentValueArea.y + GameCore.smallFontHeight, 0);
        // Level 4 is the top level. Below it the next bonus name is read at level + 1, so
        // jobBonusNames needs at least five entries.
        if (HeroStats.growthTable[this.gearCursor + 1] < 4) {
            StringBuilder append = new StringBuilder("转职后").append(HeroStats.rewardTable[HeroStats.growthTable[this.gearCursor + 1] + 1]);
            graphics.drawString(append.toString(), (this.originX + this.currentValueArea.x) + ((this.currentValueArea.width - GameCore.smallFont.stringWidth(append.toString())) / 2), this.originY + this.currentValueArea.y + (GameCore.smallFontHeight * 2), 0);
        } else {
            graphics.drawString("等级已满", (this.originX + this.currentValueArea.x) + ((this.currentValueArea.width - GameCore.smallFont.stringWidth("等级已满")) / 2), this.originY + this.currentValueArea.y + (GameCore.smallFontHeight * 2), 0);
        }
        // Built before the level-4 check, so expTable is read even at the top level and needs
        // at least four entries. At level 4 the value is replaced with "0".
        String sb2 = String.valueOf(String.valueOf(HeroStats.zeroStats[this.gearCursor + 1])) + "/" + HeroStats.expTable[HeroStats.growthTable[this.gearCursor + 1] - 1];
        String sb3 = HeroStats.growthTable[this.gearCursor + 1] == 4 ? "0" : sb2;
        int i3 = this.originX;
        int i4 = this.ui12Frame5.x + i3;
        int i5 = (this.ui12Frame5.width / 2) + i4;
        int i6 = this.originY;
        int i7 = this.ui12Frame5.y + i6;
        TextRenderer.drawSymbolText(graphics, sb3, i5, (this.ui12Frame5.height / 2) + i7, 1, 2, 2);
        String sb4 = String.valueOf(HeroStats.moneyTable[HeroStats.growthTable[this.gearCursor + 1] - 1]);
        if (HeroStats.growthTable[this.gearCursor + 1] == 4) {
            sb4 = "0";
        }
        int i8 = this.originX;
        int i9 = this.ui12Frame11.x + i8;
        int i10 = (this.ui12Frame11.width / 2) + i9;
        int i11 = this.originY;
        int i12 = this.ui12Frame11.y + i11;
        TextRenderer.drawSymbolText(graphics, sb4, i10, (this.ui12Frame11.height / 2) + i12, 1, 2, 2);
        String tipText = "点击确定图标开始精炼转职";
        if (HeroStats.growthTable[this.gearCursor + 1] == 4) {
            tipText = "职业已满";
        }
        graphics.drawString(tipText, (this.originX + this.ui12Frame6.x) + ((this.ui12Frame6.width - GameCore.smallFont.stringWidth(tipText)) / 2), this.originY + this.ui12Frame6.y, 0);
        drawClippedText(graphics, setCurrentIndex(this.gearCursor), this.ui12Frame1, this.cursorY);
        this.cursorY -= 2;
        if (this.cursorY < (-GameCore.smallFont.stringWidth(setCurrentIndex(this.gearCursor)))) {
            this.cursorY = this.ui12Frame1.width;
        }
        String sb5 = String.valueOf(HeroStats.maxExp);
        int i13 = this.originX;
        int i14 = this.ui12Frame0.x + i13;
        int i15 = (this.ui12Frame0.width / 2) + i14;
        int i16 = this.originY;
        int i17 = this.ui12Frame0.y + i16;
        TextRenderer.drawSymbolText(graphics, sb5, i15, (this.ui12Frame0.height / 2) + i17, 1, 2, 0);
        // Drawn after the panel: the screen is blacked out and the animation plays over everything
        // beneath it.
        if (this.rebirthing) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            this.anim.draw(graphics, this.originX, this.originY);
        }
        // Sell overlay. Slots 0..2 show their counts at each box's bottom-right corner, and
        // menuItems[3] is a clipped strip in which cursorTip scrolls.
        if (this.choosingTalisman) {
            this.panelSprites.getFrame(19).draw(graphics, this.originX, this.originY);
            for (int i18 = 0; i18 < 3; i18++) {
                TextRenderer.drawLargeNumber(graphics, String.valueOf(GameCore.inventory.buffSlots[i18].count), this.originX + this.menuItems[i18].x + this.menuItems[i18].width, this.originY + this.menuItems[i18].y + this.menuItems[i18].height);
            }
            if (this.animTick % 3 != 0) {
                this.panelSprites.getFrame(25).draw(graphics, (this.originX + this.menuItems[this.selectedSlot].x) - 3, (this.originY + this.menuItems[this.selectedSlot].y) - 3);
            }
            graphics.setClip(this.originX + this.menuItems[3].x, this.originY + this.menuItems[3].y, this.menuItems[3].width, this.menuItems[3].height);
            this.cursorTip.draw(graphics, this.originX + this.menuItems[3].x + this.lastSelection, this.originY + this.menuItems[3].y);
            // lastSelection is reused here as the strip's scroll offset: 2 pixels per frame,
            // wrapping to the strip width once the tip is fully out of view.
            this.lastSelection -= 2;
            if (this.lastSelection < (-this.cursorTip.width)) {
                this.lastSelection = this.menuItems[3].width;
            }
            // Clears the clip back to the full screen so later drawing is not cut to the strip.
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        }
        if (this.talismanPrompt) {
            this.panelSprites.getFrame(16).draw(graphics, this.originX, this.originY);
            for (int i19 = 0; i19 < this.messageLines.size(); i19++) {
                String str = (String) this.messageLines.elementAt(i19);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString(str, (this.originX + this.detailBox.x) + ((this.detailBox.width - GameCore.smallFont.stringWidth(str)) / 2), (this.originY + this.detailBox.y) + (GameCore.smallFontHeight * i19), 0);
            }
        }
        // Uses the same frame and message lines as talismanPrompt. Because it is drawn second, it
        // ends up on top when both flags are set.
        if (this.confirmRebirthCost) {
            this.panelSprites.getFrame(16).draw(graphics, this.originX, this.originY);
            for (int i20 = 0; i20 < this.messageLines.size(); i20++) {
                String str2 = (String) this.messageLines.elementAt(i20);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString(str2, (this.originX + this.detailBox.x) + ((this.detailBox.width - GameCore.smallFont.stringWidth(str2)) / 2), (this.originY + this.detailBox.y) + (GameCore.smallFontHeight * i20), 0);
            }
            return;
        }
    }

    public static String getTaskStatus() {
        // -1 means no mission is active, which is shown as the all-done text.
        int missionIndex = GameCore.findActiveMissionIndex();
        if (missionIndex == -1) {
            return "所有任务已完成。";
        }
        return GameCore.itemEntries[missionIndex].description;
    }

    /**
     * Refine panel. It uses the same gearCursor selector as the job change panel, but with its own
     * icon positions, and rateTable is read at gearCursor + 1.
     */
    private void drawRefine(Graphics graphics) {
        this.panelSprites.getFrame(11).draw(graphics, this.originX, this.originY);
        this.panelSprites.getFrame(24).draw(graphics, this.originX + this.jobIconAreas[this.gearCursor].x, this.originY + this.jobIconAreas[this.gearCursor].y);
        this.panelSprites.getFrame(32).draw(graphics, this.originX, this.originY);
        for (int i = 0; i < 3; i++) {
            if (HeroStats.growthTable[i + 1] == 0) {
                this.panelSprites.getFrame(42).draw(graphics, this.originX + this.jobIconAreas[i].x, this.originY + this.jobIconAreas[i].y);
            }
        }
        this.panelSprites.bundle.frames[this.jobSprites[this.gearCursor]].draw(graphics, this.originX + this.jobIconArea.x, this.originY + this.jobIconArea.y, (byte) 0);
        graphics.setColor(Colors.colorValues[0]);
        graphics.drawString(this.labels[this.gearCursor][0], (this.originX + this.jobNameArea.x) + ((this.jobNameArea.width - GameCore.smallFont.stringWidth(this.labels[this.gearCursor][0])) / 2), this.originY + this.jobNameArea.y, 0);
        // Value line: labels[..][1] followed by formatVersion for the selected job.
        String valueLine = new StringBuilder(String.valueOf(this.labels[this.gearCursor][1])).append(formatVersion(this.gearCursor)).toString();
        graphics.drawString(valueLine, (this.originX + this.jobValueArea.x) + ((this.jobValueArea.width - GameCore.smallFont.stringWidth(valueLine)) / 2), this.originY + this.jobValueArea.y, 0);
        graphics.drawString(this.labels[this.gearCursor][2], (this.originX + this.jobValueArea.x) + ((this.jobValueArea.width - GameCore.smallFont.stringWidth(this.labels[this.gearCursor][2])) / 2), this.originY + this.jobValueArea.y + GameCore.smallFontHeight, 0);
        String sb = String.valueOf(HeroStats.rateTable[this.gearCursor + 1]);
        int i2 = this.originX;
        int i3 = this.refineLevelArea.x + i2;
        int i4 = (this.refineLevelArea.width / 2) + i3;
        int i5 = this.originY;
        int i6 = this.refineLevelArea.y + i5;
        TextRenderer.drawSymbolText(graphics, sb, i4, (this.refineLevelArea.height / 2) + i6, 1, 2, 2);
        graphics.setColor(0);
        // Blacks out the unfilled part of the bar, from progress% of the width to the end. Using
        // 101 rather than 100 keeps rounding from leaving a one-pixel gap. Example: width 50,
        // progress 33 gives a start of 16 and a width of 34, ending at 50; with 100 the width
        // would be 33 and end at 49. Progress 100 on a 50-wide bar gives width 0.
        graphics.fillRect(this.originX + this.refineBarArea.x + ((HeroStats.rateTable[this.gearCursor + 1] * this.refineBarArea.width) / 100), this.originY + this.refineBarArea.y, ((101 - HeroStats.rateTable[this.gearCursor + 1]) * this.refineBarArea.width) / 100, this.refineBarArea.height);
        drawClippedText(graphics, "点击确定图标选择天赋石。每次在炙热的炼丹炉里炼制完，怪物的肉体都会变的虚弱。虚弱到一定程序后，甚至就无法攻击，而且再也无法忍受炼丹炉里高温了！", this.refineDescArea, this.cursorY);
        this.cursorY -= 2;
        if (this.cursorY < (-GameCore.smallFont.stringWidth("点击确定图标选择天赋石。每次在炙热的炼丹炉里炼制完，怪物的肉体都会变的虚弱。虚弱到一定程序后，甚至就无法攻击，而且再也无法忍受炼丹炉里高温了！"))) {
            this.cursorY = this.refineDescArea.width;
        }
        String sb2 = String.valueOf(HeroStats.maxExp);
        int i7 = this.originX;
        int i8 = this.refineGoldArea.x + i7;
        int i9 = (this.refineGoldArea.width / 2) + i8;
        int i10 = this.originY;
        int i11 = this.refineGoldArea.y + i10;
        TextRenderer.drawSymbolText(graphics, sb2, i9, (this.refineGoldArea.height / 2) + i11, 1, 2, 0);
        // Buy overlay, mirroring the sell overlay but counting utilitySlots. It shares selectedSlot,
        // the blink and the lastSelection scroll.
        if (this.dirty) {
            this.panelSprites.getFrame(18).draw(graphics, this.originX, this.originY);
            for (int i12 = 0; i12 < 3; i12++) {
                TextRenderer.drawLargeNumber(graphics, String.valueOf(GameCore.inventory.utilitySlots[i12].count), this.originX + this.menuItems[i12].x + this.menuItems[i12].width, this.originY + this.menuItems[i12].y + this.menuItems[i12].height);
            }
            if (this.animTick % 3 != 0) {
                this.panelSprites.getFrame(25).draw(graphics, (this.originX + this.menuItems[this.selectedSlot].x) - 3, (this.originY + this.menuItems[this.selectedSlot].y) - 3);
            }
            graphics.setClip(this.originX + this.menuItems[3].x, this.originY + this.menuItems[3].y, this.menuItems[3].width, this.menuItems[3].height);
            this.cursorTip.draw(graphics, this.originX + this.menuItems[3].x + this.lastSelection, this.originY + this.menuItems[3].y);
            this.lastSelection -= 2;
            if (this.lastSelection < (-this.cursorTip.width)) {
                this.lastSelection = this.menuItems[3].width;
            }
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        }
        // Drawn last so the refine animation covers the panel and any overlay.
        if (this.refining) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            this.anim.draw(graphics, this.originX, this.originY);
        }
    }


	private void handleInput()
	{
		if( equipOpen2 )
		{
			// quantity dialog
			if( confirming2 )
			{
				if( GameCore.isUpPressed() )
				{
					// Caps quantity so the stack cannot pass 99 after buying. For example, a count
					// of 95 allows at most 4. With a full stack, quantity stays at 1 and the
					// purchase is refused below.
					if( quantity < 99 - GameCore.inventory.attackSlots[equipIndex].count )
						quantity++;
				}
				else if( GameCore.isDownPressed() && quantity > 1 )
					quantity--;

				// A full stack is refused before money is checked. The cost is quantity times
				// getPrice(bulkBuy), so 3 at 20 each costs 60. Items are added one at a time and
				// the money is taken once. When money is short, the dialog stays open so the
				// player can lower the quantity.
				if( GameCore.isActionPressed() )
					if( GameCore.inventory.attackSlots[equipIndex].count == 99 )
					{
						GameLoader.addMessage("物品数目已达上限，无法购买", false, false);
						confirming2 = false;
					}
					else if( HeroStats.maxExp >= quantity * GameCore.inventory.attackSlots[equipIndex].item.getPrice(bulkBuy) )
					{
						for( int k = 0; k < quantity; k++ )
							GameCore.inventory.addSkill(GameCore.inventory.attackSlots[equipIndex].item);

						HeroStats.maxExp -= quantity * GameCore.inventory.attackSlots[equipIndex].item.getPrice(bulkBuy);
						GameLoader.addMessage("购买成功", false, false);
						confirming2 = false;
					}
					else
						GameLoader.addMessage("金钱不足", false, false);

				// Left soft closes the dialog even in the same frame as an action press, so
				// nothing is bought after cancelling.
				if( GameCore.isLeftSoftPressed() )
					confirming2 = false;
			}
			else
			{
				// grid of five slots per row
				if( GameCore.isLeftPressed() )
				{
					// Adding 7 before subtracting keeps the modulo from going negative, so slot 0
					// wraps to slot 6.
					equipIndex = ( equipIndex + 7 - 1 ) % 7;
					// Every cursor move rebuilds the description wrapped to the scroll area width.
					// The scroll restarts at half the area's height, and open dialogs are cleared.
					activePanel = new WrappedText(GameCore.inventory.attackSlots[equipIndex].item.getPriceLabel(bulkBuy), equipTitleArea.width, -1);
					scrollOffset = equipTitleArea.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isRightPressed() )
				{
					equipIndex = ( equipIndex + 1 ) % 7;
					activePanel = new WrappedText(GameCore.inventory.attackSlots[equipIndex].item.getPriceLabel(bulkBuy), equipTitleArea.width, -1);
					scrollOffset = equipTitleArea.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isUpPressed() )
				{
					// Up moves back a row of five and is only taken from slots 5 and 6, so the
					// result stays at 0 or above.
					if( equipIndex > 4 )
					{
						equipIndex -= 5;
						activePanel = new WrappedText(GameCore.inventory.attackSlots[equipIndex].item.getPriceLabel(bulkBuy), equipTitleArea.width, -1);
						scrollOffset = equipTitleArea.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isDownPressed() )
				{
					// Down is only taken from slots 0 and 1, so the target (5 or 6) stays inside
					// the seven entries.
					if( equipIndex < 2 )
					{
						equipIndex += 5;
						activePanel = new WrappedText(GameCore.inventory.attackSlots[equipIndex].item.getPriceLabel(bulkBuy), equipTitleArea.width, -1);
						scrollOffset = equipTitleArea.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isActionPressed() )
				{
					// Opens the quantity dialog, always starting at 1.
					Game.clearDialogs();
					confirming2 = true;
					quantity = 1;
				}

				// Left soft only backs out to the category list; the cursor and description are
				// kept.
				if( GameCore.isLeftSoftPressed() )
					equipOpen2 = false;
			}
		}
		else if( inSubMenuB )
		{
			if( confirming2 )
			{
				if( GameCore.isUpPressed() )
				{
					if( quantity < 99 - GameCore.inventory.defenseSlots[slotBIndex].count )
						quantity++;
				}
				else if( GameCore.isDownPressed() && quantity > 1 )
					quantity--;

				if( GameCore.isActionPressed() )
					if( GameCore.inventory.defenseSlots[slotBIndex].count == 99 )
					{
						GameLoader.addMessage("物品数目已达上限，无法购买", false, false);
						confirming2 = false;
					}
					else if( HeroStats.maxExp >= quantity * GameCore.inventory.defenseSlots[slotBIndex].item.getPrice(bulkBuy) )
					{
						for( int k = 0; k < quantity; k++ )
							GameCore.inventory.addSkill(GameCore.inventory.defenseSlots[slotBIndex].item);

						HeroStats.maxExp -= quantity * GameCore.inventory.defenseSlots[slotBIndex].item.getPrice(bulkBuy);
						GameLoader.addMessage("购买成功", false, false);
						confirming2 = false;
					}
					else
						GameLoader.addMessage("金钱不足", false, false);

				if( GameCore.isLeftSoftPressed() )
					confirming2 = false;
			}
			else
			{
				if( GameCore.isLeftPressed() )
				{
					// Six entries wrap the same way, so slot 0 goes to slot 5.
					slotBIndex = ( slotBIndex + 6 - 1 ) % 6;
					activePanel = new WrappedText(GameCore.inventory.defenseSlots[slotBIndex].item.getPriceLabel(bulkBuy), scrollClipRectB.width, -1);
					scrollOffset = scrollClipRectB.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isRightPressed() )
				{
					slotBIndex = ( slotBIndex + 1 ) % 6;
					activePanel = new WrappedText(GameCore.inventory.defenseSlots[slotBIndex].item.getPriceLabel(bulkBuy), scrollClipRectB.width, -1);
					scrollOffset = scrollClipRectB.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isUpPressed() )
				{
					if( slotBIndex > 4 )
					{
						slotBIndex -= 5;
						activePanel = new WrappedText(GameCore.inventory.defenseSlots[slotBIndex].item.getPriceLabel(bulkBuy), scrollClipRectB.width, -1);
						scrollOffset = scrollClipRectB.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isDownPressed() )
				{
					// Only slot 0 moves down, to slot 5, the last of the six entries.
					if( slotBIndex > 0 )
					{
					}
					else
					{
						slotBIndex += 5;
						activePanel = new WrappedText(GameCore.inventory.defenseSlots[slotBIndex].item.getPriceLabel(bulkBuy), scrollClipRectB.width, -1);
						scrollOffset = scrollClipRectB.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isActionPressed() )
				{
					Game.clearDialogs();
					confirming2 = true;
					quantity = 1;
				}

				if( GameCore.isLeftSoftPressed() )
					inSubMenuB = false;
			}
		}
		else if( armorOpen )
		{
			if( confirming2 )
			{
				if( GameCore.isUpPressed() )
				{
					if( quantity < 99 - GameCore.inventory.specialSlots[armorIndex].count )
						quantity++;
				}
				else if( GameCore.isDownPressed() && quantity > 1 )
					quantity--;

				if( GameCore.isActionPressed() )
					if( GameCore.inventory.specialSlots[armorIndex].count == 99 )
					{
						GameLoader.addMessage("物品数目已达上限，无法购买", false, false);
						confirming2 = false;
					}
					else if( HeroStats.maxExp >= quantity * GameCore.inventory.specialSlots[armorIndex].item.getPrice(bulkBuy) )
					{
						for( int k = 0; k < quantity; k++ )
							GameCore.inventory.addSkill(GameCore.inventory.specialSlots[armorIndex].item);

						HeroStats.maxExp -= quantity * GameCore.inventory.specialSlots[armorIndex].item.getPrice(bulkBuy);
						GameLoader.addMessage("购买成功", false, false);
						confirming2 = false;
					}
					else
						GameLoader.addMessage("金钱不足", false, false);

				if( GameCore.isLeftSoftPressed() )
					confirming2 = false;
			}
			else
			{
				if( GameCore.isLeftPressed() )
				{
					armorIndex = ( armorIndex + 6 - 1 ) % 6;
					activePanel = new WrappedText(GameCore.inventory.specialSlots[armorIndex].item.getPriceLabel(bulkBuy), scrollClipRectB.width, -1);
					scrollOffset = scrollClipRectB.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isRightPressed() )
				{
					armorIndex = ( armorIndex + 1 ) % 6;
					activePanel = new WrappedText(GameCore.inventory.specialSlots[armorIndex].item.getPriceLabel(bulkBuy), scrollClipRectB.width, -1);
					scrollOffset = scrollClipRectB.height / 2;
					Game.clearDialogs();
				}
				else if( GameCore.isUpPressed() )
				{
					if( armorIndex > 4 )
					{
						armorIndex -= 5;
						activePanel = new WrappedText(GameCore.inventory.specialSlots[armorIndex].item.getPriceLabel(bulkBuy), scrollClipRectB.width, -1);
						scrollOffset = scrollClipRectB.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isDownPressed() )
				{
					if( armorIndex > 0 )
					{
					}
					else
					{
						armorIndex += 5;
						activePanel = new WrappedText(GameCore.inventory.specialSlots[armorIndex].item.getPriceLabel(bulkBuy), scrollClipRectB.width, -1);
						scrollOffset = scrollClipRectB.height / 2;
						Game.clearDialogs();
					}
				}
				else if( GameCore.isActionPressed() )
				{
					Game.clearDialogs();
					confirming2 = true;
					quantity = 1;
				}

				if( GameCore.isLeftSoftPressed() )
					armorOpen = false;
			}
		}
		else
		{
			if( GameCore.isUpPressed() )
				itemIndex = ( itemIndex + 3 - 1 ) % 3;
			else if( GameCore.isDownPressed() )
				itemIndex = ( itemIndex + 1 ) % 3;
			else if( GameCore.isActionPressed() )
				switch( itemIndex )
				{
					// Each category resets its cursor to 0, builds that entry's description and
					// sets the quantity to 1 before its sub-panel opens.
					case 0:
						equipIndex = 0;
						activePanel = new WrappedText(GameCore.inventory.attackSlots[equipIndex].item.getPriceLabel(bulkBuy), equipTitleArea.width, -1);
						equipOpen2 = true;
						quantity = 1;
						break;

					case 1:
						slotBIndex = 0;
						activePanel = new WrappedText(GameCore.inventory.defenseSlots[slotBIndex].item.getPriceLabel(bulkBuy), scrollClipRectB.width, -1);
						inSubMenuB = true;
						quantity = 1;
						break;

					case 2:
						armorIndex = 0;
						activePanel = new WrappedText(GameCore.inventory.specialSlots[armorIndex].item.getPriceLabel(bulkBuy), scrollClipRectB.width, -1);
						armorOpen = true;
						quantity = 1;
						break;
				}

			// Left soft at the category level leaves the menu.
			if( GameCore.isLeftSoftPressed() )
				returnToGame();
		}
	}


	private void paintUpgradeItems(Graphics graphics)
	{
		panelSprites.getFrame(10).draw(graphics, originX, originY);
		panelSprites.getFrame(24).draw(graphics, originX + ui10Frames8to10[gearCursor].x, originY + ui10Frames8to10[gearCursor].y);
		panelSprites.getFrame(32).draw(graphics, originX, originY);

		// overlay on slots whose level is still 0
		for( int k = 0; k < 3; k++ )
			if( HeroStats.growthTable[k + 1] == 0 )
				panelSprites.getFrame(42).draw(graphics, originX + ui10Frames8to10[k].x, originY + ui10Frames8to10[k].y);

		panelSprites.bundle.frames[jobSprites[gearCursor]].draw(graphics, originX + ui10Frame7.x, originY + ui10Frame7.y, (byte)0);

		// activeForm counts from 1 and gearCursor from 0, so form 1 is marked when the cursor is
		// on slot 0.
		if( gearCursor == HeroStats.jobCode - 1 )
			panelSprites.getFrame(40).draw(graphics, originX + ui10Frame5.x, originY + ui10Frame5.y);

		graphics.setColor(Colors.colorValues[0]);
		graphics.drawString(labels[gearCursor][0], originX + ui10Frame3.x + ( ui10Frame3.width - GameCore.smallFont.stringWidth(labels[gearCursor][0]) ) / 2, originY + ui10Frame3.y, 0);
		graphics.drawString(labels[gearCursor][1] + formatVersion(gearCursor), originX + ui10Frame4.x + ( ui10Frame4.width - GameCore.smallFont.stringWidth(labels[gearCursor][2]) ) / 2, originY + ui10Frame4.y + 2, 0);
		graphics.drawString(labels[gearCursor][2], originX + ui10Frame4.x + ( ui10Frame4.width - GameCore.smallFont.stringWidth(labels[gearCursor][2]) ) / 2, originY + ui10Frame4.y + GameCore.smallFontHeight + 2, 0);

		// The threshold comes from expTable at the form's level minus one, so level 2 reads
		// expTable[1]. At level 4, the text becomes "0" instead of a ratio.
		String sss = HeroStats.zeroStats[gearCursor + 1] + "/" + HeroStats.expTable[HeroStats.growthTable[gearCursor + 1] - 1];

		if( HeroStats.growthTable[gearCursor + 1] == 4 )
			sss = "0";

		TextRenderer.drawSymbolText(graphics, sss, originX + levelArea.x + levelArea.width / 2, originY + levelArea.y + levelArea.height / 2, 1, 2, 2);

		String ms = "点击确定图标装备";
		graphics.drawString(ms, originX + ui10Frame1.x + ( ui10Frame1.width - GameCore.smallFont.stringWidth(ms) ) / 2, originY + ui10Frame1.y, 0);
		// Marquee text moves 2 pixels left per paint. Once it is fully past the left edge, it
		// restarts at the area's right edge.
		drawClippedText(graphics, setCurrentIndex(gearCursor), ui10Frame2, cursorY);
		cursorY -= 2;

		if( cursorY < -GameCore.smallFont.stringWidth(setCurrentIndex(gearCursor)) )
			cursorY = ui10Frame2.width;

		TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.maxExp), originX + ui10Frame0.x + ui10Frame0.width / 2, originY + ui10Frame0.y + ui10Frame0.height / 2, 1, 2, 0);
	}


	/**
	 * Evolving takes two action presses. The first checks the level and the weapon grade and opens
	 * the cost confirmation. The second checks the costs and evolves.
	 */
	private void handleEvolve()
	{
		ItemSlot item;

		if( closing )
		{
			if( GameCore.isActionPressed() )
			{
				// The checks run in order: essence, then money, then material. The first failure
				// only shows its message, and nothing is taken until every check passes.
				if( HeroStats.maxMoney >= GameCore.camera.getTierHp() )
				{
					if( HeroStats.maxExp >= GameCore.camera.getCost() )
					{
						// no material needed
						if( GameCore.camera.getDescription().equals("\u65e0") )
						{
							HeroStats.maxMoney -= GameCore.camera.getTierHp();
							HeroStats.maxExp -= GameCore.camera.getCost();
							HeroStats.advanceLevel();
							GameLoader.addMessage("进化成功" + HeroStats.getName(), true, false);
							((Hero) game.battleState.getMainHero()).onUpdate();

							// Reaching grade 3 or 6 shows a skill message and sets partyIds slot 1
							// or slot 2 to 0.
							if( HeroStats.currentIndex == 3 )
							{
								GameLoader.addMessage("点击横扫图标释放技能横扫千军", true, false);
								GameCore.partyIds[1] = 0;
							}
							else if( HeroStats.currentIndex == 6 )
							{
								GameLoader.addMessage("点击必杀图标释放技能灭天无双", true, false);
								GameCore.partyIds[2] = 0;
							}

							// The confirmation closes, and the weapon info is rewrapped so the
							// panel shows the evolved weapon.
							closing = false;
							wrapTip(HeroStats.getEvolveText(), evolveTitleArea.width);
						}
						else
						{
							// The held stack must have at least the required count. Units are
							// removed one at a time before essence and money are deducted.
							item = findCurrentItem();

							if( item.count >= GameCore.camera.getSellPrice() )
							{
								for( int k = 0; k < GameCore.camera.getSellPrice(); k++ )
									GameCore.inventory.removeSkill(item.item);

								HeroStats.maxMoney -= GameCore.camera.getTierHp();
								HeroStats.maxExp -= GameCore.camera.getCost();
								HeroStats.advanceLevel();
								GameLoader.addMessage("进化成功" + HeroStats.getName(), true, false);
								((Hero) game.battleState.getMainHero()).onUpdate();

								if( HeroStats.currentIndex == 3 )
								{
									GameLoader.addMessage("获得技能:横扫千军,点击横扫图标释放", true, false);
									GameCore.partyIds[1] = 0;
								}
								else if( HeroStats.currentIndex == 6 )
								{
									GameLoader.addMessage("获得技能:灭天无双,点击必杀图标释放", true, false);
									GameCore.partyIds[2] = 0;
								}

								closing = false;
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
			else if( GameCore.isLeftSoftPressed() )
				closing = false;
		}
		else
		{
			if( GameCore.isActionPressed() )
				if( GameCore.camera.stage >= GameCore.camera.getRequiredLevel() )
				{
					// Only grades leaving remainder 2 when divided by 3 may evolve, such as 2, 5
					// and 8.
					if( HeroStats.currentIndex % 3 == 2 )
					{
						closing = true;
						// Restarts the hint marquee from the middle of the hint area.
						cursorY = hintArea.width / 2;
					}
					else
						GameLoader.addMessage("武器等级不满足条件，无法进化", true, false);
				}
				else
					GameLoader.addMessage("等级不够", true, false);

			// Left soft leaves the menu only when no confirmation is open; inside a confirmation
			// it just closes that confirmation.
			if( GameCore.isLeftSoftPressed() )
				returnToGame();
		}
	}


	private void paintSmithPanel(Graphics graphics)
	{
		panelSprites.getFrame(9).draw(graphics, originX, originY);

		// Each count is drawn at the bottom-right corner of its slot. specialSlots needs at
		// least as many entries as there are slot areas.
		for( int i = 0; i < smithSlotAreas.length; i++ )
			TextRenderer.drawLargeNumber(graphics, String.valueOf(GameCore.inventory.specialSlots[i].count), originX + smithSlotAreas[i].x + smithSlotAreas[i].width, originY + smithSlotAreas[i].y + smithSlotAreas[i].height);

		// blinking selection frame
		if( animTick % 3 != 0 )
			panelSprites.getFrame(25).draw(graphics, originX + smithSlotAreas[itemIndex2].x - 3, originY + smithSlotAreas[itemIndex2].y - 3);

		drawClippedText(graphics, "铁匠处武器进化时使用", smithHintArea, cursorY);
		cursorY -= 2;

		if( cursorY < -GameCore.smallFont.stringWidth("铁匠处武器进化时使用") )
			cursorY = smithHintArea.width;

		// Clips to the scroll area so the description only shows inside it. The text rises 1 pixel
		// per paint and restarts at the bottom once it is fully above the top.
		graphics.setClip(originX + smithScrollArea2.x, originY + smithScrollArea2.y, smithScrollArea2.width, smithScrollArea2.height);
		activePanel.draw(graphics, originX + smithScrollArea2.x, originY + smithScrollArea2.y + scrollOffset);
		scrollOffset--;

		if( scrollOffset < -activePanel.height )
			scrollOffset = smithScrollArea2.height;

		// The clip is reset to the full screen so the money and any dialog drawn next are not cut
		// off.
		graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.maxExp), originX + smithCountArea.x + smithCountArea.width / 2, originY + smithCountArea.y + smithCountArea.height / 2, 1, 2, 0);

		// The dialog shows the quantity and quantity times sellPrice, so 3 units at 15 show 45.
		if( confirming2 )
		{
			panelSprites.getFrame(39).draw(graphics, originX, originY);
			graphics.setColor(Colors.colorValues[0]);
			graphics.drawString("卖出" + GameCore.inventory.specialSlots[itemIndex2].item.name, originX + buyLabelRect.x + ( buyLabelRect.width - GameCore.smallFont.stringWidth("卖出" + GameCore.inventory.specialSlots[itemIndex2].item.name) ) / 2, originY + buyLabelRect.y, 0);
			TextRenderer.drawSymbolText(graphics, String.valueOf(quantity), originX + buyCountRect.x + buyCountRect.width / 2, originY + buyCountRect.y + buyCountRect.height / 2, 1, 2, 2);
			graphics.drawString("获得", originX + buyLabelRect2.x + ( buyLabelRect2.width - GameCore.smallFont.stringWidth("获得") ) / 2, originY + buyLabelRect2.y, 0);
			TextRenderer.drawSymbolText(graphics, String.valueOf(quantity * GameCore.inventory.specialSlots[itemIndex2].item.price), originX + buyPriceRect.x + buyPriceRect.width / 2, originY + buyPriceRect.y + buyPriceRect.height / 2, 1, 2, 0);
		}
	}


	private void paintFurnacePanel(Graphics graphics)
	{
		panelSprites.getFrame(8).draw(graphics, originX, originY);

		for( int k = 0; k < furnaceSlotAreas.length; k++ )
			TextRenderer.drawLargeNumber(graphics, String.valueOf(GameCore.inventory.defenseSlots[k].count), originX + furnaceSlotAreas[k].x + furnaceSlotAreas[k].width, originY + furnaceSlotAreas[k].y + furnaceSlotAreas[k].height);

		// blinking selection frame
		if( animTick % 3 != 0 )
			panelSprites.getFrame(25).draw(graphics, originX + furnaceSlotAreas[itemIndex2].x - 3, originY + furnaceSlotAreas[itemIndex2].y - 3);

		drawClippedText(graphics, "炼妖炉界面炼制变身时使用", furnaceHintArea, cursorY);
		cursorY -= 2;

		if( cursorY < -GameCore.smallFont.stringWidth("炼妖炉界面炼制变身时使用") )
			cursorY = furnaceHintArea.width;

		// Same clipped scroll as the smith panel, using the furnace scroll area, and reset to the
		// full screen afterwards.
		graphics.setClip(originX + furnaceScrollArea2.x, originY + furnaceScrollArea2.y, furnaceScrollArea2.width, furnaceScrollArea2.height);
		activePanel.draw(graphics, originX + furnaceScrollArea2.x, originY + furnaceScrollArea2.y + scrollOffset);
		scrollOffset--;

		if( scrollOffset < -activePanel.height )
			scrollOffset = furnaceScrollArea2.height;

		graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.maxExp), originX + furnaceCountArea.x + furnaceCountArea.width / 2, originY + furnaceCountArea.y + furnaceCountArea.height / 2, 1, 2, 0);

		if( confirming2 )
		{
			panelSprites.getFrame(39).draw(graphics, originX, originY);
			graphics.setColor(Colors.colorValues[0]);
			graphics.drawString("卖出" + GameCore.inventory.defenseSlots[itemIndex2].item.name, originX + buyLabelRect.x + ( buyLabelRect.width - GameCore.smallFont.stringWidth("卖出" + GameCore.inventory.defenseSlots[itemIndex2].item.name) ) / 2, originY + buyLabelRect.y, 0);
			TextRenderer.drawSymbolText(graphics, String.valueOf(quantity), originX + buyCountRect.x + buyCountRect.width / 2, originY + buyCountRect.y + buyCountRect.height / 2, 1, 2, 2);
			graphics.drawString("获得", originX + buyLabelRect2.x + ( buyLabelRect2.width - GameCore.smallFont.stringWidth("获得") ) / 2, originY + buyLabelRect2.y, 0);
			TextRenderer.drawSymbolText(graphics, String.valueOf(quantity * GameCore.inventory.defenseSlots[itemIndex2].item.price), originX + buyPriceRect.x + buyPriceRect.width / 2, originY + buyPriceRect.y + buyPriceRect.height / 2, 1, 2, 0);
		}
	}

    /**
     * True when no growthTable entry is above zero. Zero and negative entries both count as zero,
     * and an empty array gives true.
     */
    private static boolean isAllZero() {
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
        // An empty stock array gives false.
        boolean has = false;
        for (int i = 0; i < GameCore.inventory.utilitySlots.length; i++) {
            if (GameCore.inventory.utilitySlots[i].count > 0) {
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
        panelSprites.getFrame(7).draw(g, originX, originY);

        // Inventory item counts at fixed offsets
        for (int i = 0; i < itemRects.length; i++) {
            // The number is placed at the bottom-right corner of each slot rect. itemRects must
            // not be longer than inventory.attackSlots.
            TextRenderer.drawLargeNumber(g, String.valueOf(GameCore.inventory.attackSlots[i].count), originX + itemRects[i].x + itemRects[i].width, originY + itemRects[i].y + itemRects[i].height);
        }

        // Flashing cursor under selected slot; hidden every 3rd tick
        if (animTick % 3 != 0) {
            // The frame is drawn 3 px up and left of the slot rect. itemIndex2 must be a valid
            // index into itemRects.
            panelSprites.getFrame(25).draw(g, originX + itemRects[itemIndex2].x - 3, originY + itemRects[itemIndex2].y - 3);
        }

        g.setColor(Colors.colorValues[0]);
        g.drawString("点击确定图标使用", originX + hintTextRect.x, originY + hintTextRect.y, 0);

        // Scrolling item description
        g.setClip(originX + furnaceScrollArea.x, originY + furnaceScrollArea.y, furnaceScrollArea.width, furnaceScrollArea.height);

        activePanel.draw(g, originX + furnaceScrollArea.x, originY + furnaceScrollArea.y + scrollOffset);
        // Scrolls the description up one pixel per draw. Once the whole text has passed above the
        // area it restarts at the bottom. Example: with an area height of 40 and a text height of
        // 60, the offset runs from 40 down to -61, then jumps back to 40.
        scrollOffset--;
        if (scrollOffset < -activePanel.height) {
            scrollOffset = furnaceScrollArea.height;
        }

        // Gold
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        // The full-screen clip set just above undoes the description clip. Without it, the gold
        // value and both overlays would be cut to the scroll area.
        TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.maxExp), originX + goldTitleRect.x + goldTitleRect.width / 2, originY + goldTitleRect.y + goldTitleRect.height / 2, 1, 2, 0);

        if (locked) {
            panelSprites.getFrame(16).draw(g, originX, originY);
            for (int i = 0; i < messageLines.size(); i++) {
                String msg = (String) messageLines.elementAt(i);
                g.setFont(GameCore.smallFont);
                g.setColor(Colors.colorValues[0]);
                // Centring is left + (width - textWidth) / 2, with one small-font line per
                // message. Example: a width of 100 and a text width of 60 gives an x offset of 20.
                g.drawString(msg, originX + detailBox.x + (detailBox.width - GameCore.smallFont.stringWidth(msg)) / 2, originY + detailBox.y + GameCore.smallFontHeight * i, 0);
            }
        }

        // Drawn last so the sell dialog sits above the slots, the description and the message
        // overlay.
        if (confirming2) {
            panelSprites.getFrame(39).draw(g, originX, originY);
            g.setColor(Colors.colorValues[0]);
            g.drawString("卖出" + GameCore.inventory.attackSlots[itemIndex2].item.name, originX + buyLabelRect.x + (buyLabelRect.width - GameCore.smallFont.stringWidth("卖出" + GameCore.inventory.attackSlots[itemIndex2].item.name)) / 2, originY + buyLabelRect.y, 0);
            TextRenderer.drawSymbolText(g, String.valueOf(quantity), originX + buyCountRect.x + buyCountRect.width / 2, originY + buyCountRect.y + buyCountRect.height / 2, 1, 2, 2);
            g.drawString("获得", originX + buyLabelRect2.x + (buyLabelRect2.width - GameCore.smallFont.stringWidth("获得")) / 2, originY + buyLabelRect2.y, 0);
            // Payout is quantity times unit price, so 3 items at 50 show 150.
            TextRenderer.drawSymbolText(g, String.valueOf(quantity * GameCore.inventory.attackSlots[itemIndex2].item.price), originX + buyPriceRect.x + buyPriceRect.width / 2, originY + buyPriceRect.y + buyPriceRect.height / 2, 1, 2, 0);
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Item panel input
    // ══════════════════════════════════════════════════════════════════════

    private void updateItemShop() {
        // While the dialog is open, only quantity, confirm and cancel keys are read. Slot movement
        // is ignored.
        if (confirming2) {
            if (GameCore.isUpPressed()) {
                // Quantity wraps inside 1..count. Up at count goes to 1, and Down at 1 goes to
                // count. Example: with a count of 4, Up steps 3 to 4, then 4 to 1.
                if (quantity < GameCore.inventory.specialSlots[itemIndex2].count) {
                    quantity++;
                } else {
                    quantity = 1;
                }
            } else if (GameCore.isDownPressed()) {
                if (quantity > 1) {
                    quantity--;
                } else {
                    quantity = GameCore.inventory.specialSlots[itemIndex2].count;
                }
            }

            // Checked after the quantity change in the same update, so a frame with both keys
            // sells the new quantity.
            if (GameCore.isActionPressed()) {
                // removeItem is called once per unit. Gold is credited only after all removals.
                for (int i = 0; i < quantity; i++) {
                    GameCore.inventory.removeSkill(GameCore.inventory.specialSlots[itemIndex2].item);
                }
                HeroStats.maxExp += quantity * GameCore.inventory.specialSlots[itemIndex2].item.price;
                GameLoader.addMessage(new StringBuilder().append(GameCore.inventory.specialSlots[itemIndex2].item.name).append("卖出成功").toString(), false, false);
                confirming2 = false;
            }

            // Checked after the sale, so if both keys arrive in one frame the sale has already
            // happened.
            if (GameCore.isLeftSoftPressed()) {
                confirming2 = false;
            }
        } else {
            if (GameCore.isLeftPressed()) {
                // Adding 6 before subtracting keeps the value non-negative for %, so index 0 wraps
                // to 5.
                itemIndex2 = (itemIndex2 + 6 - 1) % 6;
                // Every slot change rebuilds the description at the current width and restarts its
                // scroll from half the area height.
                activePanel = new WrappedText(GameCore.inventory.specialSlots[itemIndex2].item.getSummary(), smithScrollArea2.width, -1);
                scrollOffset = smithScrollArea2.height / 2;
                Game.clearDialogs();
            } else if (GameCore.isRightPressed()) {
                itemIndex2 = (itemIndex2 + 1) % 6;
                activePanel = new WrappedText(GameCore.inventory.specialSlots[itemIndex2].item.getSummary(), smithScrollArea2.width, -1);
                scrollOffset = smithScrollArea2.height / 2;
                Game.clearDialogs();
            } else if (GameCore.isUpPressed()) {
                // With six slots, this branch only moves index 5 back to 0.
                if (itemIndex2 > 4) {
                    itemIndex2 -= 5;
                    activePanel = new WrappedText(GameCore.inventory.specialSlots[itemIndex2].item.getSummary(), smithScrollArea2.width, -1);
                    scrollOffset = smithScrollArea2.height / 2;
                    Game.clearDialogs();
                }
            } else if (GameCore.isDownPressed()) {
                // This branch only moves index 0 to 5.
                if (itemIndex2 <= 0) {
                    itemIndex2 += 5;
                    activePanel = new WrappedText(GameCore.inventory.specialSlots[itemIndex2].item.getSummary(), smithScrollArea2.width, -1);
                    scrollOffset = smithScrollArea2.height / 2;
                    Game.clearDialogs();
                }
            } else if (GameCore.isActionPressed()) {
                Game.clearDialogs();
                // An empty slot only gets a message. The dialog opens from digit 7, not from the
                // action key.
                if (GameCore.inventory.specialSlots[itemIndex2].count <= 0) {
                    GameLoader.addMessage(" 中的随身商店可购买",
                            false, false);
                }
            } else if (GameCore.getDigitValue() == 7) {
                Game.clearDialogs();
                // The dialog opens only for a positive count, starting at 1, so the 1..count range
                // is never empty.
                if (GameCore.inventory.specialSlots[itemIndex2].count > 0) {
                    confirming2 = true;
                    quantity = 1;
                }
            } else if (GameCore.isLeftSoftPressed()) {
                getScript(18);
            }
        }

    }

    // ══════════════════════════════════════════════════════════════════════
    //  Skill upgrade panel
    // ══════════════════════════════════════════════════════════════════════

    private void drawSkillUpgrade(Graphics g) {
        panelSprites.getFrame(6).draw(g, originX, originY);

        TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.maxMoney), originX + skillEssenceRect.x + skillEssenceRect.width / 2, originY + skillEssenceRect.y + skillEssenceRect.height / 2, 1, 2, 1);
        panelSprites.getFrame(23).draw(g, originX + skillIconRects[cursorPos].x, originY + skillIconRects[cursorPos].y);
        panelSprites.getFrame(34).draw(g, originX, originY);

        for (int i = 0; i < 3; i++) {
            g.setColor(Colors.colorValues[0]);
            // partyIds holds the level index, shown as index + 1. The value -1 is shown as level
            // 0.
            g.drawString(SkillTable.getName(i) + " " + (GameCore.partyIds[i] + 1) + "级", originX + skillNameRects[i].x, originY + skillNameRects[i].y, 0);
        }

        // Values 0..3 show upgrade costs, -1 means the skill is not learned, and any other value
        // is treated as max level.
        if (GameCore.partyIds[cursorPos] >= 0 && GameCore.partyIds[cursorPos] < 4) {
            g.setColor(Colors.colorValues[0]);
            String essenceReq = "升级需求精元:" + SkillTable.getUnlockCost(cursorPos, GameCore.partyIds[cursorPos]);
            g.drawString(essenceReq, originX + essenceCostRect.x + (essenceCostRect.width - GameCore.smallFont.stringWidth(essenceReq)) / 2, originY + essenceCostRect.y + essenceCostRect.height - GameCore.smallFontHeight, 0);

            String goldReq = "升级需求金钱:" + SkillTable.getUpgradeCost(cursorPos, GameCore.partyIds[cursorPos]);
            g.drawString(goldReq, originX + goldCostRect.x + (goldCostRect.width - GameCore.smallFont.stringWidth(goldReq)) / 2, originY + goldCostRect.y + goldCostRect.height - GameCore.smallFontHeight, 0);

            drawClippedText(g, SkillTable.getLevelDescription(cursorPos, GameCore.partyIds[cursorPos]), closeRect, cursorY);
            // The description scrolls left 2 px per frame. Once it has fully passed the left edge,
            // it re-enters from the right edge of closeRect. Example: with a width of 120 and text
            // 200 px wide, it runs from 120 down to -202, then resets. cursorY is shared with the
            // other panels.
            cursorY -= 2;
            if (cursorY < -GameCore.smallFont.stringWidth(SkillTable.getLevelDescription(cursorPos, GameCore.partyIds[cursorPos]))) {
                cursorY = closeRect.width;
            }
        } else if (GameCore.partyIds[cursorPos] == -1) {
            g.setColor(Colors.colorValues[0]);
            g.drawString("此技能尚未学会", originX + essenceCostRect.x + (essenceCostRect.width - GameCore.smallFont.stringWidth("此技能尚未学会")) / 2, originY + essenceCostRect.y + essenceCostRect.height - GameCore.smallFontHeight, 0);
            g.drawString("此技能尚未学会", originX + goldCostRect.x + (goldCostRect.width - GameCore.smallFont.stringWidth("此技能尚未学会")) / 2, originY + goldCostRect.y + goldCostRect.height - GameCore.smallFontHeight, 0);
            drawClippedText(g, SkillTable.getLevelDescription(cursorPos, GameCore.partyIds[cursorPos]), closeRect, cursorY);
            cursorY -= 2;
            if (cursorY < -GameCore.smallFont.stringWidth(SkillTable.getLevelDescription(cursorPos, GameCore.partyIds[cursorPos]))) {
                cursorY = closeRect.width;
            }
        } else {
            g.setColor(Colors.colorValues[0]);
            g.drawString("等级已满", originX + essenceCostRect.x + (essenceCostRect.width - GameCore.smallFont.stringWidth("等级已满")) / 2, originY + essenceCostRect.y + essenceCostRect.height - GameCore.smallFontHeight, 0);
            g.drawString("", originX + goldCostRect.x + (goldCostRect.width - GameCore.smallFont.stringWidth("等级已满")) / 2, originY + goldCostRect.y + goldCostRect.height - GameCore.smallFontHeight, 0);
            drawClippedText(g, SkillTable.getLevelDescription(cursorPos, GameCore.partyIds[cursorPos]), closeRect, cursorY);
            cursorY -= 2;
            if (cursorY < -GameCore.smallFont.stringWidth("等级已满")) {
                cursorY = closeRect.width;
            }
        }

        TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.maxExp), originX + goldRect.x + goldRect.width / 2, originY + goldRect.y + goldRect.height / 2, 1, 2, 0);
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Weapon panel input
    // ══════════════════════════════════════════════════════════════════════

    private void updateWeaponShop() {
        if (confirming2) {
            if (GameCore.isUpPressed()) {
                if (quantity < GameCore.inventory.defenseSlots[itemIndex2].count) {
                    quantity++;
                } else {
                    quantity = 1;
                }
            } else if (GameCore.isDownPressed()) {
                if (quantity > 1) {
                    quantity--;
                } else {
                    quantity = GameCore.inventory.defenseSlots[itemIndex2].count;
                }
            }

            if (GameCore.isActionPressed()) {
                for (int i = 0; i < quantity; i++) {
                    GameCore.inventory.removeSkill(GameCore.inventory.defenseSlots[itemIndex2].item);
                }
                HeroStats.maxExp += quantity * GameCore.inventory.defenseSlots[itemIndex2].item.price;
                GameLoader.addMessage(new StringBuilder().append(GameCore.inventory.defenseSlots[itemIndex2].item.name).append("卖出成功").toString(), false, false);
                confirming2 = false;
            }

            if (GameCore.isLeftSoftPressed()) {
                confirming2 = false;
            }
        } else {
            if (GameCore.isLeftPressed()) {
                itemIndex2 = (itemIndex2 + 6 - 1) % 6;
                activePanel = new WrappedText(GameCore.inventory.defenseSlots[itemIndex2].item.getSummary(), furnaceScrollArea2.width, -1);
                scrollOffset = furnaceScrollArea2.height / 2;
                Game.clearDialogs();
            } else if (GameCore.isRightPressed()) {
                itemIndex2 = (itemIndex2 + 1) % 6;
                activePanel = new WrappedText(GameCore.inventory.defenseSlots[itemIndex2].item.getSummary(), furnaceScrollArea2.width, -1);
                scrollOffset = furnaceScrollArea2.height / 2;
                Game.clearDialogs();
            } else if (GameCore.isUpPressed()) {
                if (itemIndex2 > 4) {
                    itemIndex2 -= 5;
                    activePanel = new WrappedText(GameCore.inventory.defenseSlots[itemIndex2].item.getSummary(), furnaceScrollArea2.width, -1);
                    scrollOffset = furnaceScrollArea2.height / 2;
                    Game.clearDialogs();
                }
            } else if (GameCore.isDownPressed()) {
                if (itemIndex2 <= 0) {
                    itemIndex2 += 5;
                    activePanel = new WrappedText(GameCore.inventory.defenseSlots[itemIndex2].item.getSummary(), furnaceScrollArea2.width, -1);
                    scrollOffset = furnaceScrollArea2.height / 2;
                    Game.clearDialogs();
                }
            } else if (GameCore.isActionPressed()) {
                Game.clearDialogs();
                if (GameCore.inventory.defenseSlots[itemIndex2].count <= 0) {
                    GameLoader.addMessage("商城中的随身商店可购买",
                            false, false);
                }
            } else if (GameCore.getDigitValue() == 7) {
                Game.clearDialogs();
                if (GameCore.inventory.defenseSlots[itemIndex2].count > 0) {
                    confirming2 = true;
                    quantity = 1;
                }
            } else if (GameCore.isLeftSoftPressed()) {
                getScript(18);
            }
        }

    }

    // ══════════════════════════════════════════════════════════════════════
    //  Weapon essence panel
    // ══════════════════════════════════════════════════════════════════════

    private void drawForgeUpgrade(Graphics g) {
        panelSprites.getFrame(5).draw(g, originX, originY);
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
            req = "需求精元:" + HeroStats.pendingFlag + "/" + HeroStats.getTierHp();
        }
        g.drawString(req, originX + hintRect2.x + (hintRect2.width - GameCore.smallFont.stringWidth(req)) / 2, originY + hintRect2.y + hintRect2.height - GameCore.smallFontHeight, 0);

        // Hint blinks twice per half of a 24-tick cycle
        blinkTimer++;
        // The counter runs 0..23. It is incremented before the check, so 24 is never used below.
        if (blinkTimer == 24) {
            blinkTimer = 0;
        }
        String blinkStr;
        // The hint is shown for ticks 0–4, 6–10, 12–16 and 18–22, and is blank at 5, 11, 17 and
        // 23.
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

        TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.maxMoney), originX + essenceRect.x + essenceRect.width / 2, originY + essenceRect.y + essenceRect.height / 2, 1, 2, 1);
        TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.maxExp), originX + ui5Frame0.x + ui5Frame0.width / 2, originY + ui5Frame0.y + ui5Frame0.height / 2, 1, 2, 0);

        // Progress bar clipped to the collected share
        if (HeroStats.getTierHp() > 0) {
            // Multiplying before dividing keeps integer precision: a width of 80 with 3 of 4
            // collected gives 60 px. The check above avoids dividing by zero.
            g.setClip(originX + barRect.x, originY + barRect.y, barRect.width * HeroStats.pendingFlag / HeroStats.getTierHp(), barRect.height);
            panelSprites.getFrame(33).draw(g, originX, originY);
        }

        drawClippedText(g, "使用精元可以给武器升至满级3级.3级后在主城铁匠处可以进化武器.", levelItem, cursorY);
        cursorY -= 2;
        if (cursorY < -GameCore.smallFont.stringWidth(upgradeTexts[chapterIndex])) {
            cursorY = levelItem.width;
        }

        // Evolve overlay with current and next values for five stats, plus gold and messages.
        if (compact) {
            panelSprites.getFrame(43).draw(g, originX, originY);
            for (int i = 0; i < 5; i++) {
                // Argument 0 feeds currentStatRects and argument 1 feeds nextStatRects.
                TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.getEvolveStat(i, 0)), originX + currentStatRects[i].x + currentStatRects[i].width / 2, originY + currentStatRects[i].y + currentStatRects[i].height / 2, 1, 2, 1);
                TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.getEvolveStat(i, 1)), originX + nextStatRects[i].x + nextStatRects[i].width / 2, originY + nextStatRects[i].y + nextStatRects[i].height / 2, 1, 2, 0);
            }

            TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.maxExp), originX + totalGoldRect.x + totalGoldRect.width / 2, originY + totalGoldRect.y + totalGoldRect.height / 2, 1, 2, 0);

            drawClippedText(g, "在此将武器升至3级后，即可返回村庄铁匠处进化武器。", refineItem, cursorY);
            // cursorY is also decremented above, so while this overlay is open the scroll moves 4
            // px per frame.
            cursorY -= 2;
            if (cursorY < -GameCore.smallFont.stringWidth(upgradeTexts[chapterIndex])) {
                cursorY = refineItem.width;
            }

            for (int i = 0; i < messageLines.size(); i++) {
                String msg = (String) messageLines.elementAt(i);
                g.setFont(GameCore.smallFont);
                g.setColor(Colors.colorValues[0]);
                g.drawString(msg, originX + ui43Frame11.x + (ui43Frame11.width - GameCore.smallFont.stringWidth(msg)) / 2, originY + ui43Frame11.y + GameCore.smallFontHeight * i, 0);
            }
        }
    }

    /** 更新物品页面：出售/使用逻辑 */
    private void updateItems() {
        if (this.confirming2) {
            // 出售数量选择
            if (GameCore.isUpPressed()) {
                // The sell quantity wraps within 1..count. With count 5, Up at 5 goes to 1 and
                // Down at 1 goes to 5.
                if (this.quantity < GameCore.inventory.attackSlots[this.itemIndex2].count) {
                    this.quantity++;
                } else {
                    this.quantity = 1;
                }
            } else if (GameCore.isDownPressed()) {
                if (this.quantity > 1) {
                    this.quantity--;
                } else {
                    this.quantity = GameCore.inventory.attackSlots[this.itemIndex2].count;
                }
            }

            if (GameCore.isActionPressed()) {
                for (int i = 0; i < this.quantity; i++) {
                    GameCore.inventory.removeSkill(GameCore.inventory.attackSlots[this.itemIndex2].item);
                }
                // Sale proceeds are added to HeroStats.maxExp as quantity times unit price, e.g.
                // selling 3 of an item priced 20 adds 60. The copies are removed one call at a
                // time, before the item is read again for the price and message.
                HeroStats.maxExp += this.quantity * GameCore.inventory.attackSlots[this.itemIndex2].item.price;
                GameLoader.addMessage(GameCore.inventory.attackSlots[this.itemIndex2].item.name + "卖出成功", false, false);
                this.confirming2 = false;
            }

            if (GameCore.isLeftSoftPressed()) {
                this.confirming2 = false;
            }
        } else if (this.locked) {
            // 使用物品确认
            if (GameCore.isActionPressed()) {
                if (GameCore.inventory.attackSlots[this.itemIndex2].item.soulBonus != 0) {
                    // The item is spent only when the value is below the cap of 100. Otherwise a
                    // "已满" message is shown and the item stays in the inventory. The HP, SP and
                    // bless branches below follow the same rule.
                    if (GameCore.camera.healRate < 100) {
                        GameCore.camera.healRate += GameCore.inventory.attackSlots[this.itemIndex2].item.soulBonus;
                        if (GameCore.camera.healRate > 100) {
                            GameCore.camera.healRate = 100;
                        }
                        GameCore.inventory.removeSkill(GameCore.inventory.attackSlots[this.itemIndex2].item);
                        GameLoader.addMessage(GameCore.inventory.attackSlots[this.itemIndex2].item.useItem(), false, false);
                    } else {
                        GameLoader.addMessage(GameCore.inventory.attackSlots[this.itemIndex2].item.getTitle() + "已满", false, false);
                    }
                } else if (GameCore.inventory.attackSlots[this.itemIndex2].item.lifeBonus != 0) {
                    if (GameCore.camera.hp < GameCore.camera.getStat(7)) {
                        // Healing is a percentage of getStat(7), multiplied before the integer
                        // division. With a stat of 200 and lifeBonus 30 that is 200*30/100 = 60,
                        // then capped at the stat.
                        GameCore.camera.hp += GameCore.camera.getStat(7) * GameCore.inventory.attackSlots[this.itemIndex2].item.lifeBonus / 100;
                        if (GameCore.camera.hp > GameCore.camera.getStat(7)) {
                            GameCore.camera.hp = GameCore.camera.getStat(7);
                        }
                        GameCore.inventory.removeSkill(GameCore.inventory.attackSlots[this.itemIndex2].item);
                        GameLoader.addMessage(GameCore.inventory.attackSlots[this.itemIndex2].item.useItem(), false, false);
                    } else {
                        GameLoader.addMessage(GameCore.inventory.attackSlots[this.itemIndex2].item.getTitle() + "已满", false, false);
                    }
                } else if (GameCore.inventory.attackSlots[this.itemIndex2].item.spiritBonus != 0) {
                    if (GameCore.camera.mp < GameCore.camera.getStat(8)) {
                        // Same rule for SP against getStat(8). For example, a stat of 90 with
                        // spiritBonus 25 restores 22, since 2250/100 truncates.
                        GameCore.camera.mp += GameCore.camera.getStat(8) * GameCore.inventory.attackSlots[this.itemIndex2].item.spiritBonus / 100;
                        if (GameCore.camera.mp > GameCore.camera.getStat(8)) {
                            GameCore.camera.mp = GameCore.camera.getStat(8);
                        }
                        GameCore.inventory.removeSkill(GameCore.inventory.attackSlots[this.itemIndex2].item);
                        GameLoader.addMessage(GameCore.inventory.attackSlots[this.itemIndex2].item.useItem(), false, false);
                    } else {
                        GameLoader.addMessage(GameCore.inventory.attackSlots[this.itemIndex2].item.getTitle() + "已满", false, false);
                    }
                } else if (GameCore.inventory.attackSlots[this.itemIndex2].item.bodyStrength != 0) {
                    // jobType 0 means no transformation has been learned, so rate[0] is never
                    // changed here and the item is kept.
                    if (HeroStats.jobCode == 0) {
                        GameLoader.addMessage("未学会变身", false, false);
                    } else if (HeroStats.rateTable[HeroStats.jobCode] < 100) {
                        HeroStats.rateTable[HeroStats.jobCode] += GameCore.inventory.attackSlots[this.itemIndex2].item.bodyStrength;
                        if (HeroStats.rateTable[HeroStats.jobCode] > 100) {
                            HeroStats.rateTable[HeroStats.jobCode] = 100;
                        }
                        // The status is applied only when modifiersOn is set and the rate reaches
                        // 25 or more after the cap.
                        if (HeroStats.modifiersOn && HeroStats.rateTable[HeroStats.jobCode] >= 25) {
                            this.game.battleState.getMainHero().setSpeeds(8, 6);
                        }
                        GameCore.inventory.removeSkill(GameCore.inventory.attackSlots[this.itemIndex2].item);
                        GameLoader.addMessage(GameCore.inventory.attackSlots[this.itemIndex2].item.useItem(), false, false);
                    } else {
                        GameLoader.addMessage(GameCore.inventory.attackSlots[this.itemIndex2].item.getTitle() + "已满", false, false);
                    }
                }
                // The confirm state always ends on the action press, whether or not the item was
                // used.
                this.locked = false;
            }

            if (GameCore.isLeftSoftPressed()) {
                this.locked = false;
            }
        } else {
            // 导航
            if (GameCore.isLeftPressed()) {
                // There are 7 item slots and Left/Right wrap around them. Adding 7 - 1 keeps the
                // value non-negative, e.g. 0 becomes 6.
                this.itemIndex2 = (this.itemIndex2 + 7 - 1) % 7;
                this.activePanel = new WrappedText(
                        GameCore.inventory.attackSlots[this.itemIndex2].item.getSummary(),
                        this.furnaceScrollArea.width, -1);
                // Each time the selection changes, the description is rewrapped to the scroll area
                // width and its scroll position resets to half the area height.
                this.scrollOffset = this.furnaceScrollArea.height / 2;
                Game.clearDialogs();
            } else if (GameCore.isRightPressed()) {
                this.itemIndex2 = (this.itemIndex2 + 1) % 7;
                this.activePanel = new WrappedText(
                        GameCore.inventory.attackSlots[this.itemIndex2].item.getSummary(),
                        this.furnaceScrollArea.width, -1);
                this.scrollOffset = this.furnaceScrollArea.height / 2;
                Game.clearDialogs();
            } else if (GameCore.isUpPressed()) {
                // Up moves only from slots 5 and 6, back to 0 and 1. Down below moves only from 0
                // and 1, to 5 and 6. Any other slot ignores vertical keys.
                if (this.itemIndex2 > 4) {
                    this.itemIndex2 -= 5;
                    this.activePanel = new WrappedText(
                            GameCore.inventory.attackSlots[this.itemIndex2].item.getSummary(),
                            this.furnaceScrollArea.width, -1);
                    this.scrollOffset = this.furnaceScrollArea.height / 2;
                    Game.clearDialogs();
                }
            } else if (GameCore.isDownPressed()) {
                if (this.itemIndex2 < 2) {
                    this.itemIndex2 += 5;
                    this.activePanel = new WrappedText(
                            GameCore.inventory.attackSlots[this.itemIndex2].item.getSummary(),
                            this.furnaceScrollArea.width, -1);
                    this.scrollOffset = this.furnaceScrollArea.height / 2;
                    Game.clearDialogs();
                }
            } else if (GameCore.isActionPressed()) {
                Game.clearDialogs();
                // An empty slot cannot be used and only shows where to buy the item.
                if (GameCore.inventory.attackSlots[this.itemIndex2].count > 0) {
                    this.locked = true;
                    wrapTip("是否使用" + GameCore.inventory.attackSlots[this.itemIndex2].item.name, this.detailBox.width);
                } else {
                    GameLoader.addMessage("商城中的随身商店可购买", false, false);
                }
            } else if (GameCore.getDigitValue() == 7) {
                Game.clearDialogs();
                if (GameCore.inventory.attackSlots[this.itemIndex2].count > 0) {
                    this.confirming2 = true;
                    this.quantity = 1;
                }
            } else if (GameCore.isLeftSoftPressed()) {
                getScript(18);
            }
        }
    }

    /** 绘制地图存档点页面 */
    private void drawItems(Graphics g) {
        g.drawImage(this.background2, this.offsetX, this.frame, 0);

        // 绘制已解锁的节点
        for (int i = 0; i < MAP_WARP_POINTS.length; i++) {
            // MAP_WARP_POINTS rows give the frame base in [3] (drawn as [3] + 2), x in [1] and y in [2],
            // all offset by the current map scroll.
            if (i > GameCore.selectedSkill) {
                break;
            }

            slotFrame.update(MAP_WARP_POINTS[i][3] + 2, -1);
            slotFrame.draw(g, this.offsetX + MAP_WARP_POINTS[i][1], this.frame + MAP_WARP_POINTS[i][2]);

            if (GameCore.selectedItem == i) {
                listSprites.update(1, -1);
                listSprites.draw(g, this.offsetX + MAP_WARP_POINTS[i][1] + 5, this.frame + MAP_WARP_POINTS[i][2]);
            }

            // While snapped, the cursor is drawn on the hovered node. Otherwise it is drawn at the
            // free cursor position below.
            if (this.confirming && this.hoverIndex == i) {
                cursorImage.update(0, -1);
                cursorImage.draw(g, this.offsetX + MAP_WARP_POINTS[i][1] + 5, this.frame + MAP_WARP_POINTS[i][2]);
            }
        }

        if (!this.confirming) {
            cursorImage.update(0, -1);
            cursorImage.draw(g, this.offsetX + this.cursorX, this.frame + this.cursorY2);
        }

        // 绘制信息面板
        menuSprites.getFrame(24).draw(g, this.originX, this.originY);

        if (this.confirming) {
            drawStyledText(g, MAP_SCENE_NAME_MAP[this.hoverIndex][0], 0, this.hintRect);
        } else if (this.animTick % 10 < 5) {
            drawStyledText(g, "点击图标存储游戏", 0, this.hintRect);
        }
    }

    /**
     * Control returns to the map scene, then any open dialogs are cleared.
     */
    private void returnToGame() {
        this.game.setGameState(this.game.battleState, true, false, true);
        Game.clearDialogs();
    }

    private void drawMenu(Graphics g) {
        // The map scene is drawn first so the enhance panel appears over it.
        this.game.battleState.render(g);
        if (this.enabled) {
            menuSprites.getFrame(12).draw(g, this.originX, this.originY);
            for (int i = 0; i < this.enhanceNames.length; i++) {
                // Only the option at cellCount gets the highlight frame behind its text.
                if (this.cellCount == i) {
                    menuSprites.getFrame(18).draw(g,
                            this.originX + this.optionRects[i].x, this.originY + this.optionRects[i].y);
                }
                drawStyledText(g, this.enhanceNames[i], 0, this.upgradeRects[i]);
            }
        }
    }

    private void updateSaves() {
        if (this.confirmSave) {
            // 确认覆盖
            if (GameCore.isOkPressed() || GameCore.isActionPressed()) {
                this.game.effectSet.saveSlot(this.enhanceIndex);
                this.confirmSave = false;
            }
            if (GameCore.isLeftSoftPressed()) {
                this.confirmSave = false;
            }
        } else if (this.holdMode) {
            // 左右选择后切换状态
            if (GameCore.isLeftPressed()) {
                // In holdMode, Left and Right record exitChoice 0 or 1, reset animTick and run
                // scripts 28 and 7. Down leaves holdMode.
                this.exitChoice = 0;
                this.animTick = 0;
                getScript(28);
            } else if (GameCore.isRightPressed()) {
                this.exitChoice = 1;
                this.animTick = 0;
                getScript(7);
            }
            if (GameCore.isDownPressed()) {
                this.holdMode = false;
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
                // Selections 0 and 1 are manual slots and 2 is the auto-save slot. An occupied
                // slot always asks for confirmation before saving.
                if (this.saveSelection <= 1) {
                    if (GameCore.slotValid[this.saveIndex]) {
                        this.confirmSave = true;
                        wrapTip("已有存档，是否覆盖？", this.detailBox.width);
                    } else {
                        this.game.effectSet.saveSlot(this.saveIndex);
                    }
                } else {
                    if (GameCore.slotValid[this.saveIndex]) {
                        // A slot whose slotGold is 2 gets the auto-save warning text instead of
                        // the plain overwrite prompt.
                        if (GameCore.slotGold[this.saveIndex] == 2) {
                            this.confirmSave = true;
                            wrapTip("此存档为自动存档,手动记录后可能被覆盖,是否记录？", this.detailBox.width);
                        } else {
                            this.confirmSave = true;
                            wrapTip("已有存档，是否覆盖？", this.detailBox.width);
                        }
                    } else {
                        this.game.effectSet.saveSlot(this.saveIndex);
                    }
                }
            }
            // The left soft key closes the save dialog only from list navigation. In the confirm
            // state it cancels the prompt instead.
            if (GameCore.isLeftSoftPressed()) {
                this.dialogOpen = false;
            }
        }
    }

    private void drawLoad(Graphics g) {
        menuSprites.getFrame(11).draw(g, this.originX, this.originY);
        drawStyledText(g, "读取游戏", 0, this.titleRect);

        // The load page lists only the two manual slots, 0 and 1.
        for (int i = 0; i < 2; i++) {
            menuSprites.getFrame(21).draw(g,
                    this.originX + this.loadSlotRects[i].x, this.originY + this.loadSlotRects[i].y);

            if (this.enhanceIndex == i) {
                menuSprites.getFrame(17).draw(g,
                        this.originX + this.loadMarkRects[i].x, this.originY + this.loadMarkRects[i].y);
                // The selected slot alternates between frames 19 and 20 on odd and even ticks.
                menuSprites.getFrame((this.animTick % 2) + 19).draw(g,
                        this.originX + this.loadSlotRects[i].x, this.originY + this.loadSlotRects[i].y);
            }

            String slotName = "无存档";
            if (GameCore.slotValid[i]) {
                slotName = i == 0 ? "存档一" : "存档二";
            }

            if (this.enhanceIndex == i) {
                drawStyledText(g, slotName, 1, this.loadSlotTextRects[i]);
            } else {
                drawStyledText(g, slotName, 0, this.loadSlotTextRects[i]);
            }
        }

        // 绘制存档信息
        g.setFont(GameCore.smallFont);
        // Level, subtitle and name are stacked one small-font line apart under loadInfoRect.
        drawOutlinedText(g, GameCore.slotLevels[this.enhanceIndex],
                this.originX + this.loadInfoRect.x, this.originY + this.loadInfoRect.y + GameCore.smallFontHeight * 0);
        drawOutlinedText(g, GameCore.slotSubtitles[this.enhanceIndex],
                this.originX + this.loadInfoRect.x, this.originY + this.loadInfoRect.y + GameCore.smallFontHeight * 1);
        drawOutlinedText(g, GameCore.slotNames[this.enhanceIndex],
                this.originX + this.loadInfoRect.x, this.originY + this.loadInfoRect.y + GameCore.smallFontHeight * 2);

        // 提示对话框
        if (this.autoSaveConfirm) {
            menuSprites.getFrame(14).draw(g, this.originX, this.originY);
            for (int i = 0; i < this.messageLines.size(); i++) {
                String line = (String) this.messageLines.elementAt(i);
                g.setFont(GameCore.smallFont);
                g.setColor(16116412);
                // Each line is centred within detailBox's width, starting from cursorBox's
                // position. For example, width 120 and text 80 wide gives an indent of 20.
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
            // The bounds are checked before the 8-pixel step, so the cursor can end just outside
            // 10..350, e.g. 11 steps to 3.
            if (this.cursorY2 > 10) {
                this.cursorY2 -= 8;
                // The view scrolls with the cursor once it passes mid-screen, held between frame
                // 30 and viewHeight - 360. For example, with viewHeight 320 the lowest frame value
                // is -40.
                if (this.cursorY2 + this.frame < GameCore.viewHeight / 2 && this.frame < 30) {
                    this.frame += 8;
                }
            }
        } else if (GameCore.isDownPressed()) {
            this.confirming = false;
            if (this.cursorY2 < 350) {
                this.cursorY2 += 8;
                if (this.cursorY2 + this.frame > GameCore.viewHeight / 2
                        && this.frame > GameCore.viewHeight - 360) {
                    this.frame -= 8;
                }
            }
        } else if (GameCore.isLeftPressed()) {
            this.confirming = false;
            if (this.cursorX > 10) {
                this.cursorX -= 8;
                // Same horizontal rule: offsetX scrolls while below -10 and above viewWidth - 360.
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
                // Nodes with an index above GameCore.selectedSkill stay locked. Since this is a
                // break rather than a skip, nodes unlock in table order.
                if (i > GameCore.selectedSkill) {
                    break;
                }
                // The cursor snaps to the first unlocked node within 25 pixels in straight-line
                // distance. Snapping sets confirming and hoverIndex, which both the OK handling
                // and drawItems depend on.
                int dist = (int) Util.sqrt(
                        (long) ((MAP_WARP_POINTS[i][1] - this.cursorX) * (MAP_WARP_POINTS[i][1] - this.cursorX)
                                + (MAP_WARP_POINTS[i][2] - this.cursorY2) * (MAP_WARP_POINTS[i][2] - this.cursorY2)));
                if (dist < 25) {
                    this.cursorX = MAP_WARP_POINTS[i][1];
                    this.cursorY2 = MAP_WARP_POINTS[i][2];
                    this.confirming = true;
                    this.hoverIndex = i;
                    break;
                }
            }

            if (this.confirming) {
                if (GameCore.isOkPressed()) {
                    GameCore.selectedShop = 0;
                    // The map scene is switched in before showScene loads the node named by
                    // MAP_SCENE_NAME_MAP[hoverIndex][1].
                    this.game.setGameState(this.game.battleState, true, true, true);
                    GameLoader.showScene(this.game, MAP_SCENE_NAME_MAP[this.hoverIndex][1], -1, -1);
                    Game.clearDialogs();
                }
            }

            // Digit 0 runs script 6 and raises loadRequested.
            if (GameCore.getDigitValue() == 0) {
                getScript(6);
                this.loadRequested = 1;
            }

            // The action key opens menuScreen page 0 and sets offsetY to 1.
            if (GameCore.isActionPressed()) {
                this.getScript(0);
                this.offsetY = 1;
            }

            // Input is reset only in this branch. Direction presses never reach it.
            GameCore.resetInput();
        }
    }

    private void drawSaves(Graphics g) {
        menuSprites.getFrame(85).draw(g, this.originX, this.originY);

        if (this.holdMode) {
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
        for (int i = 0; i < GameCore.inventory.specialSlots.length; i++) {
            // Gear is matched by item name against HeroStats.getDescription(), and the first match
            // in gear order wins.
            if (GameCore.inventory.specialSlots[i].item.name.equals(HeroStats.getDescription())) {
                return GameCore.inventory.specialSlots[i];
            }
        }
        return null;
    }

    private void drawMainMenu(Graphics g) {
        menuSprites.getFrame(7).draw(g, this.originX, this.originY);

        if (this.holdMode) {
            menuSprites.getFrame(25).draw(g,
                    this.originX + this.menuTitleRect.x + this.menuTitleRect.width / 2,
                    this.originY + this.menuTitleRect.y + this.menuTitleRect.height / 2);
            menuSprites.getFrame(82).draw(g,
                    this.originX + this.menuTitleRect.x + this.menuTitleRect.width / 2,
                    this.originY + this.menuTitleRect.y + this.menuTitleRect.height / 2);
        }

        // 绘制主菜单选项
        for (int i = 0; i < this.labels2.length; i++) {
            // The menu highlight is hidden while holdMode shows its overlay.
            if (this.menuCursor == i && !this.holdMode) {
                menuSprites.getFrame(31).drawInRect(g, this.originX, this.originY, this.menuItemRects[i]);
            }
            TextRenderer.drawCjkText(g, this.labels2[i],
                    this.originX, this.originY, this.menuItemRects[i]);
        }

        // 绘制子对话框
        if (this.dialogOpen) {
            // menuCursor picks the sub-dialog: 1 is save, 2 is music and 3 is help. Index 0 and 4
            // have none.
            switch (this.menuCursor) {
                case 1:
                    // 存档选择对话框
                    menuSprites.getFrame(15).draw(g, this.originX, this.originY);
                    TextRenderer.drawCjkText(g, "存档", this.originX, this.originY, this.saveTitleRect);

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
                    for (int i = 0; i < 2; i++) {
                        // The music dialog reuses saveIndex as its cursor, with 0 for "开" and 1
                        // for "关".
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
                    // Help text is clipped to the credits area and scrolled up by actionIndex
                    // pixels.
                    g.setClip(this.originX + this.creditsArea.x, this.originY + this.creditsArea.y,
                            this.creditsArea.width, this.creditsArea.height);

                    int totalHeight = this.helpLines.length * g.getFont().getHeight();
                    g.setColor(16777215);
                    for (int i = 0; i < this.helpLines.length; i++) {
                        g.drawString(this.helpLines[i], this.originX + this.creditsArea.x,
                                this.originY + this.creditsArea.y - this.actionIndex + g.getFont().getHeight() * i, 20);
                    }

                    // The clip is restored to the full screen so the scroll indicator and later
                    // drawing are not cut off.
                    g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                    Frame frame = menuSprites.getFrame(18);
                    int indicatorX = this.originX + this.helpScrollRect.x + this.helpScrollRect.width / 2;
                    int indicatorY = this.originY + this.helpScrollRect.y;
                    frame.draw(g, indicatorX,
                            indicatorY + (this.actionIndex * this.helpScrollRect.height) / (totalHeight - this.creditsArea.height + 5));
                    break;
            }
        }
    }

    /** 查找名称与当前描述相同的装备栏位索引，找不到返回 -1 */
    private static int indexOfCurrentItem() {
        for (int i = 0; i < GameCore.inventory.specialSlots.length; i++) {
            if (GameCore.inventory.specialSlots[i].item.name.equals(HeroStats.getDescription())) {
                return i;
            }
        }
        return -1;
    }

    private void drawMenu2(Graphics graphics) {
        menuSprites.getFrame(4).draw(graphics, originX, originY);
        if (holdMode) {
            menuSprites.getFrame(25).draw(graphics, originX + focusRect.x + focusRect.width / 2, originY + focusRect.y + focusRect.height / 2);
            menuSprites.getFrame(80).draw(graphics, originX + focusRect.x + focusRect.width / 2, originY + focusRect.y + focusRect.height / 2);
        }

        // Three rows are shown, starting at animFrame, so animFrame + 2 must stay below
        // itemEntries.length.
        for (int x = 0; x < 3; x++) {

            // The selection arrow is hidden while holdMode shows the focus frames instead.
            if (animFrame + x == menuState && !holdMode) {
                menuSprites.getFrame(29).drawInRect(graphics, originX, originY, selectArrows[x]);
            }


            // Missions whose state is 2 get a badge next to their name.
            if (GameCore.itemEntries[animFrame + x].level == 2) {
                menuSprites.getFrame(22).drawInRect(graphics, originX, originY, badges[x]);
            }
            drawStyledText(graphics, GameCore.itemEntries[animFrame + x].title, 0, selectArrows[x]);
        }

        // Text taller than the box scrolls upwards inside a clip and wraps around
        if (descriptionHeight > saveItem.height) {
            graphics.setClip(originX + saveItem.x, originY + saveItem.y, saveItem.width, saveItem.height);
            for (int i = 0; i < descriptionLines.size(); ++i) {
                String line = (String) this.descriptionLines.elementAt(i);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(16777215);
                // An anchor of 0 is treated by MIDP as TOP | LEFT, so y is the top of each line.
                graphics.drawString(line, originX + saveItem.x + 10, originY + saveItem.y + GameCore.smallFontHeight * i + descriptionOffset, 0);
            }

            // The clip is widened again so later drawing on this frame is not cut to the
            // description box.
            graphics.setClip(0, 0, GameCore.viewWidth, GameCore.viewHeight);
            // The text moves up 2 pixels per draw. Once its whole height has passed above the box
            // top, it restarts at the box bottom. With a 60-high box and 90 pixels of text, the
            // offset runs from 60 down to -92, then resets.
            descriptionOffset -= 2;
            if (descriptionOffset < -descriptionHeight) {
                descriptionOffset = saveItem.height;
            }
        } else {
            for (int i = 0; i < descriptionLines.size(); ++i) {
                String line = (String) this.descriptionLines.elementAt(i);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(16777215);
                graphics.drawString(line, originX + saveItem.x + 10, originY + saveItem.y + GameCore.smallFontHeight * i, 0);
            }
        }

        // Multiplying before dividing keeps integer precision. With height 100, menuState 2 and 5
        // itemEntries: 100 * 2 / 4 = 50. With a single mission the divisor is zero and this throws.
        menuSprites.getFrame(18).draw(graphics, originX + scrollBar.x + scrollBar.width / 2, originY + scrollBar.y + scrollBar.height * menuState / (GameCore.itemEntries.length - 1));
    }

    private void loadHelpLines() {
        String[] parts = Util.split("操作说明|人物：查看人物状\u6001。|背包：查看使用拥有物品。|技能：查看人物技能说明。|任务：查看任务详情及说明。|系统：使用游戏相关功能。", "|");
        Vector lines = new Vector();

        for (int i = 0; i < parts.length; i++) {
            // Each "|"-separated entry is wrapped to the credits area width, so creditsArea must
            // be set before this runs. Every wrapped line is also printed to standard error.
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
        menuSprites.getFrame(23).draw(graphics, originX, originY);
        drawStyledText(graphics, "游戏帮助", 0, creditsTitleRect);
        graphics.setClip(originX + creditsArea.x, originY + creditsArea.y, creditsArea.width, creditsArea.height);
        int totalHeight = helpLines.length * graphics.getFont().getHeight();
        // The scroll advances 1 pixel per draw up to the full text height. It then jumps to minus
        // the area height, so the text re-enters from the bottom edge. helpLines must be built by
        // loadHelpLines first, or this throws.
        if (actionIndex < totalHeight) {
            ++actionIndex;
        } else {
            actionIndex = -creditsArea.height;
        }

        graphics.setColor(16777215);

        for (int i = 0; i < helpLines.length; ++i) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawString(helpLines[i], originX + creditsArea.x, originY + creditsArea.y - actionIndex + graphics.getFont().getHeight() * i, 20);
        }

        graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    @Override
    public final void logUnwritten() {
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
     * The mode is stored, then that mode's cursor state is reset. cursorY is set to half the width
     * of the rectangle the mode uses.
     */
    public final void getScript(int id) {
        mode = id;
        switch (mode) {
            case 14:
                chapterIndex = 0;
                cursorY = buttonRect.width / 2;
                // The prompt is posted only while the status or dialog view is open, matching the
                // modes where taps are ignored.
                if(GameCore.statusOpen||GameCore.dialogOpen){
                    GameLoader.addMessage("选择炼妖炉",true,false);
                }
                break;
            case 16:
                cursorY = levelItem.width / 2;
                break;
            case 17:
                cursorPos = 0;
                cursorY = closeRect.width / 2;
                break;
            case 18:
                gameMenuCursor = 0;
                cursorY = buttonRect.width / 2;
                break;
            case 19:
                // Modes 19 to 21 build the tooltip from item 0 of their inventory group, so that
                // group must not be empty. The scroll starts at half the area height.
                cursorY = hintTextRect.width / 2;
                itemIndex2 = 0;
                activePanel = new WrappedText(GameCore.inventory.attackSlots[itemIndex2].item.getSummary(), furnaceScrollArea.width, -1);
                scrollOffset = furnaceScrollArea.height / 2;
                break;
            case 20:
                cursorY = furnaceHintArea.width / 2;
                itemIndex2 = 0;
                activePanel = new WrappedText(GameCore.inventory.defenseSlots[itemIndex2].item.getSummary(), furnaceScrollArea2.width, -1);
                scrollOffset = furnaceScrollArea2.height / 2;
                break;
            case 21:
                cursorY = smithHintArea.width / 2;
                itemIndex2 = 0;
                activePanel = new WrappedText(GameCore.inventory.specialSlots[itemIndex2].item.getSummary(), smithScrollArea2.width, -1);
                scrollOffset = smithScrollArea2.height / 2;
                break;
            case 22:
                helpIndex = 0;
                cursorY = buttonRect.width / 2;
                break;
            case 23:
                gearCursor = 0;
                break;
            case 24:
                gearCursor = 0;
                break;
            case 25:
                gearCursor = 0;
                break;
            case 26:
                closing = false;
                wrapTip(HeroStats.getEvolveText(),evolveTitleArea.width);
                break;
            case 27:
                confirmReturn = false;
                cursorY = buttonRect.width / 2;
                break;
            default:
                break;
        }

    }

    /**
     * A tap is tested against two button rectangles. A hit on the first stores 0xFFFFFFFA (-6 as
     * an int), and a hit on the second stores 0xFFFFFFF9 (-7). If both contain the point, the
     * second command is stored last. Which pair is tested depends on the current sub-state, and
     * modes not listed ignore taps.
     */
    @Override
    public final void startCountdown(int x, int y) {
        switch (mode) {
            case 14:
                // Taps are ignored while the status or dialog view is open. Modes 18 and 22 do the
                // same, and mode 23 checks only the status view.
                if(!GameCore.statusOpen&&!GameCore.dialogOpen){
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 15:
                if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                    GameCore.setLastCommand(0xFFFFFFFA);
                }
                if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                    GameCore.setLastCommand(0xFFFFFFF9);
                }
                break;
            case 16:
                if (compact) {
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                } else {
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 17:
                if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                    GameCore.setLastCommand(0xFFFFFFFA);
                }
                if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                    GameCore.setLastCommand(0xFFFFFFF9);
                }
                break;
            case 18:
                if (!GameCore.dialogOpen&&!GameCore.statusOpen){
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 19:
                // confirming2 blocks taps in modes 19 to 21. The locked state switches mode 19 to
                // the buttonsB pair.
                if (!confirming2) {
                    if (locked) {
                        if (Util.pointInBounds(new Point(x, y), buttonsB[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsB[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    }
                }
                break;
            case 20:
                if (!confirming2) {
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 21:
                if (!confirming2) {
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 22:
                if (!GameCore.dialogOpen && !GameCore.statusOpen) {
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 23:
                if(!GameCore.statusOpen){
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 24:
                // While refining is set, taps in this mode do nothing. The dirty state uses the
                // buttonRects2 pair.
                if (refining) {
                } else if (dirty) {
                    if (Util.pointInBounds(new Point(x, y), buttonRects2[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonRects2[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                } else {
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 25:
                // With a dialog open, only detail page 2 still reacts to taps.
                if (!GameCore.dialogOpen) {
                    if (rebirthing) {
                        switch (rebirthStep) {
                            case 0:
                                break;
                            case 1:
                                break;
                            case 2:
                                if (Util.pointInBounds(new Point(x, y), buttonRects2[0])) {
                                    GameCore.setLastCommand(0xFFFFFFFA);
                                }
                                if (Util.pointInBounds(new Point(x, y), buttonRects2[1])) {
                                    GameCore.setLastCommand(0xFFFFFFF9);
                                }
                                break;
                        }
                    } else if (confirmRebirthCost) {
                        if (Util.pointInBounds(new Point(x, y), buttonsB[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsB[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    }
                } else if (rebirthing) {
                    switch (rebirthStep) {
                        case 2:
                            if (Util.pointInBounds(new Point(x, y), buttonRects2[0])) {
                                GameCore.setLastCommand(0xFFFFFFFA);
                            }
                            if (Util.pointInBounds(new Point(x, y), buttonRects2[1])) {
                                GameCore.setLastCommand(0xFFFFFFF9);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 26:
                if (closing) {
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                } else {
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 27:
                System.out.println("56789");
                if (confirmLoad) {
                    if (Util.pointInBounds(new Point(x, y), buttonsB[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsB[1])) {
                        GameCore.setLastCommand(0xFFFFFFF9);
                    }
                } else {
                    System.out.println("56789");
                    if (confirmReturn) {
                        System.out.println("56789");
                        if (Util.pointInBounds(new Point(x, y), buttonsB[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsB[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    }
                }
                break;
            case 28:
                // In mode 28 every sub-panel uses buttonsE while confirming2 is set and buttonsA
                // otherwise. The top level uses buttonsD.
                if (equipOpen2) {
                    if (confirming2) {
                        if (Util.pointInBounds(new Point(x, y), buttonsE[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsE[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    }
                } else if (inSubMenuB) {
                    if (confirming2) {
                        if (Util.pointInBounds(new Point(x, y), buttonsE[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsE[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    }
                } else if (armorOpen) {
                    if (confirming2) {
                        if (Util.pointInBounds(new Point(x, y), buttonsE[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsE[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                            GameCore.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                            GameCore.setLastCommand(0xFFFFFFF9);
                        }
                    }
                } else {
                    if (Util.pointInBounds(new Point(x, y), buttonsD[0])) {
                        GameCore.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsD[1])) {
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
        rs.writeInt(cursorX);
        rs.writeInt(cursorY2);
    }

    @Override
    public final void readFrom(DataInputStream dis) throws IOException  {
        // Values are read in the order writeTo wrote them.
        cursorX = dis.readInt();
        cursorY2 = dis.readInt();
    }

    public final void findScript(String command) {
        GameCore.selectedShop = 1;
        // MAP_SCENE_NAME_MAP and MAP_WARP_POINTS are parallel arrays: row i of MAP_WARP_POINTS holds the x and y, at
        // indexes 1 and 2, for the name at MAP_SCENE_NAME_MAP[i][1]. Only the first matching row is used.
        // A null command throws here. selectedShop is set to 1 even when no name matches.
        for (int i = 0; i < MAP_SCENE_NAME_MAP.length; i++) {
            if (command.equals(MAP_SCENE_NAME_MAP[i][1])) {
                hoverIndex = i;
                cursorX = MAP_WARP_POINTS[i][1];
                cursorY2 = MAP_WARP_POINTS[i][2];
                confirming = true;
                // Center the view on the spawn point, clamped to the 360x360 map
                offsetX = GameCore.viewWidth / 2 - cursorX;
                frame = GameCore.viewHeight / 2 - cursorY2;
                if (offsetX > 0) {
                    offsetX = 0;
                }
                // The vertical offset may go as high as 30 rather than 0, leaving a 30-pixel band
                // above the map.
                if (frame > 30) {
                    frame = 30;
                }
                if (offsetX < GameCore.viewWidth - 360) {
                    offsetX = GameCore.viewWidth - 360;
                }
                // The lower bounds are applied after the upper ones, so when the view is larger
                // than 360 they win. With a 400-high view, frame ends at 40, not 30.
                if (frame < GameCore.viewHeight - 360) {
                    frame = GameCore.viewHeight - 360;
                }
                return;
            }
        }
    }

    /**
     * Dispatches on mode and draws one panel over the battle backdrop. A mode not listed here,
     * such as 0 to 3, 5 or 12, shows only the backdrop.
     */
    @Override
    public final void render(Graphics graphics) {
        // The backdrop is drawn first in every mode so that each panel below paints over it.
        this.game.battleState.render(graphics);
        switch (this.mode) {
            case 4: {
                this.drawMenu2(graphics);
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
                this.drawMenu(graphics);
                return;
            }
            case 11: {
                this.drawItems(graphics);
                return;
            }
            case 13: {
                this.baseSprite.draw(graphics, this.originX, this.originY);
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
                // Centres one line of small text vertically in the button rect. For example, a 20
                // px rect with a 12 px font gives a 4 px top offset.
                this.buttonRow.drawLine(graphics, this.originX + this.buttonRects[0].x, this.originY + this.buttonRects[0].y + (this.buttonRects[0].height - GameCore.smallFontHeight) / 2, 0);
                this.buttonRow.drawLine(graphics, this.originX + this.buttonRects[1].x, this.originY + this.buttonRects[1].y + (this.buttonRects[1].height - GameCore.smallFontHeight) / 2, 1);
                // chapterIndex selects both the icon rect and the marquee text, so it must be
                // valid for iconRects and upgradeTexts.
                this.panelSprites.getFrame(23).draw(graphics, this.originX + this.iconRects[this.chapterIndex].x, this.originY + this.iconRects[this.chapterIndex].y);
                this.panelSprites.getFrame(28).draw(graphics, this.originX, this.originY);
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.maxExp), this.originX + this.levelRect.x + this.levelRect.width / 2, this.originY + this.levelRect.y + this.levelRect.height / 2, 1, 2, 0);
                graphics.setColor(Colors.colorValues[0]);
                this.drawClippedText(graphics, upgradeTexts[this.chapterIndex], this.buttonRect, this.cursorY);
                // Marquee step. The text moves 2 pixels left on each render. When its right edge
                // has passed the left edge of the box, it restarts at the box's right edge. For
                // example, with an 80 px box and 120 px of text, cursorY runs from 80 down to -122
                // before it resets, which is about 101 renders per pass. Modes 14, 18 and 22 share
                // cursorY, so switching between them keeps the current offset.
                this.cursorY -= 2;
                if (this.cursorY < -GameCore.smallFont.stringWidth(upgradeTexts[this.chapterIndex])) {
                    this.cursorY = this.buttonRect.width;
                    return;
                }
                return;
            }
            case 15: {
                this.panelSprites.getFrame(4).draw(graphics, this.originX, this.originY);
                // Advances the button animation once per render before it is drawn, so its speed
                // is tied to the render rate.
                this.buttonSet.update(0, -1);
                this.buttonSet.drawMirrored(graphics, this.originX + this.headerRect.x + this.headerRect.width / 2, this.originY + this.headerRect.y + this.headerRect.height - 10);
                TextRenderer.drawSmallNumber(graphics, String.valueOf(GameCore.camera.stage), this.originX + this.coinRect.x, this.originY + this.coinRect.y);
                String s = null;
                // Only indices 0 to 6 assign s. Any rect past index 6 would draw the string left
                // over from index 6.
                for (int i = 0; i < this.statRects.length; ++i) {
                    switch (i) {
                        case 0: {
                            s = String.valueOf(GameCore.camera.getStat(6)) + "/" + GameCore.camera.getStat(9);
                            break;
                        }
                        case 1: {
                            s = String.valueOf(GameCore.camera.getStat(1)) + "/" + GameCore.camera.getStat(7);
                            break;
                        }
                        case 2: {
                            s = String.valueOf(GameCore.camera.getStat(2)) + "/" + GameCore.camera.getStat(8);
                            break;
                        }
                        case 3: {
                            s = String.valueOf(GameCore.camera.healRate) + "/" + GameCore.camera.dodgeRate;
                            break;
                        }
                        case 4: {
                            s = String.valueOf(GameCore.camera.getStat(3));
                            break;
                        }
                        case 5: {
                            s = String.valueOf(GameCore.camera.getStat(4));
                            break;
                        }
                        case 6: {
                            s = String.valueOf(GameCore.camera.getStat(5));
                            break;
                        }
                    }
                    TextRenderer.drawSymbolText(graphics, s, this.originX + this.statRects[i].x + this.statRects[i].width / 2, this.originY + this.statRects[i].y, 1, 0, 2);
                }
                this.drawIcon(graphics, HeroStats.getTier(), this.rankRect);
                // getTier() indexes the 7-entry colors array, so it must return 0 to 6. Tiers 5
                // and 6 have the same colour.
                graphics.setColor(this.colors[HeroStats.getTier()]);
                // The level number shown is currentIndex % 3 + 1, so it cycles 1 to 3. For
                // example, currentIndex 7 shows 2. The text is centred horizontally using its
                // measured width and drawn against the rect's bottom.
                graphics.drawString(String.valueOf(String.valueOf(GameCore.camera.getName())) + " " + (HeroStats.currentIndex % 3 + 1) + "\u7ea7", this.originX + this.levelTextRect.x + (this.levelTextRect.width - GameCore.smallFont.stringWidth(String.valueOf(String.valueOf(GameCore.camera.getName())) + " " + (HeroStats.currentIndex % 3 + 1) + "\u7ea7")) / 2, this.originY + this.levelTextRect.y + this.levelTextRect.height - GameCore.smallFontHeight, 0);
                // Resets the colour so the tier colour does not carry over into the next line.
                graphics.setColor(this.colors[0]);
                // partyIds[0] is zero-based, so 1 is added for display.
                graphics.drawString(String.valueOf(String.valueOf(SkillTable.getName(0))) + " " + (GameCore.partyIds[0] + 1) + "\u7ea7", this.originX + this.rankValueRect.x + (this.rankValueRect.width - GameCore.smallFont.stringWidth(String.valueOf(String.valueOf(SkillTable.getName(0))) + " " + (GameCore.partyIds[0] + 1) + "\u7ea7")) / 2, this.originY + this.rankValueRect.y + this.rankValueRect.height - GameCore.smallFontHeight, 0);
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.maxExp), this.originX + this.ui4Frame0.x + this.ui4Frame0.width / 2, this.originY + this.ui4Frame0.y + this.ui4Frame0.height / 2, 1, 2, 0);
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
                this.panelSprites.getFrame(1).draw(graphics, this.originX, this.originY);
                this.buttonRow.drawLine(graphics, this.originX + this.buttonRects[0].x, this.originY + this.buttonRects[0].y + (this.buttonRects[0].height - GameCore.smallFontHeight) / 2, 0);
                this.buttonRow.drawLine(graphics, this.originX + this.buttonRects[1].x, this.originY + this.buttonRects[1].y + (this.buttonRects[1].height - GameCore.smallFontHeight) / 2, 1);
                // gameMenuCursor selects both the icon rect and the marquee text, so it must be
                // valid for iconRects and itemTexts.
                this.panelSprites.getFrame(23).draw(graphics, this.originX + this.iconRects[this.gameMenuCursor].x, this.originY + this.iconRects[this.gameMenuCursor].y);
                this.panelSprites.getFrame(29).draw(graphics, this.originX, this.originY);
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.maxExp), this.originX + this.levelRect.x + this.levelRect.width / 2, this.originY + this.levelRect.y + this.levelRect.height / 2, 1, 2, 0);
                graphics.setColor(Colors.colorValues[0]);
                this.drawClippedText(graphics, this.itemTexts[this.gameMenuCursor], this.buttonRect, this.cursorY);
                this.cursorY -= 2;
                if (this.cursorY < -GameCore.smallFont.stringWidth(this.itemTexts[this.gameMenuCursor])) {
                    this.cursorY = this.buttonRect.width;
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
                this.panelSprites.getFrame(2).draw(graphics, this.originX, this.originY);
                this.buttonRow.drawLine(graphics, this.originX + this.buttonRects[0].x, this.originY + this.buttonRects[0].y + (this.buttonRects[0].height - GameCore.smallFontHeight) / 2, 0);
                this.buttonRow.drawLine(graphics, this.originX + this.buttonRects[1].x, this.originY + this.buttonRects[1].y + (this.buttonRects[1].height - GameCore.smallFontHeight) / 2, 1);
                // helpIndex selects both the icon rect and the marquee text, so it must be valid
                // for iconRects and itemDescriptions.
                this.panelSprites.getFrame(23).draw(graphics, this.originX + this.iconRects[this.helpIndex].x, this.originY + this.iconRects[this.helpIndex].y);
                this.panelSprites.getFrame(30).draw(graphics, this.originX, this.originY);
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.maxExp), this.originX + this.levelRect.x + this.levelRect.width / 2, this.originY + this.levelRect.y + this.levelRect.height / 2, 1, 2, 0);
                graphics.setColor(Colors.colorValues[0]);
                this.drawClippedText(graphics, this.itemDescriptions[this.helpIndex], this.buttonRect, this.cursorY);
                this.cursorY -= 2;
                if (this.cursorY < -GameCore.smallFont.stringWidth(this.itemDescriptions[this.helpIndex])) {
                    this.cursorY = this.buttonRect.width;
                    return;
                }
                return;
            }
            case 23: {
                this.paintUpgradeItems(graphics);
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
                this.panelSprites.getFrame(35).draw(graphics, this.originX, this.originY);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString("\u8d2d\u4e70\u9053\u5177", this.originX + this.titleRect2.x + (this.titleRect2.width - GameCore.smallFont.stringWidth("\u8d2d\u4e70\u9053\u5177")) / 2, this.originY + this.titleRect2.y, 0);
                // itemIndex must stay within itemRects2. No bounds check is done here.
                this.panelSprites.getFrame(23).draw(graphics, this.originX + this.itemRects2[this.itemIndex].x, this.originY + this.itemRects2[this.itemIndex].y);
                this.panelSprites.getFrame(36).draw(graphics, this.originX, this.originY);
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.maxExp), this.originX + this.countRect.x + this.countRect.width / 2, this.originY + this.countRect.y + this.countRect.height / 2, 1, 2, 0);
                // The weapon, accessory and armour panels each have their own flag and are not
                // exclusive. Any panel whose flag is set is drawn, in that order, each on top of
                // the last.
                if (this.equipOpen2) {
                    this.panelSprites.getFrame(37).draw(graphics, this.originX, this.originY);
                    // The highlight is skipped whenever animTick is a multiple of 3. If animTick counts
                    // up by one, the highlight shows on two renders out of every three and so
                    // blinks.
                    if (this.animTick % 3 != 0) {
                        this.panelSprites.getFrame(25).draw(graphics, this.originX + this.ui37Frames2to8[this.equipIndex].x - 3, this.originY + this.ui37Frames2to8[this.equipIndex].y - 3);
                    }
                    graphics.setClip(this.originX + this.equipTitleArea.x, this.originY + this.equipTitleArea.y, this.equipTitleArea.width, this.equipTitleArea.height);
                    this.activePanel.draw(graphics, this.originX + this.equipTitleArea.x, this.originY + this.equipTitleArea.y + this.scrollOffset);
                    // Vertical scroll, one pixel per render. Once the whole text block has moved
                    // above the clip box, it restarts from the box's bottom. All three buy panels
                    // share scrollOffset. If more than one panel flag is set, each panel steps it,
                    // and the scroll runs that many times faster.
                    --this.scrollOffset;
                    if (this.scrollOffset < -this.activePanel.height) {
                        this.scrollOffset = this.equipTitleArea.height;
                    }
                    // Restores the full-view clip. Without this, everything drawn later stays
                    // limited to the scroll box.
                    graphics.setClip(0, 0, GameCore.screenWidth, GameCore.viewHeight);
                    graphics.setColor(Colors.colorValues[0]);
                    // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the two strings sit at
                    // opposite ends of the same baseline box.
                    graphics.drawString("\u70b9\u51fb\u786e\u5b9a\u8d2d\u4e70", this.originX + this.confirmTextRect.x, this.originY + this.confirmTextRect.y + this.confirmTextRect.height, 36);
                    graphics.drawString("\u5df2\u6709" + GameCore.inventory.attackSlots[this.equipIndex].count + "\u4e2a", this.originX + this.confirmTextRect.x + this.confirmTextRect.width, this.originY + this.confirmTextRect.y + this.confirmTextRect.height, 40);
                    TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.maxExp), this.originX + this.ownedRect.x + this.ownedRect.width / 2, this.originY + this.ownedRect.y + this.ownedRect.height / 2, 1, 2, 0);
                    // confirming2 is shared by all three panels. While it is set, every open panel
                    // draws its own purchase dialog.
                    if (this.confirming2) {
                        this.panelSprites.getFrame(39).draw(graphics, this.originX, this.originY);
                        graphics.setColor(Colors.colorValues[0]);
                        graphics.drawString("\u8d2d\u4e70" + GameCore.inventory.attackSlots[this.equipIndex].item.name, this.originX + this.buyLabelRect.x + (this.buyLabelRect.width - GameCore.smallFont.stringWidth("\u8d2d\u4e70" + GameCore.inventory.attackSlots[this.equipIndex].item.name)) / 2, this.originY + this.buyLabelRect.y, 0);
                        TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity), this.originX + this.buyCountRect.x + this.buyCountRect.width / 2, this.originY + this.buyCountRect.y + this.buyCountRect.height / 2, 1, 2, 2);
                        graphics.drawString("\u9700\u8981", this.originX + this.buyLabelRect2.x + (this.buyLabelRect2.width - GameCore.smallFont.stringWidth("\u9700\u8981")) / 2, this.originY + this.buyLabelRect2.y, 0);
                        // The total is quantity times the unit price for the current bulkBuy
                        // choice. For example, 5 items at 30 each show 150.
                        TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity * GameCore.inventory.attackSlots[this.equipIndex].item.getPrice(this.bulkBuy)), this.originX + this.buyPriceRect.x + this.buyPriceRect.width / 2, this.originY + this.buyPriceRect.y + this.buyPriceRect.height / 2, 1, 2, 0);
                    }
                }
                // Accessories and armour share slotBRects, scrollClipRectB, confirmTextRectB and
                // ownedRectB. They differ only in animTick and inventory list.
                if (this.inSubMenuB) {
                    this.panelSprites.getFrame(38).draw(graphics, this.originX, this.originY);
                    if (this.animTick % 3 != 0) {
                        this.panelSprites.getFrame(25).draw(graphics, this.originX + this.slotBRects[this.slotBIndex].x - 3, this.originY + this.slotBRects[this.slotBIndex].y - 3);
                    }
                    graphics.setClip(this.originX + this.scrollClipRectB.x, this.originY + this.scrollClipRectB.y, this.scrollClipRectB.width, this.scrollClipRectB.height);
                    this.activePanel.draw(graphics, this.originX + this.scrollClipRectB.x, this.originY + this.scrollClipRectB.y + this.scrollOffset);
                    --this.scrollOffset;
                    if (this.scrollOffset < -this.activePanel.height) {
                        this.scrollOffset = this.scrollClipRectB.height;
                    }
                    graphics.setClip(0, 0, GameCore.screenWidth, GameCore.viewHeight);
                    graphics.setColor(Colors.colorValues[0]);
                    graphics.drawString("\u70b9\u51fb\u786e\u5b9a\u8d2d\u4e70", this.originX + this.confirmTextRectB.x, this.originY + this.confirmTextRectB.y + this.confirmTextRectB.height, 36);
                    graphics.drawString("\u5df2\u6709" + GameCore.inventory.defenseSlots[this.slotBIndex].count + "\u4e2a", this.originX + this.confirmTextRectB.x + this.confirmTextRectB.width, this.originY + this.confirmTextRectB.y + this.confirmTextRectB.height, 40);
                    TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.maxExp), this.originX + this.ownedRectB.x + this.ownedRectB.width / 2, this.originY + this.ownedRectB.y + this.ownedRectB.height / 2, 1, 2, 0);
                    if (this.confirming2) {
                        this.panelSprites.getFrame(39).draw(graphics, this.originX, this.originY);
                        graphics.setColor(Colors.colorValues[0]);
                        graphics.drawString("\u8d2d\u4e70" + GameCore.inventory.defenseSlots[this.slotBIndex].item.name, this.originX + this.buyLabelRect.x + (this.buyLabelRect.width - GameCore.smallFont.stringWidth("\u8d2d\u4e70" + GameCore.inventory.defenseSlots[this.slotBIndex].item.name)) / 2, this.originY + this.buyLabelRect.y, 0);
                        TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity), this.originX + this.buyCountRect.x + this.buyCountRect.width / 2, this.originY + this.buyCountRect.y + this.buyCountRect.height / 2, 1, 2, 2);
                        graphics.drawString("\u9700\u8981", this.originX + this.buyLabelRect2.x + (this.buyLabelRect2.width - GameCore.smallFont.stringWidth("\u9700\u8981")) / 2, this.originY + this.buyLabelRect2.y, 0);
                        TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity * GameCore.inventory.defenseSlots[this.slotBIndex].item.getPrice(this.bulkBuy)), this.originX + this.buyPriceRect.x + this.buyPriceRect.width / 2, this.originY + this.buyPriceRect.y + this.buyPriceRect.height / 2, 1, 2, 0);
                    }
                }
                if (!this.armorOpen) {
                    return;
                }
                // slotBIndex and armorIndex each index the shared slotBRects, so both must stay
                // within its length as well as within their own inventory arrays.
                this.panelSprites.getFrame(44).draw(graphics, this.originX, this.originY);
                if (this.animTick % 3 != 0) {
                    this.panelSprites.getFrame(25).draw(graphics, this.originX + this.slotBRects[this.armorIndex].x - 3, this.originY + this.slotBRects[this.armorIndex].y - 3);
                }
                graphics.setClip(this.originX + this.scrollClipRectB.x, this.originY + this.scrollClipRectB.y, this.scrollClipRectB.width, this.scrollClipRectB.height);
                this.activePanel.draw(graphics, this.originX + this.scrollClipRectB.x, this.originY + this.scrollClipRectB.y + this.scrollOffset);
                --this.scrollOffset;
                if (this.scrollOffset < -this.activePanel.height) {
                    this.scrollOffset = this.scrollClipRectB.height;
                }
                graphics.setClip(0, 0, GameCore.screenWidth, GameCore.viewHeight);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString("\u70b9\u51fb\u786e\u5b9a\u8d2d\u4e70", this.originX + this.confirmTextRectB.x, this.originY + this.confirmTextRectB.y + this.confirmTextRectB.height, 36);
                graphics.drawString("\u5df2\u6709" + GameCore.inventory.specialSlots[this.armorIndex].count + "\u4e2a", this.originX + this.confirmTextRectB.x + this.confirmTextRectB.width, this.originY + this.confirmTextRectB.y + this.confirmTextRectB.height, 40);
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.maxExp), this.originX + this.ownedRectB.x + this.ownedRectB.width / 2, this.originY + this.ownedRectB.y + this.ownedRectB.height / 2, 1, 2, 0);
                if (this.confirming2) {
                    this.panelSprites.getFrame(39).draw(graphics, this.originX, this.originY);
                    graphics.setColor(Colors.colorValues[0]);
                    graphics.drawString("\u8d2d\u4e70" + GameCore.inventory.specialSlots[this.armorIndex].item.name, this.originX + this.buyLabelRect.x + (this.buyLabelRect.width - GameCore.smallFont.stringWidth("\u8d2d\u4e70" + GameCore.inventory.specialSlots[this.armorIndex].item.name)) / 2, this.originY + this.buyLabelRect.y, 0);
                    TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity), this.originX + this.buyCountRect.x + this.buyCountRect.width / 2, this.originY + this.buyCountRect.y + this.buyCountRect.height / 2, 1, 2, 2);
                    graphics.drawString("\u9700\u8981", this.originX + this.buyLabelRect2.x + (this.buyLabelRect2.width - GameCore.smallFont.stringWidth("\u9700\u8981")) / 2, this.originY + this.buyLabelRect2.y, 0);
                    TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity * GameCore.inventory.specialSlots[this.armorIndex].item.getPrice(this.bulkBuy)), this.originX + this.buyPriceRect.x + this.buyPriceRect.width / 2, this.originY + this.buyPriceRect.y + this.buyPriceRect.height / 2, 1, 2, 0);
                    return;
                }
                break;
            }
        }
    }

    // Loads the sprite sheets and picks out the layout rectangles of every menu panel.
    @Override
    public final void logUnwritten2() {
        anim = new AnimPlayer("/rpg/sprite/LDL");
        // This must be created before any getFrame call below, since every rectangle in this
        // method comes from this sheet.
        panelSprites = new AnimPlayer("/rpg/sprite/UI");
        // Each load starts the menu in mode 14, so calling this again resets any mode chosen
        // since.
        mode = 14;
        detailBox = panelSprites.getFrame(16).getPart(0);
        buyLabelRect = panelSprites.getFrame(39).getPart(0);
        buyCountRect = panelSprites.getFrame(39).getPart(1);
        buyLabelRect2 = panelSprites.getFrame(39).getPart(2);
        buyPriceRect = panelSprites.getFrame(39).getPart(3);
        menuItems = panelSprites.getFrame(18).getRects(0, 3);
        buttonRects = panelSprites.getFrame(0).getRects(0, 1);
        buttonRect = panelSprites.getFrame(0).getPart(3);
        levelRect = panelSprites.getFrame(0).getPart(2);
        iconRects = panelSprites.getFrame(0).getRects(4, 6);
        // cursorY is assigned again further down from panels 5, 6, 7, 8 and 9. Each assignment
        // replaces the one before, so after loading it holds smithHintArea.width / 2. Integer
        // division drops an odd pixel: a width of 75 gives 37.
        cursorY = buttonRect.width / 2;
        // getTaskStatus() is read only once here, and the text is wrapped to the width of the
        // first rectangle from frame 0.
        buttonRow = new WrappedText(getTaskStatus(), buttonRects[0].width, 2);
        coinRect = panelSprites.getFrame(4).getPart(2);
        headerRect = panelSprites.getFrame(4).getPart(10);
        statRects = panelSprites.getFrame(4).getRects(3, 9);
        rankRect = panelSprites.getFrame(4).getPart(11);
        levelTextRect = panelSprites.getFrame(4).getPart(1);
        ui4Frame0 = panelSprites.getFrame(4).getPart(0);
        rankValueRect = panelSprites.getFrame(4).getPart(12);
        iconSheet = Util.loadImage("/rpg/add/TU-BAO.png");
        // The portrait sheet is chosen by HeroStats.getTier() at load time. A different suffix
        // only takes effect on the next load.
        buttonSet = new AnimPlayer("/rpg/sprite/N_00-" + HeroStats.getTier());
        barRect = panelSprites.getFrame(5).getPart(5);
        progressRect = panelSprites.getFrame(5).getPart(1);
        hintRect2 = panelSprites.getFrame(5).getPart(2);
        blinkHintRect = panelSprites.getFrame(5).getPart(3);
        essenceRect = panelSprites.getFrame(5).getPart(4);
        levelItem = panelSprites.getFrame(5).getPart(6);
        ui5Frame0 = panelSprites.getFrame(5).getPart(0);
        panel5Part7 = panelSprites.getFrame(5).getPart(7);
        cursorY = levelItem.width / 2;
        currentStatRects = panelSprites.getFrame(43).getRects(1, 5);
        nextStatRects = panelSprites.getFrame(43).getRects(6, 10);
        totalGoldRect = panelSprites.getFrame(43).getPart(0);
        ui43Frame11 = panelSprites.getFrame(43).getPart(11);
        refineItem = panelSprites.getFrame(43).getPart(12);
        goldCostRect = panelSprites.getFrame(6).getPart(6);
        skillNameRects = panelSprites.getFrame(6).getRects(3, 5);
        skillEssenceRect = panelSprites.getFrame(6).getPart(1);
        essenceCostRect = panelSprites.getFrame(6).getPart(2);
        closeRect = panelSprites.getFrame(6).getPart(7);
        goldRect = panelSprites.getFrame(6).getPart(0);
        skillIconRects = panelSprites.getFrame(6).getRects(8, 10);
        cursorY = closeRect.width / 2;
        itemRects = panelSprites.getFrame(7).getRects(2, 8);
        hintTextRect = panelSprites.getFrame(7).getPart(9);
        furnaceScrollArea = panelSprites.getFrame(7).getPart(1);
        goldTitleRect = panelSprites.getFrame(7).getPart(0);
        cursorY = hintTextRect.width / 2;
        // itemIndex2 must be 0 before the next line, which uses it as an index.
        itemIndex2 = 0;
        // This needs GameCore.current to be set and firstGearList to have at least one entry.
        // Otherwise it throws a NullPointerException or an ArrayIndexOutOfBoundsException. The
        // same holds for secondGearList and thirdGearList below. Each new activePanel replaces
        // the previous one, so after loading it holds the name of thirdGearList[0].
        activePanel = new WrappedText(GameCore.inventory.attackSlots[itemIndex2].item.getSummary(), furnaceScrollArea.width, -1);
        // Like cursorY, this value is overwritten twice more, so after loading it is
        // smithScrollArea2.height / 2. A height of 15 gives 7.
        scrollOffset = furnaceScrollArea.height / 2;
        furnaceSlotAreas = panelSprites.getFrame(8).getRects(1, 6);
        furnaceHintArea = panelSprites.getFrame(8).getPart(8);
        furnaceScrollArea2 = panelSprites.getFrame(8).getPart(7);
        furnaceCountArea = panelSprites.getFrame(8).getPart(0);
        cursorY = furnaceHintArea.width / 2;
        itemIndex2 = 0;
        activePanel = new WrappedText(GameCore.inventory.defenseSlots[itemIndex2].item.getSummary(), furnaceScrollArea2.width, -1);
        scrollOffset = furnaceScrollArea2.height / 2;
        smithSlotAreas = panelSprites.getFrame(9).getRects(1, 6);
        smithHintArea = panelSprites.getFrame(9).getPart(8);
        smithScrollArea2 = panelSprites.getFrame(9).getPart(7);
        smithCountArea = panelSprites.getFrame(9).getPart(0);
        cursorY = smithHintArea.width / 2;
        itemIndex2 = 0;
        activePanel = new WrappedText(GameCore.inventory.specialSlots[itemIndex2].item.getSummary(), smithScrollArea2.width, -1);
        scrollOffset = smithScrollArea2.height / 2;
        ui10Frames8to10 = panelSprites.getFrame(10).getRects(8, 10);
        ui10Frame7 = panelSprites.getFrame(10).getPart(7);
        ui10Frame5 = panelSprites.getFrame(10).getPart(5);
        ui10Frame3 = panelSprites.getFrame(10).getPart(3);
        ui10Frame4 = panelSprites.getFrame(10).getPart(4);
        levelArea = panelSprites.getFrame(10).getPart(6);
        ui10Frame1 = panelSprites.getFrame(10).getPart(1);
        ui10Frame2 = panelSprites.getFrame(10).getPart(2);
        ui10Frame0 = panelSprites.getFrame(10).getPart(0);
        // gearCursor is zeroed again before the frame 11 and frame 12 panels, so it ends at 0
        // either way.
        gearCursor = 0;
        jobIconAreas = panelSprites.getFrame(11).getRects(7, 9);
        jobIconArea = panelSprites.getFrame(11).getPart(6);
        refineBarArea = panelSprites.getFrame(11).getPart(4);
        refineLevelArea = panelSprites.getFrame(11).getPart(5);
        jobNameArea = panelSprites.getFrame(11).getPart(2);
        jobValueArea = panelSprites.getFrame(11).getPart(3);
        refineDescArea = panelSprites.getFrame(11).getPart(1);
        refineGoldArea = panelSprites.getFrame(11).getPart(0);
        gearCursor = 0;
        ui12Frames8to10 = panelSprites.getFrame(12).getRects(8, 10);
        ui12Frame7 = panelSprites.getFrame(12).getPart(7);
        ui12Frame4 = panelSprites.getFrame(12).getPart(4);
        ui12Frame2 = panelSprites.getFrame(12).getPart(2);
        currentValueArea = panelSprites.getFrame(12).getPart(3);
        ui12Frame5 = panelSprites.getFrame(12).getPart(5);
        ui12Frame11 = panelSprites.getFrame(12).getPart(11);
        ui12Frame6 = panelSprites.getFrame(12).getPart(6);
        ui12Frame1 = panelSprites.getFrame(12).getPart(1);
        ui12Frame0 = panelSprites.getFrame(12).getPart(0);
        gearCursor = 0;
        evolveTitleArea = panelSprites.getFrame(13).getPart(4);
        headerAreaA = panelSprites.getFrame(13).getPart(5);
        headerAreaB = panelSprites.getFrame(13).getPart(6);
        statAreasA = panelSprites.getFrame(13).getRects(1, 3);
        statAreasB = panelSprites.getFrame(13).getRects(8, 10);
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
        titleRect2 = panelSprites.getFrame(35).getPart(1);
        itemRects2 = panelSprites.getFrame(35).getRects(2, 4);
        countRect = panelSprites.getFrame(35).getPart(0);
        ui37Frames2to8 = panelSprites.getFrame(37).getRects(2, 8);
        confirmTextRect = panelSprites.getFrame(37).getPart(9);
        equipTitleArea = panelSprites.getFrame(37).getPart(1);
        ownedRect = panelSprites.getFrame(37).getPart(0);
        slotBRects = panelSprites.getFrame(38).getRects(1, 6);
        scrollClipRectB = panelSprites.getFrame(38).getPart(7);
        confirmTextRectB = panelSprites.getFrame(38).getPart(8);
        ownedRectB = panelSprites.getFrame(38).getPart(0);
    }

   // Handles key input for the currently shown menu screen.
   @Override
   public final void logUnwritten3() {
      // The digit-7 transfer uses this default step of 1 when pendingFlag is below 10. The
      // ladder below only overrides it at 10 and above.
      int step = 1;
      boolean musicOn = false;
      ++this.animTick;
      // animTick counts frames from 0 to 119 and then wraps to 0.
      if (this.animTick == 120) {
         this.animTick = 0;
      }

      // Every branch that leaves clearInput true gets its input cleared at the end of the frame.
      // Branches that set it to false keep the key state, so help scrolling and essence transfers
      // repeat while a key is held instead of firing once.
      this.clearInput = true;
      switch(this.mode) {
      case 4:
         // Every menu mode except 6 clears cheatOn each frame.
         GameCore.cheatOn = false;
         if (!this.holdMode) {
            if (GameCore.isUpPressed()) {
               if (this.menuState > 0) {
                  --this.menuState;
                  this.wrapDescription(GameCore.itemEntries[this.menuState].description, this.saveItem.width);
                  // animFrame is the first mission row shown. Moving up scrolls when the selection
                  // reaches that row. Moving down scrolls when the selection is more than one row
                  // below it, and animFrame is capped at length - 4.
                  if (this.menuState - this.animFrame <= 0 && this.animFrame > 0) {
                     --this.animFrame;
                  }
               } else {
                  // Pressing up at the first row moves focus to the tab row. There, left and right
                  // switch scripts, and down returns to the list.
                  this.holdMode = true;
               }
            }

            // The selectable itemEntries run from 0 to length - 2. The description is rewrapped on
            // every move, so the text always matches menuState.
            if (GameCore.isDownPressed() && this.menuState < GameCore.itemEntries.length - 2) {
               ++this.menuState;
               this.wrapDescription(GameCore.itemEntries[this.menuState].description, this.saveItem.width);
               if (this.menuState - this.animFrame > 1 && this.animFrame < GameCore.itemEntries.length - 4) {
                  ++this.animFrame;
               }
            }
         } else {
            if (GameCore.isLeftPressed()) {
               this.actionMode = 0;
               this.transitionTick = 0;
               this.getScript(3);
            } else if (GameCore.isRightPressed()) {
               this.actionMode = 1;
               this.transitionTick = 0;
               this.getScript(28);
            }

            if (GameCore.isDownPressed()) {
               this.holdMode = false;
            }
         }
         break;
      case 6:
         this.returnToGame();
         break;
      case 7:
         GameCore.cheatOn = false;
         if (this.dialogOpen) {
            switch(this.menuCursor) {
            case 1:
               // While the overwrite prompt is up, the break keeps the slot cursor frozen. OK
               // writes the slot and left soft cancels; both close the prompt.
               if (this.confirmSave) {
                  if (GameCore.isOkPressed() || GameCore.isActionPressed()) {
                     this.game.effectSet.saveSlot(this.saveIndex);
                     this.confirmSave = false;
                  }

                  if (GameCore.isLeftSoftPressed()) {
                     this.confirmSave = false;
                  }
                  break;
               }

               if (GameCore.isUpPressed()) {
                  if (this.saveIndex > 0) {
                     --this.saveIndex;
                  }
               } else if (GameCore.isDownPressed() && this.saveIndex < 2) {
                  ++this.saveIndex;
               }

               if (GameCore.isOkPressed() || GameCore.isActionPressed()) {
                  if (this.enhanceIndex <= 1) {
                     if (GameCore.slotValid[this.saveIndex]) {
                        this.confirmSave = true;
                        this.wrapTip("\u5df2\u6709\u5b58\u6863\uff0c\u662f\u5426\u8986\u76d6\uff1f", this.detailBox.width);
                     } else {
                        this.game.effectSet.saveSlot(this.saveIndex);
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
                     this.game.effectSet.saveSlot(this.saveIndex);
                  }
               }

               if (GameCore.isLeftSoftPressed()) {
                  this.dialogOpen = false;
               }
               break;
            case 2:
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

               if (GameCore.isLeftSoftPressed()) {
                  this.dialogOpen = false;
               }
               break;
            case 3:
               if (GameCore.isUpPressed()) {
                  this.clearInput = false;
                  if (this.actionIndex > 0) {
                     this.actionIndex -= GameCore.mediumFont.getHeight();
                  }
               }

               if (GameCore.isDownPressed()) {
                  this.clearInput = false;
                  // Scrolling moves one font line at a time. It stops once actionIndex reaches the
                  // text height minus creditsArea.height. For example, 20 lines of 12 px in a 200
                  // px view allow up to 40.
                  int textHeight = this.helpLines.length * GameCore.mediumFont.getHeight();
                  if (this.actionIndex < textHeight - this.creditsArea.height) {
                     this.actionIndex += GameCore.mediumFont.getHeight();
                  }
               }

               if (GameCore.isLeftSoftPressed()) {
                  this.dialogOpen = false;
               }
               break;
            default:
               break;
            }
            break;
         }

         if (this.holdMode) {
            if (GameCore.isLeftPressed()) {
               this.actionMode = 0;
               this.transitionTick = 0;
               this.getScript(6);
            } else if (GameCore.isRightPressed()) {
               this.actionMode = 1;
               this.transitionTick = 0;
               this.getScript(0);
            }

            if (GameCore.isDownPressed()) {
               this.holdMode = false;
            }
         } else {
            if (GameCore.isUpPressed()) {
               if (this.menuCursor > 0) {
                  --this.menuCursor;
               } else {
                  // Pressing up from cursor 0 enters the tab row, the same as in mode 4.
                  this.holdMode = true;
               }
            } else if (GameCore.isDownPressed() && this.menuCursor < 4) {
               ++this.menuCursor;
            }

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
         GameCore.cheatOn = false;
         if (this.autoSaveConfirm) {
            if (GameCore.isOkPressed() || GameCore.isActionPressed()) {
               this.game.effectSet.loadSlot(this.enhanceIndex);
               // After a load, selectedShop 0 goes straight to battle. Any other value opens
               // dialog 11 and then the hero's dialog, in that order, on the dialog state.
               if (GameCore.selectedShop == 0) {
                  this.game.setGameState(this.game.battleState, true, true, false);
               } else {
                  this.game.setGameState(this.game.dialogState, true, true, false);
                  this.getScript(11);
                  this.findScript(MapState.currentCell.mapName);
               }

               this.autoSaveConfirm = false;
            }

            if (GameCore.isLeftSoftPressed()) {
               this.autoSaveConfirm = false;
            }
         } else {
            if (GameCore.isUpPressed()) {
               // Adding the modulus before subtracting keeps the result non-negative, since Java's
               // % keeps the sign of the left operand. Going up from 0 gives (0 + 2 - 1) % 2 = 1.
               // The same form with 3 wraps the three-row lists.
               this.enhanceIndex = (this.enhanceIndex + 2 - 1) % 2;
            } else if (GameCore.isDownPressed()) {
               this.enhanceIndex = (this.enhanceIndex + 1) % 2;
            }

            // Only slots marked valid can be loaded. Slot 0 loads at once, while slot 1 asks for
            // confirmation first when its slotGold is 2.
            if ((GameCore.isOkPressed() || GameCore.isActionPressed()) && GameCore.slotValid[this.enhanceIndex]) {
               if (this.enhanceIndex == 0) {
                  this.game.effectSet.loadSlot(this.enhanceIndex);
                  if (GameCore.selectedShop == 0) {
                     this.game.setGameState(this.game.battleState, true, true, false);
                  } else {
                     this.game.setGameState(this.game.dialogState, true, true, false);
                     this.getScript(11);
                     this.findScript(MapState.currentCell.mapName);
                  }
               } else if (GameCore.slotGold[1] == 2) {
                  this.autoSaveConfirm = true;
                  this.wrapTip("\u6b64\u5b58\u6863\u4e3a\u81ea\u52a8\u5b58\u6863\uff0c\u8bfb\u53d6\u540e\u5c06\u8fd4\u56de\u4e16\u754c\u5730\u56fe\uff0c\u662f\u5426\u8bfb\u53d6\uff1f",
                        this.cursorBox.width);
               } else {
                  this.game.effectSet.loadSlot(this.enhanceIndex);
                  if (GameCore.selectedShop == 0) {
                     this.game.setGameState(this.game.battleState, true, true, false);
                  } else {
                     this.game.setGameState(this.game.dialogState, true, true, false);
                     this.getScript(11);
                     this.findScript(MapState.currentCell.mapName);
                  }
               }
            }

            if (GameCore.isLeftSoftPressed()) {
               // Left soft returns from the load screen to the main menu mode 7. Mode 9 does the
               // same on action or left soft.
               this.mode = 7;
            }
         }
         break;
      case 9:
         GameCore.cheatOn = false;
         if (GameCore.isActionPressed() || GameCore.isLeftSoftPressed()) {
            this.mode = 7;
         }
         break;
      case 10:
         GameCore.cheatOn = false;
         break;
      case 11:
         GameCore.cheatOn = false;
         this.updateMap();
         break;
      case 12:
         GameCore.cheatOn = false;
         break;
      case 14:
         GameCore.cheatOn = false;
         if (!GameCore.statusOpen && !GameCore.dialogOpen) {
            if (GameCore.isUpPressed()) {
               this.chapterIndex = (this.chapterIndex + 3 - 1) % 3;
               // When the selection changes, cursorY is reset to half of buttonRect.width.
               this.cursorY = this.buttonRect.width / 2;
            } else if (GameCore.isDownPressed()) {
               this.chapterIndex = (this.chapterIndex + 1) % 3;
               this.cursorY = this.buttonRect.width / 2;
            } else if (GameCore.isActionPressed()) {
               switch(this.chapterIndex) {
               case 0:
                  this.getScript(15);
                  break;
               case 1:
                  this.getScript(16);
                  break;
               case 2:
                  this.getScript(17);
                  break;
               default:
                  break;
               }
            } else if (GameCore.isLeftSoftPressed()) {
               this.returnToGame();
            } else if (GameCore.isLeftPressed()) {
               this.getScript(27);
            } else if (GameCore.isRightPressed()) {
               this.getScript(18);
            }
         } else if (GameCore.isRightPressed()) {
            this.getScript(18);
         } else if (GameCore.hasPendingCommand()) {
            GameLoader.addMessage("\u8bf7\u5411\u53f3\u9009\u62e9", true, false);
         }
         break;
      case 15:
         GameCore.cheatOn = false;
         if (GameCore.isLeftSoftPressed()) {
            this.getScript(14);
         }
         break;
      case 16:
         GameCore.cheatOn = false;
         if (this.compact) {
            if (GameCore.isActionPressed()) {
               // The gold level-up is only offered once camera.level has reached levelCap(). Every
               // outcome, including cancel, closes the prompt and recentres the cursor on
               // levelItem.
               if (GameCore.camera.stage >= HeroStats.getRequiredLevel()) {
                  if (HeroStats.maxExp >= HeroStats.getCost()) {
                     // Gold is taken before levelUp() runs, so the cost charged is the one for the
                     // level being left. Progress is reset to 0 for the next level.
                     HeroStats.maxExp -= HeroStats.getCost();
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
               // cursorY on levelItem.
               this.cursorY = this.levelItem.width / 2;
            }

            if (GameCore.isLeftSoftPressed()) {
               this.compact = false;
               this.cursorY = this.levelItem.width / 2;
            }
         } else {
            if (GameCore.isActionPressed()) {
               // Feeding is refused whenever (evolveStage + 1) is a multiple of 3, which is at
               // stages 2, 5, 8 and so on.
               if ((HeroStats.currentIndex + 1) % 3 == 0) {
                  GameLoader.addMessage("\u7b49\u7ea7\u5df2\u6ee1\uff0c\u8bf7\u53bb\u94c1\u5320\u5904\u8fdb\u5316\u6b66\u5668", true, false);
               } else {
                  this.clearInput = false;
                  if (HeroStats.pendingFlag < HeroStats.getTierHp()) {
                     int amount;
                     // The amount added to progress per press depends on the current progress: 0
                     // to 9 adds 1, 10 to 99 adds 10, 100 to 9999 adds 100, and 10000 or more adds
                     // 0.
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

                     if (HeroStats.maxMoney < amount) {
                        amount = HeroStats.maxMoney;
                     }

                     HeroStats.maxMoney -= amount;
                     HeroStats.pendingFlag = amount + HeroStats.pendingFlag;
                  } else {
                     this.wrapTip("\u7cbe\u5143\u8db3\u591f,\u662f\u5426\u82b1\u8d39" + HeroStats.getCost()
                           + "\u91d1\u94b1\u5347\u7ea7\uff1f", this.detailBox.width);
                     this.compact = true;
                     this.clearInput = true;
                     this.cursorY = this.refineItem.width / 2;
                  }
               }
            }

            // Digit 7 moves essence back out of the level-up progress.
            if (GameCore.getDigitValue() == 7) {
               this.clearInput = false;
               if (HeroStats.pendingFlag > 0) {
                  // The withdrawal step follows the same ladder as feeding: 1 below 10, 10 below
                  // 100, 100 below 10000, and 0 at 10000 or more. It is then clamped so progress
                  // never drops below zero. For example, progress 7 returns 1, and progress 10
                  // returns all 10.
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

                  if (HeroStats.pendingFlag - step < 0) {
                     step = HeroStats.pendingFlag;
                  }

                  HeroStats.maxMoney += step;
                  HeroStats.pendingFlag -= step;
               }
            }

            if (GameCore.isLeftSoftPressed()) {
               this.getScript(14);
            }
         }
         break;
      case 17:
         GameCore.cheatOn = false;
         if (GameCore.isUpPressed()) {
            this.cursorPos = (this.cursorPos + 3 - 1) % 3;
            this.cursorY = this.closeRect.width / 2;
         } else if (GameCore.isDownPressed()) {
            this.cursorPos = (this.cursorPos + 1) % 3;
            this.cursorY = this.closeRect.width / 2;
         } else if (GameCore.isActionPressed()) {
            // partyIds per skill slot follow this rule: a negative value means not learned, 0 to 3
            // can still be upgraded, and 4 or more is at maximum.
            if (GameCore.partyIds[this.cursorPos] >= 0 && GameCore.partyIds[this.cursorPos] < 4) {
               // Both essence and gold are checked before either is deducted, so a failed upgrade
               // leaves both unchanged.
               if (HeroStats.maxMoney >= SkillTable.getUnlockCost(this.cursorPos, GameCore.partyIds[this.cursorPos])) {
                  if (HeroStats.maxExp >= SkillTable.getUpgradeCost(this.cursorPos, GameCore.partyIds[this.cursorPos])) {
                     HeroStats.maxMoney -= SkillTable.getUnlockCost(this.cursorPos, GameCore.partyIds[this.cursorPos]);
                     HeroStats.maxExp -= SkillTable.getUpgradeCost(this.cursorPos, GameCore.partyIds[this.cursorPos]);
                     ++GameCore.partyIds[this.cursorPos];
                     GameLoader.addMessage("\u5347\u7ea7\u6210\u529f", true, false);
                  } else {
                     GameLoader.addMessage("\u91d1\u94b1\u4e0d\u8db3", true, false);
                  }
               } else {
                  GameLoader.addMessage("\u7cbe\u5143\u4e0d\u8db3", true, false);
               }
            } else if (GameCore.partyIds[this.cursorPos] < 0) {
               GameLoader.addMessage("\u6b64\u6280\u80fd\u5c1a\u672a\u5b66\u4f1a", true, false);
            } else {
               GameLoader.addMessage("\u5df2\u6ee1\u7ea7", true, false);
            }
         } else if (GameCore.isLeftSoftPressed()) {
            this.getScript(14);
         }
         break;
      case 18:
         GameCore.cheatOn = false;
         if (GameCore.dialogOpen) {
            if (GameCore.isRightPressed()) {
               this.getScript(22);
               GameLoader.addMessage("\u9009\u62e9\u7cbe\u70bc\u8f6c\u804c", true, false);
            } else if (GameCore.hasPendingCommand()) {
               GameLoader.addMessage("\u8bf7\u5411\u53f3\u9009\u62e9", true, false);
            }
         } else if (GameCore.statusOpen) {
            if (GameCore.isRightPressed()) {
               this.getScript(22);
               GameLoader.addMessage("\u9009\u62e9\u88c5\u5907\u53d8\u8eab", true, false);
            } else if (GameCore.hasPendingCommand()) {
               GameLoader.addMessage("\u8bf7\u5411\u53f3\u9009\u62e9", true, false);
            }
         } else if (GameCore.isUpPressed()) {
            this.gameMenuCursor = (this.gameMenuCursor + 3 - 1) % 3;
            this.cursorY = this.buttonRect.width / 2;
         } else if (GameCore.isDownPressed()) {
            this.gameMenuCursor = (this.gameMenuCursor + 1) % 3;
            this.cursorY = this.buttonRect.width / 2;
         } else if (GameCore.isActionPressed()) {
            switch(this.gameMenuCursor) {
            case 0:
               this.getScript(19);
               break;
            case 1:
               this.getScript(20);
               break;
            case 2:
               this.getScript(21);
               break;
            default:
               break;
            }
         } else if (GameCore.isLeftSoftPressed()) {
            this.returnToGame();
         } else if (GameCore.isLeftPressed()) {
            this.getScript(14);
         } else if (GameCore.isRightPressed()) {
            this.getScript(22);
         }
         break;
      case 19:
         GameCore.cheatOn = false;
         this.updateItems();
         break;
      case 20:
         GameCore.cheatOn = false;
         this.updateWeaponShop();
         break;
      case 21:
         GameCore.cheatOn = false;
         this.updateItemShop();
         break;
      case 22:
         GameCore.cheatOn = false;
         if (GameCore.dialogOpen) {
            if (GameCore.isUpPressed()) {
               this.helpIndex = (this.helpIndex + 3 - 1) % 3;
               this.cursorY = this.buttonRect.width / 2;
            } else if (GameCore.isDownPressed()) {
               this.helpIndex = (this.helpIndex + 1) % 3;
               this.cursorY = this.buttonRect.width / 2;
            } else if (GameCore.isActionPressed()) {
               if (this.helpIndex == 2) {
                  this.getScript(25);
                  GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
               } else {
                  GameLoader.addMessage("\u9009\u62e9\u7cbe\u70bc\u8f6c\u804c", true, false);
               }
            } else if (GameCore.hasPendingCommand()) {
               GameLoader.addMessage("\u9009\u62e9\u7cbe\u70bc\u8f6c\u804c", true, false);
            }
         } else if (GameCore.statusOpen) {
            if (GameCore.isActionPressed()) {
               this.getScript(23);
               GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
            } else if (GameCore.hasPendingCommand()) {
               GameLoader.addMessage("\u8bf7\u70b9\u51fb\u786e\u5b9a\u56fe\u6807", true, false);
            }
         } else if (GameCore.isUpPressed()) {
            this.helpIndex = (this.helpIndex + 3 - 1) % 3;
            this.cursorY = this.buttonRect.width / 2;
         } else if (GameCore.isDownPressed()) {
            this.helpIndex = (this.helpIndex + 1) % 3;
            this.cursorY = this.buttonRect.width / 2;
         } else if (GameCore.isActionPressed()) {
            if (isAllZero()) {
               GameLoader.addMessage("\u70bc\u5996\u7089\u6682\u672a\u5f00\u542f", false, false);
            } else {
               switch(this.helpIndex) {
               case 0:
                  this.getScript(23);
                  break;
               case 1:
                  this.getScript(24);
                  break;
               case 2:
                  if (!GameCore.godMode) {
                     GameLoader.addMessage("\u8f6c\u804c\u529f\u80fd\u5c1a\u672a\u5f00\u542f", false, false);
                  } else {
                     this.getScript(25);
                  }
                  break;
               default:
                  break;
               }
            }
         } else if (GameCore.isLeftSoftPressed()) {
            this.returnToGame();
         } else if (GameCore.isLeftPressed()) {
            this.getScript(18);
         } else if (GameCore.isRightPressed()) {
            this.getScript(27);
         }
         break;
      case 23:
         GameCore.cheatOn = false;
         if (GameCore.statusOpen) {
            if (GameCore.isActionPressed()) {
               if (this.gearCursor == 1) {
                  if (HeroStats.modifiersOn) {
                     ((Hero) this.game.battleState.getMainHero()).resetPendingOffsets();
                  }

                  // Equipping stores gearCursor + 1, so the equipped index is 1 to 3 and matches
                  // the entries used by growthTable, rateTable and successRates.
                  HeroStats.jobCode = this.gearCursor + 1;
                  ((Hero) this.game.battleState.getMainHero()).directionOffset(this.gearCursor + 1);
                  GameLoader.addMessage("\u88c5\u5907\u6210\u529f\uff01", true, false);
                  GameCore.statusOpen = false;
               } else {
                  GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
               }
            } else if (GameCore.isUpPressed()) {
               if (this.gearCursor > 0) {
                  --this.gearCursor;
               }
            } else if (GameCore.isDownPressed()) {
               // gearCursor stays in 0..2 and selects entry gearCursor + 1. Moving down is only
               // allowed when the next entry's growthTable value is non-zero.
               if (this.gearCursor < 2 && HeroStats.growthTable[this.gearCursor + 2] != 0) {
                  ++this.gearCursor;
               }
            } else if (GameCore.hasPendingCommand()) {
               GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
            }
         } else if (GameCore.isUpPressed()) {
            if (this.gearCursor > 0) {
               --this.gearCursor;
            }
         } else if (GameCore.isDownPressed()) {
            if (this.gearCursor < 2 && HeroStats.growthTable[this.gearCursor + 2] != 0) {
               ++this.gearCursor;
            }
         } else if (GameCore.isActionPressed()) {
            // Any current equipment is removed before the new frame is applied, so two frames are
            // never equipped at once.
            if (HeroStats.modifiersOn) {
               ((Hero) this.game.battleState.getMainHero()).resetPendingOffsets();
            }

            HeroStats.jobCode = this.gearCursor + 1;
            ((Hero) this.game.battleState.getMainHero()).directionOffset(this.gearCursor + 1);
            GameLoader.addMessage("\u88c5\u5907\u6210\u529f,\u6e38\u620f\u4e2d\u70b9\u51fb\u5373\u53ef\u53d8\u8eab", true, false);
         } else if (GameCore.isLeftSoftPressed()) {
            this.getScript(22);
         }
         break;
      case 24:
         GameCore.cheatOn = false;
         if (this.refining) {
            // Refining advances one step per frame. Step 0 plays animation 0 and then switches to
            // 1, step 1 plays until its end, and step 2 commits.
            switch(this.refineStep) {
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
               // This step applies the result once: it consumes one stone of the chosen slot, adds
               // its talentBonus, and spends 15 spirit of the selected entry.
               this.refining = false;
               this.dirty = false;
               GameCore.inventory.removeSkill(GameCore.inventory.utilitySlots[this.selectedSlot].item);
               HeroStats.levelValues[this.gearCursor + 1] += GameCore.inventory.utilitySlots[this.selectedSlot].item.talentBonus;
               HeroStats.rateTable[this.gearCursor + 1] -= 15;
               // The effect is shown when the equipped entry's spirit falls below 25 while modifiersOn.
               if (HeroStats.modifiersOn && HeroStats.rateTable[HeroStats.jobCode] < 25) {
                  this.game.battleState.getMainHero().setSpeeds(7, 5);
               }
               break;
            default:
               break;
            }
         } else if (this.dirty) {
            if (GameCore.isLeftPressed()) {
               if (this.selectedSlot > 0) {
                  --this.selectedSlot;
               }

               this.lastSelection = this.menuItems[3].width / 2;
               this.cursorTip = new WrappedText(GameCore.inventory.utilitySlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
            } else if (GameCore.isRightPressed()) {
               if (this.selectedSlot < 2) {
                  ++this.selectedSlot;
               }

               this.lastSelection = this.menuItems[3].width / 2;
               this.cursorTip = new WrappedText(GameCore.inventory.utilitySlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
            } else if (GameCore.isActionPressed()) {
               if (GameCore.inventory.utilitySlots[this.selectedSlot].count > 0) {
                  this.refining = true;
                  this.refineStep = 0;
                  this.anim.selectAnimation(0);
               } else {
                  GameLoader.addMessage("\u6b64\u5929\u8d4b\u77f3\u5df2\u7528\u5b8c,\u8bf7\u9009\u62e9\u5176\u4ed6", true, false);
               }
            } else if (GameCore.isLeftSoftPressed()) {
               this.dirty = false;
            }
         } else if (GameCore.isUpPressed()) {
            if (this.gearCursor > 0) {
               --this.gearCursor;
            }
         } else if (GameCore.isDownPressed()) {
            if (this.gearCursor < 2 && HeroStats.growthTable[this.gearCursor + 2] != 0) {
               ++this.gearCursor;
            }
         } else if (GameCore.isActionPressed()) {
            // Starting a refine requires more than 15 spirit, because step 2 subtracts 15. An
            // entry that passes this check is left with at least 1.
            if (HeroStats.rateTable[this.gearCursor + 1] > 15) {
               if (hasStock()) {
                  this.dirty = true;
                  this.selectedSlot = 0;
                  // The tooltip is rebuilt from the newly selected slot every time the selection
                  // moves, so it always names the current stone or talisman.
                  this.lastSelection = this.menuItems[3].width / 2;
                  this.cursorTip = new WrappedText(GameCore.inventory.utilitySlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
               } else {
                  GameLoader.addMessage("\u5929\u8d4b\u77f3\u5df2\u7528\u5b8c,\u8bf7\u53bb\u5546\u5e97\u8d2d\u4e70", true, false);
               }
            } else {
               GameLoader.addMessage("\u8089\u4f53\u865a\u5f31\uff0c\u8bf7\u4f7f\u7528\u5ef6\u5bff\u4e39", true, false);
            }
         } else if (GameCore.isLeftSoftPressed()) {
            this.getScript(22);
         }
         break;
      case 25:
         GameCore.cheatOn = false;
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
                     this.lastSelection = this.menuItems[3].width / 2;
                     this.cursorTip = new WrappedText(GameCore.inventory.buffSlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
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

                     this.lastSelection = this.menuItems[3].width / 2;
                     this.cursorTip = new WrappedText(GameCore.inventory.buffSlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
                  } else if (GameCore.isRightPressed()) {
                     if (this.selectedSlot < 2) {
                        ++this.selectedSlot;
                     }

                     this.lastSelection = this.menuItems[3].width / 2;
                     this.cursorTip = new WrappedText(GameCore.inventory.buffSlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
                  } else if (GameCore.isActionPressed()) {
                     if (this.selectedSlot == 2) {
                        this.choosingTalisman = false;
                        GameCore.inventory.removeSkill(GameCore.inventory.buffSlots[this.selectedSlot].item);
                        this.rebirthStep = 3;
                        this.talismanIndex = this.selectedSlot;
                        this.talismanBonus = GameCore.inventory.buffSlots[this.selectedSlot].item.transformRate;
                     } else {
                        GameLoader.addMessage("\u8bf7\u9009\u62e9\u8f89\u9f99\u795e\u7b26", true, false);
                     }
                  } else if (GameCore.hasPendingCommand()) {
                     GameLoader.addMessage("\u8bf7\u9009\u62e9\u8f89\u9f99\u795e\u7b26", true, false);
                  }
                  break;
               case 3:
                  // The animation index is (talismanIndex + 1) * 3 + 2. With no talisman (index
                  // -1) this gives 2, slot 0 gives 5 and slot 2 gives 11. The success (+3) and
                  // failure (+4) animations follow the same pattern.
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
                  // This roll only runs in the dialogOpen path. Here only gearCursor 1 can start,
                  // the cost is paid on the first press with no confirmation, and only talisman
                  // slot 2 is accepted.
                  int chance = HeroStats.successRates[this.gearCursor + 1] + this.talismanBonus;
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
                     ++HeroStats.growthTable[this.gearCursor + 1];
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
               if (this.gearCursor == 1) {
                  if (HeroStats.maxExp >= HeroStats.moneyTable[HeroStats.growthTable[this.gearCursor + 1] - 1]) {
                     HeroStats.maxExp -= HeroStats.moneyTable[HeroStats.growthTable[this.gearCursor + 1] - 1];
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
               if (this.gearCursor > 0) {
                  --this.gearCursor;
               }
            } else if (GameCore.isDownPressed()) {
               if (this.gearCursor < 2 && HeroStats.growthTable[this.gearCursor + 2] != 0) {
                  ++this.gearCursor;
               }
            } else if (GameCore.hasPendingCommand()) {
               GameLoader.addMessage("\u9009\u62e9\u7070\u718a\u602a", true, false);
            }
            break;
         }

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
                  this.lastSelection = this.menuItems[3].width / 2;
                  this.cursorTip = new WrappedText(GameCore.inventory.buffSlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
               } else if (GameCore.isLeftSoftPressed()) {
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

                  this.lastSelection = this.menuItems[3].width / 2;
                  this.cursorTip = new WrappedText(GameCore.inventory.buffSlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
               } else if (GameCore.isRightPressed()) {
                  if (this.selectedSlot < 2) {
                     ++this.selectedSlot;
                  }

                  this.lastSelection = this.menuItems[3].width / 2;
                  this.cursorTip = new WrappedText(GameCore.inventory.buffSlots[this.selectedSlot].item.getTitle(), Integer.MAX_VALUE, -1);
               } else if (GameCore.isActionPressed()) {
                  // A talisman is only consumed when its count is above zero. Its successBonus is
                  // read from the same slot after removal.
                  if (GameCore.inventory.buffSlots[this.selectedSlot].count > 0) {
                     this.choosingTalisman = false;
                     GameCore.inventory.removeSkill(GameCore.inventory.buffSlots[this.selectedSlot].item);
                     this.rebirthStep = 3;
                     this.talismanIndex = this.selectedSlot;
                     this.talismanBonus = GameCore.inventory.buffSlots[this.selectedSlot].item.transformRate;
                  } else {
                     GameLoader.addMessage("\u6b64\u795e\u7b26\u5df2\u7528\u5b8c,\u8bf7\u9009\u62e9\u5176\u4ed6", true, false);
                  }
               } else if (GameCore.isLeftSoftPressed()) {
                  this.choosingTalisman = false;
                  this.rebirthStep = 3;
               }
               break;
            case 3:
               // talismanIndex stays -1 when the prompt or the slot choice was skipped with left
               // soft, so the no-talisman animations 2, 3 and 4 are used.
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
               int chance = HeroStats.successRates[this.gearCursor + 1] + this.talismanBonus;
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
                  // The level increment only happens after the success animation ends. The battle
                  // screen frame is refreshed only when this entry is the equipped one.
                  ++HeroStats.growthTable[this.gearCursor + 1];
                  if (HeroStats.jobCode == this.gearCursor + 1) {
                     ((Hero) this.game.battleState.getMainHero()).directionOffset(this.gearCursor + 1);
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
               // The cost is taken here, before the animation and roll, so a failed attempt keeps
               // the gold spent.
               HeroStats.maxExp -= HeroStats.moneyTable[HeroStats.growthTable[this.gearCursor + 1] - 1];
               this.rebirthing = true;
               this.rebirthStep = 0;
               this.anim.selectAnimation(0);
               this.confirmRebirthCost = false;
            }

            if (GameCore.isLeftSoftPressed()) {
               this.confirmRebirthCost = false;
            }
         } else if (GameCore.isUpPressed()) {
            if (this.gearCursor > 0) {
               --this.gearCursor;
            }
         } else if (GameCore.isDownPressed()) {
            if (this.gearCursor < 2 && HeroStats.growthTable[this.gearCursor + 2] != 0) {
               ++this.gearCursor;
            }
         } else if (GameCore.isActionPressed()) {
            // growthTable for the selected entry must be between 1 and 3. moneyTable is indexed by
            // level - 1, so levels 1 to 3 read entries 0 to 2, and level 4 is the maximum.
            if (HeroStats.growthTable[this.gearCursor + 1] < 4) {
               if (HeroStats.maxExp >= HeroStats.moneyTable[HeroStats.growthTable[this.gearCursor + 1] - 1]) {
                  this.confirmRebirthCost = true;
                  this.wrapTip("\u662f\u5426\u82b1\u8d39" + HeroStats.moneyTable[HeroStats.growthTable[this.gearCursor + 1] - 1]
                        + "\u94b1\u8fdb\u884c\u8f6c\u804c\uff1f(\u7b26\u5492\u53ef\u4ee5\u589e\u52a0\u70bc\u5236\u6210\u529f\u7387)",
                        this.detailBox.width);
               } else {
                  GameLoader.addMessage("\u83b7\u5f97\u8db3\u591f\u91d1\u94b1\u624d\u80fd\u8f6c\u804c", true, false);
               }
            } else {
               GameLoader.addMessage("\u5df2\u662f\u6700\u9ad8\u7ea7", true, false);
            }
         } else if (GameCore.isLeftSoftPressed()) {
            this.getScript(22);
         }
         break;
      case 26:
         GameCore.cheatOn = false;
         this.handleEvolve();
         break;
      case 27:
         GameCore.cheatOn = false;
         if (this.confirmLoad) {
            if (GameCore.isActionPressed()) {
               // Each action press in this prompt flips musicOn and starts or stops the music to
               // match. The prompt stays open until left soft is pressed.
               if (!GameCore.musicOn) {
                  musicOn = true;
               }

               GameCore.musicOn = musicOn;
               if (musicOn) {
                  this.game.updateMusic();
               } else {
                  this.game.disposeMusic();
               }
            } else if (GameCore.isLeftSoftPressed()) {
               this.confirmLoad = false;
            }
         } else if (this.confirmReturn) {
            if (GameCore.isActionPressed()) {
               // Input is cleared before the battle state is reset and the title is shown, so the
               // confirming press does not carry over.
               GameCore.resetInput();
               this.game.battleState.initDefaultStart();
               this.game.titleState.reset();
               this.game.setGameState(this.game.titleState, true, true, false);
            } else if (GameCore.isLeftSoftPressed()) {
               this.confirmReturn = false;
            }
         } else if (GameCore.isUpPressed()) {
            this.detailIndex = (this.detailIndex + 3 - 1) % 3;
            this.cursorY = this.buttonRect.width / 2;
         } else if (GameCore.isDownPressed()) {
            this.detailIndex = (this.detailIndex + 1) % 3;
            this.cursorY = this.buttonRect.width / 2;
         } else if (GameCore.isActionPressed()) {
            switch(this.detailIndex) {
            case 0:
               // Saving is only allowed when MapState.level is at least 19. It writes slot 0 and
               // then calls Game.saveProgress().
               if (MapState.level >= 19) {
                  this.game.effectSet.saveSlot(0);
                  Game.saveProgress();
                  GameLoader.addMessage("\u6e38\u620f\u5df2\u4fdd\u5b58", true, false);
               } else {
                  GameLoader.addMessage("\u8fdb\u6218\u6597\u65f6\u4e0d\u80fd\u4fdd\u5b58", false, false);
               }
               break;
            case 1:
               this.confirmLoad = true;
               break;
            case 2:
               this.confirmReturn = true;
               this.wrapTip("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355?", this.detailBox.width);
               break;
            default:
               break;
            }
         } else if (GameCore.isLeftSoftPressed()) {
            this.returnToGame();
         } else if (GameCore.isLeftPressed()) {
            this.getScript(22);
         } else if (GameCore.isRightPressed()) {
            this.getScript(14);
         }
         break;
      case 28:
         GameCore.cheatOn = false;
         this.handleInput();
         break;
      default:
         break;
      }

      if (this.clearInput) {
         GameCore.resetInput();
      }

   }

   @Override
   public final void noop() {
   }
}

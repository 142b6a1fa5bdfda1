package app.battle.effect;

import app.game.GameData;
import app.game.GameScene;
import app.game.MainGame;
import app.anim.AnimPlayer;
import app.anim.Rect2;
import game.data.Colors;
import app.gfx.TextRenderer;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu implements GameScene {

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
    static Image numberDigits = ImageDrawer.loadImage("/rpg/add/num0.png");

    Tooltip activePanel;
    public int mode;
    int clickSpeed;
    AnimPlayer panelSprites;
    AnimPlayer buttonSet;
    Image[] buttonImages;
    Rect2 headerRect;
    Image background;
    int cellCount;
    int frame;
    int labelRight;
    Rect2[] optionRects;
    Rect2 rankRect;
    Image panelImage;
    AnimPlayer slotFrame;
    AnimPlayer listSprites;
    AnimPlayer equipmentGauge;
    AnimPlayer equipmentIcons;
    Rect2[] smithSlotAreas;
    int gapInRow;
    Rect2 progressRect;
    Rect2 barRect;
    Rect2 levelRect;
    Rect2 tipRect;
    Rect2[] statRects;
    Tooltip cursorTip;
    Tooltip buttonRow;
    Rect2[] buttonRects;
    Rect2 hintRect;
    Rect2 coinRect;
    Rect2[] menuIconRects;
    Rect2 essenceRect;
    Rect2 listRect;
    Rect2[] iconRects;
    Rect2 smithCountArea;
    Rect2[] statAreasB;
    Rect2 upgradeTextArea;
    Rect2[] badges;
    Rect2 iconRect;
    Rect2 equipmentSlotRect;
    Rect2 equipInputPrompt;
    Rect2[] selectArrows;
    Rect2[] saveSlotTextRects;
    Rect2 smithInfoArea;
    Rect2[] saveSlotRects;
    Rect2 smithIconArea;
    Rect2 smithCountdownArea;
    Rect2 upgradeSubTitleArea;
    Rect2 expCountArea;
    Rect2[] itemRects;
    Rect2 levelCountArea;
    Rect2[] musicOptionRects;
    Rect2[] slotRects;
    Rect2 levelLabelArea;
    Rect2 detailBox;
    Rect2 cursorRect;
    Rect2[] menuItemRects;
    Rect2 totalExpArea;
    Rect2[] equipItemRects;
    Rect2[] confirmButtonRects;
    Rect2[] actionRects;
    Rect2 currentExpArea;
    Rect2[] statAreasA;
    Rect2 upgradeBackArea;
    Rect2 upgradeConfirmArea;
    Rect2 selectArrowTextArea;
    Rect2[] gearDisplayRects;
    Rect2 promptTextArea;
    Rect2 levelDetailArea;
    Rect2 manaCountArea;
    Rect2 manaLabelArea;
    Rect2 forceCountArea;
    Rect2 forceLabelArea;
    Rect2 healthCountArea;
    Rect2 healthLabelArea;
    Rect2[] equipmentListAreas;
    Rect2 detailDescArea;
    Rect2 armorSlotArea;
    Rect2 buttonsArea;
    Rect2 promptRect;
    Rect2 focusRect;
    Rect2 missionTextArea;
    Rect2 missionDescArea;
    Rect2[] weaponRects;
    Rect2 missionHintArea;
    Rect2 statHeaderArea;
    Rect2 infoScrollArea;
    Rect2 saveItemRect;
    Rect2 equipSlotRect;
    Rect2 scrollBar;
    Image iconSheet;
    Rect2 saveTitleRect;
    Rect2 inputPromptRect;
    Rect2 introTextArea;
    Rect2 helpPromptArea;
    Rect2 titleRect;
    Rect2 previewArea;
    Rect2 detailAreaTop;
    Rect2 essenceCountArea;
    Rect2 crystalCountArea;
    Rect2[] skillRects;
    Rect2 crystalLabelArea;
    Rect2 gemIconArea;
    Rect2 gemCountArea;
    Rect2 hintArea;
    Rect2[] furnaceSlotAreas;
    Rect2[] currentStatRects;
    Rect2 musicTitleRect;
    Rect2 focusTextRect;
    Rect2 titleTextRect;
    Rect2[] nextStatRects;
    Rect2 bodyTextRect;
    Rect2 menuTitleRect;
    Rect2[] taskEntryRects;
    Rect2 equipStatsTitleRect;
    Rect2 optionRect;
    Rect2 infoTextRect;
    Rect2[] tabRects;
    Rect2 levelAreaTop;
    Rect2 headerArea;
    Rect2 equipButtonArea;
    Rect2[] pageRects;
    Rect2[] cellRects;
    Rect2 effectTitleArea;
    Rect2 effectContentArea;
    Rect2 effectFooterArea;
    String description;
    int tipHeight;
    Rect2 spiritArea;
    Rect2 expBarArea;
    Rect2 expDescriptionArea;
    Rect2 playerImageArea;
    Rect2 goldCountArea;
    Rect2 spiritCountArea;
    Rect2 spiritLabelArea;
    Rect2 spiritValueArea;
    Rect2 moneyLabelArea;
    Rect2[] rowRects;
    Rect2[] listRects;
    Rect2 moneyValueArea;
    Rect2 confirmDetailArea;
    Rect2 descTitleArea;
    Rect2 listHeaderArea;
    Rect2 equipDetailArea;
    Rect2 equiperRect;
    Rect2 contentRect;
    Rect2 billboardHeaderArea;
    Rect2 detailTitleArea;
    Rect2 ownedRect;
    Rect2 backRect;
    Rect2 buttonGroupRect;
    Rect2 furnaceCountArea;
    Rect2[] entryRects;
    Rect2 furnaceHintArea;
    private int pendingAction;
    private String[] helpLines;
    private int actionIndex;
    AnimPlayer anim;
    boolean compact;
    int centerOffset;
    boolean bulkBuy;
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
     * The origin is taken once, at construction, from GameData sizes. Every Rect2 used in drawing
     * is relative to it, so a later size change is not picked up.
     */
    int originX = GameData.viewWidth / 2;
    int originY = GameData.screenHeight / 2;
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
    public MainGame game;

    public GameMenu(MainGame game) {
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
            if (GameData.smallFont.stringWidth(buffer.toString()) > width - 25 || description.charAt(i) == '|') {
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
        if (descriptionLines.size() * GameData.smallFontHeight + 6 > descriptionHeight) {
            descriptionHeight = descriptionLines.size() * GameData.smallFontHeight + 6;
        }
    }

    private void drawIcon(Graphics graphics, int iconIndex, Rect2 area) {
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
    private void drawStyledText(Graphics graphics, String text, int type, Rect2 area) {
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
        int x = originX + area.x + (area.width - GameData.smallFont.stringWidth(text)) / 2;
        int y = originY + area.y + (area.height - GameData.smallFont.getHeight()) / 2;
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
    private void drawClippedText(Graphics graphics, String text, Rect2 clipRect, int offsetX) {
        graphics.setClip(originX + clipRect.x, originY + clipRect.y, clipRect.width, clipRect.height);
        graphics.setColor(Colors.colorValues[0]);
        graphics.drawString(text,
            originX + clipRect.x + offsetX,
            originY + clipRect.y + (clipRect.height - GameData.smallFont.getHeight()) / 2, 0);
        // The clip is reset to the full screen, not restored, so any clip the caller had set is
        // gone after this call.
        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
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
            if (GameData.smallFont.stringWidth(buffer.toString()) > width - 25 || text.charAt(i) == '|') {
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
        tipHeight = messageLines.size() * GameData.smallFontHeight + 6;
    }

    /**
     * Draw order matters. Frame 3 is the base, the highlight frame 23 goes over the selected icon,
     * frame 31 overlays both, and frame 16 is drawn last so dialogs cover everything. menuIndex
     * must be valid for both menuIconRects and gameMenuTexts, which has 3 entries.
     */
    private void paintPanel(Graphics graphics) {
        panelSprites.getFrame(3).draw(graphics, originX, originY);
        buttonRow.draw(graphics, originX + buttonRects[0].x,
                originY + buttonRects[0].y + (buttonRects[0].height - GameData.smallFontHeight) / 2, 0);
        buttonRow.draw(graphics, originX + buttonRects[1].x,
                originY + buttonRects[1].y + (buttonRects[1].height - GameData.smallFontHeight) / 2, 1);
        panelSprites.getFrame(23).draw(graphics, originX + menuIconRects[menuIndex].x, originY + menuIconRects[menuIndex].y);
        panelSprites.getFrame(31).draw(graphics, originX, originY);
        // PlayerData.gold is converted to text on every paint, so the shown amount always follows
        // the current value.
        String goldText = String.valueOf(PlayerData.gold);
        int textX = originX + coinRect.x + coinRect.width / 2;
        int textY = originY + coinRect.y + coinRect.height / 2;
        TextRenderer.drawSymbolText(graphics, goldText, textX, textY, 1, 2, 0);
        graphics.setColor(Colors.colorValues[0]);
        // 提示文字横向滚动
        drawClippedText(graphics, gameMenuTexts[menuIndex], hintRect, cursorY);
        // cursorY is used as a horizontal offset that moves 2 px left per paint, so the scroll
        // speed follows the paint rate.
        cursorY -= 2;
        if (cursorY < -GameData.smallFont.stringWidth(itemTexts[menuIndex])) {
            // Once past the threshold, the text restarts from the right edge of hintRect.
            cursorY = hintRect.width;
        }
        if (confirmReturn) {
            panelSprites.getFrame(16).draw(graphics, originX, originY);
            // messageLines is filled by wrapTip. Each line is centered in detailBox and stacked
            // one smallFontHeight apart from its top.
            for (int i = 0; i < messageLines.size(); i++) {
                String line = (String) messageLines.elementAt(i);
                graphics.setFont(GameData.smallFont);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString(line,
                        originX + detailBox.x + (detailBox.width - GameData.smallFont.stringWidth(line)) / 2,
                        originY + detailBox.y + (GameData.smallFontHeight * i), 0);
            }
        }
        if (confirmLoad) {
            panelSprites.getFrame(16).draw(graphics, originX, originY);
            String musicLabel;
            // The label names the opposite of the current state: when GameData.fadeIn is true it
            // offers to turn music off.
            if (GameData.fadeIn) {
                musicLabel = new StringBuilder().append("关闭").append("音乐").toString();
            } else {
                musicLabel = new StringBuilder().append("开启").append("音乐").toString();
            }
            graphics.setFont(GameData.smallFont);
            graphics.setColor(Colors.colorValues[0]);
            graphics.drawString(musicLabel,
                    originX + detailBox.x + (detailBox.width - GameData.smallFont.stringWidth(musicLabel)) / 2,
                    originY + detailBox.y, 0);
        }
    }

}

/*
 * Runs the game's front end as one screen object whose static state number picks what update,
 * render and pointerPressed do: the title animation, the main menu, the save-slot list, the help
 * pages, the scrolling about text, several black prompt screens and the game-over prompts. init
 * must run first; it loads the sprites, reads the button and help layouts from sprite frames, and
 * wraps the help and about text into lines. Taps are turned into command codes with
 * GameCore.setLastCommand, and update polls GameCore's key checks and clears input at the end of
 * each frame. Starting a new game plays the IntroScreen story (subState 255) and then switches to
 * battleState; continuing loads a save and switches to the map or battle state. cleanup releases
 * the sprites and images, and init recreates them.
 */
package app.intro;

import app.game.GameCore;
import app.game.Screen;
import app.game.Game;
import app.anim.AnimPlayer;
import app.gfx.Rect;
import app.battle.effect.GameMenu;
import app.battle.effect.HeroStats;
import app.battle.effect.MapState;
import game.script.GameLoader;
import game.data.Colors;
import app.gfx.Painter;
import app.gfx.Point;
import app.gfx.TextRenderer;
import app.gfx.Util;
import game.storage.RecordWriter;

import cat.platform.j2me.MainLet;

import com.nordanex.ShanZhaiActivity;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Besides drawing, render changes some state: drawMainMenu advances mainSprite and slideOffset,
 * state 6 advances animTick, and drawAboutScroll moves the about text, so these run at the paint
 * rate rather than the update rate.
 */
public final class MainMenuScreen implements Screen {
    /**
     * Static y of the about title; the about scroll starts one font height below it and clips its
     * text to begin there.
     */
    public static int titleY;
    private static int initialFlag = 1;
    /**
     * Box for the heading drawn at the top of the save-slot screen, offset by originX and originY
     * like every Rect here.
     */
    Rect titleRect;
    /**
     * Positions of the two save-slot frames on the slot screen, relative to the screen centre;
     * index 0 and 1 match selectedOption.
     */
    Rect[] optionRects;
    /**
     * Label boxes inside the two slot frames; drawButtonText centres the slot name in them.
     */
    Rect[] slotRects;
    /**
     * Top-left corner of the three lines of details shown for the selected slot, one small-font
     * line apart.
     */
    Rect hintRect;
    /**
     * Where cursor frame 17 is drawn beside whichever slot is selected.
     */
    Rect[] cursorRects;
    public static int itemHeight;
    public static int menuWidth;
    /**
     * Pixel height of the whole current help page (lines times font height); down-scrolling stops
     * once helpScroll reaches this minus the text box height.
     */
    int scrollMax;
    /**
     * Help page shown, 0 to 4; it wraps around in both directions and is kept between visits to
     * the help screen.
     */
    public int helpPageIndex;
    public int helpSelection;
    /**
     * Pixel height of the new-game confirmation text: line count times the small font height plus
     * 6, set when the dialog opens.
     */
    int dialogHeight;
    /**
     * Selected save slot on the slot screen, 0 or 1; it indexes slotValid and the slot name,
     * subtitle and level arrays in GameCore.
     */
    private int selectedOption;
    public Image[] menuImages;
    /**
     * Created in init and used only while subState is 255; cleanup clears it, and that is also
     * what makes cleanup release the sprites.
     */
    IntroScreen introScreen;
    Image titleImage;
    Image arrowImage;
    /**
     * originX and originY are the screen centre, set in init; sprite frames, rects and buttonRects
     * are all placed relative to this point.
     */
    int originX;
    int originY;
    /**
     * Static screen selector read by update, render and pointerPressed; a value with no case (such
     * as 0) draws nothing and ignores input.
     */
    public static int state;
    /**
     * Holds the action code of configTable's first column for the current row, written whenever
     * the menu is entered.
     */
    int lastFrame;
    /**
     * mainSprite plays the title animations and also supplies the frames for the save-slot screen
     * (11, 17, 19 to 21).
     */
    AnimPlayer mainSprite;
    AnimPlayer uiSprite;
    /**
     * overlaySprite always shows animation 2, the menu buttons; cursorSprite shows animation
     * hoverIndex + 3 over the pressed button.
     */
    AnimPlayer overlaySprite;
    AnimPlayer cursorSprite;
    /**
     * Coordinates of the latest press, stored before the tap is matched against any rectangle.
     */
    int pointerX = 0;
    int pointerY = 0;
    public int menuPhase = 0;
    int blinkStep = 2;
    /**
     * drawMainMenu moves slideOffset one step per frame: with slideDirection 0 it falls to -8,
     * otherwise it climbs back to 0.
     */
    int slideOffset = 0;
    int slideDirection = 0;
    int qFlag = 0;
    int rFlag = 0;
    int sFlag = 0;
    /**
     * Which title animation mainSprite is on in state 1: 0 first, then 1; it is not set back to 0
     * in the code shown.
     */
    int titleAnimation = 0;
    /**
     * Row of configTable for the current menu: 1 when any save slot is valid, else 0.
     */
    int configIndex = 0;
    /**
     * Maps a menu button column to an action code; update acts on row 0, whose columns 0 to 4 give
     * codes 0 to 4 and column 5 gives 6 (exit). Row 1 swaps the first two codes.
     */
    int[][] configTable;
    /**
     * 0 while the main menu is usable and 255 while the intro story runs; drawMainMenu also reads
     * it as a configTable column, so any other value must stay below 6.
     */
    public int subState;
    /**
     * Index of the menu button last pressed, or -1 for none; pointerPressed sets it and update or
     * pointerReleased consume it.
     */
    public int hoverIndex;
    /**
     * Rects read from uiSprite frame 3: [0] is the help title box, [1] the text box that sets the
     * wrap width, clip and scroll limit, [2] the page counter box.
     */
    Rect[] helpRects;
    /**
     * Hit areas of the menu buttons, taken from the same overlay frame that is drawn, placed at
     * the screen centre.
     */
    Rect[] buttonRects;
    /**
     * Five help texts; '|' marks a paragraph break and splitHelpText turns each into wrapped
     * lines.
     */
    public static String[] guideTexts;
    public static String[][] helpPages;
    /**
     * True while the new-game confirmation is shown; it blocks all other main-menu input in update
     * and pointerPressed.
     */
    private boolean dialogOpen;
    /**
     * When false at the end of update, the frame's input is kept so that a held key keeps acting
     * on the next frame.
     */
    boolean resetInputAtEnd;
    /**
     * Frame counter for the save-slot screen, 0 to 120; its parity picks frame 19 or 20 for the
     * selected slot.
     */
    int animTick;
    public static String[] aboutLines;
    /**
     * Y of the first about line; it falls by aboutScrollSpeed each frame and wraps to the screen
     * bottom.
     */
    private int aboutScrollY;
    private int aboutScrollSpeed;
    /**
     * Help text scroll offset in pixels, moved 4 at a time and set to 0 on each page change.
     */
    private int helpScroll;
    /**
     * Centred 99 by 25 box whose top is 34 px above the screen bottom; for a 240 px wide screen
     * its x is (240 - 99) / 2 = 70.
     */
    int[] dialogRect;
    /**
     * Wrapped lines of the confirmation text, rebuilt each time the dialog opens.
     */
    Vector dialogLines;
    /**
     * Touch areas stored as left, top, right, bottom, as the soft-key entries built from viewWidth
     * and viewHeight show. softKeyRects are 70 px squares in the two bottom corners.
     */
    int[][] softKeyRects;
    /**
     * Fixed pixel areas on the main menu that do not scale with the view size; [0], [1] and [2]
     * post -3, -5 and -4.
     */
    int[][] mainMenuRects;
    /**
     * On the slot screen [0] posts -6 and [1] posts -7; on the help and about screens only [1] is
     * checked.
     */
    int[][] helpButtonRects;
    int[][] slotTouchRects;
    int[][] dialogButtonRects;
    public Game gameMain;

    /**
     * Every rectangle here is built from GameCore's screen and view sizes, so those must be set
     * before this constructor runs.
     */
    public MainMenuScreen(Game gameMain) {
        this.configTable = new int[][] { { 0, 1, 2, 3, 4, 6 }, { 1, 0, 2, 3, 4, 6 } };
        this.subState = 0;
        this.hoverIndex = -1;
        this.dialogOpen = false;
        this.resetInputAtEnd = true;
        this.animTick = 0;
        // Start the about text just below the screen area; with a 320 px screen and a 16 px font
        // this is 320 - 10 - 16 = 294.
        this.aboutScrollY = GameCore.screenHeight - MainMenuScreen.titleY - GameCore.smallFontHeight;
        this.aboutScrollSpeed = 2;
        this.helpScroll = 0;
        this.dialogRect = new int[] { (GameCore.screenWidth - 99) / 2, GameCore.screenHeight - 34, 99, 25 };
        this.dialogLines = new Vector();
        // With a 640 by 360 view these are {0, 290, 70, 360} on the left and {570, 290, 640, 360}
        // on the right.
        this.softKeyRects = new int[][] { { 0, GameCore.viewHeight - 70, 70, GameCore.viewHeight }, { GameCore.viewWidth - 70, GameCore.viewHeight - 70, GameCore.viewWidth, GameCore.viewHeight } };
        this.mainMenuRects = new int[][] { { 106, 260, 267, 359 }, { 272, 228, 376, 359 }, { 385, 258, 528, 359 }, { 545, 0, 637, 30 } };
        this.helpButtonRects = new int[][] { { 25, 274, 72, 299 }, { 172, 275, 218, 298 } };
        this.slotTouchRects = new int[][] { { 76, 179, 102, 205 }, { 136, 181, 163, 206 } };
        this.dialogButtonRects = new int[][] { { 233, 186, 257, 212 }, { 382, 187, 408, 214 } };
        this.gameMain = gameMain;
    }

    /**
     * This draws text centred in rect, offset by the screen origin, with a 1 px outline. Style 0,
     * 1 or 2 picks the fill and outline colours. For example, a rect 80 wide with text 40 wide
     * puts the text 20 px in.
     */
    private void drawButtonText(final Graphics graphics, final String text, final int style, final Rect rect) {
        int fillColor;
        int outlineColor;
        switch (style) {
            case 0: {
                fillColor = 16769155;
                outlineColor = 4854016;
                break;
            }
            case 1: {
                fillColor = 8833023;
                outlineColor = 3670404;
                break;
            }
            case 2: {
                fillColor = 7434609;
                outlineColor = 2697513;
                break;
            }
            default: {
                // Any other style draws with colour 0 for both fill and outline.
                outlineColor = (fillColor = 0);
                break;
            }
        }
        final int x = this.originX + rect.x + (rect.width - GameCore.smallFont.stringWidth(text)) / 2;
        // Vertical centring; for example, a rect 30 high with a 16 px font puts the text 7 px
        // down.
        final int y = this.originY + rect.y + (rect.height - GameCore.smallFont.getHeight()) / 2;
        // The four copies shifted by one pixel form the outline, and the fill copy drawn last
        // covers their middle; anchor 0 places the text by its top-left corner.
        graphics.setColor(outlineColor);
        graphics.drawString(text, x - 1, y, 0);
        graphics.drawString(text, x + 1, y, 0);
        graphics.drawString(text, x, y - 1, 0);
        graphics.drawString(text, x, y + 1, 0);
        graphics.setColor(fillColor);
        graphics.drawString(text, x, y, 0);
    }

    /**
     * Each '|' in guideTexts[page] starts a new paragraph, and each paragraph is wrapped to the width
     * of the help text box. helpRects must already be set.
     */
    private String[] splitHelpText(final int page) {
        // Paragraphs are split first so that each one starts on a new line, even if the previous
        // line had room.
        final String[] paragraphs = Util.split(MainMenuScreen.guideTexts[page], "|");
        final Vector lines = new Vector();
        for (int i = 0; i < paragraphs.length; ++i) {
            // Each paragraph is wrapped to the help text box width, so the lines fit the clip used
            // when the page is drawn.
            final String[] wrapped = Util.wrapTextToWidth(GameCore.smallFont, paragraphs[i], this.helpRects[1].width);
            for (int j = 0; j < wrapped.length; ++j) {
                lines.addElement(wrapped[j]);
            }
        }
        // The Vector is copied into an array of exactly its size, so an empty text gives an empty
        // page.
        final String[] pageLines = new String[lines.size()];
        lines.copyInto(pageLines);
        return pageLines;
    }

    static {
        // The help texts cover controls, absorbing essence, talent, class change and
        // transformations, in that page order.
        MainMenuScreen.guideTexts = new String[] { "基本操作：|点击上下左右移动|点击攻击图标 攻击敌人，点击攻击图标不放连续攻击|点击变身图标 变身。装备想要变身的对象，点击变身图标变身|点击必杀图标 技能灭天乱舞（学会后可使用），并能使用变身后的技能|点击横扫图标 技能横扫千军|点击缩略图 查看地图|点击吸魂图标 技能吸魂心法|点击系统图标 进入游戏菜单|点击商城图标 进入系统菜单", "如何吸收精元：|使用吸魂心法攻击敌人有几率将敌人变为精元并吸收。|技能吸魂心法的等级越高吸收成功率越高。|敌人血量越低吸收成功率越高。|敌人等级越低吸收成功率越高|只有小兵可以吸收，头目不能被吸收。", "关于天赋：|在炼丹炉的炼制天赋界面可以使用不同的天赋石提高变身天赋。|天赋的炼制必定成功，但每次炼制都会使变身的肉体强度下降。|肉体强度过低，移动力和攻击力都会大幅下降。|使用延寿丹可以增加变身的肉体强度。", "关于转职：|使用一定的金钱即可转职。|转职后的攻击更容易让敌人进入眩晕状态。|转职有成功率。在炼丹炉界面使用神符可以增加炼制成功率。", "变身的使用：|合理利用变身让敌人进入眩晕状态，这时再变回小猴攻击，不仅伤害加倍，还能获得额外的精元奖励！|下面是对应表|媚妖可使灰熊怪、二郎神（地上形态）、玉帝（地上形态）进入眩晕状态；|精细鬼可使秃鹫、大鹏、二郎神（空中形态）、玉帝（空中形态）进入眩晕状态；|灰熊怪不仅可使伶俐虫、蜘蛛精进入眩晕状态，并可以将他们震出地面。|最后，一定记得当敌人眩晕的时候，变回小猴才是最厉害的！" };
        // There are five empty pages here, filled in init. The count 5 must match
        // guideTexts, the loop in init and the page cycling in the help screen.
        MainMenuScreen.helpPages = new String[5][0];
        // menuWidth, titleY and itemHeight are static, so they are set once here for every
        // instance.
        MainMenuScreen.menuWidth = 25;
        MainMenuScreen.titleY = 10;
        MainMenuScreen.itemHeight = 40;
    }

    /**
     * Scrolls the about lines up by aboutScrollSpeed each frame and restarts them at the bottom
     * once the whole block has left the top. With a 16 px font and 12 lines, the reset happens
     * when aboutScrollY drops below -192.
     */
    private void drawAboutScroll(final Graphics graphics) {
        this.aboutScrollY -= this.aboutScrollSpeed;
        if (this.aboutScrollY < -GameCore.smallFontHeight * MainMenuScreen.aboutLines.length) {
            this.aboutScrollY = GameCore.screenHeight;
        }
        graphics.setColor(-1);
        // Anchor 17 centres the title horizontally on its top edge.
        graphics.drawString("关于", GameCore.screenWidth >> 1, MainMenuScreen.titleY, 17);
        // The clip starts below the title row, so scrolling lines pass under it instead of over
        // it.
        graphics.setClip(0, MainMenuScreen.titleY + GameCore.smallFontHeight, GameCore.screenWidth, GameCore.screenHeight);
        int i = this.aboutScrollY;
        for (int j = 0; j < MainMenuScreen.aboutLines.length; ++j) {
            // A line is drawn only when its top lies between 0 and one line above the bottom;
            // lines above the top are skipped but still move y, and the loop stops at the first
            // line past the bottom.
            if (i > 0 && i < GameCore.screenHeight - GameCore.smallFontHeight) {
                // Each line is centred by hand and drawn with anchor 20, its top-left corner.
                graphics.drawString(MainMenuScreen.aboutLines[j], (GameCore.screenWidth - GameCore.smallFont.stringWidth(MainMenuScreen.aboutLines[j])) / 2, i, 20);
            }
            else if (i > GameCore.screenHeight - GameCore.smallFontHeight) {
                break;
            }
            i += GameCore.smallFontHeight;
        }
        // Restores the full-screen clip so that later drawing is not cut off.
        graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    /**
     * Draws the menu background, the button overlay and the pressed button's highlight, then the
     * intro or the confirmation dialog on top. It also advances mainSprite and slideOffset, so it
     * must be called once per frame.
     */
    private void drawMainMenu(final Graphics graphics) {
        this.mainSprite.advance();
        this.mainSprite.draw(graphics, this.originX, this.originY);
        this.overlaySprite.selectAnimation(2);
        this.overlaySprite.draw(graphics, this.originX, this.originY);
        if (this.hoverIndex != -1) {
            // Cursor animations start at 3, so button 0 uses animation 3 and button 5 uses
            // animation 8.
            this.cursorSprite.selectAnimation(this.hoverIndex + 3);
            this.cursorSprite.draw(graphics, this.originX, this.originY);
        }
        if (this.slideDirection == 0) {
            if (this.slideOffset > -8) {
                --this.slideOffset;
            }
        }
        else if (this.slideOffset < 0) {
            ++this.slideOffset;
        }
        graphics.setColor(16777215);
        // The 255 check keeps the intro marker from being used as a configTable column.
        if (this.subState != 255) {
            switch (this.configTable[this.configIndex][this.subState]) {
                case 3: {
                    new StringBuilder("声音").append(GameCore.musicOn ? "开" : "关").toString();
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // The intro story is drawn over the menu, so the menu stays visible behind it.
        if (this.subState == 255) {
            this.introScreen.render(graphics);
        }
        if (this.dialogOpen) {
            // The dialog panel is 170 px wide and centred, and it is one font height taller than
            // the text to fit the yes and no row. With a 360 px view, two 16 px lines
            // (dialogHeight 38) give a top of (360 - 38 - 16) / 2 = 153.
            Painter.fillPanel(graphics, (GameCore.viewWidth - 170) / 2, (GameCore.viewHeight - this.dialogHeight - GameCore.smallFontHeight) / 2, 170, this.dialogHeight + GameCore.smallFontHeight);
            for (int i = 0; i < this.dialogLines.size(); ++i) {
                final String s = (String)this.dialogLines.elementAt(i);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(Colors.colorValues[0]);
                // Each line is centred within the 170 px panel and placed one font height below
                // the one before.
                graphics.drawString(s, (GameCore.viewWidth - 170) / 2 + (170 - GameCore.smallFont.stringWidth(s)) / 2, (GameCore.viewHeight - this.dialogHeight - GameCore.smallFontHeight) / 2 + GameCore.smallFontHeight * i, 0);
            }
            // The yes and no labels sit on the row below the text, 2 px in from the left and right
            // panel edges.
            graphics.drawString("是", (GameCore.viewWidth - 170) / 2 + 2, (GameCore.viewHeight - this.dialogHeight - GameCore.smallFontHeight) / 2 + this.dialogHeight, 0);
            graphics.drawString("否", (GameCore.viewWidth - 170) / 2 + 170 - GameCore.smallCharWidth - 2, (GameCore.viewHeight - this.dialogHeight - GameCore.smallFontHeight) / 2 + this.dialogHeight, 0);
        }
    }

    /**
     * True if at least one slot in GameCore.slotValid holds a save; an empty array gives false.
     */
    private static boolean hasSavedGame() {
        boolean found = false;
        for (int i = 0; i < GameCore.slotValid.length; ++i) {
            if (GameCore.slotValid[i]) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * menuImages is always cleared, but the intro, sprites and images are released only while
     * introScreen is set, so a second call changes nothing more. After this, init must run again
     * before the screen is drawn or updated.
     */
    @Override
    public final void cleanup() {
        this.menuImages = null;
        if (this.introScreen != null) {
            final IntroScreen intro = this.introScreen;
            // The banner icons and the intro's animation player are released before the menu's own
            // sprites.
            intro.topBanner.icon = null;
            intro.bottomBanner.icon = null;
            intro.topBanner = null;
            intro.bottomBanner = null;
            intro.animPlayer.release();
            intro.animPlayer = null;
            this.introScreen = null;
            this.mainSprite.release();
            this.mainSprite = null;
            this.overlaySprite.release();
            this.overlaySprite = null;
            this.cursorSprite.release();
            this.cursorSprite = null;
            this.uiSprite.release();
            this.uiSprite = null;
            this.titleImage = null;
            this.arrowImage = null;
        }
    }

    /**
     * Turns a tap into a command code for update to read, based on the current state. Two areas
     * are tested in turn and a later match overwrites the code set by an earlier one. On the main
     * menu a tap on a button only records hoverIndex; the action comes from pointerReleased.
     */
    @Override
    public final void pointerPressed(final int pointerX, final int pointerY) {
        this.pointerX = pointerX;
        this.pointerY = pointerY;
        switch (MainMenuScreen.state) {
            // Game-over, sound prompt and second game-over screens all map the bottom-left corner
            // to -6 and the bottom-right to -7, matching where their left and right labels are
            // drawn.
            case 10: {
                if (Util.pointInBounds(new Point(pointerX, pointerY), this.softKeyRects[0])) {
                    GameCore.setLastCommand(-6);
                }
                if (Util.pointInBounds(new Point(pointerX, pointerY), this.softKeyRects[1])) {
                    GameCore.setLastCommand(-7);
                    break;
                }
                break;
            }
            case 16: {
                if (Util.pointInBounds(new Point(pointerX, pointerY), this.softKeyRects[0])) {
                    GameCore.setLastCommand(-6);
                }
                if (Util.pointInBounds(new Point(pointerX, pointerY), this.softKeyRects[1])) {
                    GameCore.setLastCommand(-7);
                    break;
                }
                break;
            }
            case 14: {
                if (Util.pointInBounds(new Point(pointerX, pointerY), this.softKeyRects[0])) {
                    GameCore.setLastCommand(-6);
                }
                if (Util.pointInBounds(new Point(pointerX, pointerY), this.softKeyRects[1])) {
                    GameCore.setLastCommand(-7);
                    break;
                }
                break;
            }
            // The slot screen is the only state that uses helpButtonRects[0].
            case 6: {
                if (Util.pointInBounds(new Point(pointerX, pointerY), this.helpButtonRects[0])) {
                    GameCore.setLastCommand(-6);
                }
                if (Util.pointInBounds(new Point(pointerX, pointerY), this.helpButtonRects[1])) {
                    GameCore.setLastCommand(-7);
                    break;
                }
                break;
            }
            case 7: {
                if (Util.pointInBounds(new Point(pointerX, pointerY), this.helpButtonRects[1])) {
                    GameCore.setLastCommand(-7);
                    break;
                }
                break;
            }
            case 8: {
                if (Util.pointInBounds(new Point(pointerX, pointerY), this.helpButtonRects[1])) {
                    GameCore.setLastCommand(-7);
                    break;
                }
                break;
            }
            // The exit confirmation uses the small slotTouchRects areas.
            case 9: {
                if (Util.pointInBounds(new Point(pointerX, pointerY), this.slotTouchRects[0])) {
                    GameCore.setLastCommand(-6);
                }
                if (Util.pointInBounds(new Point(pointerX, pointerY), this.slotTouchRects[1])) {
                    GameCore.setLastCommand(-7);
                    break;
                }
                break;
            }
            // While the intro runs, any tap posts -5, whatever its position.
            case 2: {
                if (this.subState == 255) {
                    GameCore.setLastCommand(-5);
                    break;
                }
                // While the dialog is open, only its two buttons respond and the menu buttons
                // cannot be hovered.
                if (this.dialogOpen) {
                    if (Util.pointInBounds(new Point(pointerX, pointerY), this.dialogButtonRects[0])) {
                        GameCore.setLastCommand(-6);
                    }
                    if (Util.pointInBounds(new Point(pointerX, pointerY), this.dialogButtonRects[1])) {
                        GameCore.setLastCommand(-7);
                    }
                    break;
                }
                // All three fixed areas are tested, so an overlap lets the later test win; the
                // button hit test below still runs after them.
                if (Util.pointInBounds(new Point(pointerX, pointerY), this.mainMenuRects[0])) {
                    GameCore.setLastCommand(-3);
                }
                if (Util.pointInBounds(new Point(pointerX, pointerY), this.mainMenuRects[2])) {
                    GameCore.setLastCommand(-4);
                }
                if (Util.pointInBounds(new Point(pointerX, pointerY), this.mainMenuRects[1])) {
                    GameCore.setLastCommand(-5);
                }
                // buttonRects come from the same sprite frame that is drawn as the menu buttons.
                // The first match sets hoverIndex, and pointerReleased and update then use it as the
                // configTable column, so the order of buttonRects must follow the columns. At
                // least 6 rects are needed.
                if (Util.pointInFrame(new Point(pointerX, pointerY), this.buttonRects[0])) {
                    this.hoverIndex = 0;
                    break;
                }
                if (Util.pointInFrame(new Point(pointerX, pointerY), this.buttonRects[1])) {
                    this.hoverIndex = 1;
                    break;
                }
                if (Util.pointInFrame(new Point(pointerX, pointerY), this.buttonRects[2])) {
                    this.hoverIndex = 2;
                    break;
                }
                if (Util.pointInFrame(new Point(pointerX, pointerY), this.buttonRects[3])) {
                    this.hoverIndex = 3;
                    break;
                }
                if (Util.pointInFrame(new Point(pointerX, pointerY), this.buttonRects[4])) {
                    this.hoverIndex = 4;
                    break;
                }
                if (Util.pointInFrame(new Point(pointerX, pointerY), this.buttonRects[5])) {
                    this.hoverIndex = 5;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The menu keeps nothing in saves, so this writes no data.
     */
    @Override
    public final void writeTo(final RecordWriter recordWriter) {
    }

    /**
     * Reads nothing, matching writeTo.
     */
    @Override
    public final void readFrom(final DataInputStream dataInputStream) {
    }

    /**
     * Draws whichever sub-screen state selects; the black prompt screens place their labels with
     * lcdui anchors, such as 33 for horizontal centre and bottom, 36 for left and bottom, and 40
     * for right and bottom.
     */
    @Override
    public final void render(final Graphics graphics) {
        switch (MainMenuScreen.state) {
            case 1: {
                // The title only draws the current frame here; update advances it.
                this.mainSprite.draw(graphics, this.originX, this.originY);
                break;
            }
            case 2: {
                this.drawMainMenu(graphics);
                break;
            }
            case 6: {
                // Frame 11 is the slot screen background; each slot then gets frame 21, and the
                // selected one also gets cursor frame 17 and a frame that alternates between 19
                // and 20.
                this.mainSprite.getFrame(11).draw(graphics, this.originX, this.originY);
                this.drawButtonText(graphics, "读取游戏", 0, this.titleRect);
                for (int i = 0; i < 2; ++i) {
                    this.mainSprite.getFrame(21).draw(graphics, this.originX + this.optionRects[i].x, this.originY + this.optionRects[i].y);
                    if (this.selectedOption == i) {
                        this.mainSprite.getFrame(17).draw(graphics, this.originX + this.cursorRects[i].x, this.originY + this.cursorRects[i].y);
                        // animTick % 2 + 19 alternates frames; at tick 7 it gives frame 20.
                        this.mainSprite.getFrame(this.animTick % 2 + 19).draw(graphics, this.originX + this.optionRects[i].x, this.originY + this.optionRects[i].y);
                    }
                    // An invalid slot shows the no-save label; a valid one shows save one or save
                    // two by index.
                    String s = "无存档";
                    if (GameCore.slotValid[i]) {
                        if (i == 0) {
                            s = "存档一";
                        }
                        else {
                            s = "存档二";
                        }
                    }
                    // Style 1 marks the selected slot's label; the other slot uses style 0.
                    if (this.selectedOption == i) {
                        this.drawButtonText(graphics, s, 1, this.slotRects[i]);
                    }
                    else {
                        this.drawButtonText(graphics, s, 0, this.slotRects[i]);
                    }
                }
                // animTick counts 0 to 120 and then starts again at 0.
                ++this.animTick;
                if (this.animTick > 120) {
                    this.animTick = 0;
                }
                graphics.setFont(GameCore.smallFont);
                // Three detail lines for the selected slot come from GameCore's slot arrays and
                // are stacked one small-font line apart from hintRect.
                GameMenu.drawOutlinedText(graphics, GameCore.slotNames[this.selectedOption], this.originX + this.hintRect.x, this.originY + this.hintRect.y + GameCore.smallFontHeight * 0);
                GameMenu.drawOutlinedText(graphics, GameCore.slotSubtitles[this.selectedOption], this.originX + this.hintRect.x, this.originY + this.hintRect.y + GameCore.smallFontHeight * 1);
                GameMenu.drawOutlinedText(graphics, GameCore.slotLevels[this.selectedOption], this.originX + this.hintRect.x, this.originY + this.hintRect.y + GameCore.smallFontHeight * 2);
                break;
            }
            case 9: {
                // Colour -16777216 is 0xFF000000; lcdui's setColor uses only the low 24 bits, so
                // this fills black.
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("退出游戏?", GameCore.screenWidth / 2, GameCore.screenHeight / 2 - 50, 33);
                break;
            }
            // The help screen draws the full menu behind it, then the panel frame, the title, the
            // clipped page text and the page counter.
            case 7: {
                this.drawMainMenu(graphics);
                this.uiSprite.getFrame(3).draw(graphics, this.originX, this.originY);
                this.drawButtonText(graphics, "游戏帮助", 0, this.helpRects[0]);
                graphics.setClip(this.originX + this.helpRects[1].x, this.originY + this.helpRects[1].y, this.helpRects[1].width, this.helpRects[1].height);
                graphics.setColor(16777215);
                for (int i = 0; i < MainMenuScreen.helpPages[this.helpPageIndex].length; ++i) {
                    // Line i is drawn at the box top plus i font heights, minus helpScroll, so a
                    // larger helpScroll moves the text up inside the clip.
                    graphics.drawString(MainMenuScreen.helpPages[this.helpPageIndex][i], this.originX + this.helpRects[1].x, this.originY + this.helpRects[1].y - this.helpScroll + graphics.getFont().getHeight() * i, 20);
                }
                graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                // The counter shows the page number from 1, such as "3/5" for helpPageIndex 2,
                // centred in helpRects[2].
                TextRenderer.drawSymbolText(graphics, new StringBuilder().append(this.helpPageIndex + 1).append("/").append(MainMenuScreen.helpPages.length).toString(), this.originX + this.helpRects[2].x + this.helpRects[2].width / 2, this.originY + this.helpRects[2].y + this.helpRects[2].height / 2, 1, 2, 0);
                break;
            }
            case 8: {
                this.drawAboutScroll(graphics);
                break;
            }
            case 14: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                graphics.setColor(-1);
                // Anchor 65 centres the question horizontally on its baseline; the yes and no
                // labels sit in the bottom corners, matching softKeyRects.
                graphics.drawString("是否开启音乐？", GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 65);
                graphics.drawString("是", 0, GameCore.screenHeight, 36);
                graphics.drawString("否", GameCore.screenWidth, GameCore.screenHeight, 40);
                break;
            }
            case 110: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("精品推荐", GameCore.screenWidth / 2, GameCore.screenHeight / 2 - 50, 33);
                graphics.drawString("精品推荐", GameCore.screenWidth / 2, GameCore.screenHeight / 2 - 50 + GameCore.smallFontHeight, 33);
                // On these two screens the yes and no labels sit in the top corners, using anchors
                // 20 and 24.
                graphics.drawString("是", 0, 0, 20);
                graphics.drawString("否", GameCore.screenWidth, 0, 24);
                break;
            }
            case 111: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                graphics.setColor(16777215);
                graphics.drawString("进行联网操作将", GameCore.screenWidth / 2, GameCore.screenHeight / 2 - 50, 33);
                graphics.drawString("自动关闭游戏程", GameCore.screenWidth / 2, GameCore.screenHeight / 2 - 50 + GameCore.smallFontHeight, 33);
                graphics.drawString("序，是否继续?", GameCore.screenWidth / 2, GameCore.screenHeight / 2 - 50 + GameCore.smallFontHeight * 2, 33);
                graphics.drawString("是", 0, 0, 20);
                graphics.drawString("否", GameCore.screenWidth, 0, 24);
                break;
            }
            case 10: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                graphics.setColor(-1);
                Painter.drawText(graphics, "游戏结束！", GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 33);
                Painter.drawText(graphics, "返回菜单", 0, GameCore.screenHeight, 36);
                Painter.drawText(graphics, "退出游戏", GameCore.screenWidth, GameCore.screenHeight, 40);
                break;
            }
            case 16: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                graphics.setColor(-1);
                Painter.drawText(graphics, "游戏结束", GameCore.screenWidth / 2, GameCore.screenHeight / 2, 33);
                Painter.drawText(graphics, "返回菜单", 0, GameCore.screenHeight, 36);
                Painter.drawText(graphics, "退出游戏", GameCore.screenWidth, GameCore.screenHeight, 40);
                break;
            }
            case 11: {
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
                graphics.setColor(-1);
                // The label shows the current musicOn value, so it updates on the frame after
                // update toggles it.
                Painter.drawText(graphics, "声音" + (GameCore.musicOn ? "开" : "关"), GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, 33);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Order matters here: buttonRects needs overlaySprite, and helpPages needs helpRects, because
     * splitHelpText wraps to helpRects[1].width.
     */
    @Override
    public final void init() {
        this.introScreen = new IntroScreen();
        (this.mainSprite = new AnimPlayer(this.mainSprite, "/rpg/sprite/240")).selectAnimation(this.titleAnimation);
        this.overlaySprite = new AnimPlayer(this.overlaySprite, "/rpg/sprite/240");
        // The hit areas are taken from frame 0 of animation 2, the same animation drawn as the
        // menu overlay, placed at the screen centre.
        this.buttonRects = this.overlaySprite.getAnimInfo(2).getFrame(0).getRectsAt(GameCore.screenWidth / 2, GameCore.screenHeight / 2);
        this.overlaySprite.selectAnimation(2);
        (this.cursorSprite = new AnimPlayer(this.cursorSprite, "/rpg/sprite/240")).selectAnimation(3);
        this.titleImage = Util.loadImage("/rpg/add/wenzi.png");
        this.arrowImage = Util.loadImage("/rpg/add/jiantou.png");
        // The origin is the screen centre, and buttonRects were placed at the same point.
        this.originX = GameCore.screenWidth / 2;
        this.originY = GameCore.screenHeight / 2;
        // The about text is split at '|' into paragraphs, like the help texts.
        final String[] paragraphs = Util.split("《星辰游戏工作室》为（大闹天宫-七十二变）|游戏的软件著作权人。《星辰游戏工作室》|授权示例运营方在中国大陆从|事本游戏的商业运营。《星辰游戏工作室》|同时负责处理本游戏运营的相关客户服务及技术支持。||星辰游戏工作室|客服电话：|000-0000000|客服邮箱：|service@studio.example", "|");
        final Vector lines = new Vector();
        for (int i = 0; i < paragraphs.length; ++i) {
            // The about lines are wrapped to a fixed 200 px, not to the screen width.
            final String[] wrapped = Util.wrapTextToWidth(GameCore.smallFont, paragraphs[i], 200);
            for (int j = 0; j < wrapped.length; ++j) {
                lines.addElement(wrapped[j]);
            }
        }
        final String[] aboutLines = new String[lines.size()];
        lines.copyInto(aboutLines);
        // The wrapped lines are stored in the static field that drawAboutScroll reads.
        MainMenuScreen.aboutLines = aboutLines;
        this.uiSprite = new AnimPlayer("/rpg/sprite/UI_JFD");
        this.helpRects = this.uiSprite.getFrame(3).getRects();
        // The page count 5 matches guideTexts and the helpPages array built in the static block.
        for (int k = 0; k < 5; ++k) {
            MainMenuScreen.helpPages[k] = this.splitHelpText(k);
        }
        // subState starts at 0, so the menu is usable and the intro is off.
        this.subState = 0;
    }

    /**
     * Advances whichever sub-screen state selects by one frame, reads keys through GameCore, and
     * changes state. Every key check sees the same frame's input, which is cleared at the end
     * unless resetInputAtEnd was turned off.
     */
    @Override
    public final void update() {
        this.resetInputAtEnd = true;
        switch (MainMenuScreen.state) {
            // The title plays animation 0, then animation 1. When the second finishes, the menu
            // opens with the same setup as reset, and the two must stay in step.
            case 1: {
                // While musicAutoStart is set, music is switched on and updateMusic is called on
                // every title frame.
                if (GameCore.musicAutoStart) {
                    GameCore.musicOn = true;
                    this.gameMain.updateMusic();
                }
                if (this.titleAnimation == 0) {
                    this.mainSprite.advance();
                    // isFrameEnd marks the end of the first animation, which then switches to
                    // animation 1.
                    if (this.mainSprite.isFrameEnd()) {
                        this.titleAnimation = 1;
                        this.mainSprite.selectAnimation(this.titleAnimation);
                    }
                    break;
                }
                this.mainSprite.advance();
                if (this.mainSprite.isFrameEnd()) {
                    MainMenuScreen.state = 2;
                    // When a save exists, the menu uses configTable row 1.
                    if (hasSavedGame()) {
                        this.configIndex = 1;
                    }
                    else {
                        this.configIndex = 0;
                    }
                    this.subState = 0;
                    this.slideDirection = 1;
                    this.lastFrame = this.configTable[this.configIndex][this.subState];
                    this.slideOffset = 0;
                }
                break;
            }
            case 2: {
                // action confirms the new game by starting the intro (subState 255), and the right
                // soft key cancels. Both close the dialog, and both are checked in the same frame.
                if (this.dialogOpen) {
                    // Confirming goes straight into the intro with subState 255 and refreshes the
                    // music if it is on.
                    if (GameCore.isActionPressed()) {
                        this.subState = 255;
                        if (GameCore.musicOn) {
                            this.gameMain.updateMusic();
                        }
                        this.dialogOpen = false;
                    }
                    if (GameCore.isRightSoftKeyPressed()) {
                        this.dialogOpen = false;
                    }
                    break;
                }
                if (this.subState == 255) {
                    final IntroScreen intro = this.introScreen;
                    // Both banners and every story line are ticked each frame, including hidden
                    // ones, so their fades keep moving whatever the current step is.
                    intro.topBanner.tick();
                    intro.bottomBanner.tick();
                    for (int i = 0; i < intro.storyEntries.length; ++i) {
                        for (int j = 0; j < intro.storyEntries[i].length; ++j) {
                            intro.storyEntries[i][j].tick();
                        }
                    }
                    // Intro story steps: reveal a page's lines, wait for OK, fade them out, move to the next page
                    switch (intro.storyStep) {
                        // OK during a reveal shows the whole row at once and skips straight to the
                        // wait-for-OK step. revealTick is not cleared here; the hide step that
                        // follows resets it to 0.
                        case 0: {
                            if (GameCore.isOkPressed()) {
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].showInstant();
                                }
                                intro.showPrompt = true;
                                ++intro.storyStep;
                            }
                            else if (intro.revealTick % ScrollingLine.fadeSteps == 0) {
                                if (intro.revealTick / ScrollingLine.fadeSteps < intro.storyEntries[intro.currentPage].length) {
                                    intro.storyEntries[intro.currentPage][intro.nextLine].show();
                                    ++intro.nextLine;
                                }
                                else {
                                    intro.showPrompt = true;
                                    ++intro.storyStep;
                                }
                            }
                            ++intro.revealTick;
                            break;
                        }
                        case 1: {
                            // OK hides every line of the page and sets revealTick to 0, so the
                            // next reveal starts with its first line on the tick it begins.
                            if (GameCore.isOkPressed()) {
                                intro.showPrompt = false;
                                ++intro.storyStep;
                                intro.revealTick = 0;
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].hide();
                                }
                            }
                            break;
                        }
                        case 2: {
                            // The story waits until every line of the page reports fullyHidden,
                            // then moves to the next page with nextLine back at 0.
                            boolean allHidden = true;
                            for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                if (!intro.storyEntries[intro.currentPage][k].fullyHidden) {
                                    allHidden = false;
                                    break;
                                }
                            }
                            if (allHidden) {
                                ++intro.storyStep;
                                ++intro.currentPage;
                                intro.nextLine = 0;
                            }
                            break;
                        }
                        // Steps 3 to 5 and 6 to 8 repeat the reveal, wait and hide cycle for pages
                        // 1 and 2.
                        case 3: {
                            if (GameCore.isOkPressed()) {
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].showInstant();
                                }
                                intro.showPrompt = true;
                                ++intro.storyStep;
                            }
                            else if (intro.revealTick % ScrollingLine.fadeSteps == 0) {
                                if (intro.revealTick / ScrollingLine.fadeSteps < intro.storyEntries[intro.currentPage].length) {
                                    intro.storyEntries[intro.currentPage][intro.nextLine].show();
                                    ++intro.nextLine;
                                }
                                else {
                                    intro.showPrompt = true;
                                    ++intro.storyStep;
                                }
                            }
                            ++intro.revealTick;
                            break;
                        }
                        case 4: {
                            if (GameCore.isOkPressed()) {
                                intro.showPrompt = false;
                                ++intro.storyStep;
                                intro.revealTick = 0;
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].hide();
                                }
                            }
                            break;
                        }
                        case 5: {
                            boolean allHidden = true;
                            for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                if (!intro.storyEntries[intro.currentPage][k].fullyHidden) {
                                    allHidden = false;
                                    break;
                                }
                            }
                            if (allHidden) {
                                ++intro.storyStep;
                                ++intro.currentPage;
                                intro.nextLine = 0;
                            }
                            break;
                        }
                        case 6: {
                            if (GameCore.isOkPressed()) {
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].showInstant();
                                }
                                intro.showPrompt = true;
                                ++intro.storyStep;
                            }
                            else if (intro.revealTick % ScrollingLine.fadeSteps == 0) {
                                if (intro.revealTick / ScrollingLine.fadeSteps < intro.storyEntries[intro.currentPage].length) {
                                    intro.storyEntries[intro.currentPage][intro.nextLine].show();
                                    ++intro.nextLine;
                                }
                                else {
                                    intro.showPrompt = true;
                                    ++intro.storyStep;
                                }
                            }
                            ++intro.revealTick;
                            break;
                        }
                        case 7: {
                            if (GameCore.isOkPressed()) {
                                intro.showPrompt = false;
                                ++intro.storyStep;
                                intro.revealTick = 0;
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].hide();
                                }
                            }
                            break;
                        }
                        case 8: {
                            boolean allHidden = true;
                            for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                if (!intro.storyEntries[intro.currentPage][k].fullyHidden) {
                                    allHidden = false;
                                    break;
                                }
                            }
                            if (allHidden) {
                                ++intro.storyStep;
                                ++intro.currentPage;
                                intro.nextLine = 0;
                            }
                            break;
                        }
                        case 9: {
                            // Step 9 starts the top banner and moves on at once; page 3's text
                            // waits until the banner is fully shown.
                            intro.topBanner.show();
                            intro.storyStep = 10;
                            break;
                        }
                        case 10: {
                            // OK while the banner is still showing finishes the banner and page 3
                            // together and jumps to step 12, skipping the line-by-line reveal of
                            // step 11.
                            if (GameCore.isOkPressed()) {
                                intro.topBanner.showInstant();
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].showInstant();
                                }
                                intro.showPrompt = true;
                                intro.storyStep = 12;
                                break;
                            }
                            if (intro.topBanner.fullyShown) {
                                intro.storyStep = 11;
                            }
                            break;
                        }
                        case 11: {
                            if (GameCore.isOkPressed()) {
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].showInstant();
                                }
                                intro.showPrompt = true;
                                ++intro.storyStep;
                            }
                            else if (intro.revealTick % ScrollingLine.fadeSteps == 0) {
                                if (intro.revealTick / ScrollingLine.fadeSteps < intro.storyEntries[intro.currentPage].length) {
                                    intro.storyEntries[intro.currentPage][intro.nextLine].show();
                                    ++intro.nextLine;
                                }
                                else {
                                    intro.showPrompt = true;
                                    ++intro.storyStep;
                                }
                            }
                            ++intro.revealTick;
                            break;
                        }
                        case 12: {
                            if (GameCore.isOkPressed()) {
                                intro.showPrompt = false;
                                ++intro.storyStep;
                                intro.revealTick = 0;
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].hide();
                                }
                            }
                            break;
                        }
                        case 13: {
                            boolean allHidden = true;
                            for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                if (!intro.storyEntries[intro.currentPage][k].fullyHidden) {
                                    allHidden = false;
                                    break;
                                }
                            }
                            if (allHidden) {
                                ++intro.storyStep;
                                ++intro.currentPage;
                                intro.nextLine = 0;
                            }
                            break;
                        }
                        case 14: {
                            if (GameCore.isOkPressed()) {
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].showInstant();
                                }
                                intro.showPrompt = true;
                                ++intro.storyStep;
                            }
                            else if (intro.revealTick % ScrollingLine.fadeSteps == 0) {
                                if (intro.revealTick / ScrollingLine.fadeSteps < intro.storyEntries[intro.currentPage].length) {
                                    intro.storyEntries[intro.currentPage][intro.nextLine].show();
                                    ++intro.nextLine;
                                }
                                else {
                                    intro.showPrompt = true;
                                    ++intro.storyStep;
                                }
                            }
                            ++intro.revealTick;
                            break;
                        }
                        case 15: {
                            if (GameCore.isOkPressed()) {
                                intro.showPrompt = false;
                                ++intro.storyStep;
                                intro.revealTick = 0;
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].hide();
                                }
                                // After page 4, the top banner fades out together with the page's
                                // lines, so it covers pages 3 and 4.
                                intro.topBanner.hide();
                            }
                            break;
                        }
                        case 16: {
                            boolean allHidden = true;
                            for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                if (!intro.storyEntries[intro.currentPage][k].fullyHidden) {
                                    allHidden = false;
                                    break;
                                }
                            }
                            if (allHidden) {
                                ++intro.storyStep;
                                ++intro.currentPage;
                                intro.nextLine = 0;
                            }
                            break;
                        }
                        case 17: {
                            // The bottom banner works like the top one and covers pages 5 and 6.
                            intro.bottomBanner.show();
                            intro.storyStep = 18;
                            break;
                        }
                        case 18: {
                            if (GameCore.isOkPressed()) {
                                intro.bottomBanner.showInstant();
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].showInstant();
                                }
                                intro.showPrompt = true;
                                // This is like step 10: OK finishes the banner and page 5 and
                                // jumps to step 20.
                                intro.storyStep = 20;
                                break;
                            }
                            if (intro.bottomBanner.fullyShown) {
                                intro.storyStep = 19;
                            }
                            break;
                        }
                        case 19: {
                            if (GameCore.isOkPressed()) {
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].showInstant();
                                }
                                intro.showPrompt = true;
                                ++intro.storyStep;
                            }
                            else if (intro.revealTick % ScrollingLine.fadeSteps == 0) {
                                if (intro.revealTick / ScrollingLine.fadeSteps < intro.storyEntries[intro.currentPage].length) {
                                    intro.storyEntries[intro.currentPage][intro.nextLine].show();
                                    ++intro.nextLine;
                                }
                                else {
                                    intro.showPrompt = true;
                                    ++intro.storyStep;
                                }
                            }
                            ++intro.revealTick;
                            break;
                        }
                        case 20: {
                            if (GameCore.isOkPressed()) {
                                intro.showPrompt = false;
                                ++intro.storyStep;
                                intro.revealTick = 0;
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].hide();
                                }
                            }
                            break;
                        }
                        case 21: {
                            boolean allHidden = true;
                            for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                if (!intro.storyEntries[intro.currentPage][k].fullyHidden) {
                                    allHidden = false;
                                    break;
                                }
                            }
                            if (allHidden) {
                                ++intro.storyStep;
                                ++intro.currentPage;
                                intro.nextLine = 0;
                            }
                            break;
                        }
                        case 22: {
                            if (GameCore.isOkPressed()) {
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].showInstant();
                                }
                                intro.showPrompt = true;
                                ++intro.storyStep;
                            }
                            else if (intro.revealTick % ScrollingLine.fadeSteps == 0) {
                                if (intro.revealTick / ScrollingLine.fadeSteps < intro.storyEntries[intro.currentPage].length) {
                                    intro.storyEntries[intro.currentPage][intro.nextLine].show();
                                    ++intro.nextLine;
                                }
                                else {
                                    intro.showPrompt = true;
                                    ++intro.storyStep;
                                }
                            }
                            ++intro.revealTick;
                            break;
                        }
                        case 23: {
                            if (GameCore.isOkPressed()) {
                                intro.showPrompt = false;
                                ++intro.storyStep;
                                intro.revealTick = 0;
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].hide();
                                }
                                // The bottom banner is hidden together with page 6's lines.
                                intro.bottomBanner.hide();
                            }
                            break;
                        }
                        case 24: {
                            boolean allHidden = true;
                            for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                if (!intro.storyEntries[intro.currentPage][k].fullyHidden) {
                                    allHidden = false;
                                    break;
                                }
                            }
                            if (allHidden) {
                                ++intro.storyStep;
                                ++intro.currentPage;
                                intro.nextLine = 0;
                            }
                            break;
                        }
                        // Page 7 is the last; its reveal moves to step 26, which has no hide step.
                        // Across the story, currentPage runs from 0 to 7, so storyEntries needs at
                        // least eight rows.
                        case 25: {
                            if (GameCore.isOkPressed()) {
                                for (int k = 0; k < intro.storyEntries[intro.currentPage].length; ++k) {
                                    intro.storyEntries[intro.currentPage][k].showInstant();
                                }
                                intro.showPrompt = true;
                                ++intro.storyStep;
                            }
                            else if (intro.revealTick % ScrollingLine.fadeSteps == 0) {
                                if (intro.revealTick / ScrollingLine.fadeSteps < intro.storyEntries[intro.currentPage].length) {
                                    intro.storyEntries[intro.currentPage][intro.nextLine].show();
                                    ++intro.nextLine;
                                }
                                else {
                                    intro.showPrompt = true;
                                    ++intro.storyStep;
                                }
                            }
                            ++intro.revealTick;
                            break;
                        }
                        case 26: {
                            // waitingInput is only set when step 26 runs, a frame after step 25
                            // ends, so the OK press that finishes the last page cannot also start
                            // the game.
                            intro.waitingInput = true;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // Once the story ends, OK hands over to battleState. setGameState runs before
                    // initDefaultStart(), and screenState and active are set after the reset so that it does
                    // not undo them.
                    if (this.introScreen.waitingInput && GameCore.isOkPressed()) {
                        GameCore.setBattleActive(true);
                        MapState.loadLevel(0);
                        this.gameMain.setGameState(this.gameMain.battleState, true, true, true);
                        this.gameMain.battleState.initDefaultStart();
                        this.gameMain.battleState.screenState = 2;
                        this.gameMain.battleState.active = true;
                        // Setting currentIndex before onUpdate and refreshHpMp lets both work from
                        // the new index.
                        HeroStats.currentIndex = 17;
                        this.gameMain.battleState.getMainHero().onUpdate();
                        GameCore.heroStats.refreshHpMp();
                    }
                    break;
                }
                // hoverIndex picks a column of configTable row 0, which gives the action code
                // below. It is reset to -1 after every action so that pointerReleased stops posting. A tap
                // in mainMenuRects[1] posts -5 with no button hovered; that does nothing.
                if (GameCore.isActionPressed() && this.hoverIndex != -1) {
                    switch (this.configTable[0][this.hoverIndex]) {
                        case 0: {
                            // With a save present, new game first asks for confirmation, because
                            // the new game overwrites it; with none it starts the intro at once.
                            if (hasSavedGame()) {
                                this.dialogOpen = true;
                                this.dialogLines.removeAllElements();
                                final StringBuffer sb = new StringBuffer();
                                // Wrap the confirmation text to lines no wider than 145 pixels; '|' forces a break
                                for (int k = 0; k < "新游戏会清除旧的存档，是否继续？".length(); ++k) {
                                    // A line is flushed only once it already measures over 145 px,
                                    // so each line ends with the character that crossed that
                                    // width. The text has 16 characters; if each were 12 px wide,
                                    // 13 would fit (156 px is only tested on the next character),
                                    // leaving 3 for the second line.
                                    if (GameCore.smallFont.stringWidth(sb.toString()) > 145 || "新游戏会清除旧的存档，是否继续？".charAt(k) == '|') {
                                        this.dialogLines.addElement(sb.toString());
                                        sb.delete(0, sb.toString().length());
                                        if ("新游戏会清除旧的存档，是否继续？".charAt(k) != '|') {
                                            sb.append("新游戏会清除旧的存档，是否继续？".charAt(k));
                                        }
                                    }
                                    else {
                                        sb.append("新游戏会清除旧的存档，是否继续？".charAt(k));
                                    }
                                }
                                this.dialogLines.addElement(sb.toString());
                                // With two lines and a 16 px font, dialogHeight is 2 * 16 + 6 =
                                // 38.
                                this.dialogHeight = this.dialogLines.size() * GameCore.smallFontHeight + 6;
                                break;
                            }
                            this.subState = 255;
                            if (GameCore.musicOn) {
                                this.gameMain.updateMusic();
                            }
                            break;
                        }
                        // Continue always loads slot 0. A nonzero worldMapState resumes on the map
                        // with autoSave set; otherwise it resumes in battle. With no save, only a
                        // message appears.
                        case 1: {
                            if (hasSavedGame()) {
                                // battleState is made inactive before slot 0 and the progress data
                                // are loaded.
                                this.gameMain.battleState.active = false;
                                this.gameMain.saveManager.loadSlot(0);
                                Game.loadProgress();
                                if (GameCore.worldMapState != 0) {
                                    GameCore.autoSave = true;
                                    this.gameMain.setGameState(this.gameMain.mapState, true, true, true);
                                }
                                else {
                                    this.gameMain.setGameState(this.gameMain.battleState, true, true, true);
                                    this.gameMain.battleState.restartMap();
                                    this.gameMain.battleState.screenState = 2;
                                    this.gameMain.battleState.active = true;
                                }
                                break;
                            }
                            GameLoader.addMessage("存档为空！", true, false);
                            break;
                        }
                        case 2: {
                            this.helpScroll = 0;
                            // scrollMax is set for whichever page was shown last, since
                            // helpPageIndex is kept between visits.
                            this.scrollMax = MainMenuScreen.helpPages[this.helpPageIndex].length * GameCore.smallFont.getHeight();
                            MainMenuScreen.state = 7;
                            break;
                        }
                        case 3: {
                            // The outer condition already required the action press, so this check
                            // holds whenever the case is reached.
                            if (GameCore.isActionPressed()) {
                                // The assignment inside the condition toggles musicOn and then
                                // branches on its new value.
                                if (GameCore.musicOn = !GameCore.musicOn) {
                                    this.gameMain.updateMusic();
                                    GameLoader.addMessage("音乐开启", true, false);
                                }
                                else {
                                    this.gameMain.disposeMusic();
                                    GameLoader.addMessage("音乐关闭", true, false);
                                }
                            }
                            break;
                        }
                        case 4: {
                            // The about screen's position comes from aboutScrollY, which is reset
                            // when the about screen is left.
                            this.helpScroll = 0;
                            MainMenuScreen.state = 8;
                            break;
                        }
                        case 5: {
                            MainMenuScreen.state = 111;
                            break;
                        }
                        case 6: {
                            // Exit is handed to the activity singleton; the menu state is not
                            // changed here.
                            ShanZhaiActivity.getInstance().chinaMobileExitGame();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // Clearing hoverIndex means a single press runs the action once, and it also
                    // removes the cursor highlight.
                    this.hoverIndex = -1;
                    break;
                }
                GameCore.isRightSoftKeyPressed();
                break;
            }
            // This is the save-slot screen. Left or up selects slot 0 and right or down selects
            // slot 1, with one move per frame and the earlier check winning. cleanup runs
            // before the scene switch, so menu resources are freed before the game takes over.
            case 6: {
                if (GameCore.isLeftPressed() || GameCore.isUpPressed()) {
                    this.selectedOption = 0;
                    break;
                }
                if (GameCore.isRightPressed() || GameCore.isDownPressed()) {
                    this.selectedOption = 1;
                    break;
                }
                if (GameCore.isOkPressed() || GameCore.isActionPressed()) {
                    if (GameCore.slotValid[this.selectedOption]) {
                        this.cleanup();
                        // A valid slot is loaded after cleanup. A nonzero worldMapState opens the
                        // game menu in mode 11, centred on the current cell's map; otherwise play
                        // resumes in battle.
                        this.gameMain.saveManager.loadSlot(this.selectedOption);
                        if (GameCore.worldMapState != 0) {
                            this.gameMain.setGameState(this.gameMain.gameMenuState, true, true, false);
                            this.gameMain.gameMenuState.setMode(11);
                            this.gameMain.gameMenuState.centerOnPlace(MapState.currentCell.mapName);
                        }
                        else {
                            this.gameMain.setGameState(this.gameMain.battleState, true, true, false);
                        }
                    }
                    else {
                        // Picking an empty slot frees the menu and runs initDefaultStart and then
                        // cleanup on battleState; the state is not changed.
                        this.cleanup();
                        this.gameMain.battleState.initDefaultStart();
                        this.gameMain.battleState.cleanup();
                    }
                }
                else if (GameCore.isRightSoftKeyPressed()) {
                    // The right soft key returns to state 1, where update waits for mainSprite's
                    // current animation to end before it reopens the menu.
                    MainMenuScreen.state = 1;
                    break;
                }
                break;
            }
            case 7: {
                if (GameCore.isUpPressed()) {
                    // Holding up or down keeps the input, so the text scrolls 4 px every frame
                    // while the key is held.
                    this.resetInputAtEnd = false;
                    if (this.helpScroll > 0) {
                        this.helpScroll -= 4;
                    }
                }
                if (GameCore.isDownPressed()) {
                    this.resetInputAtEnd = false;
                    // The limit is scrollMax minus the box height. With 20 lines of 16 px (320)
                    // and a 200 px box, scrolling stops at 120; a page shorter than the box never
                    // scrolls.
                    if (this.helpScroll < this.scrollMax - this.helpRects[1].height) {
                        this.helpScroll += 4;
                    }
                }
                if (GameCore.isLeftPressed()) {
                    // Adding 5 before the modulo keeps the index from going negative: page 0 goes
                    // back to 4, and page 4 forward to 0.
                    this.helpPageIndex = (this.helpPageIndex - 1 + 5) % 5;
                    this.helpScroll = 0;
                    this.scrollMax = MainMenuScreen.helpPages[this.helpPageIndex].length * GameCore.smallFont.getHeight();
                    // Input is cleared at once so one press turns only one page.
                    GameCore.resetInput();
                }
                if (GameCore.isRightPressed()) {
                    this.helpPageIndex = (this.helpPageIndex + 1 + 5) % 5;
                    this.helpScroll = 0;
                    this.scrollMax = MainMenuScreen.helpPages[this.helpPageIndex].length * GameCore.smallFont.getHeight();
                    GameCore.resetInput();
                }
                else if (GameCore.isOkPressed() || GameCore.isActionPressed() || GameCore.isRightSoftKeyPressed()) {
                    this.helpSelection = 0;
                    MainMenuScreen.state = 2;
                }
                break;
            }
            case 8: {
                if (GameCore.isActionPressed() || GameCore.isRightSoftKeyPressed()) {
                    MainMenuScreen.state = 2;
                    // Leaving the about screen puts the scroll back at its start position and
                    // speed, so the next visit starts from the bottom again.
                    this.aboutScrollY = GameCore.screenHeight - MainMenuScreen.titleY - GameCore.smallFontHeight;
                    this.aboutScrollSpeed = 2;
                    break;
                }
                break;
            }
            case 9: {
                // The exit confirmation returns to the menu only on the right soft key with no
                // action press; it has no other effect here.
                if (GameCore.isActionPressed() || !GameCore.isRightSoftKeyPressed()) {
                    break;
                }
                MainMenuScreen.state = 2;
                break;
            }
            case 14: {
                // Either answer returns to the title state; yes turns music on and starts it, no
                // turns it off and disposes it.
                if (GameCore.isOkPressed() || GameCore.isActionPressed()) {
                    GameCore.musicOn = true;
                    this.gameMain.updateMusic();
                    MainMenuScreen.state = 1;
                    break;
                }
                if (GameCore.isRightSoftKeyPressed()) {
                    MainMenuScreen.state = 1;
                    GameCore.musicOn = false;
                    this.gameMain.disposeMusic();
                    break;
                }
                break;
            }
            // Game over: action returns to the main menu, and the right soft key exits the game.
            case 10: {
                if (GameCore.isActionPressed()) {
                    this.reset();
                    break;
                }
                if (GameCore.isRightSoftKeyPressed()) {
                    Game.instance.exitGame();
                    break;
                }
                break;
            }
            case 16: {
                if (GameCore.isActionPressed()) {
                    // Action sets state 0, which has no case in update or render.
                    MainMenuScreen.state = 0;
                    break;
                }
                if (GameCore.isRightSoftKeyPressed()) {
                    Game.instance.exitGame();
                    break;
                }
                break;
            }
            case 110: {
                if (GameCore.isRightSoftKeyPressed()) {
                    MainMenuScreen.state = 2;
                }
                break;
            }
            case 11: {
                if (GameCore.isActionPressed()) {
                    // As with the sound menu option, musicOn is toggled first and the new value
                    // picks whether music is started or disposed.
                    if (GameCore.musicOn = !GameCore.musicOn) {
                        this.gameMain.updateMusic();
                    }
                    else {
                        this.gameMain.disposeMusic();
                    }
                    break;
                }
                if (GameCore.isRightSoftKeyPressed()) {
                    MainMenuScreen.state = 2;
                }
                break;
            }
            case 111: {
                if (GameCore.isActionPressed()) {
                    // Action disposes the music, asks the platform to open the address held in the
                    // GameCenterUrl app property, and exits; an exception is printed and the
                    // screen stays in state 111.
                    try {
                        this.gameMain.disposeMusic();
                        MainLet.instance.platformRequest(MainLet.instance.getAppProperty("GameCenterUrl"));
                        Game.instance.exitGame();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The right soft key is checked even after an action press, so both can act in the
                // same frame.
                if (GameCore.isRightSoftKeyPressed()) {
                    MainMenuScreen.state = 2;
                }
                break;
            }
            default: {
                break;
            }
        }
        // Input is cleared at the end of every update unless a branch cleared resetInputAtEnd. The
        // help screen does that for up and down presses.
        if (this.resetInputAtEnd) {
            GameCore.resetInput();
        }
    }

    /**
     * On the main menu, releasing the pointer after a button press posts -5, the same code that a
     * tap in mainMenuRects[1] posts. This does nothing while the intro runs or the dialog is open,
     * or if no button was hit.
     */
    @Override
    public final void pointerReleased() {
        switch (MainMenuScreen.state) {
            case 2: {
                if (this.subState != 255 && !this.dialogOpen && this.hoverIndex != -1) {
                    GameCore.setLastCommand(-5);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * This returns to the main menu. configTable row 1, used when any slot holds a save, swaps the
     * first two action codes. The rest matches the end of the title animation in update.
     */
    public final void reset() {
        MainMenuScreen.state = 2;
        if (hasSavedGame()) {
            this.configIndex = 1;
        }
        else {
            this.configIndex = 0;
        }
        this.subState = 0;
        this.slideDirection = 1;
        // As in the title ending, lastFrame is the first column's action code for the chosen row:
        // 0 without a save, 1 with one.
        this.lastFrame = this.configTable[this.configIndex][this.subState];
        this.slideOffset = 0;
    }
}

/*
 * Runs one map scene: the heroes, the NPCs and other actors, pickups, weather overlays, and a
 * pop-up menu with a shop, help pages, reward claims and a revive prompt. The integer screenState
 * picks the mode, and update() and render() both dispatch on it each frame. update() reads input
 * and changes flags, counters and hero stats, and render() draws from them. Entities are processed
 * in two passes: each list is scanned into removeQueue, then the queued entries are dropped from
 * the list and from world.entities. Purchases go out through sendFee. payCode remembers which one
 * was sent, so applyPurchase or returnToMap can act on the result.
 */
package app.scene;

import app.game.DebugConfig;
import app.game.Game;
import app.game.GameCore;
import app.game.Screen;
import app.anim.AnimPlayer;
import app.gfx.Rect;
import app.anim.Sprite;
import app.data.TreasureBox;
import app.gfx.Painter;
import app.gfx.Point;
import app.gfx.TextRenderer;
import app.gfx.Util;
import app.pathing.Pathfinder;
import app.npc.MapActor;
import app.npc.SpriteList;
import app.battle.effect.BattleEffect;
import app.battle.effect.Fighter;
import app.battle.effect.GameMenu;
import app.battle.effect.Hero;
import app.battle.effect.ItemData;
import app.battle.effect.MapState;
import app.battle.effect.Projectile;
import app.battle.effect.HeroStats;
import app.battle.effect.Skill;
import app.battle.effect.SkillTable;
import app.battle.effect.Spark;
import app.battle.effect.WrappedText;
import app.event.ScriptEvent;
import game.common.MapScreen;
import game.script.GameLoader;
import game.script.ScriptRunner;
import game.data.Colors;
import game.storage.RecordWriter;
import app.intro.MainMenuScreen;

import com.nordanex.ShanZhaiActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TownScene
implements Screen {
    /**
     * Last scene built; the constructor sets it.
     */
    public static TownScene instance;
    /**
     * Wrapped help text, one line array per page. It is filled when the menu opens and read by
     * drawMenu and updateDialogs.
     */
    public static String[][] helpPages= new String[5][];
    public static int menuCellW= 25, menuCellH= 10;
    public static boolean introPlaying = false;
    /**
     * Set by applyPurchase for payCode 1 before settings are saved.
     */
    public static boolean reset= false;
    /**
     * Code of the purchase last passed to sendFee. applyPurchase and returnToMap switch on it.
     */
    public static int payCode= 0;

    /**
     * Index into heroes of the controlled hero. writeTo and readFrom persist it, and setMainHero
     * changes it.
     */
    private int mainHeroIndex;

    /**
     * Built when a reward tier is confirmed: claimPrompt holds the cost or shortfall text,
     * rewardInfo the item list.
     */
    WrappedText claimPrompt;
    WrappedText rewardInfo;
    /**
     * True while the claim confirmation is open. It takes input before the tier list in
     * updateDialogs.
     */
    public boolean claimOpen;
    /**
     * Pixel height of the current help page, which is its line count times the small font height.
     * Scrolling stops at this minus the viewport height.
     */
    int helpScrollMax;

    // 雨滴溅落
    int splashX[];
    int splashY[];
    /**
     * Per-drop splash countdown, running 3, 2, 1, 0. At 0, the next rain frame records a new
     * splash at the end of the drop.
     */
    int splashTimer[];
    // 雪花
    boolean driftLeft[];
    int flakeX[];
    int flakeY[];
    int driftSpeed[];
    int fallSpeed[];
    int flakeSize[];
    /**
     * Counts 0 to 18 through the snow branch of drawWorld. Re-randomising happens only when it is
     * 0.
     */
    int driftTimer;
    /**
     * Pixel height of the revive text: line count times font height, plus 6. It is used to centre
     * the text vertically in state 7.
     */
    int reviveTextHeight;

    private Image backgroundTile;
    private Image fogImageA;
    private Image fogImageB;
    /**
     * Fog patch positions in world pixels, one entry per patch. fogFlip picks which of the two fog
     * images a patch uses.
     */
    private int[] fogX;
    private int[] fogY;
    private boolean[] fogFlip;

    /**
     * Half the height of tip rectangle 4. It is reset each time the reward tip text is rebuilt.
     */
    int lastY;
    /**
     * Active weather: 1 rain, 2 snow, 3 fog, and any other value none. setEffect frees the arrays
     * of the old type before it allocates the new ones.
     */
    public int effectType;
    public int effectCount;
    public int effectLevel;
    Projectile lightParticles[];
    AnimPlayer A_05;
    Image movieImage;
    int effectSize;
    /**
     * Rain drop length is dropMinLength plus a random amount below dropLengthRange. Each drop's
     * top is shifted left by dropSlant tenths of its length.
     */
    int dropMinLength, dropLengthRange, dropSlant;
    /**
     * Horizontal step per frame for each fog patch. It is +effectLevel or -effectLevel.
     */
    private int[] fogSpeed;
    /**
     * Frames of wind left. windDir picks which way every flake is pushed while it runs.
     */
    private int windTimer;
    private int windDir;

    /**
     * Party members created by spawnHeroes. Followers chain behind the leader set by setMainHero.
     */
    public MapActor[] heroes;
    public AnimPlayer loadingAnim;

    BattleEffect guideEffect;
    BattleEffect rewardEffect;
    BattleEffect saveEffect;
    BattleEffect helpEffect;
    BattleEffect shopEffect;

    AnimPlayer uiSprite;
    Rect shopList[];
    Rect menuList[];
    Rect helpList[];
    Rect tipList[];
    Rect claimList[];
    WrappedText titleBubble;
    WrappedText rwadTip;

    /**
     * While true, state 0 only advances loadingAnim. When the animation stops, loading is cleared
     * on the world and the animation is released.
     */
    public boolean loadingActive= false;
    public boolean debugMode = false;
    public int heroCount= 1;
    /**
     * Menu sub-screen flags. updateDialogs checks returnConfirm first, then helpOpen, then
     * shopScreen, then claimOpen and inShop.
     */
    boolean helpOpen= false;
    boolean busy= false;
    boolean returnConfirm= false;

    /**
     * Menu centre. The x uses viewWidth and the y uses screenHeight, and every menu rectangle
     * offset is added to it.
     */
    int centerX = GameCore.viewWidth / 2;
    int centerY = GameCore.screenHeight /2;

    //商城
    public String shopTitles[]= {
        "随身商店",
        "返回大地图",
        "游戏帮助",
        "精元2000",
        "金钱5000",
        "10倍经验"
    };

    //主菜单
    public String menuOptions[]= {
        "超值商店",
        "随身商店",
        "返回大地图",
        "游戏设置",
        "游戏帮助"
    };
    int inputLock= 0;
    public int selectedIndex= 0;
    /**
     * Selected reward tier: 0 is the 6-unit pack and 1 is the 7-unit pack. Up or Down toggles it.
     */
    int claimTier= 0;
    /**
     * inShop shows the reward-tier list. shopScreen shows the level-purchase prompt.
     */
    public boolean inShop= false;
    public boolean shopScreen= false;
    int pageIndex= 0;
    int maxTier = 7;
    int mapScrollX= 0, mapScrollY= 0;

    /**
     * Fighters are collided with the hero, effects and skills expire off-screen, skills also act
     * as pickups, and Spark drops pay out when done. All of these go through removeQueue.
     */
    public Vector fighters= new Vector();
    public Vector effectList= new Vector();
    public Vector skillList= new Vector();
    public Vector dropList= new Vector();
    /**
     * Shared scratch list for the two-pass removals in updateEntities. It is emptied after each
     * pass so entries never leak between lists.
     */
    Vector removeQueue= new Vector();
    /**
     * Three-slot pickup log, where slot 2 is the newest. timeLeft holds the frames each line stays
     * on screen.
     */
    public String LogMessage[]= {"", "", ""};
    public int timeLeft[]= new int[3];
    public int selectedItem= -1;
    // read and reset by the tile map (MapScreen) on each load and paint
    public boolean hudVisible, showBackground, skipTransition, locked;
    public AnimPlayer background;
    public int expTable[]= new int [] {100, 103, 106, 109, 112, 114, 116};

    int helpPage= 0;
    private int helpColumn = 2;
    /**
     * Pixels the help text is scrolled up, changed 4 at a time. Turning the page resets it to 0.
     */
    private int helpScrollY = 0;
    int animTick= 0;
    public boolean entranceLight= false;
    public boolean active= true;
    /**
     * 自动淡入淡出过渡
     * 0: 进入
     * 其他: 离开
     */
    public int transitionType = 0;
    /**
     * Frames left in the fade. setTransition sets it to 12, and drawWorld lowers it by one per
     * frame.
     */
    public int transitionFrames = 0;
    /**
     * Tile image stamped in a 60x80 grid to build the fade overlay.
     */
    public Image fadeImage= Util.loadImage("/rpg/add/heipingtu.png");
    /**
     * Frames since the intro started. Each intro line appears 20 ticks after the previous one.
     */
    public int introTick= 0;
    String[] introLines= {
        "我拜别师父，",
        "踏上筋斗云离开方寸山，",
        "驾着筋斗云不知飞了多久。",
        "终于，",
        "眼前出现了一个小村庄，",
        "我决定下去休息一番。",
        "而从这个决定开始，",
        "三界即将被我改变！"
    };
    /**
     * Y of the first intro line. Each later line is one small-font height lower.
     */
    int introY= 55;
    public boolean flagJ= false;
    /**
     * Wrapped lines of the revive prompt, built once by the constructor through wrapText.
     */
    Vector reviveLines= new Vector();

    // 屏幕底部软键区（左/右），x0,y0,x1,y1
    int softKeyZones[][]= new int [][] {
        {0, GameCore.viewHeight - 30, 40, GameCore.viewHeight},
        {GameCore.viewWidth - 40, GameCore.viewHeight - 30, GameCore.viewWidth, GameCore.viewHeight},
    };
    // 菜单确定/返回按钮区：x0,y0,x1,y1
    int menuButtonZones[][]= new int [][] {
        {159, 321, 212, 356},
        {424, 324, 462, 358}
    };
    // 返回大地图确认框的按钮区：x0,y0,x1,y1
    int returnZones[][]= new int [][] {
        {230, 191, 261, 220},
        {374, 187, 409, 217}
    };

    public Game game;
    public Pathfinder controller;
    public MapScreen world;
    /**
     * 0 map, 1 game over, 2 run the entry script, 3 return to the world map, 5 and 6 menu, 7
     * revive. Other values do nothing in update and render.
     */
    public int screenState;

    /**
     * Registers itself as instance and builds the pathfinder and map with this scene. It starts in
     * state 2, so the first update loads the map and runs the entry script.
     */
    public TownScene(Game game) {
        instance = this;
        this.game = game;
        controller= new Pathfinder(this);
        world= new MapScreen(this);
        screenState= 2;
        initEffects();
        // Wraps at screenWidth - 20, which wrapText then cuts to a threshold of screenWidth - 45.
        wrapText("耗费1200精元即可原地满血满怒复活！"
                + "并升级1次（满级99），是否复活？", (GameCore.screenWidth - 20));
    }

    /**
     * 按宽度把文字拆成多行，'|' 强制换行
     */
    private void wrapText(String text, int width) {
        // Lines are split greedily. The width is tested before the next character is added, so a
        // line can end up slightly wider than the threshold. A '|' forces a break and is itself
        // dropped.
        reviveLines.removeAllElements();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            // Example: with width 220 the test is whether the buffer is wider than 195 pixels.
            // When it is, the buffer becomes a line and the current character starts the next one.
            if ((GameCore.smallFont.stringWidth(sb.toString()) > width-25|| text.charAt(i) == '|')) {
                reviveLines.addElement(new String(sb.toString()));
                sb.delete(0, sb.toString().length());
                if (text.charAt(i) != '|') {
                    sb.append(text.charAt(i));
                }

            } else {
                sb.append(text.charAt(i));
            }
        }
        // Adds the last partial line. An empty input still gives one empty line.
        reviveLines.addElement(new String(sb.toString()));
        reviveTextHeight = reviveLines.size() * GameCore.smallFontHeight + 6;
    }

    /**
     * Stores the code before the request is sent, so the result handlers know which purchase it
     * was. The codes used here are 2 for essence, 3 for money and 4 for ten-fold experience.
     */
    public static void sendFee(int code) {
        payCode= code;
        ShanZhaiActivity.getInstance().send_fee(code);
    }

    /**
     * Draws the menu panel with six entries from shopTitles placed by the rectangles of sprite
     * frame 1. It then draws the help panel or the return prompt on top when those flags are set.
     */
    private void drawMenu(Graphics graphics) {
        // 主图
        uiSprite.getFrame(1).draw(graphics, GameCore.screenWidth / 2, GameCore.viewHeight / 2 );

        graphics.setColor(0xffffff);
        // shopList must have at least as many rectangles as shopTitles has entries. The selected
        // entry gets the highlight frame and red text.
        for (int i = 0; i < shopTitles.length; i++) {
            graphics.setColor(0xffffff);
            if (i == this.selectedIndex) {
                graphics.setColor(0xff0000);
                // Each entry's text is centred vertically in its rectangle: (height - font height)
                // / 2 is added to the rectangle's top.
                uiSprite.getFrame(2).draw(graphics, centerX + shopList[i].x, centerY + shopList[i].y);
            } else {
                graphics.setColor(0xffffff);
            }
            graphics.drawString(shopTitles[i], centerX + shopList[i].x + 2, centerY + shopList[i].y
                    + (shopList[i].height - GameCore.smallFont.getHeight()) / 2, 0);
        }

        // 帮助界面
        if (helpOpen) {
            uiSprite.getFrame(3).draw(graphics, centerX, centerY);

            Rect rect = helpList[0];
            // The title is centred in help rectangle 0. It is drawn four times in an outline
            // colour, offset one pixel each way, then once in the fill colour.
            int x = centerX + rect.x + (rect.width - GameCore.smallFont.stringWidth("游戏帮助")) / 2;
            int y = centerY + rect.y;
            int cy = (rect.height - GameCore.smallFont.getHeight()) / 2 + y;
            // 描边
            graphics.setColor(0x4A1100);
            graphics.drawString("游戏帮助", x-1, cy, 0);
            graphics.drawString("游戏帮助", x+1, cy, 0);
            graphics.drawString("游戏帮助", x, cy-1, 0);
            graphics.drawString("游戏帮助", x, cy+1, 0);
            // 文字
            graphics.setColor(0xFFE083);
            graphics.drawString("游戏帮助", x, cy, 0);

            // 帮助正文，可上下滚动
            graphics.setClip(centerX + helpList[1].x,
                    centerY + helpList[1].y,
                    helpList[1].width,
                    helpList[1].height);
            // The clip limits the lines to help rectangle 1. Line i is drawn at its top minus
            // helpScrollY plus i font heights, so scrolling shifts the whole page.
            graphics.setColor(0xFFFFFF);
            for (int i = 0; i < helpPages[helpPage].length; i++) {
                graphics.drawString(helpPages[helpPage][i],
                        centerX + helpList[1].x,
                        centerY + helpList[1].y
                        - helpScrollY
                        + graphics.getFont().getHeight() * i,
                        Graphics.TOP | Graphics.LEFT);
            }
            // Puts back the full-screen clip so later drawing is not cut to the help box.
            graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);

            // 页码
            String pageText = (helpPage + 1) + "/" + helpPages.length;
            int px = centerX + helpList[2].x;
            int pcx = helpList[2].width / 2 + px;
            int py = centerY + helpList[2].y;
            TextRenderer.drawSymbolText(graphics, pageText,
                    pcx, helpList[2].height / 2 + py,
                    1, 2, 0);
        }

        // 返回大地图确认
        if (returnConfirm) {
            uiSprite.getFrame(4).draw(graphics, centerX, centerY);
            graphics.setFont(GameCore.smallFont);
            graphics.setColor(0xFFFFFF);
            // The return prompt is centred on the screen, not on the panel. The first line sits
            // one font height above the middle.
            graphics.drawString("是否花费金钱150", (GameCore.screenWidth - GameCore.smallFont.stringWidth("是否花费金钱150")) / 2 , GameCore.screenHeight / 2 - GameCore.smallFontHeight, 0);
            graphics.drawString("返回大地图？", (GameCore.screenWidth - GameCore.smallFont.stringWidth("返回大地图？")) / 2 , GameCore.screenHeight / 2 , 0);
        }
    }

    /**
     * Maps direction 0 to 1, 2 to 3 and 3 to 2, and every other value to 0. Collisions use it to
     * turn the hero toward a fighter.
     */
    private static int oppositeDirection(int d) {
        switch (d) {
        case 0: return 1;
        case 2: return 3;
        case 3: return 2;
        default: return 0;
        }
    }

    /**
     * Creates the five effects only when guideEffect is null. cleanup disposes them and init calls
     * this again, so they exist once per active period.
     */
    private void initEffects() {
        if (guideEffect == null) {
            guideEffect = new BattleEffect(null);
            guideEffect.init(2, 0, 0, 0, 0, "EG10");
            rewardEffect = new BattleEffect(null);
            rewardEffect.init(2, 0, 0, 0, 0, "EG11");
            saveEffect = new BattleEffect(null);
            saveEffect.init(22, 0, 0, 0, 0, "EG15");
            helpEffect = new BattleEffect(null);
            helpEffect.init(2, 0, 0, 0, 0, "EG08");
            shopEffect = new BattleEffect(null);
            shopEffect.init(2, 0, 0, 0, 0, "EG07");
        }
    }

    /**
     * Builds heroCount heroes, all hidden and with behaviour 0. heroes[0] becomes
     * GameCore.mainHero until setMainHero picks another.
     */
    private void spawnHeroes() {
        heroes = new MapActor[heroCount];
        for (int i = 0; i < heroCount; i++) {
            heroes[i] = new Hero(i, controller, world);
            heroes[i].setBehavior(0);
            heroes[i].setVisible(false);
        }
        GameCore.mainHero = heroes[0];
    }

    /**
     * Handles input for states 5 and 6. The first open sub-screen in the chain returnConfirm,
     * help, level purchase takes all input, and the reward claim, the tier list and the main list
     * are checked after them.
     */
    private void updateDialogs() {
        if (returnConfirm) {
            // Confirm costs 150 money and moves to state 3, where the next update performs the
            // transfer and autosave. With less money only a message is shown, and the prompt
            // closes either way.
            if (GameCore.isActionPressed()) {
                if(HeroStats.money >= 150){
                    HeroStats.money -= 150;
                    screenState = 3;
                }
                else
                    GameLoader.addMessage("钱不够无法返回",true, false);
                returnConfirm = false;
                GameCore.resetInput();
            }
            if (GameCore.isRightSoftKeyPressed()) {
                returnConfirm = false;
                GameCore.resetInput();
            }
        }
        // 帮助：上下滚动，左右翻页
        else if (helpOpen) {
            if (GameCore.isUpPressed()) {
                if (helpScrollY > 0) {
                    helpScrollY -= 4;
                }

            }
            if (GameCore.isDownPressed()) {
                // Scrolling down stops once the page bottom reaches the viewport. Example: 20
                // lines of 16 px in a 200 px box allows up to 120 px of scroll.
                if (helpScrollY < helpScrollMax - helpList[1].height) {
                    helpScrollY += 4;
                }

            }
            if (GameCore.isLeftPressed()) {
                // Pages wrap around. With 5 pages, Left from page 0 gives (0 + 5 - 1) % 5 = 4. The
                // scroll and its limit are reset for the new page.
                helpPage = (helpPage + helpPages.length - 1) % helpPages.length;
                helpScrollY = 0;
                helpScrollMax = (helpPages[helpPage].length)
                * GameCore.smallFont.getHeight();
                GameCore.resetInput();
            }
            if (GameCore.isRightPressed()) {
                helpPage = (helpPage + helpPages.length + 1) % helpPages.length;
                helpScrollY = 0;
                helpScrollMax = (helpPages[helpPage].length)
                * GameCore.smallFont.getHeight();
                GameCore.resetInput();
            }
            if (GameCore.isRightSoftKeyPressed()) {
                helpOpen = false;
                GameCore.resetInput();
            }
        }
        // 花费操作
        else if (shopScreen) {
            // Buys one level when money covers HeroStats.getCost(), then refreshes the main hero.
            // At map level 19 or above slot 0 is also saved. The prompt closes only after a
            // successful purchase.
            if (GameCore.isActionPressed()) {
                if (HeroStats.money >= HeroStats.getCost()) {
                    HeroStats.money -= HeroStats.getCost();
                    HeroStats.advanceLevel();
                    this.getMainHero().onUpdate();
                    String feedback = "获得" + HeroStats.getName();
                    if (MapState.level >= 19) {
                        game.saveManager.saveSlot(0);
                        GameLoader.addMessage(feedback + ",游戏已保存", true, false);
                    } else {
                        GameLoader.addMessage(feedback + ",请及时保存游戏", true, false);
                    }
                    Game.saveProgress();
                    shopScreen = false;
                }
            }
            if (GameCore.isRightSoftKeyPressed()) {
                shopScreen = false;
            }
            // Input is cleared every frame in this sub-screen, so a held key fires once.
            GameCore.resetInput();
        } else {
            if (claimOpen) {
                if (GameCore.isActionPressed()) {
                    // Tier 0 needs game.yuan of at least 6 and spends 6, giving 800 money, 300
                    // essence and one of each listed item. Example: yuan 4 shows the shortfall 6 -
                    // 4 = 2.
                    if (claimTier == 0) {
                        if (this.game.yuan >= 6) {
                            this.game.yuan -= 6;
                            HeroStats.money += 800;
                            HeroStats.essence += 300;
                            GameCore.inventory.addItem(new ItemData("青光神符"));
                            for (int i = 0; i <= 0; ++i) {
                                GameCore.inventory.addItem(new ItemData("菩提灵丹"));
                            }
                            GameLoader.addMessage("礼包已领取", false, false);
                            claimOpen = false;
                            // Rebuilds the tier tip so it shows the reduced yuan balance.
                            refreshTierMessage();
                        } else {
                            GameLoader.addMessage("R需再消费" + String.valueOf(6 - this.game.yuan) + "元即可领取", false, false);
                        }
                    } else if(claimTier == 1) {
                        // Tier 1 needs 7 and spends 7, giving 2000 money, 600 essence, one rune
                        // and two pills.
                        if (this.game.yuan >= 7) {
                            this.game.yuan -= 7;
                            HeroStats.money += 2000;
                            HeroStats.essence += 600;
                            for (int i = 0; i <= 0; ++i) {
                                GameCore.inventory.addItem(new ItemData("辉龙神符"));
                            }
                            for (int i = 0; i < 2; i++) {
                                GameCore.inventory.addItem(new ItemData("菩提灵丹"));
                            }
                            GameLoader.addMessage("礼包已领取", false, false);
                            claimOpen = false;
                            refreshTierMessage();
                        } else {
                            GameLoader.addMessage("R需再消费" + String.valueOf(7 - this.game.yuan) + "元即可领取", false, false);
                        }
                    }
                }
                if (GameCore.isRightSoftKeyPressed()) {
                    claimOpen = false;
                }
                GameCore.resetInput();
            }
            // 充值领奖
            if (inShop) {
                // Either Up or Down switches between the two tiers and rebuilds tip rectangle 4
                // from the current yuan balance.
                if (GameCore.isUpPressed() || GameCore.isDownPressed()) {
                    if (claimTier == 0) {
                        claimTier = 1;
                        String rawText = game.yuan >= 7 ? "G可以领取|D每消费满7元可免费领取": "R未达成|D每消费满7元可免费领取";
                        rwadTip = new WrappedText(rawText, tipList[4].width, -1);
                        lastY = tipList[4].height / 2;
                    } else {
                        claimTier = 0;
                        String rawText = game.yuan >= 6 ? "G可以领取|D每消费满6元可免费领取": "R未达成|D每消费满6元可免费领取";
                        rwadTip = new WrappedText(rawText, tipList[4].width, -1);
                        lastY = tipList[4].height / 2;
                    }
                }
                // Opens the claim confirmation for the current tier. The prompt shows either the
                // remaining amount or a confirmation question, depending on yuan.
                if (GameCore.isActionPressed()) {
                    claimOpen = true;
                    if (claimTier == 0) {
                        String mainText = game.yuan < 6 ? "R需再消费" + String.valueOf(6 - this.game.yuan) + "元即可领取" :
                            "是否领取?(领取后消费金钱将减6元)";
                        claimPrompt = new WrappedText(mainText,
                                claimList[0].width, -1);
                        rewardInfo = new WrappedText("可以获得的物品:|800金钱|300精元|青光神符*1|菩提灵丹*1",
                                claimList[1].width, -1);
                        GameLoader.addMessage("领取7元礼包更超值", false, false);
                    } else if (claimTier == 1) {
                        String mainText = game.yuan < 7 ? "R需再消费" + String.valueOf(7 - this.game.yuan) + "元即可领取" :
                            "是否领取?(领取后消费金钱将减7元)";
                        claimPrompt = new WrappedText(mainText,
                                claimList[0].width, -1);
                        rewardInfo = new WrappedText("可以获得的物品:|2000金钱|600精元|辉龙神符*1|菩提灵丹*2",
                                claimList[1].width, -1);
                    }
                }
                if (GameCore.isRightSoftKeyPressed()) {
                    inShop = false;
                }
                GameCore.resetInput();
            } else {
                if (GameCore.isUpPressed()) {
                    // Moves the selection through shopTitles with wrap-around. With 6 entries, Up
                    // from 0 gives (0 + 6 - 1) % 6 = 5.
                    selectedIndex= (selectedIndex + shopTitles.length - 1) % shopTitles.length;
                }
                if (GameCore.isDownPressed()) {
                    selectedIndex= (selectedIndex + shopTitles.length + 1) % shopTitles.length;
                }
                if (GameCore.isActionPressed()) {
                    switch (selectedIndex) {
                    // Opens the game menu in mode 28 for bulk buying. This is refused while
                    // GameCore.battleIn is set.
                    case 0:
                        if (GameCore.battleIn) {
                            GameLoader.addMessage("幻境无法进入", true, false);
                            break;
                        }
                        this.game.setGameState(this.game.gameMenuState, false, true, true);
                        this.game.gameMenuState.setMode(28);
                        this.game.gameMenuState.bulkBuy= true;
                        break;

                    case 1:
                        if (GameCore.battleIn) {
                            GameLoader.addMessage("幻境无法返回", true, false);
                        }
                        else{
                            // Returning is allowed below map level 19 except on level 8. On a cell
                            // of type 3 whose NPCs have spawned, every NPC must be defeated first.
                            if(MapState.level < 19 && MapState.level != 8){
                                if(MapState.currentCell.cellType == 3){
                                    if(world.hasSpawned){
                                        if(GameCore.npcsDefeated)
                                            returnConfirm = true;
                                        else
                                            GameLoader.addMessage("此处不能返回",true, false);
                                    }else
                                        returnConfirm = true;
                                }
                                else
                                    returnConfirm = true;
                            }
                            else
                               GameLoader.addMessage("此处不能返回",true, false);

                        }
                        break;
                    case 2:
                        helpOpen = true;
                        // The scroll limit is set for the current page before the help panel is
                        // drawn.
                        helpScrollMax = (helpPages[helpPage].length) * GameCore.smallFont.getHeight();
                        break;
                    case 3:
                        if (GameCore.battleIn) {
                            GameLoader.addMessage("幻境无法进入", true, false);
                            break;
                        }
                        // Entries 3 to 5 only send a purchase request. The reward is granted later
                        // in applyPurchase, for the payCode stored here.
                        sendFee(2);
                        break;
                    case 4:
                        if (GameCore.battleIn) {
                            GameLoader.addMessage("幻境无法进入", true, false);
                            break;
                        }
                        sendFee(3);
                        break;
                    case 5:
                        if (GameCore.battleIn) {
                            GameLoader.addMessage("幻境无法进入", true, false);
                            break;
                        }
                        // A new request is sent only while ten-fold experience is off. Otherwise
                        // just a message is shown.
                        if (!HeroStats.tenMode) {
                            sendFee(4);
                        }
                        else{
                            HeroStats.tenMode = true;
                            GameLoader.addMessage("已经开启10倍经验"+",请继续游戏游戏", true, false);
                        }
                        break;
                    default:
                        break;
                    }
                }
                if (GameCore.isRightSoftKeyPressed()) {
                    // Right soft closes the menu back to map state 0.
                    screenState = 0;
                    inputLock = 0;
                }

                GameCore.resetInput();
            }
        }
    }

    /**
     * Rebuilds the tip for the current tier. The text depends on whether yuan covers the tier's
     * price of 7 or 6.
     */
    private void refreshTierMessage() {
        if (this.claimTier == 1) {
            String rawText = game.yuan >= 7 ? "G可以领取|D消费每次累计满7元就可以免费领取一次": "R领取条件未达成|D消费每次累计满7元就可以免费领取一次";
            rwadTip = new WrappedText(rawText, tipList[4].width, -1);
            lastY = tipList[4].height / 2;
        } else {
            String rawText = game.yuan >= 6 ? "G可以领取|D消费每次累计满6元就可以免费领取一次": "R领取条件未达成|D消费每次累计满6元就可以免费领取一次";
            rwadTip = new WrappedText(rawText, tipList[4].width, -1);
            lastY = tipList[4].height / 2;
        }
    }

    /**
     * 更新实体
     */
    private void updateEntities() {
        // Full simulation runs only when the world is not in a menu. Otherwise just the main hero
        // moves, at the end of the method.
        if (!world.inMenu) {
            // Fighters are ticked and collided only while GameCore.debugMode is set.
            if (GameCore.debugMode) {
                for (int i = 0; i < fighters.size(); i++) {
                    Fighter fighter = (Fighter) fighters.elementAt(i);
                    fighter.tick();
                    // A fighter in move state 11 or 12 still ticks but skips all collisions this
                    // frame.
                    if (fighter.moveState == 11 || fighter.moveState == 12) continue;

                    // First the fighter's boxes 1 and 2 are tested against the hero. On a hit the
                    // hero turns opposite to the fighter's facing and takes a hit with 0 or 1000.
                    if (fighter.collidesPixels(getMainHero(), 1, 0)) {
                        int mirror = oppositeDirection(fighter.getFacingDirection());
                        getMainHero().faceIfFree(mirror);
                        getMainHero().onCollide(0, 0, fighter);
                    } else if (fighter.collidesPixels(getMainHero(), 2, 0)) {
                        int mirror = oppositeDirection(fighter.getFacingDirection());
                        getMainHero().faceIfFree(mirror);
                        getMainHero().onCollide(0, 1000, fighter);
                    }
                    // Then the hero's boxes 4, 3, 2 and 1 are tested against the fighter, in that
                    // order. Only the first match calls the fighter's onCollide, with 1000, 1,
                    // 1000 or 0.
                    if (fighter.collidesPixels(getMainHero(), 0, 4)) {
                        fighter.onCollide(getMainHero().getFacingDirection(), 1000, getMainHero());
                    } else if (fighter.collidesPixels(getMainHero(), 0, 3)) {
                        fighter.onCollide(getMainHero().getFacingDirection(), 1, getMainHero());
                    } else if (fighter.collidesPixels(getMainHero(), 0, 2)) {
                        fighter.onCollide(getMainHero().getFacingDirection(), 1000, getMainHero());
                    } else if (fighter.collidesPixels(getMainHero(), 0, 1)) {
                        fighter.onCollide(getMainHero().getFacingDirection(), 0, getMainHero());
                        getMainHero();
                    }

                    // A fighter is removed only once it is both marked removed and invisible. It
                    // is queued so the index loop above is not disturbed.
                    if (fighter.removed && !fighter.isVisible()) {
                        removeQueue.addElement(fighter);
                    }
                }
                // For each queued fighter, the first equal entry is found and handed to
                // world.removeNpc.
                for (int i = 0; i < removeQueue.size(); i++) {
                    for (int j = 0; j < fighters.size(); j++) {
                        if (!fighters.elementAt(j).equals(removeQueue.elementAt(i))) {
                            continue;
                        }
                        Fighter fighter = (Fighter) fighters.elementAt(j);
                        world.removeNpc(fighter);
                        break;
                    }
                }
                removeQueue.removeAllElements();
            }
            for (MapActor actor = world.entities.head; actor != null; actor = actor.nextActor) {
                actor.updateMovement(world);
            }

            for (int i = 0; i < effectList.size(); i++) {
                BattleEffect effect = (BattleEffect) effectList.elementAt(i);
                effect.tick();

                // An effect expires when it is outside the view rectangle or finished.
                if (!effect.hitTest(world.viewX, world.viewY, GameCore.screenWidth, GameCore.screenHeight)) {
                    removeQueue.addElement(effect);
                } else if (effect.finished) {
                    removeQueue.addElement(effect);
                }
            }
            for (int i = 0; i < removeQueue.size(); i++) {
                for (int j = 0; j < effectList.size(); j++) {
                    // Effects are matched by identity and removed from both effectList and the
                    // world's draw list.
                    if(effectList.elementAt(j) != removeQueue.elementAt(i))
                        continue;

                    BattleEffect effect = (BattleEffect) effectList.elementAt(j);
                    effectList.removeElement(effect);
                    world.entities.remove(effect);
                    break;
                }
            }
            removeQueue.removeAllElements();

            // 拾取
            for (int i = 0; i < skillList.size(); i++) {
                Skill skill = (Skill) skillList.elementAt(i);
                // A live, on-screen, visible skill is processed. Any other is queued for removal,
                // so a pickup hidden below leaves on the next frame.
                if (skill.hitTest(world.viewX, world.viewY, GameCore.screenWidth, GameCore.screenHeight)
                        && skill.isVisible()
                        && !skill.finished) {
                    if (skill.team == 1) {
                        if (skill.kind == 299) {
                            // A team-1 skill of kind 299 is an essence pickup, collected within 10
                            // px. drawWorld only shows it within 30 px.
                            if (skill.isCloserThan(getMainHero(), 10)) {
                                skill.setVisible(false);
                                int essence = skill.stage.resistThunder;
                                // 等级高出太多时精元递减，至少为1
                                if (GameCore.heroStats.stage - 4 > skill.stage.resistFire) {
                                    essence = essence * (100 - (GameCore.heroStats.stage - 4 - skill.stage.resistFire) * 20) /100;
                                    if (essence <= 0) essence = 1;
                                }
                                HeroStats.essence += essence;
                                addMessage("精元x" + essence);

                                // Stage kinds 4, 5 and 6 also add the base amount to one zeroStats
                                // slot each: 2, 1 and 3.
                                switch (skill.stage.kind) {
                                case 4:
                                    HeroStats.zeroStats[2] += skill.stage.resistThunder;
                                    break;
                                case 5:
                                    HeroStats.zeroStats[1] += skill.stage.resistThunder;
                                    break;
                                case 6:
                                    HeroStats.zeroStats[3] += skill.stage.resistThunder;
                                    break;
                                default:
                                    break;
                                }
                            }
                        } else {
                            if (skill.collidesPixels(getMainHero(), 1, 0)) {
                                // The hit direction is 2 when the skill heading is 0 and 3
                                // otherwise. Box 2 contact passes 1000 and box 1 passes 0.
                                getMainHero().onCollide(skill.heading == 0 ? 2 : 3, 0, skill);
                            } else if (skill.collidesPixels(getMainHero(), 2, 0)) {
                                getMainHero().onCollide(skill.heading == 0 ? 2 : 3, 1000, skill);
                            }
                        }
                    } else if (skill.team == 0) {
                        // A team-0 skill is tested against every fighter, using the same box order
                        // and values as for the hero.
                        for (int j = 0; j < fighters.size(); j++) {
                            Fighter fighter = (Fighter) fighters.elementAt(j);
                            if (skill.collidesPixels(fighter, 1, 0)) {
                                fighter.onCollide(skill.heading == 0 ? 2 : 3, 0, skill);
                            } else if (skill.collidesPixels(fighter, 2, 0)) {
                                fighter.onCollide(skill.heading == 0 ? 2 : 3, 1000, skill);
                            }
                        }

                    }
                } else {
                    removeQueue.addElement(skill);
                }
            }
            for (int t = 0; t < removeQueue.size(); t++) {
                for (int i = 0; i < skillList.size(); i++) {
                    if (!skillList.elementAt(i).equals(removeQueue.elementAt(t))) {
                        continue;
                    }
                    Skill skill = (Skill) skillList.elementAt(i);
                    skillList.removeElement(skill);
                    world.entities.remove(skill);
                    break;
                }
            }
            removeQueue.removeAllElements();
            for (int i = 0; i < dropList.size(); i++) {
                Spark drop = (Spark) dropList.elementAt(i);
                // A finished drop pays out only if it hit. "金钱" adds its amount to money, and any
                // other item is added to the inventory once. The drop is queued for removal either
                // way.
                if (drop.done) {
                    if (drop.hit) {
                        ItemData item = drop.source;
                        if (item.name.equals("金钱")) {
                            HeroStats.money += item.amount;
                            addMessage("金钱x" + item.amount);
                        } else {
                            GameCore.inventory.addItem(drop.source);
                            addMessage(item.name + "x1");
                        }
                    }
                    removeQueue.addElement(drop);
                } else {
                    drop.tick();
                }
            }
            for (int t = 0; t < removeQueue.size(); t++) {
                for (int i = 0; i < dropList.size(); i++) {
                    if (!dropList.elementAt(i).equals(removeQueue.elementAt(t))) {
                        continue;
                    }
                    Spark drop = (Spark) dropList.elementAt(i);
                    dropList.removeElement(drop);
                    break;
                }
            }
            removeQueue.removeAllElements();
            return;
        }
        // Runs only while the world is in a menu.
        getMainHero().updateMovement(world);
    }

    /**
     * 重置地图
     */
    private void resetMap() {
        // A full reset: mission levels, script variables and registered scripts are cleared before
        // the party is rebuilt. setMainHero's focusId is then forced to 0.
        for (int i = 0; i < GameCore.missionTable.length; i++) {
            GameCore.missionTable[i].level = 0;
        }
        GameCore.variables.clear();
        ScriptRunner.initGlobals();
        ScriptRunner.clearRegistered();
        spawnHeroes();
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].setVisible(false);
        }
        setMainHero(mainHeroIndex);
        GameCore.focusId= 0;
    }

    @Override
    public final void cleanup() {
        // Disposal is guarded by guideEffect because initEffects creates all five effects
        // together.
        game.resetTransition();
        world.clearCache();
        if (guideEffect != null) {
            guideEffect.dispose();
            guideEffect = null;
            rewardEffect.dispose();
            rewardEffect = null;
            saveEffect.dispose();
            saveEffect = null;
            helpEffect.dispose();
            helpEffect = null;
            shopEffect.dispose();
            shopEffect = null;
        }
    }

    /**
     * The chosen hero becomes a visible leader with no target. Every other hero gets behaviour 4
     * and follows the previous link. Example: index 1 of 3 gives 0 following 1 and 2 following 0.
     * The other heroes' visibility is left as it is.
     */
    public final void setMainHero(int index) {
        if (DebugConfig.debugEnabled) System.out.println("==================setMainHero " + index);

        this.mainHeroIndex = index;
        MapActor leader = heroes[index];
        leader.setVisible(true);
        leader.setBehavior(0);
        leader.follow(null);

        for (int i = 0; i < heroes.length; ++i) {
            if (index != i) {
                if (DebugConfig.debugEnabled) System.out.println(heroes[i].spriteId + " follow " + leader.spriteId);
                heroes[i].setBehavior(4);
                heroes[i].follow(leader);
                leader = heroes[i];
            }
        }
        GameCore.focusId = index;
        GameCore.mainHero = heroes[index];
    }

    @Override
    public final void pointerPressed(int x, int y) {
        if (GameCore.confirmShown) {
            if (Util.pointInBounds(new Point(x, y), softKeyZones[0])) {
                GameCore.setLastCommand(-6/*LEFT_SOFT*/);
            }
            if (Util.pointInBounds(new Point(x, y), softKeyZones[1])) {
                GameCore.setLastCommand(-7/*RIGHT_SOFT*/);
            }
        }
        if (introPlaying) {
            if (Util.pointInBounds(new Point(x, y), softKeyZones[1])) {
                GameCore.setLastCommand(-7/*RIGHT_SOFT*/);
            }
        }
        // 复活界面
        if (screenState == 7) {
            if (Util.pointInBounds(new Point(x, y), softKeyZones[0])) {
                GameCore.setLastCommand(-6/*LEFT_SOFT*/);
            }
            if (Util.pointInBounds(new Point(x, y), softKeyZones[1])) {
                GameCore.setLastCommand(-7/*RIGHT_SOFT*/);
            }
        }
        // 菜单界面
        if (screenState == 6) {
            // The return prompt uses returnZones. Every other menu sub-screen uses
            // menuButtonZones.
            if (returnConfirm) {
                if (Util.pointInBounds(new Point(x, y), returnZones[0])) {
                    GameCore.setLastCommand(-6/*LEFT_SOFT*/);
                }
                if (Util.pointInBounds(new Point(x, y), returnZones[1])) {
                    GameCore.setLastCommand(-7/*RIGHT_SOFT*/);
                }
            } else if (helpOpen) {
                if (Util.pointInBounds(new Point(x, y), menuButtonZones[0])) {
                    GameCore.setLastCommand(-6/*LEFT_SOFT*/);
                }
                if (Util.pointInBounds(new Point(x, y), menuButtonZones[1])) {
                    GameCore.setLastCommand(-7/*RIGHT_SOFT*/);
                }
            } else if (shopScreen) {
                if (Util.pointInBounds(new Point(x, y), menuButtonZones[0])) {
                    GameCore.setLastCommand(-6/*LEFT_SOFT*/);
                }
                if (Util.pointInBounds(new Point(x, y), menuButtonZones[1])) {
                    GameCore.setLastCommand(-7/*RIGHT_SOFT*/);
                }
            } else {
                if (claimOpen) {
                    if (Util.pointInBounds(new Point(x, y), menuButtonZones[0])) {
                        GameCore.setLastCommand(-6/*LEFT_SOFT*/);
                    }
                    if (Util.pointInBounds(new Point(x, y), menuButtonZones[1])) {
                        GameCore.setLastCommand(-7/*RIGHT_SOFT*/);
                    }
                }
                if (inShop) {
                    if (Util.pointInBounds(new Point(x, y), menuButtonZones[0])) {
                        GameCore.setLastCommand(-6/*LEFT_SOFT*/);
                    }
                    if (Util.pointInBounds(new Point(x, y), menuButtonZones[1])) {
                        GameCore.setLastCommand(-7/*RIGHT_SOFT*/);
                    }
                } else {
                    if (Util.pointInBounds(new Point(x, y), menuButtonZones[0])) {
                        GameCore.setLastCommand(-6/*LEFT_SOFT*/);
                    }
                    if (Util.pointInBounds(new Point(x, y), menuButtonZones[1])) {
                        GameCore.setLastCommand(-7/*RIGHT_SOFT*/);
                    }
                }
            }
        }
    }

    /**
     * Switches the weather: frees the arrays of the previous type, stores the new type, count and
     * level, and allocates arrays sized from count.
     */
    public final void setEffect(int type, int count, int level) {
        switch (this.effectType) {
        case 1: this.splashX= this.splashY= this.splashTimer = null; break;
        case 2:
            this.flakeX = null;
            this.flakeY = null;
            this.driftSpeed = null;
            this.fallSpeed = null;
            this.flakeSize = null;
            break;
        case 3: this.fogX = this.fogY = null; this.fogFlip = null; this.fogImageA=this.fogImageB= null; break;
        default: break;
        }
        this.effectType= type;
        this.effectCount= count;
        this.effectLevel= level;
        switch (this.effectType) {
        case 1: // 雨
            // Rain gets count * 10 drops. Example: level 2 gives a range of 30 - 10 = 20, so
            // lengths 10 to 29. |level| must stay under 6 to keep the modulo divisor in drawWorld
            // positive.
            effectSize= this.effectCount * 10;
            dropMinLength= 10;
            dropLengthRange= 30 - Math.abs(this.effectLevel) * 5;
            dropSlant= this.effectLevel;
            splashX= new int [effectSize];
            splashY= new int [effectSize];
            splashTimer= new int [effectSize];
            for (int i = 0; i< effectSize; i++) {
                splashTimer[i] = Util.nextPositive() % 3;
            }
            break;
        case 2: // 雪
            // Snow gets count * 64 flakes spread over the screen. Each flake falls 1 or 2 px per
            // frame and drifts level or level + 1 px sideways. About one flake in three is drawn
            // at size 1.
            effectSize= this.effectCount * 64;
            flakeX= new int[effectSize];
            flakeY= new int[effectSize];
            driftLeft= new boolean[effectSize];
            driftSpeed= new int[effectSize];
            fallSpeed= new int[effectSize];
            flakeSize= new int[effectSize];
            for (int i = 0; i< flakeX.length; i++) {
                flakeX[i] = Util.nextPositive() % GameCore.screenWidth;
                flakeY[i] = Util.nextPositive() % GameCore.screenHeight;
                driftLeft[i] = (Util.random.nextInt() % 2 == 0);
                driftSpeed[i] = Util.nextPositive() % 2 + this.effectLevel;
                fallSpeed[i] = Util.nextPositive() % 2 + 1;
                flakeSize[i] = (Util.nextPositive() % 3 <= 0 ? 1 : 0);
            }
            break;
        case 3: // 雾
            // Fog gets count patches at random world positions. randomMod decides whether a patch
            // drifts right (+level) or left (-level).
            this.backgroundTile= Sprite.loadImage("UI_02");
            this.fogImageA= Util.loadImage("/rpg/add/fog01.png");
            fogImageB= Util.loadImage("/rpg/add/fog02.png");
            effectSize= this.effectCount;
            fogSpeed= new int[effectSize];
            fogX= new int [effectSize];
            fogY= new int[effectSize];
            fogFlip= new boolean [effectSize];
            for (int i = 0; i< effectSize; i++) {
                fogX[i] = Util.randomBelow(world.pixelWidth);
                fogY[i] = Util.randomBelow(world.pixelHeight);
                fogFlip[i] = Util.coinFlip();
                fogSpeed[i] = Util.randomMod(10) > 0 ? this.effectLevel : -this.effectLevel;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Places all spawned hero sprites into a SpriteList in order.
     *
     * @param list the ordered sprite list to populate
     */
    public final void layoutCharacters(SpriteList list) {
        // Clears each hero's list links before adding it, so links from an earlier list do not
        // carry into the new one.
        int n;
        for (n = 0; n < heroes.length; ++n) {
            heroes[n].prevActor = null;
            heroes[n].nextActor= null;
        }
        for (n = 0; n < heroes.length; ++n) {
            heroes[n].reload();
            list.add(heroes[n]);
        }
    }

    @Override
    public final void writeTo(RecordWriter out) {
        // The field order here must match readFrom: the hero index first, then the world data.
        out.writeInt(mainHeroIndex);
        world.writeTo(out);
    }

    @Override
    public final void readFrom(DataInputStream in)
    throws IOException {
        mainHeroIndex = in.readInt();
        world.readFrom(in);
    }

    /**
     * Shifts the log up one slot, dropping the oldest line. The new line takes slot 2 for 20
     * frames.
     */
    public final void addMessage(String msg) {
        final int N = 2;
        for (int i = 0; i < N; i++) {
            LogMessage[i]= LogMessage[i+1];
            timeLeft[i]= timeLeft[i+1];
        }
        LogMessage[N]= msg;
        timeLeft[N]= 20;
    }

    @Override
    public final void render(Graphics graphics) {
        // States 5 and 6 both draw the map with the menu on top. State 7 draws only the revive
        // prompt on black, with "是" at bottom left and "否" at bottom right.
        switch (screenState) {
        case 0: // 地图
            drawWorld(graphics);
            break;
        case 1: // 游戏结束
            drawWorld(graphics);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            graphics.setFont(GameCore.largeFont);
            Painter.drawOutlinedText(graphics,
                    "英雄请重新来过！",
                    GameCore.screenWidth / 2, GameCore.screenHeight / 2,
                    Graphics.HCENTER | Graphics.BASELINE,
                    0xFF000000, 0xFFFF0000);
            graphics.setFont(GameCore.smallFont);
            Painter.drawOutlinedText(graphics,
                    "点击确定图标键退出",
                    GameCore.screenWidth / 2, GameCore.screenHeight - 10,
                    Graphics.HCENTER | Graphics.BASELINE,
                    0xFF000000, 0xFFFF0000);
            break;
        case 5:
            drawWorld(graphics);
            drawMenu(graphics);
            break;
        case 6: // 进主菜单
            drawWorld(graphics);
            drawMenu(graphics);
            break;
        case 7: // 复活界面
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            String line;
            for (int i = 0; i < reviveLines.size(); i++) {
                line = (String) reviveLines.elementAt(i);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString(line,
                        (GameCore.screenWidth - GameCore.smallFont.stringWidth(line)) / 2,
                        (GameCore.screenHeight - reviveTextHeight) / 2
                        + GameCore.smallFontHeight * i, 0);
            }
            graphics.drawString("是", 0, GameCore.screenHeight , Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString("否", GameCore.screenWidth, GameCore.screenHeight , Graphics.BOTTOM | Graphics.RIGHT);
            break;
        default: break;
        }
    }

    public final void setActive(boolean a) {
        active = a;
    }

    @Override
    public final void init() {
        // Reloads the map and recreates the effects that cleanup disposed.
        world.reload();
        initEffects();
    }

    public final void setTransition(int type) {
        // Any type other than 0 fades out and then holds black. See the end of drawWorld.
        transitionType = type;
        transitionFrames = 12;
    }

    public final void setHeroPosition(int x, int y) {
        // Every hero is put on the same spot, and the follow chain spreads them out from there.
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].setPosition(x, y);
        }
    }

    /**
     * 渲染地图
     */
    public final void drawWorld(Graphics graphics) {
        // Draws in this order: map, nearby pickups, log, facing name, weather, entrance light,
        // debug areas, intro, and the fade last.
        world.paint(graphics, true);
        for (int i = 0; i < skillList.size(); i++) {
            Skill skill = (Skill) skillList.elementAt(i);
            if (skill.hitTest(world.viewX, world.viewY, GameCore.screenWidth, GameCore.screenHeight)
                    && skill.isVisible()
                    && !skill.finished
                    && skill.team == 1
                    && skill.kind == 299
                    && skill.isCloserThan(getMainHero(), 30)) {
                skill.draw(graphics, world.viewX, world.viewY);
            }
        }

        // 获得物品提示
        int messageCount= 3;
        String s; int x, y;
        // Each draw pass pre-decrements the timer, so a 20-frame message shows for 19 frames. y =
        // 122 - (2 - i) * (font height + 1) puts the newest line lowest.
        for (int i = messageCount - 1; i >= 0; --i) {
            if (--timeLeft[i] > 0) {
                s= LogMessage[i]; x = GameCore.viewWidth - 4; y = 122 - (messageCount - 1 - i) * (GameCore.smallFont.getHeight() + 1);
                graphics.setFont(GameCore.smallFont);
                graphics.setColor(0x4A1100);
                graphics.drawString(s, x-1, y, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.drawString(s, x+1, y, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.drawString(s, x, y-1, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.drawString(s, x, y+1, Graphics.BOTTOM | Graphics.RIGHT);
                graphics.setColor(0xFFE083);
                graphics.drawString(s, x, y, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }

        // 面前角色的名字
        for (MapActor actor = world.entities.head; actor != null; actor = actor.nextActor) {
            if (actor.spriteId == getMainHero().spriteId) continue;
            if (actor.isVisible()) {
                MapActor hero = getMainHero();
                boolean facingIt= hero.isAheadOf(actor) && hero.distanceTo(actor) < 32;
                if (facingIt) {
                    if (actor.displayName != null && !actor.displayName.equals("")) {
                        Painter.drawRoundedBox(graphics,
                                ((GameCore.screenWidth - GameCore.smallFont.stringWidth(actor.displayName)) >> 1) - 5,
                                GameCore.smallFontHeight,
                                GameCore.smallFont.stringWidth(actor.displayName) + 10,
                                GameCore.smallFontHeight + 10,
                                0x7AC8FF, 0x1184B6);
                        graphics.setColor(-1);
                        Painter.drawText(graphics, actor.displayName, GameCore.screenWidth >> 1, GameCore.smallFontHeight + 5, Graphics.HCENTER | Graphics.TOP);
                    }
                    break;
                }
            }
        }

        if (effectType > 0) {
            switch (effectType) {
            case 1: // 雨
                graphics.setColor(-1);
                for (int i = 0; i< effectSize; i++) {
                    // Drops are redrawn at random places every frame. Each slot keeps only the
                    // splash position and its countdown.
                    int dropX = Util.nextPositive() % GameCore.screenWidth;
                    int dropY = Util.nextPositive() % GameCore.screenHeight;
                    int dropLength = Util.nextPositive() % dropLengthRange + dropMinLength;
                    graphics.drawLine(dropX - (dropSlant * dropLength / 10), dropY, dropX, dropY + dropLength);
                    if (splashTimer[i] == 0) {
                        splashX[i] = dropX;
                        splashY[i] = dropY + dropLength;
                        splashTimer[i] = 3;
                    } else splashTimer[i]--;
                }
                for (int i = 0; i< effectSize; i++) {
                    // The splash arc shrinks as the timer falls: width 10 - (3 - t) * 3 and height
                    // 6 - (3 - t) * 2. At t = 3 that is 10x6, and at t = 0 it is 1x0. Side dots
                    // are drawn only while t > 1.
                    if (splashTimer[i] > 1) {
                        graphics.drawLine(splashX[i] - 3 - splashTimer[i], splashY[i] - 3,
                                splashX[i] - 3 - splashTimer[i], splashY[i] - 3);
                        graphics.drawLine(splashX[i] + 3 + splashTimer[i], splashY[i] - 3,
                                splashX[i] + 3 + splashTimer[i], splashY[i] - 3);
                    }
                    int ox= splashX[i] - splashTimer[i];
                    int oy= splashY[i];
                    graphics.drawArc(ox, 6 - splashTimer[i] + oy,
                            10 - (3 - splashTimer[i]) * 3,
                            6 - (3 - splashTimer[i]) * 2,
                            0, 360);
                }
                break;
            case 2: // 雪
                // Wind runs 120 frames when rollRare succeeds. Direction 0 pushes flakes down, 1
                // up, 2 left and 3 right.
                if (windTimer > 0) {
                    windTimer--;
                    switch (windDir) {
                    case 0: for (int i = 0; i< flakeY.length; i++) flakeY[i]++; break;
                    case 1: for (int i = 0; i< flakeY.length; i++) flakeY[i]--; break;
                    case 2: for (int i = 0; i< flakeX.length; i++) flakeX[i]--; break;
                    case 3: for (int i = 0; i< flakeX.length; i++) flakeX[i]++; break;
                    default: break;
                    }
                } else {
                    windTimer= Util.rollRare() ? 120 : 0;
                    if (windTimer > 0) windDir= Util.nextPositive() % 4;
                }

                graphics.setColor(-1);
                for (int i = 0; i< flakeX.length; i++) {
                    graphics.drawRect(flakeX[i], flakeY[i], flakeSize[i], flakeSize[i]);
                }
                // Adding 20 mod 19 is the same as adding 1, so the counter cycles 0 to 18. Every
                // 19th frame a random subset of flakes, every step-th from a start below 10, gets
                // new drift.
                driftTimer= (driftTimer + 20) % 19;
                if (driftTimer == 0) {
                    int i= Util.nextPositive() % 10;
                    int step= Util.nextPositive() % 10 + 1;
                    for (; i < flakeX.length; i += step) {
                        driftLeft[i] = (Util.nextPositive() % 2 == 0);
                        driftSpeed[i] = Util.nextPositive() % 2 + effectLevel;
                        fallSpeed[i] = Util.nextPositive() % 2 + 1;
                    }
                }
                for (int i = 0; i< flakeX.length; i++) {
                    flakeY[i] += fallSpeed[i];
                    flakeX[i] = driftLeft[i] ? flakeX[i] - driftSpeed[i]
                    : flakeX[i] + driftSpeed[i];
                    flakeX[i] %= GameCore.screenWidth;
                    // A flake that falls off the bottom restarts at y 0 with a new x, drift, speed
                    // and size.
                    if (flakeY[i] >= GameCore.screenHeight) {
                        flakeY[i] = 0;
                        flakeX[i] = Util.nextPositive() % GameCore.screenWidth;
                        driftLeft[i] = (Util.nextPositive() % 2 == 0);
                        driftSpeed[i] = Util.nextPositive() % 2 + effectLevel;
                        fallSpeed[i] = Util.nextPositive() % 2 + 1;
                        flakeSize[i] = (Util.nextPositive() % 3 <= 0 ? 1 : 0);
                    }
                }
                break;
            case 3: // 雾
                // Tiles backgroundTile over the whole screen, with one extra column and row so
                // partial edges are covered.
                for (int i = 0; i < GameCore.screenWidth / backgroundTile.getWidth() + 1; i++) {
                    for (int j = 0; j < GameCore.screenHeight / backgroundTile.getHeight() + 1; j++) {
                        graphics.drawImage(backgroundTile, backgroundTile.getWidth() * i, backgroundTile.getHeight() * j, Graphics.TOP | Graphics.LEFT);
                    }
                }
                for (int i = 0; i < effectSize; i++) {
                    graphics.drawImage(fogFlip[i] ? fogImageA : fogImageB, fogX[i] - world.viewX, fogY[i] - world.viewY, Graphics.TOP | Graphics.LEFT);
                    fogX[i] += fogSpeed[i];
                    // A patch that drifts past the right edge of the map restarts just off the
                    // left edge, and the reverse, each time at a new random y.
                    if (fogX[i] > world.pixelWidth) {
                        fogX[i] = -(fogFlip[i] ? fogImageA.getWidth() : fogImageB.getWidth());
                        fogY[i] = Util.randomBelow(world.pixelHeight);
                    } else if ((fogFlip[i] ? fogImageA.getWidth() : fogImageB.getWidth()) + fogX[i] < 0) {
                        fogX[i] = world.pixelWidth;
                        fogY[i] = Util.randomBelow(world.pixelHeight);
                    }
                }
                break;
            default:
                break;
            }
        }
        // Advances and draws the light animation at screen centre, and steps all 40 particles.
        if (entranceLight) {
            A_05.update(0, -1);
            A_05.draw(graphics, GameCore.screenWidth / 2, GameCore.screenHeight / 2);
            for (int i = 0; i < lightParticles.length; i++) {
                lightParticles[i].step();
            }
        }
        // 调试：画出触发区域
        if (DebugConfig.debugDraw) {
            for (int i = 0; i < world.scriptEvents.size(); i++) {
                ScriptEvent trig = (ScriptEvent) world.scriptEvents.elementAt(i);
                graphics.setColor(0xFF0000FF);
                graphics.drawRect(trig.area.x - world.viewX, trig.area.y - world.viewY,
                        trig.area.width, trig.area.height);
            }
        }
        if (introPlaying) {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("CCCCCCCGGGGGGGGGGGGGG", 100, 100, 0);
            graphics.drawImage(movieImage,
                    GameCore.screenWidth / 2 - movieImage.getWidth() / 2,
                    GameCore.screenHeight / 2 - movieImage.getHeight() / 2,
                    0);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, GameCore.screenWidth, 30);
            graphics.fillRect(0, GameCore.screenHeight - 30, GameCore.screenWidth, 30);
            // Shows introTick / 20 lines, up to all 8. Each line gets a one-pixel black outline
            // before its white text. The skip label appears after 160 ticks.
            for (int i = 0; i < introLines.length && i < introTick / 20; i++) {
                graphics.setColor(0x000000);
                int tmpX = (GameCore.screenWidth - GameCore.smallFont.stringWidth(introLines[i])) / 2;
                graphics.drawString(introLines[i], tmpX - 1, introY + GameCore.smallFontHeight * i, 0);
                graphics.drawString(introLines[i], tmpX + 1, introY + GameCore.smallFontHeight * i, 0);
                graphics.drawString(introLines[i], tmpX, introY + GameCore.smallFontHeight * i - 1, 0);
                graphics.drawString(introLines[i], tmpX, introY + GameCore.smallFontHeight * i + 1, 0);
                graphics.setColor(0xFFFFFF);
                graphics.drawString(introLines[i], tmpX, introY + GameCore.smallFontHeight * i, 0);
            }
            graphics.setColor(0xFFFFFF);
            if (introTick > introLines.length * 20) {
                graphics.drawString("跳过", GameCore.viewWidth - GameCore.smallFont.stringWidth("跳过"), GameCore.viewHeight - GameCore.smallFontHeight, 0);
            }
        }
        // An entry fade stamps the tile grid transitionFrames times, 12 down to 1. A leaving fade
        // stamps it 12 - transitionFrames times, 0 up to 11, and then fills the screen black once
        // the frames run out.
        if (transitionType == 0) {
            if (transitionFrames > 0) {
                for (int i = 0; i < transitionFrames; i++) {
                    // The grid goes to screenHeight / 80 and screenWidth / 60 inclusive. For
                    // 240x320 that is 5 columns by 5 rows, which covers the partial edge.
                    for (int ty= 0; ty <= GameCore.screenHeight / 80; ++ty) {
                        for (int tx = 0; tx <= GameCore.screenWidth / 60; ++tx) {
                            graphics.drawImage(fadeImage, tx * 60, ty * 80, 0);
                        }
                    }
                }
                transitionFrames--;
                return;
            }
        } else {
            if (transitionFrames > 0) {
                for (int i = 0; i < 12 - transitionFrames; i++) {
                    for (int ty= 0; ty <= GameCore.screenHeight / 80; ++ty) {
                        for (int tx = 0; tx <= GameCore.screenWidth / 60; ++tx) {
                            graphics.drawImage(fadeImage, tx * 60, ty * 80, 0);
                        }
                    }
                }
                transitionFrames--;
                return;
            }
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        }
    }

    /**
     * 城镇入口的光效
     */
    public final void setEntranceLight(boolean a) {
        // Turning the light on builds the particles and the animation once. Turning it off
        // releases only the animation, and the particles are kept for reuse.
        entranceLight = a;
        if (entranceLight && lightParticles == null) {
            lightParticles= new Projectile[40];
            for (int i = 0; i < lightParticles.length; i++) {
                lightParticles[i] = new Projectile();
                // The particles form two rows of 20, 24 px apart, starting at y 320 and y 480.
                // Even and odd indices alternate the last argument.
                lightParticles[i].launch(i % 20 * 24, (i / 20) * 160 + 320, i % 2);
            }
        }
        if (entranceLight && A_05 == null) {
            A_05= new AnimPlayer("/rpg/sprite/A_05");
        }
        if (!entranceLight && A_05 != null) {
            A_05.release(); A_05= null;
        }
    }

    @Override
    public final void update() {
        // In state 0 the first matching case wins: the intro, loading, a locked script, or an open
        // status or dialog. Only after those are hero input and auto-use handled, and entity
        // updates and camera follow run at the end.
        switch (screenState) {
        case 0:
            GameCore.showHud = true;
            if (introPlaying) {
                introTick++;
                // After all 160 line ticks, Right soft skips the rest. Otherwise the intro ends by
                // itself at tick 220, and both ways release the image.
                if (introTick > introLines.length * 20 && GameCore.isRightSoftKeyPressed()) {
                    introTick = 0;
                    introPlaying = false;
                    movieImage = null;
                    GameCore.resetInput();
                }
                if (introTick > introLines.length * 20 + 60) {
                    introTick = 0;
                    introPlaying = false;
                    movieImage = null;
                }
                break;
            }
            if (loadingActive) {
                loadingAnim.update(0, -1);
                if (loadingAnim.isStopped()) {
                    loadingActive = false;
                    world.loading = false;
                    loadingAnim.release();
                    loadingAnim = null;
                }
                break;
            }
            // While a locked script runs, entities still update but hero input is ignored.
            if (GameCore.scriptRunning && GameCore.activeScript.locked) {
                updateEntities();
                break;
            }
            if (GameCore.inputEnabled && (GameCore.statusOpen || GameCore.dialogOpen)) {
                if (GameCore.isLeftSoftKeyPressed()) {
                    this.game.setGameState(this.game.gameMenuState, false, true, false);
                    this.game.gameMenuState.setMode(14);
                } else if (GameCore.hasPendingCommand()) {
                    GameLoader.addMessage("点击系统图标进入菜单", true, false);
                }
                updateEntities();
                break;
            }
            if (GameCore.inputEnabled) {
                // Each script event may fire, but only while the hero is aligned. The first event
                // whose trigger returns true stops the scan.
                for (int i = 0; i < world.scriptEvents.size(); i++) {
                    ScriptEvent trig = (ScriptEvent) world.scriptEvents.elementAt(i);
                    if (getMainHero().isAligned() && trig.trigger(this)) {
                        break;
                    }
                }
                if ((GameCore.isUpPressed() || GameCore.isDownPressed() || GameCore.isRightPressed() || GameCore.isLeftPressed())
                        && heroes[mainHeroIndex].moveState < 2) {
                    world.checkExit(heroes[mainHeroIndex].x, heroes[mainHeroIndex].y, heroes[mainHeroIndex].getFacingDirection());
                }
                // Movement and actions need an unlocked hero with no queued path.
                if (heroes != null && mainHeroIndex < heroes.length && heroes[mainHeroIndex] != null
                        && !heroes[mainHeroIndex].locked && !heroes[mainHeroIndex].hasPathLeft()) {
                    // 移动（方向键或数字键2/4/6/8）
                    if (heroes[mainHeroIndex].pendingX == 0 && heroes[mainHeroIndex].pendingY == 0
                            && (GameCore.isUpPressed() || GameCore.isDownPressed() || GameCore.isRightPressed()
                                    || GameCore.isLeftPressed() || GameCore.getDigitValue() == 0 || GameCore.keyCode != 0)) {
                        // alignUp steps toward smaller y (up the screen), alignDown toward larger y.
                        if (GameCore.isUpPressed() || GameCore.keyCode == 50) {
                            heroes[mainHeroIndex].alignUp(world, false);
                        }
                        if (GameCore.isDownPressed() || GameCore.keyCode == 56) {
                            heroes[mainHeroIndex].alignDown(world, false);
                        }
                        if (GameCore.isLeftPressed() || GameCore.keyCode == 52) {
                            heroes[mainHeroIndex].alignLeft(world, false);
                        }
                        if (GameCore.isRightPressed() || GameCore.keyCode == 54) {
                            heroes[mainHeroIndex].alignRight(world, false);
                        }
                        // Digit 0 switches form only below level 19, when the growth table allows
                        // it for the current job and the hero is not in battle, or the cell code
                        // is above 5.
                        if (GameCore.getDigitValue() == 0 && (!GameCore.battleIn || MapState.currentCell.code > 5)
                                && MapState.level < 19 && HeroStats.growthTable[HeroStats.jobCode] > 0) {
                            ((Hero) heroes[mainHeroIndex]).tryToggleForm();
                        }
                    }
                    // 53 is digit 5. A treasure box (spriteId -2) in front of or under the hero is
                    // opened first. Only when there is none does the hero's own interact run.
                    if (GameCore.isOkPressed() || GameCore.keyCode == -5 || GameCore.keyCode == 53) {
                        // 先找面前或脚下的宝箱，没有就与其他对象交互
                        MapActor hero = getMainHero();
                        boolean opened = false;
                        for (MapActor actor = world.entities.head; actor != null; actor = actor.nextActor) {
                            if (actor.spriteId == -2 && !actor.equals(hero)
                                    && (hero.isFacingTile(actor.tileX, actor.tileY)
                                            || actor.tileX == hero.tileX && actor.tileY == hero.tileY)) {
                                if (DebugConfig.debugEnabled) {
                                    System.out.println("towards box");
                                }
                                ((TreasureBox) actor).interact();
                                opened = true;
                                break;
                            }
                        }
                        if (!opened) {
                            heroes[mainHeroIndex].interact();
                        }
                    } else if (GameCore.getDigitValue() == 1) {
                        if (MapState.level < 19) {
                            // In battle, skill 1 casts with no MP check. Elsewhere the hero must
                            // be standing still, and the MP cost from SkillTable for the learned
                            // level is paid before casting.
                            if (GameCore.battleIn) {
                                if (!HeroStats.modifiersOn && heroes[mainHeroIndex].isSolid()) {
                                    heroes[mainHeroIndex].castSkill(1);
                                }
                            } else if (heroes[mainHeroIndex].pendingX == 0 && heroes[mainHeroIndex].pendingY == 0
                                    && !HeroStats.modifiersOn && heroes[mainHeroIndex].isSolid()) {
                                if (!HeroStats.modifiersOn && GameCore.skillLevels[1] >= 0) {
                                    if (heroes[mainHeroIndex].stage.getStat(2) >= SkillTable.getCost(1, GameCore.skillLevels[1])) {
                                        heroes[mainHeroIndex].stage.mp -= SkillTable.getCost(1, GameCore.skillLevels[1]);
                                        heroes[mainHeroIndex].castSkill(1);
                                    } else {
                                        GameLoader.queueNote("灵力不足");
                                    }
                                } else {
                                    GameLoader.queueNote("需要学习");
                                }
                            }
                        }
                    } else if (GameCore.getDigitValue() == 9) {
                        // Skill 2 outside battle below level 19 costs MP. While modifiers are on
                        // it skips the learned check, and otherwise a level of at least 0 is
                        // needed. With modifiers on in other places it casts for free.
                        if (!GameCore.battleIn && MapState.level < 19) {
                            if (heroes[mainHeroIndex].isSolid()) {
                                if (HeroStats.modifiersOn) {
                                    if (heroes[mainHeroIndex].stage.getStat(2) >= SkillTable.getCost(2, GameCore.skillLevels[2])) {
                                        heroes[mainHeroIndex].stage.mp -= SkillTable.getCost(2, GameCore.skillLevels[2]);
                                        heroes[mainHeroIndex].castSkill(2);
                                    } else {
                                        GameLoader.queueNote("灵力不足");
                                    }
                                } else if (GameCore.skillLevels[2] >= 0) {
                                    if (heroes[mainHeroIndex].stage.getStat(2) >= SkillTable.getCost(2, GameCore.skillLevels[2])) {
                                        heroes[mainHeroIndex].stage.mp -= SkillTable.getCost(2, GameCore.skillLevels[2]);
                                        heroes[mainHeroIndex].castSkill(2);
                                    } else {
                                        GameLoader.queueNote("灵力不足");
                                    }
                                } else {
                                    GameLoader.queueNote("需要学习");
                                }
                            }
                        } else if (HeroStats.modifiersOn && heroes[mainHeroIndex].isSolid()) {
                            heroes[mainHeroIndex].castSkill(2);
                        }
                    } else if (GameCore.getDigitValue() == 3) {
                        // Digit 3 opens the minimap outside battle. Input is cleared either way.
                        if (!GameCore.battleIn) {
                            this.game.setGameState(this.game.miniMapState, false, true, false);
                        }
                        GameCore.resetInput();
                    } else if (GameCore.getDigitValue() == 7) {
                        // Digit 7 casts skill 0, paid from healRate instead of MP.
                        if (!GameCore.battleIn && MapState.level < 19 && !HeroStats.modifiersOn
                                && heroes[mainHeroIndex].isSolid() && !HeroStats.modifiersOn) {
                            if (heroes[mainHeroIndex].stage.healRate >= SkillTable.getCost(0, GameCore.skillLevels[0])) {
                                heroes[mainHeroIndex].stage.healRate -= SkillTable.getCost(0, GameCore.skillLevels[0]);
                                heroes[mainHeroIndex].castSkill(0);
                            } else {
                                GameLoader.queueNote("元神不足");
                            }
                        }
                    } else if (!GameCore.isStarPressed() && !GameCore.isHashPressed()) {
                        if (GameCore.isLeftSoftKeyPressed()) {
                            if (!GameCore.battleIn) {
                                this.game.setGameState(this.game.gameMenuState, false, true, false);
                                this.game.gameMenuState.setMode(14);
                            }
                        } else if (GameCore.isRightSoftKeyPressed()) {
                            // 打开主菜单并载入界面与帮助文字
                            screenState = 6;
                            inputLock = 0;
                            uiSprite = new AnimPlayer("/rpg/sprite/UI_JFD");
                            shopList = uiSprite.getFrame(1).getRects();
                            tipList = uiSprite.getFrame(6).getRects();
                            claimList = uiSprite.getFrame(7).getRects();
                            menuList = uiSprite.getFrame(1).getRects();
                            helpList = uiSprite.getFrame(3).getRects();
                            titleBubble = new WrappedText(GameMenu.getTaskStatus(), menuList[0].width, 2);
                            rwadTip = new WrappedText("每消费满6元可免费领取", tipList[4].width, -1);
                            for (int i = 0; i < 5; i++) {
                                String[][] pages = helpPages;
                                String[] paragraphs = Util.split(MainMenuScreen.guideTexts[i], "|");
                                Vector lines = new Vector();
                                for (int j = 0; j < paragraphs.length; j++) {
                                    String[] wrapped = Util.wrapTextToWidth(GameCore.smallFont, paragraphs[j], helpList[1].width);
                                    for (int k = 0; k < wrapped.length; k++) {
                                        lines.addElement(wrapped[k]);
                                    }
                                }
                                String[] page = new String[lines.size()];
                                lines.copyInto(page);
                                pages[i] = page;
                            }
                            GameCore.resetInput();
                        }
                    }
                    // 自动使用药品
                    if (!((Hero) getMainHero()).defeated && GameCore.autoUse) {
                        // HP below 35% of stat 7 uses a type-0 medicine worth lifeBonus percent of
                        // that maximum, capped at it. Example: maximum 1000, HP 300 (< 350), bonus
                        // 30 gives 600.
                        if (GameCore.heroStats.getStat(1) < GameCore.heroStats.getStat(7) * 35 / 100) {
                            ItemData item = GameCore.inventory.findMedicine(0);
                            if (item != null && GameCore.heroStats.getStat(1) < GameCore.heroStats.getStat(7)) {
                                GameCore.heroStats.hp += item.lifeBonus * GameCore.heroStats.getStat(7) / 100;
                                if (GameCore.heroStats.hp > GameCore.heroStats.getStat(7)) {
                                    GameCore.heroStats.hp = GameCore.heroStats.getStat(7);
                                }
                                GameCore.inventory.removeItem(item);
                                if (GameCore.inventory.findMedicine(0) == null) {
                                    GameLoader.queueNote("已使用" + item.name);
                                    GameLoader.queueNote("请进商城随身商店购买生命道具");
                                } else {
                                    GameLoader.queueNote("已使用" + item.name);
                                }
                            }
                        }
                        // MP works the same way with stat 8 and spiritBonus.
                        if (GameCore.heroStats.getStat(2) < GameCore.heroStats.getStat(8) * 35 / 100) {
                            ItemData item = GameCore.inventory.findMedicine(1);
                            if (item != null && GameCore.heroStats.getStat(2) < GameCore.heroStats.getStat(8)) {
                                GameCore.heroStats.mp += item.spiritBonus * GameCore.heroStats.getStat(8) / 100;
                                if (GameCore.heroStats.mp > GameCore.heroStats.getStat(8)) {
                                    GameCore.heroStats.mp = GameCore.heroStats.getStat(8);
                                }
                                GameCore.inventory.removeItem(item);
                                if (GameCore.inventory.findMedicine(1) == null) {
                                    GameLoader.queueNote("已使用" + item.name);
                                    GameLoader.queueNote("请进商城随身商店购买灵力道具");
                                } else {
                                    GameLoader.queueNote("已使用" + item.name);
                                }
                            }
                        }
                        // Below 40, healRate uses a type-2 item adding soulBonus, capped at
                        // dodgeRate.
                        if (GameCore.heroStats.healRate < 40) {
                            ItemData item = GameCore.inventory.findMedicine(2);
                            if (item != null && GameCore.heroStats.healRate < GameCore.heroStats.dodgeRate) {
                                GameCore.heroStats.healRate += item.soulBonus;
                                if (GameCore.heroStats.healRate > GameCore.heroStats.dodgeRate) {
                                    GameCore.heroStats.healRate = GameCore.heroStats.dodgeRate;
                                }
                                GameCore.inventory.removeItem(item);
                                if (GameCore.inventory.findMedicine(2) == null) {
                                    GameLoader.queueNote("已使用" + item.name);
                                    GameLoader.queueNote("请进商城随身商店购买元神道具");
                                } else {
                                    GameLoader.queueNote("已使用" + item.name);
                                }
                            }
                        }
                    }
                }
            }
            updateEntities();
            // The camera follows the focus only while no manual offset is set.
            if (GameCore.cameraX == 0 && GameCore.cameraY == 0) {
                world.followFocus();
            }
            break;
        case 1:
            if (GameCore.cameraX == 0 && GameCore.cameraY == 0) {
                world.followFocus();
            }
            updateEntities();
            // OK on the game-over screen resets the title state and switches to it.
            if (GameCore.isOkPressed()) {
                screenState = 0;
                this.game.titleState.reset();
                this.game.setGameState(this.game.titleState, true, true, true);
            }
            GameCore.resetInput();
            break;
        case 2:
            // Runs once after construction or a reset state change, then falls back to normal map
            // play.
            runEntryScript();
            screenState = 0;
            break;
        case 3: // 返回大地图并自动存档
            ((Hero) getMainHero()).dropForm();
            Game.clearNotes();
            this.game.setGameState(this.game.mapState, true, true, true);
            // worldMapState is 2 while slot 0 and progress are saved, then set to 1 and the map
            // flagged dirty.
            GameCore.worldMapState = 2;
            this.game.saveManager.saveSlot(0);
            Game.saveProgress();
            GameLoader.addMessage("已自动存档", false, false);
            GameCore.worldMapState = 1;
            GameCore.mapDirty = true;
            break;
        case 5:
            updateDialogs();
            break;
        case 6:
            updateDialogs();
            break;
        case 7: // 复活
            // Reviving costs 1200 essence. It refills HP and MP, gains a level, restores move
            // state 0 and grants 100 frames of invulnerability.
            if (GameCore.isActionPressed()) {
                if (HeroStats.essence < 1200) {
                    GameLoader.addMessage("精元不足！", true, false);
                } else {
                    HeroStats.essence -= 1200;
                    getMainHero().stage.refreshHpMp();
                    getMainHero().stage.nextLevel();
                    ((Hero) getMainHero()).setMoveState(0);
                    ((Hero) getMainHero()).invulnFrames = 100;
                    GameLoader.queueNote("无敌，持续10秒");
                    ((Hero) getMainHero()).defeated = false;
                    screenState = 0;
                }
            }
            // Declining goes back to the title screen.
            if (GameCore.isRightSoftKeyPressed()) {
                screenState = 0;
                this.game.titleState.reset();
                this.game.setGameState(this.game.titleState, true, true, true);
            }
            GameCore.resetInput();
            break;
        default:
            break;
        }
    }

    @Override
    public final void pointerReleased() {}

    public final MapActor getMainHero() {
        // Returns null before spawnHeroes has run.
        return heroes == null ? null : heroes[mainHeroIndex];
    }

    public final void startMovie() {
        introPlaying = true;
        movieImage = Util.loadImage("/rpg/sprite/DDT");
    }

    public final void initDefaultStart() {
        if (DebugConfig.debugEnabled) {
            System.out.println("MapManager.initDefaultStart()");
        }
        resetMap();
    }

    /**
     * Rebuilds the party like resetMap, but keeps missions, variables and registered scripts.
     */
    public final void restartMap() {
        if (DebugConfig.debugEnabled) {
            System.out.println("MapManager.initDefaultStart()");
        }
        spawnHeroes();
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].setVisible(false);
        }
        setMainHero(mainHeroIndex);
    }

    /**
     * 按进入方向确定出生点，然后载入地图并运行初始脚本
     */
    public final void runEntryScript() {
        // Sets the spawn tile from the entry side. Level 19 and above, or a west exit to a
        // type-500 cell, give (5,17) facing 3. An east exit to a type-500 cell gives (43,17)
        // facing 2. Otherwise the previous start tile is kept.
        if (MapState.level >= 19) {
            getMainHero().faceIfFree(3);
            DebugConfig.startX = 5;
            DebugConfig.startY = 17;
        } else if (MapState.currentCell.exits[2] == 1 && MapState.col - 1 >= 0
                && MapState.cells[MapState.row][MapState.col - 1] != null
                && MapState.cells[MapState.row][MapState.col - 1].cellType == 500) {
            getMainHero().faceIfFree(3);
            DebugConfig.startX = 5;
            DebugConfig.startY = 17;
        } else if (MapState.currentCell.exits[3] == 1 && MapState.col + 1 < MapState.cells[0].length
                && MapState.cells[MapState.row][MapState.col + 1] != null
                && MapState.cells[MapState.row][MapState.col + 1].cellType == 500) {
            getMainHero().faceIfFree(2);
            DebugConfig.startX = 43;
            DebugConfig.startY = 17;
        }
        // Level 0 always uses (43,17) facing 2, overriding the cases above.
        if (MapState.level == 0) {
            getMainHero().faceIfFree(2);
            DebugConfig.startX = 43;
            DebugConfig.startY = 17;
        }
        GameLoader.enterMap(game, MapState.currentCell.mapName, DebugConfig.startX, DebugConfig.startY);
        // The initial script is loaded for the main hero and registered after the map is entered.
        ScriptRunner.register(ScriptRunner.load("/rpg/script/" + DebugConfig.initScript, heroes[mainHeroIndex], true));
    }

    public final void clearHeroTargets() {
        for (int i = 0; i < heroes.length; ++i) {
            MapActor hero = heroes[i];
            // Empties each hero's queued path and pending step, so no hero keeps walking toward an
            // old target.
            if (hero.pathXs != null) {
                hero.pathXs.removeAllElements();
                hero.pathYs.removeAllElements();
            }
            hero.pendingY= 0;
            hero.pendingX= 0;
        }
    }

    /**
     * 支付未完成时的处理
     */
    public final void returnToMap(){
        // Only code 1 acts: it closes every UI flag, clears scripts, resets the scene held in
        // game.battleState and reloads the game onto the title screen. The in-progress flag is
        // cleared for every code.
        switch (payCode) {
        case 1: {
            GameCore.menuOpen = false;
            GameCore.confirmShown = false;
            GameCore.dialogOpen = false;
            GameCore.tradeOpen = false;
            HeroStats.pendingEvent = 0;
            ScriptRunner.clearRegistered();
            ScriptRunner.clearCache();
            TownScene town = game.battleState;
            GameCore.resetInput();
            town.game.battleState.cleanup();
            town.resetMap();
            town.game.titleState.reset();
            town.game.setGameState(town.game.titleState, true, true, false);
            GameLoader.loadGame(game, false);
            GameCore.sceneIndex = 0;
            GameCore.gameOver = false;
            GameCore.resetInput();
            break;
        }
        default:
            break;
        }
        Game.instance.inJiFei = false;
    }

    /**
     * 支付成功后发放
     */
    public final void applyPurchase() {
        // Grants the purchase recorded in payCode. At map level 19 and above it saves right away,
        // and elsewhere it only tells the player to save. Code 1 sets reset and saves settings.
        switch(payCode) {
        case 1:
            reset= true;
            Game.saveSettings();
            break;
        case 2:
            HeroStats.essence += 2000;
            if(MapState.level >= 19){
                game.saveManager.saveSlot(0);
                GameLoader.addMessage("获得2000精元"+",游戏已保存",true,false);
                break;
            }
            GameLoader.addMessage("获得2000精元"+",请及时保存游戏",true,false);
            break;
        case 3:
            HeroStats.money += 5000;
            if(MapState.level >= 19){
                game.saveManager.saveSlot(0);
                GameLoader.addMessage("获得5000金钱"+",游戏已保存",true,false);
                break;
            }
            GameLoader.addMessage("获得5000金钱"+",请及时保存游戏",true,false);
            break;
        case 4:
            HeroStats.tenMode = true;
            if(MapState.level >= 19){
                Game.saveSettings();
                GameLoader.addMessage("开启10倍经验"+",游戏已保存",true,false);
                break;
            }
            GameLoader.addMessage("开启10倍经验"+",请及时保存游戏",true,false);
            break;
        default:
            break;
        }
        Game.instance.inJiFei= false;
    }
}

package app.battle.effect;

import app.game.GameData;
import app.game.GameScene;
import app.game.MainGame;
import app.anim.AnimPlayer;
import app.anim.Frame;
import app.anim.Rect2;
import app.gfx.TextRenderer;
import app.gfx.Util;
import game.script.GameLoader;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu scene for the item page, map save nodes, save, load, main menu and enhance panel. Each
 * update method handles one page's input and a draw method renders the matching page.
 */
public final class GameMenu implements GameScene {
    static int[][] mapSpawns;
    static String[][] frameNames;
    WrappedText activePanel;
    AnimPlayer panelSprites;
    Rect2 cursorBox;
    int offsetX;
    int frame;
    int cellCount;
    Rect2[] optionRects;
    Rect2 hintRect;
    Image background2;
    AnimPlayer slotFrame;
    AnimPlayer cursorImage;
    AnimPlayer listSprites;
    Rect2 titleRect;
    Rect2[] loadSlotRects;
    Rect2[] loadSlotTextRects;
    Rect2 loadInfoRect;
    Rect2[] loadMarkRects;
    Rect2 creditsTitleRect;
    Rect2 creditsArea;
    Rect2 helpScrollRect;
    Rect2 menuTitleRect;
    Rect2[] menuItemRects;
    Rect2 saveTitleRect;
    Rect2[] saveSlotTextRects;
    Rect2[] saveSlotRects;
    Rect2 promptRect;
    Rect2 detailBox;
    Rect2 musicTitleRect;
    Rect2[] musicOptionRects;
    Rect2 saveDialogRect;
    Rect2[] saveOptionRects;
    Rect2[] saveSlotOptionRects;
    Rect2[] upgradeRects;
    Rect2 furnaceScrollArea;
    private String[] helpLines;
    private int actionIndex;
    AnimPlayer iconSprites;
    boolean flagQ;
    boolean dirty;
    int quantity;
    int equipIndex = 0;
    boolean closing = false;
    boolean pendingClose = false;
    boolean confirmReturn = false;
    int lastIndex = -1;
    boolean locked = false;
    boolean confirming2 = false;
    boolean confirmSave = false;
    boolean autoSaveConfirm = false;
    public int loadRequested = 0;
    public int offsetY = 0;
    int exitChoice = 0;
    int scrollOffset = 0;
    int itemIndex2 = 0;
    int cursorX = 100;
    int cursorY2 = 100;
    boolean confirming = false;
    int hoverIndex = -1;
    boolean enabled = true;
    String[] enhanceNames = { "强化武器", "强化防具", "强化靴子" };
    int enhanceIndex = 0;
    int saveSelection = 0;
    String[] labels2 = { "继续游戏", "游戏存档", "音乐设置", "游戏帮助", "返回主菜单" };
    int menuCursor = 0;
    boolean dialogOpen = false;
    String[] saveSlotNames = { "存档一", "存档二", "自动存档" };
    int saveIndex = 0;
    /**
     * Panels are drawn relative to this centre point, and rect offsets are added to it.
     */
    int originX = GameData.viewWidth / 2;
    int originY = GameData.screenHeight / 2;
    int animTick = 0;
    boolean holdMode = false;
    Vector messageLines = new Vector();
    public MainGame game;

    /** 更新物品页面：出售/使用逻辑 */
    private void updateItems() {
        if (this.confirming2) {
            // 出售数量选择
            if (GameData.isUpPressed()) {
                // The sell quantity wraps within 1..count. With count 5, Up at 5 goes to 1 and
                // Down at 1 goes to 5.
                if (this.quantity < GameData.inventory.slots[this.itemIndex2].count) {
                    this.quantity++;
                } else {
                    this.quantity = 1;
                }
            } else if (GameData.isDownPressed()) {
                if (this.quantity > 1) {
                    this.quantity--;
                } else {
                    this.quantity = GameData.inventory.slots[this.itemIndex2].count;
                }
            }

            if (GameData.isActionPressed()) {
                for (int i = 0; i < this.quantity; i++) {
                    GameData.inventory.remove(GameData.inventory.slots[this.itemIndex2].item);
                }
                // Sale proceeds are added to HeroStats.maxExp as quantity times unit price, e.g.
                // selling 3 of an item priced 20 adds 60. The copies are removed one call at a
                // time, before the item is read again for the price and message.
                HeroStats.maxExp += this.quantity * GameData.inventory.slots[this.itemIndex2].item.price;
                GameLoader.addMessage(GameData.inventory.slots[this.itemIndex2].item.name + "卖出成功", false, false);
                this.confirming2 = false;
            }

            if (GameData.isLeftSoftPressed()) {
                this.confirming2 = false;
            }
        } else if (this.locked) {
            // 使用物品确认
            if (GameData.isActionPressed()) {
                if (GameData.inventory.slots[this.itemIndex2].item.rageGain != 0) {
                    // The item is spent only when the value is below the cap of 100. Otherwise a
                    // "已满" message is shown and the item stays in the inventory. The HP, SP and
                    // bless branches below follow the same rule.
                    if (GameData.camera.rage < 100) {
                        GameData.camera.rage += GameData.inventory.slots[this.itemIndex2].item.rageGain;
                        if (GameData.camera.rage > 100) {
                            GameData.camera.rage = 100;
                        }
                        GameData.inventory.remove(GameData.inventory.slots[this.itemIndex2].item);
                        GameLoader.addMessage(GameData.inventory.slots[this.itemIndex2].item.getUseMessage(), false, false);
                    } else {
                        GameLoader.addMessage(GameData.inventory.slots[this.itemIndex2].item.getTitle() + "已满", false, false);
                    }
                } else if (GameData.inventory.slots[this.itemIndex2].item.hpPercent != 0) {
                    if (GameData.camera.hp < GameData.camera.getStat(7)) {
                        // Healing is a percentage of getStat(7), multiplied before the integer
                        // division. With a stat of 200 and hpPercent 30 that is 200*30/100 = 60,
                        // then capped at the stat.
                        GameData.camera.hp += GameData.camera.getStat(7) * GameData.inventory.slots[this.itemIndex2].item.hpPercent / 100;
                        if (GameData.camera.hp > GameData.camera.getStat(7)) {
                            GameData.camera.hp = GameData.camera.getStat(7);
                        }
                        GameData.inventory.remove(GameData.inventory.slots[this.itemIndex2].item);
                        GameLoader.addMessage(GameData.inventory.slots[this.itemIndex2].item.getUseMessage(), false, false);
                    } else {
                        GameLoader.addMessage(GameData.inventory.slots[this.itemIndex2].item.getTitle() + "已满", false, false);
                    }
                } else if (GameData.inventory.slots[this.itemIndex2].item.spPercent != 0) {
                    if (GameData.camera.sp < GameData.camera.getStat(8)) {
                        // Same rule for SP against getStat(8). For example, a stat of 90 with
                        // spPercent 25 restores 22, since 2250/100 truncates.
                        GameData.camera.sp += GameData.camera.getStat(8) * GameData.inventory.slots[this.itemIndex2].item.spPercent / 100;
                        if (GameData.camera.sp > GameData.camera.getStat(8)) {
                            GameData.camera.sp = GameData.camera.getStat(8);
                        }
                        GameData.inventory.remove(GameData.inventory.slots[this.itemIndex2].item);
                        GameLoader.addMessage(GameData.inventory.slots[this.itemIndex2].item.getUseMessage(), false, false);
                    } else {
                        GameLoader.addMessage(GameData.inventory.slots[this.itemIndex2].item.getTitle() + "已满", false, false);
                    }
                } else if (GameData.inventory.slots[this.itemIndex2].item.blessGain != 0) {
                    // jobType 0 means no transformation has been learned, so rate[0] is never
                    // changed here and the item is kept.
                    if (HeroStats.jobType == 0) {
                        GameLoader.addMessage("未学会变身", false, false);
                    } else if (HeroStats.rate[HeroStats.jobType] < 100) {
                        HeroStats.rate[HeroStats.jobType] += GameData.inventory.slots[this.itemIndex2].item.blessGain;
                        if (HeroStats.rate[HeroStats.jobType] > 100) {
                            HeroStats.rate[HeroStats.jobType] = 100;
                        }
                        // The status is applied only when bonusEnabled is set and the rate reaches
                        // 25 or more after the cap.
                        if (HeroStats.bonusEnabled && HeroStats.rate[HeroStats.jobType] >= 25) {
                            this.game.mapScene.getPlayer().setStatus(8, 6);
                        }
                        GameData.inventory.remove(GameData.inventory.slots[this.itemIndex2].item);
                        GameLoader.addMessage(GameData.inventory.slots[this.itemIndex2].item.getUseMessage(), false, false);
                    } else {
                        GameLoader.addMessage(GameData.inventory.slots[this.itemIndex2].item.getTitle() + "已满", false, false);
                    }
                }
                // The confirm state always ends on the action press, whether or not the item was
                // used.
                this.locked = false;
            }

            if (GameData.isLeftSoftPressed()) {
                this.locked = false;
            }
        } else {
            // 导航
            if (GameData.isLeftPressed()) {
                // There are 7 item slots and Left/Right wrap around them. Adding 7 - 1 keeps the
                // value non-negative, e.g. 0 becomes 6.
                this.itemIndex2 = (this.itemIndex2 + 7 - 1) % 7;
                this.activePanel = new WrappedText(
                        GameData.inventory.slots[this.itemIndex2].item.getDescription(),
                        this.furnaceScrollArea.width, -1);
                // Each time the selection changes, the description is rewrapped to the scroll area
                // width and its scroll position resets to half the area height.
                this.scrollOffset = this.furnaceScrollArea.height / 2;
                MainGame.clearDialogs();
            } else if (GameData.isRightPressed()) {
                this.itemIndex2 = (this.itemIndex2 + 1) % 7;
                this.activePanel = new WrappedText(
                        GameData.inventory.slots[this.itemIndex2].item.getDescription(),
                        this.furnaceScrollArea.width, -1);
                this.scrollOffset = this.furnaceScrollArea.height / 2;
                MainGame.clearDialogs();
            } else if (GameData.isUpPressed()) {
                // Up moves only from slots 5 and 6, back to 0 and 1. Down below moves only from 0
                // and 1, to 5 and 6. Any other slot ignores vertical keys.
                if (this.itemIndex2 > 4) {
                    this.itemIndex2 -= 5;
                    this.activePanel = new WrappedText(
                            GameData.inventory.slots[this.itemIndex2].item.getDescription(),
                            this.furnaceScrollArea.width, -1);
                    this.scrollOffset = this.furnaceScrollArea.height / 2;
                    MainGame.clearDialogs();
                }
            } else if (GameData.isDownPressed()) {
                if (this.itemIndex2 < 2) {
                    this.itemIndex2 += 5;
                    this.activePanel = new WrappedText(
                            GameData.inventory.slots[this.itemIndex2].item.getDescription(),
                            this.furnaceScrollArea.width, -1);
                    this.scrollOffset = this.furnaceScrollArea.height / 2;
                    MainGame.clearDialogs();
                }
            } else if (GameData.isOkPressed()) {
                MainGame.clearDialogs();
                // An empty slot cannot be used and only shows where to buy the item.
                if (GameData.inventory.slots[this.itemIndex2].count > 0) {
                    this.locked = true;
                    wrapTip("是否使用" + GameData.inventory.slots[this.itemIndex2].item.name, this.detailBox.width);
                } else {
                    GameLoader.addMessage("商城中的随身商店可购买", false, false);
                }
            } else if (GameData.getDigitValue() == 7) {
                MainGame.clearDialogs();
                if (GameData.inventory.slots[this.itemIndex2].count > 0) {
                    this.confirming2 = true;
                    this.quantity = 1;
                }
            } else if (GameData.isLeftSoftPressed()) {
                getScript(18);
            }
        }
    }

    /** 绘制地图存档点页面 */
    private void drawItems(Graphics g) {
        g.drawImage(this.background2, this.offsetX, this.frame, 0);

        // 绘制已解锁的节点
        for (int i = 0; i < mapSpawns.length; i++) {
            // mapSpawns rows give the frame base in [3] (drawn as [3] + 2), x in [1] and y in [2],
            // all offset by the current map scroll.
            if (i > GameData.selectedSkill) {
                break;
            }

            slotFrame.update(mapSpawns[i][3] + 2, -1);
            slotFrame.draw(g, this.offsetX + mapSpawns[i][1], this.frame + mapSpawns[i][2]);

            if (GameData.selectedItem == i) {
                listSprites.update(1, -1);
                listSprites.draw(g, this.offsetX + mapSpawns[i][1] + 5, this.frame + mapSpawns[i][2]);
            }

            // While snapped, the cursor is drawn on the hovered node. Otherwise it is drawn at the
            // free cursor position below.
            if (this.confirming && this.hoverIndex == i) {
                cursorImage.update(0, -1);
                cursorImage.draw(g, this.offsetX + mapSpawns[i][1] + 5, this.frame + mapSpawns[i][2]);
            }
        }

        if (!this.confirming) {
            cursorImage.update(0, -1);
            cursorImage.draw(g, this.offsetX + this.cursorX, this.frame + this.cursorY2);
        }

        // 绘制信息面板
        panelSprites.getFrame(24).paint(g, this.originX, this.originY);

        if (this.confirming) {
            drawStyledText(g, frameNames[this.hoverIndex][0], 0, this.hintRect);
        } else if (this.animTick % 10 < 5) {
            drawStyledText(g, "点击图标存储游戏", 0, this.hintRect);
        }
    }

    /**
     * Control returns to the map scene, then any open dialogs are cleared.
     */
    private void returnToGame() {
        this.game.switchScene(this.game.mapScene, true, false, true);
        MainGame.clearDialogs();
    }

    private void drawMenu(Graphics g) {
        // The map scene is drawn first so the enhance panel appears over it.
        this.game.mapScene.render(g);
        if (this.enabled) {
            panelSprites.getFrame(12).paint(g, this.originX, this.originY);
            for (int i = 0; i < this.enhanceNames.length; i++) {
                // Only the option at cellCount gets the highlight frame behind its text.
                if (this.cellCount == i) {
                    panelSprites.getFrame(18).paint(g,
                            this.originX + this.optionRects[i].x, this.originY + this.optionRects[i].y);
                }
                drawStyledText(g, this.enhanceNames[i], 0, this.upgradeRects[i]);
            }
        }
    }

    private void updateSaves() {
        if (this.confirmSave) {
            // 确认覆盖
            if (GameData.isOkPressed() || GameData.isActionPressed()) {
                this.game.saveManager.save(this.enhanceIndex);
                this.confirmSave = false;
            }
            if (GameData.isLeftSoftPressed()) {
                this.confirmSave = false;
            }
        } else if (this.holdMode) {
            // 左右选择后切换状态
            if (GameData.isLeftPressed()) {
                // In holdMode, Left and Right record exitChoice 0 or 1, reset animTick and run
                // scripts 28 and 7. Down leaves holdMode.
                this.exitChoice = 0;
                this.animTick = 0;
                getScript(28);
            } else if (GameData.isRightPressed()) {
                this.exitChoice = 1;
                this.animTick = 0;
                getScript(7);
            }
            if (GameData.isDownPressed()) {
                this.holdMode = false;
            }
        } else {
            // 上下导航
            if (GameData.isUpPressed()) {
                if (this.saveSelection > 0) {
                    this.saveSelection--;
                }
            } else if (GameData.isDownPressed()) {
                if (this.saveSelection < 2) {
                    this.saveSelection++;
                }
            }

            if (GameData.isOkPressed() || GameData.isActionPressed()) {
                // Selections 0 and 1 are manual slots and 2 is the auto-save slot. An occupied
                // slot always asks for confirmation before saving.
                if (this.saveSelection <= 1) {
                    if (GameData.slotValid[this.saveIndex]) {
                        this.confirmSave = true;
                        wrapTip("已有存档，是否覆盖？", this.detailBox.width);
                    } else {
                        this.game.saveManager.save(this.saveIndex);
                    }
                } else {
                    if (GameData.slotValid[this.saveIndex]) {
                        // A slot whose slotGold is 2 gets the auto-save warning text instead of
                        // the plain overwrite prompt.
                        if (GameData.slotGold[this.saveIndex] == 2) {
                            this.confirmSave = true;
                            wrapTip("此存档为自动存档,手动记录后可能被覆盖,是否记录？", this.detailBox.width);
                        } else {
                            this.confirmSave = true;
                            wrapTip("已有存档，是否覆盖？", this.detailBox.width);
                        }
                    } else {
                        this.game.saveManager.save(this.saveIndex);
                    }
                }
            }
            // The left soft key closes the save dialog only from list navigation. In the confirm
            // state it cancels the prompt instead.
            if (GameData.isLeftSoftPressed()) {
                this.dialogOpen = false;
            }
        }
    }

    private void drawLoad(Graphics g) {
        panelSprites.getFrame(11).paint(g, this.originX, this.originY);
        drawStyledText(g, "读取游戏", 0, this.titleRect);

        // The load page lists only the two manual slots, 0 and 1.
        for (int i = 0; i < 2; i++) {
            panelSprites.getFrame(21).paint(g,
                    this.originX + this.loadSlotRects[i].x, this.originY + this.loadSlotRects[i].y);

            if (this.enhanceIndex == i) {
                panelSprites.getFrame(17).paint(g,
                        this.originX + this.loadMarkRects[i].x, this.originY + this.loadMarkRects[i].y);
                // The selected slot alternates between frames 19 and 20 on odd and even ticks.
                panelSprites.getFrame((this.animTick % 2) + 19).paint(g,
                        this.originX + this.loadSlotRects[i].x, this.originY + this.loadSlotRects[i].y);
            }

            String slotName = "无存档";
            if (GameData.slotValid[i]) {
                slotName = i == 0 ? "存档一" : "存档二";
            }

            if (this.enhanceIndex == i) {
                drawStyledText(g, slotName, 1, this.loadSlotTextRects[i]);
            } else {
                drawStyledText(g, slotName, 0, this.loadSlotTextRects[i]);
            }
        }

        // 绘制存档信息
        g.setFont(GameData.smallFont);
        // Level, subtitle and name are stacked one small-font line apart under loadInfoRect.
        drawText(g, GameData.slotLevels[this.enhanceIndex],
                this.originX + this.loadInfoRect.x, this.originY + this.loadInfoRect.y + GameData.smallFontHeight * 0);
        drawText(g, GameData.slotSubtitles[this.enhanceIndex],
                this.originX + this.loadInfoRect.x, this.originY + this.loadInfoRect.y + GameData.smallFontHeight * 1);
        drawText(g, GameData.slotNames[this.enhanceIndex],
                this.originX + this.loadInfoRect.x, this.originY + this.loadInfoRect.y + GameData.smallFontHeight * 2);

        // 提示对话框
        if (this.autoSaveConfirm) {
            panelSprites.getFrame(14).paint(g, this.originX, this.originY);
            for (int i = 0; i < this.messageLines.size(); i++) {
                String line = (String) this.messageLines.elementAt(i);
                g.setFont(GameData.smallFont);
                g.setColor(16116412);
                // Each line is centred within detailBox's width, starting from cursorBox's
                // position. For example, width 120 and text 80 wide gives an indent of 20.
                g.drawString(line, this.originX + this.cursorBox.x
                        + (this.detailBox.width - GameData.smallFont.stringWidth(line)) / 2,
                        this.originY + this.cursorBox.y + GameData.smallFontHeight * i, 0);
            }
        }
    }

    /** 更新地图：方向键移动光标，靠近节点时吸附，OK 进入节点场景 */
    private void updateMap() {
        if (GameData.isUpPressed()) {
            this.confirming = false;
            // The bounds are checked before the 8-pixel step, so the cursor can end just outside
            // 10..350, e.g. 11 steps to 3.
            if (this.cursorY2 > 10) {
                this.cursorY2 -= 8;
                // The view scrolls with the cursor once it passes mid-screen, held between frame
                // 30 and viewHeight - 360. For example, with viewHeight 320 the lowest frame value
                // is -40.
                if (this.cursorY2 + this.frame < GameData.viewHeight / 2 && this.frame < 30) {
                    this.frame += 8;
                }
            }
        } else if (GameData.isDownPressed()) {
            this.confirming = false;
            if (this.cursorY2 < 350) {
                this.cursorY2 += 8;
                if (this.cursorY2 + this.frame > GameData.viewHeight / 2
                        && this.frame > GameData.viewHeight - 360) {
                    this.frame -= 8;
                }
            }
        } else if (GameData.isLeftPressed()) {
            this.confirming = false;
            if (this.cursorX > 10) {
                this.cursorX -= 8;
                // Same horizontal rule: offsetX scrolls while below -10 and above viewWidth - 360.
                if (this.cursorX + this.offsetX < GameData.viewWidth / 2 && this.offsetX < -10) {
                    this.offsetX += 8;
                }
            }
        } else if (GameData.isRightPressed()) {
            this.confirming = false;
            if (this.cursorX < 350) {
                this.cursorX += 8;
                if (this.cursorX + this.offsetX > GameData.viewWidth / 2
                        && this.offsetX > GameData.viewWidth - 360) {
                    this.offsetX -= 8;
                }
            }
        } else {
            // 检测光标是否靠近某个节点
            for (int i = 0; i < mapSpawns.length; i++) {
                // Nodes with an index above GameData.selectedSkill stay locked. Since this is a
                // break rather than a skip, nodes unlock in table order.
                if (i > GameData.selectedSkill) {
                    break;
                }
                // The cursor snaps to the first unlocked node within 25 pixels in straight-line
                // distance. Snapping sets confirming and hoverIndex, which both the OK handling
                // and drawItems depend on.
                int dist = (int) Util.integerSqrt(
                        (long) ((mapSpawns[i][1] - this.cursorX) * (mapSpawns[i][1] - this.cursorX)
                                + (mapSpawns[i][2] - this.cursorY2) * (mapSpawns[i][2] - this.cursorY2)));
                if (dist < 25) {
                    this.cursorX = mapSpawns[i][1];
                    this.cursorY2 = mapSpawns[i][2];
                    this.confirming = true;
                    this.hoverIndex = i;
                    break;
                }
            }

            if (this.confirming) {
                if (GameData.isOkPressed()) {
                    GameData.selectedShop = 0;
                    // The map scene is switched in before showScene loads the node named by
                    // frameNames[hoverIndex][1].
                    this.game.switchScene(this.game.mapScene, true, true, true);
                    GameLoader.showScene(this.game, frameNames[this.hoverIndex][1], -1, -1);
                    MainGame.clearDialogs();
                }
            }

            // Digit 0 runs script 6 and raises loadRequested.
            if (GameData.getDigitValue() == 0) {
                getScript(6);
                this.loadRequested = 1;
            }

            // The action key opens menuScreen page 0 and sets offsetY to 1.
            if (GameData.isActionPressed()) {
                this.game.menuScreen.open(0);
                this.offsetY = 1;
            }

            // Input is reset only in this branch. Direction presses never reach it.
            GameData.resetInput();
        }
    }

    private void drawSaves(Graphics g) {
        panelSprites.getFrame(85).paint(g, this.originX, this.originY);

        if (this.holdMode) {
            panelSprites.getFrame(25).paint(g,
                    this.originX + this.saveDialogRect.x + this.saveDialogRect.width / 2,
                    this.originY + this.saveDialogRect.y + this.saveDialogRect.height / 2);
            panelSprites.getFrame(88).paint(g,
                    this.originX + this.saveDialogRect.x + this.saveDialogRect.width / 2,
                    this.originY + this.saveDialogRect.y + this.saveDialogRect.height / 2);
        }

        // 绘制存档名称
        for (int i = 0; i < 3; i++) {
            String text = "无存档";
            if (GameData.slotValid[i]) {
                text = GameData.slotNames[i] + " " + GameData.slotSubtitles[i];
            }
            if (this.saveSelection == i) {
                panelSprites.getFrame(33).paintBox(g, this.originX, this.originY, this.saveSlotOptionRects[i]);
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
            panelSprites.getFrame(84).paint(g, this.originX, this.originY);
            TextRenderer.drawCjkText(g, "提示", this.originX, this.originY, this.promptRect);
            for (int i = 0; i < this.messageLines.size(); i++) {
                String line = (String) this.messageLines.elementAt(i);
                g.setFont(GameData.smallFont);
                g.setColor(16116412);
                g.drawString(line, this.originX + this.detailBox.x,
                        this.originY + this.detailBox.y + GameData.smallFontHeight * i, 0);
            }
        }
    }

    /** 查找名称与当前描述相同的装备栏位，找不到返回 null */
    private static ItemSlot findCurrentItem() {
        for (int i = 0; i < GameData.inventory.gear.length; i++) {
            // Gear is matched by item name against HeroStats.getDescription(), and the first match
            // in gear order wins.
            if (GameData.inventory.gear[i].item.name.equals(HeroStats.getDescription())) {
                return GameData.inventory.gear[i];
            }
        }
        return null;
    }

    private void drawMainMenu(Graphics g) {
        panelSprites.getFrame(7).paint(g, this.originX, this.originY);

        if (this.holdMode) {
            panelSprites.getFrame(25).paint(g,
                    this.originX + this.menuTitleRect.x + this.menuTitleRect.width / 2,
                    this.originY + this.menuTitleRect.y + this.menuTitleRect.height / 2);
            panelSprites.getFrame(82).paint(g,
                    this.originX + this.menuTitleRect.x + this.menuTitleRect.width / 2,
                    this.originY + this.menuTitleRect.y + this.menuTitleRect.height / 2);
        }

        // 绘制主菜单选项
        for (int i = 0; i < this.labels2.length; i++) {
            // The menu highlight is hidden while holdMode shows its overlay.
            if (this.menuCursor == i && !this.holdMode) {
                panelSprites.getFrame(31).paintBox(g, this.originX, this.originY, this.menuItemRects[i]);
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
                    panelSprites.getFrame(15).paint(g, this.originX, this.originY);
                    TextRenderer.drawCjkText(g, "存档", this.originX, this.originY, this.saveTitleRect);

                    for (int i = 0; i < 3; i++) {
                        String text = "无存档";
                        if (GameData.slotValid[i]) {
                            text = GameData.slotNames[i] + " " + GameData.slotSubtitles[i];
                        }
                        if (this.saveIndex == i) {
                            panelSprites.getFrame(33).paintBox(g, this.originX, this.originY, this.saveSlotRects[i]);
                        }
                        drawStyledText(g, text, 1, this.saveSlotRects[i]);
                    }

                    for (int i = 0; i < 3; i++) {
                        TextRenderer.drawCjkText(g, saveSlotNames[i],
                                this.originX, this.originY, this.saveSlotTextRects[i]);
                    }

                    if (this.confirmSave) {
                        panelSprites.getFrame(84).paint(g, this.originX, this.originY);
                        TextRenderer.drawCjkText(g, "提示", this.originX, this.originY, this.promptRect);
                        for (int i = 0; i < this.messageLines.size(); i++) {
                            String line = (String) this.messageLines.elementAt(i);
                            g.setFont(GameData.smallFont);
                            g.setColor(16116412);
                            g.drawString(line, this.originX + this.detailBox.x,
                                    this.originY + this.detailBox.y + GameData.smallFontHeight * i, 0);
                        }
                    }
                    break;

                case 2:
                    // 音乐设置对话框
                    panelSprites.getFrame(13).paint(g, this.originX, this.originY);
                    TextRenderer.drawCjkText(g, "音乐设置", this.originX, this.originY, this.musicTitleRect);
                    for (int i = 0; i < 2; i++) {
                        // The music dialog reuses saveIndex as its cursor, with 0 for "开" and 1
                        // for "关".
                        if (this.saveIndex == i) {
                            panelSprites.getFrame(32).paintBox(g, this.originX, this.originY, this.musicOptionRects[i]);
                        }
                        TextRenderer.drawCjkText(g, i == 0 ? "开" : "关",
                                this.originX, this.originY, this.musicOptionRects[i]);
                    }
                    break;

                case 3:
                    // 游戏帮助对话框
                    panelSprites.getFrame(8).paint(g, this.originX, this.originY);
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
                    g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
                    Frame frame = panelSprites.getFrame(18);
                    int indicatorX = this.originX + this.helpScrollRect.x + this.helpScrollRect.width / 2;
                    int indicatorY = this.originY + this.helpScrollRect.y;
                    frame.paint(g, indicatorX,
                            indicatorY + (this.actionIndex * this.helpScrollRect.height) / (totalHeight - this.creditsArea.height + 5));
                    break;
            }
        }
    }

    /** 查找名称与当前描述相同的装备栏位索引，找不到返回 -1 */
    private static int indexOfCurrentItem() {
        for (int i = 0; i < GameData.inventory.gear.length; i++) {
            if (GameData.inventory.gear[i].item.name.equals(HeroStats.getDescription())) {
                return i;
            }
        }
        return -1;
    }
}

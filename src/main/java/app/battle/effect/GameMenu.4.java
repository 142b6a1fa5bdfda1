package app.battle.effect;

import app.game.GameData;
import app.game.GameScene;
import app.game.MainGame;
import app.anim.AnimPlayer;
import app.anim.Rect2;
import game.script.GameLoader;
import game.data.Colors;
import app.gfx.TextRenderer;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Menu scene that draws several panels, such as selling, skill upgrade and weapon essence. Every
 * frame and rect is placed relative to the shared panel origin in originX/originY.
 */
public final class GameMenu implements GameScene {

    // ── Sell dialog state ──────────────────────────────────────────────────
    int quantity;       // quantity selector
    /**
     * The sell-panel slot cursor is hidden whenever this value is a multiple of 3, so it shows on
     * two ticks out of every three.
     */
    int animTick2 = 0;
    boolean confirmLoad = false;

    // ── Panel state ────────────────────────────────────────────────────────
    boolean closing = false;
    boolean pendingClose = false;
    boolean locked = false;

    // ── Sell confirmation dialog ───────────────────────────────────────────
    boolean confirming2 = false;

    // ── Weapon evolve overlay ──────────────────────────────────────────────
    boolean compact = false;

    // ── Selection / scroll state ───────────────────────────────────────────
    int scrollOffset = 0;
    int itemIndex2 = 0;
    int cursorPos = 0;

    // ── Blink / info panel ─────────────────────────────────────────────────
    int blinkTimer = 0;
    /**
     * Indexed by HeroStats.getTier() for the weapon title colour, so the tier must be in 0..6. The
     * last two tiers share the same colour.
     */
    private int[] colors = {0xFEFF9B, 0x00FF00, 0x0000FF, 0x6600FF, 0xFF6600, 0xFF0000, 0xFF0000};


    // ── UI geometry rects ──────────────────────────────────────────────────

    Rect2 refineItem;
    // ── Scalar state ───────────────────────────────────────────────────────
    int chapterIndex = 0;

    Rect2 ui43Frame11;
    Rect2 levelItem;
    Rect2 essenceRect;

    Rect2 essenceCostRect;
    Rect2 goldCostRect;
    Rect2 closeRect;
    Rect2 goldRect;
    Rect2 skillEssenceRect;
    Rect2[] skillNameRects;
    Rect2[] skillIconRects;

    Rect2[] currentStatRects;
    Rect2[] nextStatRects;
    Rect2 totalGoldRect;


    // ── Shared fields ──────────────────────────────────────────────────────

    WrappedText activePanel;
    AnimPlayer panelSprites;
    int cursorY = 0;
    int lastSelection = 0;
    // Top-left of the centred panel
    int originX = GameData.viewWidth / 2;
    int originY = GameData.screenHeight / 2;

    public MainGame game;
    Vector messageLines = new Vector();

    // ══════════════════════════════════════════════════════════════════════
    //  Sell confirmation dialog
    // ══════════════════════════════════════════════════════════════════════

    Rect2 buyLabelRect;
    Rect2 buyCountRect;
    Rect2 buyLabelRect2;
    Rect2 buyPriceRect;

    // ══════════════════════════════════════════════════════════════════════
    //  Inventory / shop panels
    // ══════════════════════════════════════════════════════════════════════

    Rect2 detailBox;
    Rect2 iconRect;
    Rect2[] itemRects;
    Rect2 hintTextRect;
    Rect2 furnaceScrollArea;
    Rect2 furnaceScrollArea2;
    Rect2 goldTitleRect;

    // ══════════════════════════════════════════════════════════════════════
    //  Weapon essence panel
    // ══════════════════════════════════════════════════════════════════════

    Rect2 progressRect;
    Rect2 hintRect2;
    Rect2 blinkHintRect;
    Rect2 ui5Frame0;
    Rect2 barRect;

    /**
     * True when no attackBonus entry is above zero. Zero and negative entries both count as zero,
     * and an empty array gives true.
     */
    private static boolean isAllZero() {
        boolean result = true;
        for (int i = 0; i < HeroStats.attackBonus.length; i++) {
            if (HeroStats.attackBonus[i] > 0) {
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
        for (int i = 0; i < GameData.inventory.stock.length; i++) {
            if (GameData.inventory.stock[i].count > 0) {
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
            // not be longer than inventory.slots.
            TextRenderer.drawLargeNumber(g, String.valueOf(GameData.inventory.slots[i].count), originX + itemRects[i].x + itemRects[i].width, originY + itemRects[i].y + itemRects[i].height);
        }

        // Flashing cursor under selected slot; hidden every 3rd tick
        if (animTick2 % 3 != 0) {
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
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // The full-screen clip set just above undoes the description clip. Without it, the gold
        // value and both overlays would be cut to the scroll area.
        TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.maxExp), originX + goldTitleRect.x + goldTitleRect.width / 2, originY + goldTitleRect.y + goldTitleRect.height / 2, 1, 2, 0);

        if (locked) {
            panelSprites.getFrame(16).draw(g, originX, originY);
            for (int i = 0; i < messageLines.size(); i++) {
                String msg = (String) messageLines.elementAt(i);
                g.setFont(GameData.smallFont);
                g.setColor(Colors.colorValues[0]);
                // Centring is left + (width - textWidth) / 2, with one small-font line per
                // message. Example: a width of 100 and a text width of 60 gives an x offset of 20.
                g.drawString(msg, originX + detailBox.x + (detailBox.width - GameData.smallFont.stringWidth(msg)) / 2, originY + detailBox.y + GameData.smallFontHeight * i, 0);
            }
        }

        // Drawn last so the sell dialog sits above the slots, the description and the message
        // overlay.
        if (confirming2) {
            panelSprites.getFrame(39).draw(g, originX, originY);
            g.setColor(Colors.colorValues[0]);
            g.drawString("卖出" + GameData.inventory.slots[itemIndex2].item.name, originX + buyLabelRect.x + (buyLabelRect.width - GameData.smallFont.stringWidth("卖出" + GameData.inventory.slots[itemIndex2].item.name)) / 2, originY + buyLabelRect.y, 0);
            TextRenderer.drawSymbolText(g, String.valueOf(quantity), originX + buyCountRect.x + buyCountRect.width / 2, originY + buyCountRect.y + buyCountRect.height / 2, 1, 2, 2);
            g.drawString("获得", originX + buyLabelRect2.x + (buyLabelRect2.width - GameData.smallFont.stringWidth("获得")) / 2, originY + buyLabelRect2.y, 0);
            // Payout is quantity times unit price, so 3 items at 50 show 150.
            TextRenderer.drawSymbolText(g, String.valueOf(quantity * GameData.inventory.slots[itemIndex2].item.price), originX + buyPriceRect.x + buyPriceRect.width / 2, originY + buyPriceRect.y + buyPriceRect.height / 2, 1, 2, 0);
        }
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Item panel input
    // ══════════════════════════════════════════════════════════════════════

    private void updateItemShop() {
        // While the dialog is open, only quantity, confirm and cancel keys are read. Slot movement
        // is ignored.
        if (confirming2) {
            if (GameData.isUpPressed()) {
                // Quantity wraps inside 1..count. Up at count goes to 1, and Down at 1 goes to
                // count. Example: with a count of 4, Up steps 3 to 4, then 4 to 1.
                if (quantity < GameData.inventory.itemShop[itemIndex2].count) {
                    quantity++;
                } else {
                    quantity = 1;
                }
            } else if (GameData.isDownPressed()) {
                if (quantity > 1) {
                    quantity--;
                } else {
                    quantity = GameData.inventory.itemShop[itemIndex2].count;
                }
            }

            // Checked after the quantity change in the same update, so a frame with both keys
            // sells the new quantity.
            if (GameData.isActionPressed()) {
                // removeItem is called once per unit. Gold is credited only after all removals.
                for (int i = 0; i < quantity; i++) {
                    GameData.inventory.removeItem(GameData.inventory.itemShop[itemIndex2].item);
                }
                HeroStats.maxExp += quantity * GameData.inventory.itemShop[itemIndex2].item.price;
                GameLoader.addMessage(new StringBuilder().append(GameData.inventory.itemShop[itemIndex2].item.name).append("卖出成功").toString(), false, false);
                confirming2 = false;
            }

            // Checked after the sale, so if both keys arrive in one frame the sale has already
            // happened.
            if (GameData.isLeftSoftPressed()) {
                confirming2 = false;
            }
        } else {
            if (GameData.isLeftPressed()) {
                // Adding 6 before subtracting keeps the value non-negative for %, so index 0 wraps
                // to 5.
                itemIndex2 = (itemIndex2 + 6 - 1) % 6;
                // Every slot change rebuilds the description at the current width and restarts its
                // scroll from half the area height.
                activePanel = new WrappedText(GameData.inventory.itemShop[itemIndex2].item.getDescription(), iconRect.width, -1);
                scrollOffset = iconRect.height / 2;
                MainGame.clearDialogs();
            } else if (GameData.isRightPressed()) {
                itemIndex2 = (itemIndex2 + 1) % 6;
                activePanel = new WrappedText(GameData.inventory.itemShop[itemIndex2].item.getDescription(), iconRect.width, -1);
                scrollOffset = iconRect.height / 2;
                MainGame.clearDialogs();
            } else if (GameData.isUpPressed()) {
                // With six slots, this branch only moves index 5 back to 0.
                if (itemIndex2 > 4) {
                    itemIndex2 -= 5;
                    activePanel = new WrappedText(GameData.inventory.itemShop[itemIndex2].item.getDescription(), iconRect.width, -1);
                    scrollOffset = iconRect.height / 2;
                    MainGame.clearDialogs();
                }
            } else if (GameData.isDownPressed()) {
                // This branch only moves index 0 to 5.
                if (itemIndex2 <= 0) {
                    itemIndex2 += 5;
                    activePanel = new WrappedText(GameData.inventory.itemShop[itemIndex2].item.getDescription(), iconRect.width, -1);
                    scrollOffset = iconRect.height / 2;
                    MainGame.clearDialogs();
                }
            } else if (GameData.isActionPressed()) {
                MainGame.clearDialogs();
                // An empty slot only gets a message. The dialog opens from digit 7, not from the
                // action key.
                if (GameData.inventory.itemShop[itemIndex2].count <= 0) {
                    GameLoader.addMessage(" 中的随身商店可购买",
                            false, false);
                }
            } else if (GameData.getDigitValue() == 7) {
                MainGame.clearDialogs();
                // The dialog opens only for a positive count, starting at 1, so the 1..count range
                // is never empty.
                if (GameData.inventory.itemShop[itemIndex2].count > 0) {
                    confirming2 = true;
                    quantity = 1;
                }
            } else if (GameData.isLeftSoftPressed()) {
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
            g.drawString(SkillTable.getName(i) + " " + (GameData.partyIds[i] + 1) + "级", originX + skillNameRects[i].x, originY + skillNameRects[i].y, 0);
        }

        // Values 0..3 show upgrade costs, -1 means the skill is not learned, and any other value
        // is treated as max level.
        if (GameData.partyIds[cursorPos] >= 0 && GameData.partyIds[cursorPos] < 4) {
            g.setColor(Colors.colorValues[0]);
            String essenceReq = "升级需求精元:" + SkillTable.getUnlockCost(cursorPos, GameData.partyIds[cursorPos]);
            g.drawString(essenceReq, originX + essenceCostRect.x + (essenceCostRect.width - GameData.smallFont.stringWidth(essenceReq)) / 2, originY + essenceCostRect.y + essenceCostRect.height - GameData.smallFontHeight, 0);

            String goldReq = "升级需求金钱:" + SkillTable.getUpgradeCost(cursorPos, GameData.partyIds[cursorPos]);
            g.drawString(goldReq, originX + goldCostRect.x + (goldCostRect.width - GameData.smallFont.stringWidth(goldReq)) / 2, originY + goldCostRect.y + goldCostRect.height - GameData.smallFontHeight, 0);

            drawClippedText(g, SkillTable.getDescription(cursorPos, GameData.partyIds[cursorPos]), closeRect, cursorY);
            // The description scrolls left 2 px per frame. Once it has fully passed the left edge,
            // it re-enters from the right edge of closeRect. Example: with a width of 120 and text
            // 200 px wide, it runs from 120 down to -202, then resets. cursorY is shared with the
            // other panels.
            cursorY -= 2;
            if (cursorY < -GameData.smallFont.stringWidth(SkillTable.getDescription(cursorPos, GameData.partyIds[cursorPos]))) {
                cursorY = closeRect.width;
            }
        } else if (GameData.partyIds[cursorPos] == -1) {
            g.setColor(Colors.colorValues[0]);
            g.drawString("此技能尚未学会", originX + essenceCostRect.x + (essenceCostRect.width - GameData.smallFont.stringWidth("此技能尚未学会")) / 2, originY + essenceCostRect.y + essenceCostRect.height - GameData.smallFontHeight, 0);
            g.drawString("此技能尚未学会", originX + goldCostRect.x + (goldCostRect.width - GameData.smallFont.stringWidth("此技能尚未学会")) / 2, originY + goldCostRect.y + goldCostRect.height - GameData.smallFontHeight, 0);
            drawClippedText(g, SkillTable.getDescription(cursorPos, GameData.partyIds[cursorPos]), closeRect, cursorY);
            cursorY -= 2;
            if (cursorY < -GameData.smallFont.stringWidth(SkillTable.getDescription(cursorPos, GameData.partyIds[cursorPos]))) {
                cursorY = closeRect.width;
            }
        } else {
            g.setColor(Colors.colorValues[0]);
            g.drawString("等级已满", originX + essenceCostRect.x + (essenceCostRect.width - GameData.smallFont.stringWidth("等级已满")) / 2, originY + essenceCostRect.y + essenceCostRect.height - GameData.smallFontHeight, 0);
            g.drawString("", originX + goldCostRect.x + (goldCostRect.width - GameData.smallFont.stringWidth("等级已满")) / 2, originY + goldCostRect.y + goldCostRect.height - GameData.smallFontHeight, 0);
            drawClippedText(g, SkillTable.getDescription(cursorPos, GameData.partyIds[cursorPos]), closeRect, cursorY);
            cursorY -= 2;
            if (cursorY < -GameData.smallFont.stringWidth("等级已满")) {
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
            if (GameData.isUpPressed()) {
                if (quantity < GameData.inventory.weaponShop[itemIndex2].count) {
                    quantity++;
                } else {
                    quantity = 1;
                }
            } else if (GameData.isDownPressed()) {
                if (quantity > 1) {
                    quantity--;
                } else {
                    quantity = GameData.inventory.weaponShop[itemIndex2].count;
                }
            }

            if (GameData.isActionPressed()) {
                for (int i = 0; i < quantity; i++) {
                    GameData.inventory.removeItem(GameData.inventory.weaponShop[itemIndex2].item);
                }
                HeroStats.maxExp += quantity * GameData.inventory.weaponShop[itemIndex2].item.price;
                GameLoader.addMessage(new StringBuilder().append(GameData.inventory.weaponShop[itemIndex2].item.name).append("卖出成功").toString(), false, false);
                confirming2 = false;
            }

            if (GameData.isLeftSoftPressed()) {
                confirming2 = false;
            }
        } else {
            if (GameData.isLeftPressed()) {
                itemIndex2 = (itemIndex2 + 6 - 1) % 6;
                activePanel = new WrappedText(GameData.inventory.weaponShop[itemIndex2].item.getDescription(), furnaceScrollArea2.width, -1);
                scrollOffset = furnaceScrollArea2.height / 2;
                MainGame.clearDialogs();
            } else if (GameData.isRightPressed()) {
                itemIndex2 = (itemIndex2 + 1) % 6;
                activePanel = new WrappedText(GameData.inventory.weaponShop[itemIndex2].item.getDescription(), furnaceScrollArea2.width, -1);
                scrollOffset = furnaceScrollArea2.height / 2;
                MainGame.clearDialogs();
            } else if (GameData.isUpPressed()) {
                if (itemIndex2 > 4) {
                    itemIndex2 -= 5;
                    activePanel = new WrappedText(GameData.inventory.weaponShop[itemIndex2].item.getDescription(), furnaceScrollArea2.width, -1);
                    scrollOffset = furnaceScrollArea2.height / 2;
                    MainGame.clearDialogs();
                }
            } else if (GameData.isDownPressed()) {
                if (itemIndex2 <= 0) {
                    itemIndex2 += 5;
                    activePanel = new WrappedText(GameData.inventory.weaponShop[itemIndex2].item.getDescription(), furnaceScrollArea2.width, -1);
                    scrollOffset = furnaceScrollArea2.height / 2;
                    MainGame.clearDialogs();
                }
            } else if (GameData.isActionPressed()) {
                MainGame.clearDialogs();
                if (GameData.inventory.weaponShop[itemIndex2].count <= 0) {
                    GameLoader.addMessage("商城中的随身商店可购买",
                            false, false);
                }
            } else if (GameData.getDigitValue() == 7) {
                MainGame.clearDialogs();
                if (GameData.inventory.weaponShop[itemIndex2].count > 0) {
                    confirming2 = true;
                    quantity = 1;
                }
            } else if (GameData.isLeftSoftPressed()) {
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
        // Level shown within the tier is currentLevel % 3 + 1, so currentLevel 4 shows level 2.
        String title = HeroStats.getName() + " " + (HeroStats.currentLevel % 3 + 1) + "级";
        g.drawString(title, originX + progressRect.x + (progressRect.width - GameData.smallFont.stringWidth(title)) / 2, originY + progressRect.y + progressRect.height - GameData.smallFontHeight, 0);
        g.setColor(Colors.colorValues[0]);

        String req;
        // Every third level is the cap: currentLevel 2, 5 and 8 show as full.
        if ((HeroStats.currentLevel + 1) % 3 == 0) {
            req = "等级已满";
        } else {
            req = "需求精元:" + HeroStats.pendingKind + "/" + HeroStats.getTierHp();
        }
        g.drawString(req, originX + hintRect2.x + (hintRect2.width - GameData.smallFont.stringWidth(req)) / 2, originY + hintRect2.y + hintRect2.height - GameData.smallFontHeight, 0);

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
        g.drawString(blinkStr, originX + blinkHintRect.x + (blinkHintRect.width - GameData.smallFont.stringWidth(blinkStr)) / 2, originY + blinkHintRect.y + blinkHintRect.height - GameData.smallFontHeight, 0);

        TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.maxMoney), originX + essenceRect.x + essenceRect.width / 2, originY + essenceRect.y + essenceRect.height / 2, 1, 2, 1);
        TextRenderer.drawSymbolText(g, String.valueOf(HeroStats.maxExp), originX + ui5Frame0.x + ui5Frame0.width / 2, originY + ui5Frame0.y + ui5Frame0.height / 2, 1, 2, 0);

        // Progress bar clipped to the collected share
        if (HeroStats.getTierHp() > 0) {
            // Multiplying before dividing keeps integer precision: a width of 80 with 3 of 4
            // collected gives 60 px. The check above avoids dividing by zero.
            g.setClip(originX + barRect.x, originY + barRect.y, barRect.width * HeroStats.pendingKind / HeroStats.getTierHp(), barRect.height);
            panelSprites.getFrame(33).draw(g, originX, originY);
        }

        drawClippedText(g, "使用精元可以给武器升至满级3级.3级后在主城铁匠处可以进化武器.", levelItem, cursorY);
        cursorY -= 2;
        if (cursorY < -GameData.smallFont.stringWidth(upgradeTexts[chapterIndex])) {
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
            if (cursorY < -GameData.smallFont.stringWidth(upgradeTexts[chapterIndex])) {
                cursorY = refineItem.width;
            }

            for (int i = 0; i < messageLines.size(); i++) {
                String msg = (String) messageLines.elementAt(i);
                g.setFont(GameData.smallFont);
                g.setColor(Colors.colorValues[0]);
                g.drawString(msg, originX + ui43Frame11.x + (ui43Frame11.width - GameData.smallFont.stringWidth(msg)) / 2, originY + ui43Frame11.y + GameData.smallFontHeight * i, 0);
            }
        }
    }

}

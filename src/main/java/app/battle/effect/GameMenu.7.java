package app.battle.effect;

import app.Game;
import app.GameCore;
import app.Screen;
import app.anim.AnimPlayer;
import app.anim.Rect2;
import game.data.Colors;
import app.gfx.TextRenderer;

import javax.microedition.lcdui.Graphics;

/**
 * A Screen that paints one menu panel per mode. Every Rect2 field is a layout box relative to
 * originX and originY, so each draw call adds that origin first.
 */
public final class GameMenu implements Screen {
    public Game game;
    public int mode;
    int phase;
    AnimPlayer baseSprite;
    Rect2[] cursorRects;
    int cursorIndex;
    AnimPlayer panelSprites;
    WrappedText buttonRow;
    public boolean bulkBuy;
    int quantity;
    Rect2 buyLabelRect;
    Rect2 buyCountRect;
    Rect2 buyLabelRect2;
    Rect2 buyPriceRect;
    int lastIndex;
    int frame;
    boolean confirming2;
    /**
     * Set once when the object is built, so the origin stays at the display centre as it was
     * measured then. Every panel is drawn around this point.
     */
    int originX = GameCore.displayWidth / 2;
    int originY = GameCore.displayHeight / 2;
    AnimPlayer buttonSet;
    Rect2[] buttonRects;
    Rect2 buttonRect;
    Rect2 levelRect;
    Rect2[] iconRects;
    int itemIndex;
    Rect2 coinRect;
    Rect2 headerRect;
    Rect2[] statRects;
    Rect2 rankRect;
    Rect2 levelTextRect;
    Rect2 ui4Frame0;
    Rect2 rankValueRect;
    Rect2[] ui37Frames2to8;
    int equipIndex;
    boolean equipOpen2;
    boolean accessoryOpen;
    boolean armorOpen;
    boolean flagQ;
    // text colour for each tier
    private int[] colors = {16711579, 65280, 255, 6684927, 16737792, 16711680, 16711680};
    int chapterIndex;
    AnimPlayer anim;
    Rect2 equipTitleArea;
    WrappedText scrollText;
    int scrollOffset;
    int slotBIndex;
    Rect2[] slotBRects;
    int armorIndex;
    Rect2 confirmTextRect;
    Rect2 ownedRect;
    Rect2 confirmTextRectB;
    Rect2 scrollClipRectB;
    Rect2 ownedRectB;
    boolean dirty;
    int cursorY;
    /**
     * Starts at -1, which is below every array index.
     */
    int lastSelection = -1;
    boolean confirmReturn;
    boolean closing;
    boolean confirmLoad;
    Rect2 titleRect2;
    Rect2[] itemRects2;
    Rect2 countRect;
    int indexI;
    int helpIndex;
    int countR;
    boolean pendingClose;
    boolean confirmRebirthCost;
    int cursorVisible;
    int gameMenuCursor;

    /**
     * Dispatches on mode and draws one panel over the battle backdrop. A mode not listed here,
     * such as 0 to 3, 5 or 12, shows only the backdrop.
     */
    @Override
    public final void render(Graphics graphics) {
        // The backdrop is drawn first in every mode so that each panel below paints over it.
        this.game.battleState.drawBackdrop(graphics);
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
                    // and the array needs at least cursorIndex + 2 entries. The frame is placed at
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
                // valid for iconRects and chapterTexts.
                this.panelSprites.getFrame(23).draw(graphics, this.originX + this.iconRects[this.chapterIndex].x, this.originY + this.iconRects[this.chapterIndex].y);
                this.panelSprites.getFrame(28).draw(graphics, this.originX, this.originY);
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.maxExp), this.originX + this.levelRect.x + this.levelRect.width / 2, this.originY + this.levelRect.y + this.levelRect.height / 2, 1, 2, 0);
                graphics.setColor(Colors.colorValues[0]);
                this.drawClippedText(graphics, chapterTexts[this.chapterIndex], this.buttonRect, this.cursorY);
                // Marquee step. The text moves 2 pixels left on each render. When its right edge
                // has passed the left edge of the box, it restarts at the box's right edge. For
                // example, with an 80 px box and 120 px of text, cursorY runs from 80 down to -122
                // before it resets, which is about 101 renders per pass. Modes 14, 18 and 22 share
                // cursorY, so switching between them keeps the current offset.
                this.cursorY -= 2;
                if (this.cursorY < -GameCore.smallFont.stringWidth(chapterTexts[this.chapterIndex])) {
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
                this.buttonSet.drawClipped(graphics, this.originX + this.headerRect.x + this.headerRect.width / 2, this.originY + this.headerRect.y + this.headerRect.height - 10);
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
                // The level number shown is currentLevel % 3 + 1, so it cycles 1 to 3. For
                // example, currentLevel 7 shows 2. The text is centred horizontally using its
                // measured width and drawn against the rect's bottom.
                graphics.drawString(String.valueOf(String.valueOf(GameCore.camera.getName())) + " " + (HeroStats.currentLevel % 3 + 1) + "\u7ea7", this.originX + this.levelTextRect.x + (this.levelTextRect.width - GameCore.smallFont.stringWidth(String.valueOf(String.valueOf(GameCore.camera.getName())) + " " + (HeroStats.currentLevel % 3 + 1) + "\u7ea7")) / 2, this.originY + this.levelTextRect.y + this.levelTextRect.height - GameCore.smallFontHeight, 0);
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
                // for iconRects and helpTexts.
                this.panelSprites.getFrame(23).draw(graphics, this.originX + this.iconRects[this.helpIndex].x, this.originY + this.iconRects[this.helpIndex].y);
                this.panelSprites.getFrame(30).draw(graphics, this.originX, this.originY);
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.maxExp), this.originX + this.levelRect.x + this.levelRect.width / 2, this.originY + this.levelRect.y + this.levelRect.height / 2, 1, 2, 0);
                graphics.setColor(Colors.colorValues[0]);
                this.drawClippedText(graphics, this.helpTexts[this.helpIndex], this.buttonRect, this.cursorY);
                this.cursorY -= 2;
                if (this.cursorY < -GameCore.smallFont.stringWidth(this.helpTexts[this.helpIndex])) {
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
                    // The highlight is skipped whenever frame is a multiple of 3. If frame counts
                    // up by one, the highlight shows on two renders out of every three and so
                    // blinks.
                    if (this.frame % 3 != 0) {
                        this.panelSprites.getFrame(25).draw(graphics, this.originX + this.ui37Frames2to8[this.equipIndex].x - 3, this.originY + this.ui37Frames2to8[this.equipIndex].y - 3);
                    }
                    graphics.setClip(this.originX + this.equipTitleArea.x, this.originY + this.equipTitleArea.y, this.equipTitleArea.width, this.equipTitleArea.height);
                    this.scrollText.draw(graphics, this.originX + this.equipTitleArea.x, this.originY + this.equipTitleArea.y + this.scrollOffset);
                    // Vertical scroll, one pixel per render. Once the whole text block has moved
                    // above the clip box, it restarts from the box's bottom. All three buy panels
                    // share scrollOffset. If more than one panel flag is set, each panel steps it,
                    // and the scroll runs that many times faster.
                    --this.scrollOffset;
                    if (this.scrollOffset < -this.scrollText.height) {
                        this.scrollOffset = this.equipTitleArea.height;
                    }
                    // Restores the full-view clip. Without this, everything drawn later stays
                    // limited to the scroll box.
                    graphics.setClip(0, 0, GameCore.screenWidth, GameCore.viewHeight);
                    graphics.setColor(Colors.colorValues[0]);
                    // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the two strings sit at
                    // opposite ends of the same baseline box.
                    graphics.drawString("\u70b9\u51fb\u786e\u5b9a\u8d2d\u4e70", this.originX + this.confirmTextRect.x, this.originY + this.confirmTextRect.y + this.confirmTextRect.height, 36);
                    graphics.drawString("\u5df2\u6709" + GameCore.inventory.weapons[this.equipIndex].count + "\u4e2a", this.originX + this.confirmTextRect.x + this.confirmTextRect.width, this.originY + this.confirmTextRect.y + this.confirmTextRect.height, 40);
                    TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.maxExp), this.originX + this.ownedRect.x + this.ownedRect.width / 2, this.originY + this.ownedRect.y + this.ownedRect.height / 2, 1, 2, 0);
                    // confirming2 is shared by all three panels. While it is set, every open panel
                    // draws its own purchase dialog.
                    if (this.confirming2) {
                        this.panelSprites.getFrame(39).draw(graphics, this.originX, this.originY);
                        graphics.setColor(Colors.colorValues[0]);
                        graphics.drawString("\u8d2d\u4e70" + GameCore.inventory.weapons[this.equipIndex].item.name, this.originX + this.buyLabelRect.x + (this.buyLabelRect.width - GameCore.smallFont.stringWidth("\u8d2d\u4e70" + GameCore.inventory.weapons[this.equipIndex].item.name)) / 2, this.originY + this.buyLabelRect.y, 0);
                        TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity), this.originX + this.buyCountRect.x + this.buyCountRect.width / 2, this.originY + this.buyCountRect.y + this.buyCountRect.height / 2, 1, 2, 2);
                        graphics.drawString("\u9700\u8981", this.originX + this.buyLabelRect2.x + (this.buyLabelRect2.width - GameCore.smallFont.stringWidth("\u9700\u8981")) / 2, this.originY + this.buyLabelRect2.y, 0);
                        // The total is quantity times the unit price for the current bulkBuy
                        // choice. For example, 5 items at 30 each show 150.
                        TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity * GameCore.inventory.weapons[this.equipIndex].item.getPrice(this.bulkBuy)), this.originX + this.buyPriceRect.x + this.buyPriceRect.width / 2, this.originY + this.buyPriceRect.y + this.buyPriceRect.height / 2, 1, 2, 0);
                    }
                }
                // Accessories and armour share slotBRects, scrollClipRectB, confirmTextRectB and
                // ownedRectB. They differ only in frame and inventory list.
                if (this.accessoryOpen) {
                    this.panelSprites.getFrame(38).draw(graphics, this.originX, this.originY);
                    if (this.frame % 3 != 0) {
                        this.panelSprites.getFrame(25).draw(graphics, this.originX + this.slotBRects[this.slotBIndex].x - 3, this.originY + this.slotBRects[this.slotBIndex].y - 3);
                    }
                    graphics.setClip(this.originX + this.scrollClipRectB.x, this.originY + this.scrollClipRectB.y, this.scrollClipRectB.width, this.scrollClipRectB.height);
                    this.scrollText.draw(graphics, this.originX + this.scrollClipRectB.x, this.originY + this.scrollClipRectB.y + this.scrollOffset);
                    --this.scrollOffset;
                    if (this.scrollOffset < -this.scrollText.height) {
                        this.scrollOffset = this.scrollClipRectB.height;
                    }
                    graphics.setClip(0, 0, GameCore.screenWidth, GameCore.viewHeight);
                    graphics.setColor(Colors.colorValues[0]);
                    graphics.drawString("\u70b9\u51fb\u786e\u5b9a\u8d2d\u4e70", this.originX + this.confirmTextRectB.x, this.originY + this.confirmTextRectB.y + this.confirmTextRectB.height, 36);
                    graphics.drawString("\u5df2\u6709" + GameCore.inventory.accessories[this.slotBIndex].count + "\u4e2a", this.originX + this.confirmTextRectB.x + this.confirmTextRectB.width, this.originY + this.confirmTextRectB.y + this.confirmTextRectB.height, 40);
                    TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.maxExp), this.originX + this.ownedRectB.x + this.ownedRectB.width / 2, this.originY + this.ownedRectB.y + this.ownedRectB.height / 2, 1, 2, 0);
                    if (this.confirming2) {
                        this.panelSprites.getFrame(39).draw(graphics, this.originX, this.originY);
                        graphics.setColor(Colors.colorValues[0]);
                        graphics.drawString("\u8d2d\u4e70" + GameCore.inventory.accessories[this.slotBIndex].item.name, this.originX + this.buyLabelRect.x + (this.buyLabelRect.width - GameCore.smallFont.stringWidth("\u8d2d\u4e70" + GameCore.inventory.accessories[this.slotBIndex].item.name)) / 2, this.originY + this.buyLabelRect.y, 0);
                        TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity), this.originX + this.buyCountRect.x + this.buyCountRect.width / 2, this.originY + this.buyCountRect.y + this.buyCountRect.height / 2, 1, 2, 2);
                        graphics.drawString("\u9700\u8981", this.originX + this.buyLabelRect2.x + (this.buyLabelRect2.width - GameCore.smallFont.stringWidth("\u9700\u8981")) / 2, this.originY + this.buyLabelRect2.y, 0);
                        TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity * GameCore.inventory.accessories[this.slotBIndex].item.getPrice(this.bulkBuy)), this.originX + this.buyPriceRect.x + this.buyPriceRect.width / 2, this.originY + this.buyPriceRect.y + this.buyPriceRect.height / 2, 1, 2, 0);
                    }
                }
                if (!this.armorOpen) {
                    return;
                }
                // slotBIndex and armorIndex each index the shared slotBRects, so both must stay
                // within its length as well as within their own inventory arrays.
                this.panelSprites.getFrame(44).draw(graphics, this.originX, this.originY);
                if (this.frame % 3 != 0) {
                    this.panelSprites.getFrame(25).draw(graphics, this.originX + this.slotBRects[this.armorIndex].x - 3, this.originY + this.slotBRects[this.armorIndex].y - 3);
                }
                graphics.setClip(this.originX + this.scrollClipRectB.x, this.originY + this.scrollClipRectB.y, this.scrollClipRectB.width, this.scrollClipRectB.height);
                this.scrollText.draw(graphics, this.originX + this.scrollClipRectB.x, this.originY + this.scrollClipRectB.y + this.scrollOffset);
                --this.scrollOffset;
                if (this.scrollOffset < -this.scrollText.height) {
                    this.scrollOffset = this.scrollClipRectB.height;
                }
                graphics.setClip(0, 0, GameCore.screenWidth, GameCore.viewHeight);
                graphics.setColor(Colors.colorValues[0]);
                graphics.drawString("\u70b9\u51fb\u786e\u5b9a\u8d2d\u4e70", this.originX + this.confirmTextRectB.x, this.originY + this.confirmTextRectB.y + this.confirmTextRectB.height, 36);
                graphics.drawString("\u5df2\u6709" + GameCore.inventory.armors[this.armorIndex].count + "\u4e2a", this.originX + this.confirmTextRectB.x + this.confirmTextRectB.width, this.originY + this.confirmTextRectB.y + this.confirmTextRectB.height, 40);
                TextRenderer.drawSymbolText(graphics, String.valueOf(HeroStats.maxExp), this.originX + this.ownedRectB.x + this.ownedRectB.width / 2, this.originY + this.ownedRectB.y + this.ownedRectB.height / 2, 1, 2, 0);
                if (this.confirming2) {
                    this.panelSprites.getFrame(39).draw(graphics, this.originX, this.originY);
                    graphics.setColor(Colors.colorValues[0]);
                    graphics.drawString("\u8d2d\u4e70" + GameCore.inventory.armors[this.armorIndex].item.name, this.originX + this.buyLabelRect.x + (this.buyLabelRect.width - GameCore.smallFont.stringWidth("\u8d2d\u4e70" + GameCore.inventory.armors[this.armorIndex].item.name)) / 2, this.originY + this.buyLabelRect.y, 0);
                    TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity), this.originX + this.buyCountRect.x + this.buyCountRect.width / 2, this.originY + this.buyCountRect.y + this.buyCountRect.height / 2, 1, 2, 2);
                    graphics.drawString("\u9700\u8981", this.originX + this.buyLabelRect2.x + (this.buyLabelRect2.width - GameCore.smallFont.stringWidth("\u9700\u8981")) / 2, this.originY + this.buyLabelRect2.y, 0);
                    TextRenderer.drawSymbolText(graphics, String.valueOf(this.quantity * GameCore.inventory.armors[this.armorIndex].item.getPrice(this.bulkBuy)), this.originX + this.buyPriceRect.x + this.buyPriceRect.width / 2, this.originY + this.buyPriceRect.y + this.buyPriceRect.height / 2, 1, 2, 0);
                    return;
                }
                break;
            }
        }
    }
}

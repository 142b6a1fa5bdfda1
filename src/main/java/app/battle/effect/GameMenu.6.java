package app.battle.effect;

import app.game.GameData;
import app.game.GameScene;
import app.anim.AnimPlayer;
import app.anim.Rect2;
import app.gfx.Point;
import app.gfx.Util;
import game.script.GameLoader;
import game.storage.RecordWriter;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu implements GameScene {
    static int[][] mapSpawns;
    static String[][] frameNames;
    Tooltip activePanel;
    public int mode;
    int menuState;
    AnimPlayer panelSprites;
    AnimPlayer buttonSet;
    Image[] buttonImages;
    Image background;
    int offsetX;
    int frame;
    Rect2 buttonRect;
    Rect2[] selectArrows;
    Rect2 saveItem;
    Rect2[] badges;
    Rect2 focusRect;
    Rect2 scrollBar;
    Rect2 creditsTitleRect;
    Rect2 creditsArea;
    Rect2 listRectC;
    Rect2 iconRect;
    Rect2 levelItem;
    Rect2 closeRect;
    Rect2 hintTextRect;
    Rect2 furnaceScrollArea;
    Rect2 furnaceHintArea;
    Rect2 furnaceScrollArea2;
    Rect2 evolveTitleArea;
    private String[] helpLines;
    private int actionIndex;
    AnimPlayer anim;
    boolean flagQ;
    int countR;
    boolean dirty;
    int animTick2 = 0;
    boolean equipOpen2 = false;
    boolean inSubMenuB = false;
    boolean armorOpen = false;
    boolean confirmReturn = false;
    int gearCursor = 0;
    boolean confirmLoad = false;
    boolean closing = false;
    boolean confirmRebirthCost = false;
    int detailIndex = 0;
    boolean inDetail = false;
    boolean pendingClose = false;
    boolean locked = false;
    boolean confirming2 = false;
    boolean compact = false;
    int helpIndex = 0;
    int scrollOffset = 0;
    int itemIndex2 = 0;
    int gameMenuCursor = 0;
    int cursorPos = 0;
    int chapterIndex = 0;
    int cursorY = 0;
    int cursorX = 100;
    int cursorY2 = 100;
    boolean confirming = false;
    /**
     * -1 means no spawn entry has been chosen; findScript sets it to the matching row.
     */
    int hoverIndex = - 1;
    /**
     * The origin is taken from the screen size once, when the menu is constructed. Later changes
     * to the view size are not picked up here.
     */
    int originX = GameData.viewWidth / 2;
    int originY = GameData.screenHeight / 2;
    int animFrame = 0;
    boolean holdMode = false;
    Vector descriptionLines = new Vector();
    int descriptionHeight = 0;
    int descriptionOffset = 0;
    int[][] buttonsA;
    int[][] buttonsB;
    int[][] buttonRects2;
    int[][] buttonsD;
    int[][] buttonsE;

    private void drawMenu2(Graphics graphics) {
        panelSprites.getFrame(4).draw(graphics, originX, originY);
        if (holdMode) {
            panelSprites.getFrame(25).draw(graphics, originX + focusRect.x + focusRect.width / 2, originY + focusRect.y + focusRect.height / 2);
            panelSprites.getFrame(80).draw(graphics, originX + focusRect.x + focusRect.width / 2, originY + focusRect.y + focusRect.height / 2);
        }

        // Three rows are shown, starting at animFrame, so animFrame + 2 must stay below
        // missions.length.
        for (int x = 0; x < 3; x++) {

            // The selection arrow is hidden while holdMode shows the focus frames instead.
            if (animFrame + x == menuState && !holdMode) {
                panelSprites.getFrame(29).drawInRect(graphics, originX, originY, selectArrows[x]);
            }


            // Missions whose state is 2 get a badge next to their name.
            if (GameData.missions[animFrame + x].state == 2) {
                panelSprites.getFrame(22).drawInRect(graphics, originX, originY, badges[x]);
            }
            drawStyledText(graphics, GameData.missions[animFrame + x].name, 0, selectArrows[x]);
        }

        // Text taller than the box scrolls upwards inside a clip and wraps around
        if (descriptionHeight > saveItem.height) {
            graphics.setClip(originX + saveItem.x, originY + saveItem.y, saveItem.width, saveItem.height);
            for (int i = 0; i < descriptionLines.size(); ++i) {
                String line = (String) this.descriptionLines.elementAt(i);
                graphics.setFont(GameData.smallFont);
                graphics.setColor(16777215);
                // An anchor of 0 is treated by MIDP as TOP | LEFT, so y is the top of each line.
                graphics.drawString(line, originX + saveItem.x + 10, originY + saveItem.y + GameData.smallFontHeight * i + descriptionOffset, 0);
            }

            // The clip is widened again so later drawing on this frame is not cut to the
            // description box.
            graphics.setClip(0, 0, GameData.viewWidth, GameData.viewHeight);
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
                graphics.setFont(GameData.smallFont);
                graphics.setColor(16777215);
                graphics.drawString(line, originX + saveItem.x + 10, originY + saveItem.y + GameData.smallFontHeight * i, 0);
            }
        }

        // Multiplying before dividing keeps integer precision. With height 100, menuState 2 and 5
        // missions: 100 * 2 / 4 = 50. With a single mission the divisor is zero and this throws.
        panelSprites.getFrame(18).draw(graphics, originX + scrollBar.x + scrollBar.width / 2, originY + scrollBar.y + scrollBar.height * menuState / (GameData.missions.length - 1));
    }

    private void loadHelpLines() {
        String[] parts = Util.split("操作说明|人物：查看人物状\u6001。|背包：查看使用拥有物品。|技能：查看人物技能说明。|任务：查看任务详情及说明。|系统：使用游戏相关功能。", "|");
        Vector lines = new Vector();

        for (int i = 0; i < parts.length; i++) {
            // Each "|"-separated entry is wrapped to the credits area width, so creditsArea must
            // be set before this runs. Every wrapped line is also printed to standard error.
            String[] wrappedLines = Util.wrapTextToWidth(GameData.smallFont, parts[i], creditsArea.width);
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
        panelSprites.getFrame(23).draw(graphics, originX, originY);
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

        graphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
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
                if(GameData.statusOpen||GameData.dialogOpen){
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
                activePanel = new Tooltip(GameData.inventory.firstGroup[itemIndex2].item.getInfo(), furnaceScrollArea.width, -1);
                scrollOffset = furnaceScrollArea.height / 2;
                break;
            case 20:
                cursorY = furnaceHintArea.width / 2;
                itemIndex2 = 0;
                activePanel = new Tooltip(GameData.inventory.secondGroup[itemIndex2].item.getInfo(), furnaceScrollArea2.width, -1);
                scrollOffset = furnaceScrollArea2.height / 2;
                break;
            case 21:
                cursorY = listRectC.width / 2;
                itemIndex2 = 0;
                activePanel = new Tooltip(GameData.inventory.thirdGroup[itemIndex2].item.getInfo(), iconRect.width, -1);
                scrollOffset = iconRect.height / 2;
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
                wrapTip(PlayerData.getText(),evolveTitleArea.width);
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
                if(!GameData.statusOpen&&!GameData.dialogOpen){
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameData.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameData.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 15:
                if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                    GameData.setLastCommand(0xFFFFFFFA);
                }
                if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                    GameData.setLastCommand(0xFFFFFFF9);
                }
                break;
            case 16:
                if (compact) {
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameData.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameData.setLastCommand(0xFFFFFFF9);
                    }
                } else {
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameData.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameData.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 17:
                if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                    GameData.setLastCommand(0xFFFFFFFA);
                }
                if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                    GameData.setLastCommand(0xFFFFFFF9);
                }
                break;
            case 18:
                if (!GameData.dialogOpen&&!GameData.statusOpen){
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameData.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameData.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 19:
                // confirming2 blocks taps in modes 19 to 21. The locked state switches mode 19 to
                // the buttonsB pair.
                if (!confirming2) {
                    if (locked) {
                        if (Util.pointInBounds(new Point(x, y), buttonsB[0])) {
                            GameData.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsB[1])) {
                            GameData.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                            GameData.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                            GameData.setLastCommand(0xFFFFFFF9);
                        }
                    }
                }
                break;
            case 20:
                if (!confirming2) {
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameData.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameData.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 21:
                if (!confirming2) {
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameData.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameData.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 22:
                if (!GameData.dialogOpen && !GameData.statusOpen) {
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameData.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameData.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 23:
                if(!GameData.statusOpen){
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameData.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameData.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 24:
                // While flagQ is set, taps in this mode do nothing. The dirty state uses the
                // buttonRects2 pair.
                if (flagQ) {
                } else if (dirty) {
                    if (Util.pointInBounds(new Point(x, y), buttonRects2[0])) {
                        GameData.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonRects2[1])) {
                        GameData.setLastCommand(0xFFFFFFF9);
                    }
                } else {
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameData.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameData.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 25:
                // With a dialog open, only detail page 2 still reacts to taps.
                if (!GameData.dialogOpen) {
                    if (inDetail) {
                        switch (detailIndex) {
                            case 0:
                                break;
                            case 1:
                                break;
                            case 2:
                                if (Util.pointInBounds(new Point(x, y), buttonRects2[0])) {
                                    GameData.setLastCommand(0xFFFFFFFA);
                                }
                                if (Util.pointInBounds(new Point(x, y), buttonRects2[1])) {
                                    GameData.setLastCommand(0xFFFFFFF9);
                                }
                                break;
                        }
                    } else if (confirmRebirthCost) {
                        if (Util.pointInBounds(new Point(x, y), buttonsB[0])) {
                            GameData.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsB[1])) {
                            GameData.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                            GameData.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                            GameData.setLastCommand(0xFFFFFFF9);
                        }
                    }
                } else if (inDetail) {
                    switch (detailIndex) {
                        case 2:
                            if (Util.pointInBounds(new Point(x, y), buttonRects2[0])) {
                                GameData.setLastCommand(0xFFFFFFFA);
                            }
                            if (Util.pointInBounds(new Point(x, y), buttonRects2[1])) {
                                GameData.setLastCommand(0xFFFFFFF9);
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
                        GameData.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameData.setLastCommand(0xFFFFFFF9);
                    }
                } else {
                    if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                        GameData.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                        GameData.setLastCommand(0xFFFFFFF9);
                    }
                }
                break;
            case 27:
                System.out.println("56789");
                if (confirmLoad) {
                    if (Util.pointInBounds(new Point(x, y), buttonsB[0])) {
                        GameData.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsB[1])) {
                        GameData.setLastCommand(0xFFFFFFF9);
                    }
                } else {
                    System.out.println("56789");
                    if (confirmReturn) {
                        System.out.println("56789");
                        if (Util.pointInBounds(new Point(x, y), buttonsB[0])) {
                            GameData.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsB[1])) {
                            GameData.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                            GameData.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                            GameData.setLastCommand(0xFFFFFFF9);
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
                            GameData.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsE[1])) {
                            GameData.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                            GameData.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                            GameData.setLastCommand(0xFFFFFFF9);
                        }
                    }
                } else if (inSubMenuB) {
                    if (confirming2) {
                        if (Util.pointInBounds(new Point(x, y), buttonsE[0])) {
                            GameData.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsE[1])) {
                            GameData.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                            GameData.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                            GameData.setLastCommand(0xFFFFFFF9);
                        }
                    }
                } else if (armorOpen) {
                    if (confirming2) {
                        if (Util.pointInBounds(new Point(x, y), buttonsE[0])) {
                            GameData.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsE[1])) {
                            GameData.setLastCommand(0xFFFFFFF9);
                        }
                    } else {
                        if (Util.pointInBounds(new Point(x, y), buttonsA[0])) {
                            GameData.setLastCommand(0xFFFFFFFA);
                        }
                        if (Util.pointInBounds(new Point(x, y), buttonsA[1])) {
                            GameData.setLastCommand(0xFFFFFFF9);
                        }
                    }
                } else {
                    if (Util.pointInBounds(new Point(x, y), buttonsD[0])) {
                        GameData.setLastCommand(0xFFFFFFFA);
                    }
                    if (Util.pointInBounds(new Point(x, y), buttonsD[1])) {
                        GameData.setLastCommand(0xFFFFFFF9);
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
        GameData.selectedShop = 1;
        // frameNames and mapSpawns are parallel arrays: row i of mapSpawns holds the x and y, at
        // indexes 1 and 2, for the name at frameNames[i][1]. Only the first matching row is used.
        // A null command throws here. selectedShop is set to 1 even when no name matches.
        for (int i = 0; i < frameNames.length; i++) {
            if (command.equals(frameNames[i][1])) {
                hoverIndex = i;
                cursorX = mapSpawns[i][1];
                cursorY2 = mapSpawns[i][2];
                confirming = true;
                // Center the view on the spawn point, clamped to the 360x360 map
                offsetX = GameData.viewWidth / 2 - cursorX;
                frame = GameData.viewHeight / 2 - cursorY2;
                if (offsetX > 0) {
                    offsetX = 0;
                }
                // The vertical offset may go as high as 30 rather than 0, leaving a 30-pixel band
                // above the map.
                if (frame > 30) {
                    frame = 30;
                }
                if (offsetX < GameData.viewWidth - 360) {
                    offsetX = GameData.viewWidth - 360;
                }
                // The lower bounds are applied after the upper ones, so when the view is larger
                // than 360 they win. With a 400-high view, frame ends at 40, not 30.
                if (frame < GameData.viewHeight - 360) {
                    frame = GameData.viewHeight - 360;
                }
                return;
            }
        }
    }

}

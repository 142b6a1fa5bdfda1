/*
 * Runs the world-map screen. init loads four sprite players and turns the tab-padded locationTable
 * into per-node rows holding a position from the map sprite's rectangles, a terrain icon code and
 * a level id. It also works out the unlocked nodes from the active mission through nodeLinks.
 * update runs one of three modes in turn: blink newly unlocked nodes, scroll the view back, or
 * move the free cursor and snap it onto a nearby unlocked node. render draws the map, markers and
 * one of two panel layouts from that shared state, and confirming a selected node hands control to
 * the battle state with the node's level id.
 */
package app.battle.effect;

import app.game.GameCore;
import app.game.Game;
import app.game.Screen;
import app.anim.AnimPlayer;
import app.gfx.Rect;
import app.gfx.Util;
import game.data.Colors;
import game.script.GameLoader;
import game.storage.RecordWriter;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Scene for the world map: a scrollable map with one marker per location, a free cursor that snaps
 * onto unlocked markers, and an info panel. init must run before render or update,
 * because it loads the sprites and builds the per-node tables they index.
 */
public final class WorldMap implements Screen
{

    /**
     * Linear scan of locationTable's level-id column, so it works before init. Each cell has its
     * tabs removed and is parsed with Integer.valueOf, which throws NumberFormatException on any
     * other non-digit text. Example: levelId 20 matches row 4, whose cell is "\t20\t", and returns
     * 4. Returns -1 when no row has that id, and the first row wins on a duplicate.
     */
    public static int findNodeIndex(int levelId)
    {
        for(int i = 0; i < locationTable.length; i++)
            if(Integer.valueOf(stripTabs(locationTable[i][2])).intValue() == levelId)
                return i;

        return -1;
    }

    /**
     * Drops only tab characters and keeps spaces and every other character. Example: "\t19\t"
     * becomes "19".
     */
    private static String stripTabs(String s)
    {
        char chars[] = s.toCharArray();
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < chars.length; i++)
            if(chars[i] != '\t')
                sb.append(chars[i]);

        return sb.toString();
    }

    /**
     * Keeps every '-' and ASCII digit wherever it appears and discards the rest before parsing.
     * Example: "a-1b2" becomes "-12", which parses to -12. Two minus signs, or no kept characters
     * at all, make Integer.valueOf throw NumberFormatException.
     */
    private static int parseDigits(String s)
    {
        char chars[] = s.toCharArray();
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < chars.length; i++)
            if(chars[i] == '-' || chars[i] >= '0' && chars[i] <= '9')
                sb.append(chars[i]);

        return Integer.valueOf(sb.toString()).intValue();
    }

    /**
     * Releases and nulls all four sprites. After this, render would fail until init loads
     * them again.
     */
    @Override
    public final void cleanup()
    {
        mapSprite.release();
        mapSprite = null;
        cursorSprite.release();
        cursorSprite = null;
        markSprite.release();
        markSprite = null;
        panelSprite.release();
        panelSprite = null;
    }

    /**
     * Only sets starting values. The sprites and the six-column nodeData do not exist until init
     * runs.
     */
    public WorldMap(Game maingame)
    {
        defaultNode = 19;
        frameIndex = 0;
        // Starting free-cursor position in map pixels, used until readFrom restores a saved one.
        cursorX = 68;
        cursorY = 159;
        selected = false;
        selectedIndex = -1;
        hintText = "\u70b9\u51fb\u65b9\u5411\u56fe\u6807\u79fb\u52a8 \u70b9\u51fb\u786e\u5b9a\u56fe\u6807\u8fdb\u5165";
        selectedHint = "\u70b9\u51fb\u786e\u5b9a\u56fe\u6807\u8fdb\u5165";
        // Per mission: highest unlocked node index, node to highlight
        nodeLinks = new int[][] {
            {
                0, 0
            }, {
                0, 0
            }, {
                0, 0
            }, {
                0, 0
            }, {
                0, 0
            }, {
                1, 1
            }, {
                1, 1
            }, {
                1, 1
            }, {
                1, 1
            }, {
                1, 1
            }, {
                1, 1
            }, {
                1, 0
            }, {
                2, 2
            }, {
                2, 2
            }, {
                2, 2
            }, {
                2, 2
            }, {
                3, 3
            }, {
                3, 3
            }, {
                3, 3
            }, {
                4, 4
            }, {
                5, 5
            }, {
                5, 5
            }, {
                6, 6
            }, {
                6, 6
            }, {
                6, 4
            }, {
                6, 4
            }, {
                7, 7
            }, {
                7, 7
            }, {
                8, 8
            }, {
                8, 8
            }, {
                8, 8
            }, {
                8, 8
            }, {
                9, 9
            }, {
                9, 9
            }, {
                9, 9
            }, {
                10, 10
            }, {
                11, 11
            }, {
                12, 12
            }, {
                13, 13
            }, {
                14, 14
            }, {
                15, 15
            }, {
                15, 15
            }, {
                15, 15
            }
        };
        // lastNode is the highest node index from before the latest unlock. render shows nodes
        // above it blinking while animating is true.
        lastNode = 0;
        animating = false;
        animTimer = 18;
        // The map is 640x360 pixels. Cursor limits, scroll limits and offset clamping all use
        // these two values.
        mapWidth = 640;
        mapHeight = 360;
        returning = false;
        scrollOffset = 0;
        hasScroller = false;
        // Created once here. init clears and refills it on every call.
        infoLines = new Vector();
        pendingNotice = false;
        game = maingame;
    }

    @Override
    public final void pointerPressed(int x, int y)
    {
    }

    @Override
    public final void writeTo(RecordWriter writer)
    {
        // The field order here must match readFrom exactly: int, int, boolean, int.
        writer.writeInt(cursorX);
        writer.writeInt(cursorY);
        writer.writeBoolean(selected);
        writer.writeInt(selectedIndex);
    }

    @Override
    public final void readFrom(DataInputStream in) throws IOException
    {
        cursorX = in.readInt();
        cursorY = in.readInt();
        selected = in.readBoolean();
        // hasScroller tells init to rebuild the tooltip for the restored selection. The
        // tooltip object itself is not saved.
        selectedIndex = in.readInt();
        hasScroller = false;
        if(selected)
            hasScroller = true;
        // Centres the view on the cursor, then clamps it so the map edge never enters the view:
        // offsets stay within [view - map, 0]. Example: with a 240-wide view and cursorX 68,
        // offsetX = 120 - 68 = 52, which is clamped to 0.
        offsetX = GameCore.viewWidth / 2 - cursorX;
        offsetY = GameCore.viewHeight / 2 - cursorY;
        if(offsetX > 0)
            offsetX = 0;
        if(offsetY > 0)
            offsetY = 0;
        if(offsetX < GameCore.viewWidth - mapWidth)
            offsetX = GameCore.viewWidth - mapWidth;
        if(offsetY < GameCore.viewHeight - mapHeight)
            offsetY = GameCore.viewHeight - mapHeight;
    }

    @Override
    public final void render(Graphics g)
    {
        mapSprite.draw(g, offsetX, offsetY);
        // Only nodes up to GameCore.highestNode, the highest unlocked index, are drawn or can be
        // selected.
        for(int i = 0; i < nodeData.length && i <= GameCore.highestNode; i++)
        {
            // While the unlock blink runs, nodes above lastNode are drawn only on odd animTimer
            // values, so they flash on and off every update.
            if(!animating || i <= lastNode || animTimer % 2 != 0)
                mapSprite.getFrame(nodeData[i][3] + 4).draw(g, offsetX + nodeData[i][1], offsetY + nodeData[i][2]);
            // targetNode is 100 when there is no active mission, which matches no node, so no
            // mark is drawn. The +10,+5 offset is the same point the cursor snaps to.
            if(GameCore.targetNode == i)
            {
                markSprite.update(2, -1);
                markSprite.draw(g, offsetX + nodeData[i][1] + 10, offsetY + nodeData[i][2] + 5);
            }
            if(selected && selectedIndex == i)
            {
                cursorSprite.update(1, -1);
                cursorSprite.draw(g, offsetX + nodeData[i][1] + 10, offsetY + nodeData[i][2] + 5);
            }
        }

        // Panel frames 2 and 3 belong to the free-cursor layout, and frames 0 and 1 to the
        // selected-node layout. frameIndex picks between the two variants of each.
        if(!selected)
        {
            cursorSprite.update(1, -1);
            cursorSprite.draw(g, offsetX + cursorX, offsetY + cursorY);
            panelSprite.getFrame(frameIndex + 2).draw(g, GameCore.viewWidth / 2, GameCore.viewHeight / 2);
            // Each wrapped hint line is centred horizontally in rectangle 0 of the panel and
            // stacked one smallFontHeight below the previous line.
            for(int j = 0; j < infoLines.size(); j++)
            {
                String s = (String)infoLines.elementAt(j);
                g.setFont(GameCore.smallFont);
                g.setColor(Colors.colorValues[0]);
                g.drawString(s, GameCore.viewWidth / 2 + panelRects[frameIndex + 2][0].x + (panelRects[frameIndex + 2][0].width - GameCore.smallFont.stringWidth(s)) / 2, GameCore.viewHeight / 2 + panelRects[frameIndex + 2][0].y + GameCore.smallFontHeight * j, 0);
            }

            // This fixed label is centred both ways in rectangle 1. It reuses the font set inside
            // the loop above, and infoLines always has at least one line after init.
            g.drawString("\u5f53\u524d\u4efb\u52a1\u5730\u70b9", GameCore.viewWidth / 2 + panelRects[frameIndex + 2][0].x + (panelRects[frameIndex + 2][0].width - GameCore.smallFont.stringWidth("\u5f53\u524d\u4efb\u52a1\u5730\u70b9")) / 2, GameCore.viewHeight / 2 + panelRects[frameIndex + 2][1].y + (panelRects[frameIndex + 2][1].height - GameCore.smallFontHeight) / 2, 0);
        } else
        {
            panelSprite.getFrame(frameIndex).draw(g, GameCore.viewWidth / 2, GameCore.viewHeight / 2);
            // Shows the selected node's terrain icon at rectangle 4. It uses the same frame
            // mapping as the map markers.
            panelSprite.getFrame(nodeData[selectedIndex][3] + 4).draw(g, GameCore.viewWidth / 2 + panelRects[frameIndex][4].x, GameCore.viewHeight / 2 + panelRects[frameIndex][4].y);
            g.setColor(Colors.colorValues[0]);
            g.drawString(mapNames[selectedIndex][0], GameCore.viewWidth / 2 + panelRects[frameIndex][2].x + (panelRects[frameIndex][2].width - GameCore.smallFont.stringWidth(mapNames[selectedIndex][0])) / 2 - 12, GameCore.viewHeight / 2 + panelRects[frameIndex][2].y, 0);
            g.drawString(selectedHint, GameCore.viewWidth / 2 + panelRects[frameIndex][3].x + (panelRects[frameIndex][3].width - GameCore.smallFont.stringWidth(selectedHint)) / 2 - 14, GameCore.viewHeight / 2 + panelRects[frameIndex][3].y, 0);
            // The description is clipped to rectangle 1 so the scrolling text shows only inside
            // that window.
            g.setClip(GameCore.viewWidth / 2 + panelRects[frameIndex][1].x, GameCore.viewHeight / 2 + panelRects[frameIndex][1].y, panelRects[frameIndex][1].width, panelRects[frameIndex][1].height);
            scroller.draw(g, GameCore.viewWidth / 2 + panelRects[frameIndex][1].x, GameCore.viewHeight / 2 + panelRects[frameIndex][1].y + scrollOffset);
            // render itself advances the scroll by 2 pixels per call, so the text speed follows
            // the render rate. Once the text has moved fully above the window, it restarts from
            // the window's bottom edge.
            scrollOffset -= 2;
            if(scrollOffset < -scroller.height)
                scrollOffset = panelRects[frameIndex][1].height;
            // Resets the clip to the whole view so later drawing is not cut to the description
            // window.
            g.setClip(0, 0, GameCore.viewWidth, GameCore.viewHeight);
        }
    }

    @Override
    public final void init()
    {
        // Three separate players load the same resource, so the map, cursor and target mark keep
        // independent animation frames.
        mapSprite = new AnimPlayer("/rpg/sprite/DDT");
        cursorSprite = new AnimPlayer("/rpg/sprite/DDT");
        markSprite = new AnimPlayer("/rpg/sprite/DDT");
        panelSprite = new AnimPlayer("/rpg/sprite/UI_xdt");
        // Frame 0 of the map sprite must carry at least one rectangle per locationTable row. Each
        // rectangle's origin becomes that node's position.
        nodeRects = mapSprite.getFrame(0).getRects();
        panelRects = new Rect[4][];
        panelRects[0] = panelSprite.getFrame(0).getRects();
        panelRects[1] = panelSprite.getFrame(1).getRects();
        panelRects[2] = panelSprite.getFrame(2).getRects();
        panelRects[3] = panelSprite.getFrame(3).getRects();
        // Replaces the static 14-row table with one row of six ints per location: index, x, y,
        // terrain code, level id and column-5 value. This is equivalent to new int[n][6].
        nodeData = (int[][])Array.newInstance(Integer.TYPE, new int[] {
            locationTable.length, 6
        });
        // mapNames is static like nodeData, so any WorldMap whose init runs overwrites the shared
        // tables.
        mapNames = (String[][])Array.newInstance(String.class, new int[] {
            locationTable.length, 4
        });
        for(int i = 0; i < locationTable.length; i++)
        {
            mapNames[i][0] = stripTabs(locationTable[i][1]);
            mapNames[i][1] = stripTabs(locationTable[i][4]);
            nodeData[i][0] = i;
            nodeData[i][1] = nodeRects[i].x;
            nodeData[i][2] = nodeRects[i].y;
            // Terrain code: the cell is compared against six fixed labels in order, giving 0..5.
            // Anything else keeps -1.
            int j = -1;
            if(stripTabs(locationTable[i][3]).equals("\u4e3b\u57ce"))
                j = 0;
            else
            if(stripTabs(locationTable[i][3]).equals("\u68ee\u6797"))
                j = 1;
            else
            if(stripTabs(locationTable[i][3]).equals("\u5c71\u9876"))
                j = 2;
            else
            if(stripTabs(locationTable[i][3]).equals("\u5c71\u6d1e"))
                j = 3;
            else
            if(stripTabs(locationTable[i][3]).equals("\u706b\u5c71"))
                j = 4;
            else
            if(stripTabs(locationTable[i][3]).equals("\u5929\u5ead"))
                j = 5;
            nodeData[i][3] = j;
            nodeData[i][4] = parseDigits(stripTabs(locationTable[i][2]));
            nodeData[i][5] = parseDigits(stripTabs(locationTable[i][5]));
        }

        // Split the hint text into lines at '|' or when the line grows too wide
        String s = hintText;
        infoLines.removeAllElements();
        StringBuffer sb = new StringBuffer();
        for(int k = 0; k < s.length(); k++)
        {
            // The width is checked before appending, so a line can end one character past the
            // limit. A '|' ends the line and is dropped, while an overflowing character starts the
            // next line. Example: "ab|c" gives the lines "ab" and "c".
            if(GameCore.smallFont.stringWidth(sb.toString()) <= 0xffe7 && s.charAt(k) != '|')
            {
                sb.append(s.charAt(k));
                continue;
            }
            infoLines.addElement(sb.toString());
            sb.delete(0, sb.toString().length());
            if(s.charAt(k) != '|')
                sb.append(s.charAt(k));
        }

        // The last partial line is always added, so even an empty hintText yields one line.
        infoLines.addElement(sb.toString());
        textHeight = infoLines.size() * GameCore.smallFontHeight + 6;
        animating = false;
        // Remembers the previous unlock level before the mission lookup below overwrites
        // GameCore.highestNode.
        lastNode = GameCore.highestNode;
        // The mission index selects a row of nodeLinks, which has 43 rows. Column 0 caps the
        // drawable and selectable nodes, and column 1 is the node that gets the target mark; it
        // can lie below the cap, as in rows {1,0} and {6,4}.
        int mission = GameCore.findActiveMissionIndex();
        if(mission == -1)
        {
            GameCore.targetNode = 100;
            // With no active mission, all 20 nodes (indices 0..19) are unlocked.
            GameCore.highestNode = 19;
        } else
        {
            GameCore.targetNode = nodeLinks[mission][1];
            GameCore.highestNode = nodeLinks[mission][0];
        }
        // A newly unlocked node: center on it and blink it before scrolling back
        if(lastNode < GameCore.highestNode)
        {
            // Start the blink, and save the current view so update can scroll back to it.
            // Then centre on the newest node with the same clamping readFrom uses.
            if(lastNode < 0)
                lastNode = 0;
            animating = true;
            animTimer = 18;
            int newest = GameCore.highestNode;
            // The current view is saved first so update can scroll back to it after the blink. It
            // is whatever offset readFrom or an earlier session left.
            savedOffsetX = offsetX;
            savedOffsetY = offsetY;
            int nodeX = nodeData[newest][1];
            int nodeY = nodeData[newest][2];
            offsetX = GameCore.viewWidth / 2 - nodeX;
            offsetY = GameCore.viewHeight / 2 - nodeY;
            if(offsetX > 0)
                offsetX = 0;
            if(offsetY > 0)
                offsetY = 0;
            if(offsetX < GameCore.viewWidth - mapWidth)
                offsetX = GameCore.viewWidth - mapWidth;
            if(offsetY < GameCore.viewHeight - mapHeight)
                offsetY = GameCore.viewHeight - mapHeight;
        }
        // Rebuilds the description scroller for a selection restored by readFrom. It starts
        // halfway down the window.
        if(hasScroller)
        {
            scroller = new WrappedText(mapNames[selectedIndex][1], panelRects[frameIndex][1].width, -1);
            scrollOffset = panelRects[frameIndex][1].height / 2;
        }
        if(pendingNotice)
        {
            // Queues a one-time message through GameLoader, then clears the flag held by
            // game.mapState.
            GameLoader.addMessage("\u606d\u559c\u901a\u5173\uff0c\u5f00\u542f\u4e8c\u5468\u76ee", true, false);
            game.mapState.pendingNotice = false;
        }
    }

    @Override
    public final void update()
    {
        // The three branches are exclusive and run in sequence after an unlock. Input is ignored
        // until both the blink and the scroll-back finish.
        if(animating)
        {
            // animTimer counts 18 down to -1, so the blink lasts 19 updates before returning
            // starts.
            animTimer--;
            if(animTimer < 0)
            {
                animating = false;
                returning = true;
            }
        } else
        if(returning)
        {
            // Each axis moves 3 pixels per update toward the saved view and snaps once it is
            // within 3. Example: going from -250 to 0 takes 83 steps to reach -1, and the snap
            // then sets 0.
            if(savedOffsetX > offsetX)
                offsetX += 3;
            else
            if(savedOffsetX < offsetX)
                offsetX -= 3;
            if(savedOffsetY > offsetY)
                offsetY += 3;
            else
            if(savedOffsetY < offsetY)
                offsetY -= 3;
            if(Math.abs(offsetX - savedOffsetX) < 3)
                offsetX = savedOffsetX;
            if(Math.abs(offsetY - savedOffsetY) < 3)
                offsetY = savedOffsetY;
            if(offsetX == savedOffsetX && offsetY == savedOffsetY)
                returning = false;
        } else
        {
            // Input is polled only in this branch, so presses during the blink or scroll-back are
            // not seen.
            GameCore.updateInput();
            if(GameCore.isUpPressed() || GameCore.isDownPressed() || GameCore.isLeftPressed() || GameCore.isRightPressed())
            {
                // All four direction checks run each update, so two held keys move the cursor
                // diagonally. Any direction clears the selection.
                if(GameCore.isUpPressed())
                {
                    selected = false;
                    // The bound is checked before the 5-pixel step, so the cursor can reach as low
                    // as 2. Example: cursorY 7 becomes 2, and then movement stops.
                    if(cursorY > 6)
                    {
                        cursorY -= 5;
                        // The view scrolls with the cursor only once the cursor passes the screen
                        // centre and the offset has room left toward its limit.
                        if(cursorY + offsetY < GameCore.viewHeight / 2 && offsetY < 0)
                            offsetY += 5;
                    }
                    // frameIndex becomes 1 in the map's lower part (y > 200) and 0 otherwise. It
                    // is updated only by vertical moves and picks the panel variant.
                    if(cursorY > 200)
                        frameIndex = 1;
                    else
                        frameIndex = 0;
                }
                if(GameCore.isDownPressed())
                {
                    selected = false;
                    if(cursorY < mapHeight - 6)
                    {
                        cursorY += 5;
                        if(cursorY + offsetY > GameCore.viewHeight / 2 && offsetY > GameCore.viewHeight - mapHeight)
                            offsetY -= 5;
                    }
                    if(cursorY > 200)
                        frameIndex = 1;
                    else
                        frameIndex = 0;
                }
                if(GameCore.isLeftPressed())
                {
                    selected = false;
                    if(cursorX > 6)
                    {
                        cursorX -= 5;
                        // The left scroll stops while offsetX is -6 or more, not only at 0.
                        if(cursorX + offsetX < GameCore.viewWidth / 2 && offsetX < -6)
                            offsetX += 5;
                    }
                }
                if(GameCore.isRightPressed())
                {
                    selected = false;
                    if(cursorX < mapWidth - 6)
                    {
                        cursorX += 5;
                        if(cursorX + offsetX > GameCore.viewWidth / 2 && offsetX > GameCore.viewWidth - mapWidth)
                            offsetX -= 5;
                    }
                }
            } else
            {
                if(!selected)
                {
                    // Snap the cursor to an unlocked node within 25 pixels
                    for(int i = 0; i < nodeData.length && i <= GameCore.highestNode; i++)
                    {
                        int nodeX = nodeData[i][1];
                        int nodeY = nodeData[i][2];
                        if((int)Util.sqrt((nodeX - cursorX) * (nodeX - cursorX) + (nodeY - cursorY) * (nodeY - cursorY)) < 25)
                        {
                            // The snapped point is the node origin plus (10,5). This is where
                            // render draws the selection cursor and the target mark.
                            cursorX = nodeData[i][1] + 10;
                            cursorY = nodeData[i][2] + 5;
                            selected = true;
                            selectedIndex = i;
                            // A new scroller is built for the chosen description. It is sized to
                            // rectangle 1 of the panel variant in use at snap time.
                            scroller = new WrappedText(mapNames[i][1], panelRects[frameIndex][1].width, -1);
                            scrollOffset = panelRects[frameIndex][1].height / 2;
                            break;
                        }
                    }

                }
                // The action key is read only when no direction is held, and only after a node is
                // selected.
                if(selected && GameCore.isActionPressed())
                {
                    // The level is loaded by the node's level id (column 4), not by its node
                    // index, before the game switches to the battle state and restarts its map.
                    GameCore.worldMapState = 0;
                    MapState.loadLevel(nodeData[selectedIndex][4]);
                    game.battleState.hudVisible = false;
                    game.setGameState(game.battleState, true, true, true);
                    game.battleState.screenState = 2;
                    game.battleState.restartMap();
                    // A place is entered at its entry, not at the tile a loaded save left for
                    // the area it was made in.
                    game.battleState.world.hasStartPos = false;
                    game.battleState.active = true;
                    Game.clearDialogs();
                }
                // Clears input only in this idle branch. Direction presses are left for the next
                // poll.
                GameCore.resetInput();
            }
        }
    }

    @Override
    public final void pointerReleased()
    {
    }

    /**
     * The initial nodeData has 14 rows of 4 columns (index, x, y, terrain code). init
     * replaces it whole, so columns 4 and 5 exist only after it runs.
     */
    static
    {
        // Row 0 starts as a zeroed array, so its index and terrain code are 0. Only its x and y
        // are set.
        int rows[][] = new int[14][];
        int first[] = new int[4];
        first[1] = 0x79;
        first[2] = 0xec;
        rows[0] = first;
        rows[1] = (new int[] {
            1, 66, 0x10b, 1
        });
        rows[2] = (new int[] {
            2, 0xa6, 0xc0, 3
        });
        rows[3] = (new int[] {
            3, 0xc1, 0x6b, 1
        });
        rows[4] = (new int[] {
            4, 0x10a, 0x8d, 3
        });
        rows[5] = (new int[] {
            5, 0xd8, 0xb6, 2
        });
        rows[6] = (new int[] {
            6, 0xe1, 0x143, 1
        });
        rows[7] = (new int[] {
            7, 0xf4, 0x118, 1
        });
        rows[8] = (new int[] {
            8, 0x12b, 0xfc, 2
        });
        rows[9] = (new int[] {
            9, 0xbc, 0x104, 1
        });
        rows[10] = (new int[] {
            10, 0x7a, 0xb8, 2
        });
        rows[11] = (new int[] {
            11, 0x99, 0x86, 1
        });
        rows[12] = (new int[] {
            12, 0xf6, 0x67, 1
        });
        // Row 13 repeats row 0's coordinates with a different terrain code.
        rows[13] = (new int[] {
            13, 0x79, 0xec, 2
        });
        // Stays in use until init replaces it. It has 14 rows, while locationTable has 20.
        nodeData = rows;
        // Rows: index, name, level id, terrain, description, extra value; cells are tab-padded
        locationTable = (new String[][] {
            {
                "\t0\t", "\t\u957f\u5bff\u6751\t", "\t19\t", "\t\u4e3b\u57ce\t", "\t\u4e00\u5ea7\u98ce\u666f\u79c0\u4e3d\u8457\u79f0\uff0c\u662f\u4e00\u4e2a\u98ce\u666f\u65d6\u65ce\u3001\u6c11\u98ce\u6df3\u6734\u7684\u5c0f\u6751\u5e84\u3002\t", "\t0\t"
            }, {
                "\t1\t", "\t\u53cc\u53c9\u5cad\t", "\t1\t", "\t\u68ee\u6797\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u5a9a\u5996\uff0c\u55bd\u5570\u5c0f\u5996\u3002R\u5934\u76eeD\uff1a\u7070\u718a\u7cbe\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a0\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a1\u7ea7\u7cbe\u94c1\u68cd\t", "\t0\t"
            }, {
                "\t2\t", "\t\u9ed1\u98ce\u5c71\t", "\t2\t", "\t\u5c71\u9876\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u7070\u718a\u602a\uff0c\u5a9a\u5996\uff0c\u4f36\u4fd0\u866b\uff1bR\u5934\u76eeD\uff1a\u65e0\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a10\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a1\u7ea7\u9752\u5149\u68cd\t", "\t0\t"
            }, {
                "\t3\t", "\t\u9ec4\u98ce\u6d1e\t", "\t3\t", "\t\u5c71\u6d1e\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u4f36\u4fd0\u866b\uff0c\u5a9a\u5996\uff0c\u55bd\u5570\u5c0f\u5996\uff1bR\u5934\u76eeD\uff1a\u8718\u86db\u7cbe\uff08\u53ef\u6389\u843d\uff1aG\u8718\u86db\u4e1dD\uff09\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a14\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a3\u7ea7\u9752\u5149\u68cd\t", "\t0\t"
            }, {
                "\t4\t", "\t\u6c5f\u5dde\u57ce\t", "\t20\t", "\t\u4e3b\u57ce\t", "\t\u65b9\u5706\u767e\u91cc\u6700\u5927\u7684\u4e00\u5ea7\u57ce\u9547\uff0c\u57ce\u4e2d\u8f66\u6c34\u9a6c\u9f99\uff0c\u5546\u4e1a\u7e41\u8363\u3002\t", "\t0\t"
            }, {
                "\t5\t", "\t\u9e70\u6101\u6da7\t", "\t4\t", "\t\u68ee\u6797\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u5a9a\u5996\uff0c\u4f36\u4fd0\u866b\uff0c\u7070\u718a\u602a\uff1bR\u5934\u76eeD\uff1a\u65e0\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a20\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a1\u7ea7\u73b2\u73d1\u7389\u68d2\t", "\t0\t"
            }, {
                "\t6\t", "\t\u7435\u7436\u6d1e\t", "\t5\t", "\t\u5c71\u6d1e\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u7070\u718a\u602a\uff0c\u5a9a\u5996\uff0c\u4f36\u4fd0\u866b\uff1bR\u5934\u76eeD\uff1a\u8718\u86db\u7cbe\uff08\u53ef\u6389\u843d\uff1aG\u7409\u7483\u86db\u4e1dD\uff09\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a24\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a2\u7ea7\u73b2\u73d1\u7389\u68d2\t", "\t0\t"
            }, {
                "\t7\t", "\t\u706b\u4e91\u6d1e\t", "\t6\t", "\t\u706b\u5c71\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u79c3\u9e6b\uff0c\u7cbe\u7ec6\u9b3c\uff0c\u4f36\u4fd0\u866b\uff1bR\u5934\u76eeD\uff1a\u65e0\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a30\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a1\u7ea7\u8f89\u9f99\u5723\u68d2\t", "\t0\t"
            }, {
                "\t8\t", "\t\u79ef\u96f7\u5c71\t", "\t7\t", "\t\u5c71\u9876\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u7070\u718a\u602a\uff0c\u79c3\u9e6b\uff0c\u55bd\u5570\u5c0f\u5996\uff1bR\u5934\u76eeD\uff1a\u5927\u9e4f\uff08\u53ef\u6389\u843d\uff1aG\u5927\u9e4f\u7fbdD\uff09\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a34\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a2\u7ea7\u8f89\u9f99\u5723\u68d2\t", "\t0\t"
            }, {
                "\t9\t", "\t\u67f3\u6797\u5761\t", "\t9\t", "\t\u68ee\u6797\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u7cbe\u7ec6\u9b3c\uff0c\u79c3\u9e6b\uff0c\u7070\u718a\u602a\uff1bR\u5934\u76eeD\uff1a\u65e0\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a40\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a1\u7ea7\u6df7\u5929\u706d\u9b54\u68d2\t", "\t0\t"
            }, {
                "\t10\t", "\t\u7d2b\u4e91\u5c71\t", "\t10\t", "\t\u706b\u5c71\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u79c3\u9e6b\uff0c\u7070\u718a\u602a\uff0c\u7cbe\u7ec6\u9b3c\uff1bR\u5934\u76eeD\uff1a\u4e8c\u90ce\u795e\uff08\u53ef\u6389\u843d\uff1aG\u795e\u541b\u5143\u7075D\uff09\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a44\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a2\u7ea7\u6df7\u5929\u706d\u9b54\u68d2\t", "\t0\t"
            }, {
                "\t11\t", "\t\u91d1\u5e73\u5e9c\t", "\t21\t", "\t\u4e3b\u57ce\t", "\t\u4e00\u5ea7\u5efa\u5728\u534a\u5c71\u8170\u7684\u5c0f\u9547\uff0c\u4eba\u70df\u7a00\u5c11\uff0c\u6c11\u98ce\u6df3\u6734\u3002\t", "\t0\t"
            }, {
                "\t12\t", "\t\u72ee\u9a7c\u5cad\t", "\t11\t", "\t\u5c71\u9876\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u79c3\u9e6b\uff0c\u7cbe\u7ec6\u9b3c\uff0c\u5a9a\u5996\uff1bR\u5934\u76eeD\uff1a\u5927\u9e4f\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a50\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a1\u7ea7\u4e7e\u5764\u65e0\u53cc\u68d2\t", "\t0\t"
            }, {
                "\t13\t", "\t\u76d8\u4e1d\u6d1e\t", "\t12\t", "\t\u5c71\u6d1e\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u79c3\u9e6b\uff0c\u4f36\u4fd0\u866b\uff0c\u7070\u718a\u602a\uff1bR\u5934\u76eeD\uff1a\u8718\u86db\u7cbe\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a54\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a2\u7ea7\u4e7e\u5764\u65e0\u53cc\u68d2\t", "\t0\t"
            }, {
                "\t14\t", "\t\u706b\u7130\u5c71\t", "\t13\t", "\t\u706b\u5c71\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u4f36\u4fd0\u866b\uff0c\u7070\u718a\u602a\uff0c\u5a9a\u5996\uff1bR\u5934\u76eeD\uff1a\u4e8c\u90ce\u795e\uff08\u53ef\u6389\u843d\uff1aG\u771f\u795e\u541b\u5143\u7075D\uff09\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a60\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a2\u7ea7\u771f\u5982\u610f\u68d2\t", "\t0\t"
            }, {
                "\t15\t", "\t\u5929\u5ead\t", "\t14\t", "\t\u5929\u5ead\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u4f36\u4fd0\u866b\uff0c\u79c3\u9e6b\uff0c\u7cbe\u7ec6\u9b3c\uff1bR\u5934\u76eeD\uff1a\u7389\u5e1d\uff08\u53ef\u6389\u843d\uff1aG\u521b\u4e16\u820d\u5229D\uff09\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a75\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a2\u7ea7\u9f50\u5929\u964d\u9f99\u68d2\t", "\t0\t"
            }, {
                "\t16\t", "\t\u4e94\u884c\u5c71\t", "\t15\t", "\t\u5c71\u9876\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u7070\u718a\u602a\uff0c\u79c3\u9e6b\uff0c\u55bd\u5570\u5c0f\u5996\uff1bR\u5934\u76eeD\uff1a\u4e8c\u90ce\u795e\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a75\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a3\u7ea7\u9f50\u5929\u964d\u9f99\u68d2\t", "\t0\t"
            }, {
                "\t17\t", "\t\u51cc\u4e91\u5ea6\t", "\t16\t", "\t\u68ee\u6797\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u7cbe\u7ec6\u9b3c\uff0c\u79c3\u9e6b\uff0c\u5a9a\u5996\uff1bR\u5934\u76eeD\uff1a\u5927\u9e4f\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a75\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a3\u7ea7\u9f50\u5929\u964d\u9f99\u68d2\t", "\t0\t"
            }, {
                "\t18\t", "\t\u9e92\u9e9f\u5c71\t", "\t17\t", "\t\u706b\u5c71\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u7070\u718a\u602a\uff0c\u79c3\u9e6b\uff0c\u55bd\u5570\u5c0f\u5996\uff1bR\u5934\u76eeD\uff1a\u8718\u86db\u7cbe\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a78\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a3\u7ea7\u9f50\u5929\u964d\u9f99\u68d2\t", "\t0\t"
            }, {
                "\t19\t", "\t\u7384\u82f1\u6d1e\t", "\t18\t", "\t\u5c71\u6d1e\t", "\tR\u4e3b\u8981\u654c\u4ebaD\uff1a\u4f36\u4fd0\u866b\uff0c\u79c3\u9e6b\uff0c\u7cbe\u7ec6\u9b3c\uff1bR\u5934\u76eeD\uff1a\u7389\u5e1d\u3002G\u5efa\u8bae\u7b49\u7ea7D\uff1a80\u7ea7\u4ee5\u4e0a\uff1bG\u5efa\u8bae\u6b66\u5668D\uff1a3\u7ea7\u9f50\u5929\u964d\u9f99\u68d2\t", "\t0\t"
            }
        });
    }

    public Game game;
    /**
     * The view offset saved when an unlock blink starts. update scrolls back to it.
     */
    int savedOffsetX;
    int savedOffsetY;
    int textHeight;
    AnimPlayer mapSprite;
    AnimPlayer cursorSprite;
    AnimPlayer markSprite;
    AnimPlayer panelSprite;
    /**
     * Map draw offset in screen pixels, added to every map-space coordinate. readFrom and init
     * clamp it to [view - map, 0].
     */
    int offsetX;
    int offsetY;
    Rect nodeRects[];
    /**
     * Rectangles of panel frames 0..3. The selected layout uses entries 1..4 of frames 0 and 1,
     * and the free layout uses entries 0 and 1 of frames 2 and 3.
     */
    Rect panelRects[][];
    WrappedText scroller;
    int defaultNode;
    int frameIndex;
    int cursorX;
    int cursorY;
    boolean selected;
    /**
     * Index into nodeData and mapNames. It is -1 until the first snap, and it is read only while
     * selected is true.
     */
    int selectedIndex;
    String hintText;
    String selectedHint;
    /**
     * Public and static, so other code sees the current table. Columns 4 and 5 exist only after an
     * init has run.
     */
    public static int nodeData[][];
    int nodeLinks[][];
    static String mapNames[][];
    /**
     * The highest unlocked node index from before the latest unlock, never below 0 once an unlock
     * blink starts.
     */
    int lastNode;
    boolean animating;
    int animTimer;
    static int panelHeight = 360;
    static int screenHeight = 360;
    static String locationTable[][];
    int mapWidth;
    int mapHeight;
    boolean returning;
    int scrollOffset;
    /**
     * Set by readFrom when a saved selection exists, so init rebuilds its scroller.
     */
    boolean hasScroller;
    Vector infoLines;
    /**
     * Tells init to queue its one-time message. init clears the copy on game.mapState.
     */
    public boolean pendingNotice;

}

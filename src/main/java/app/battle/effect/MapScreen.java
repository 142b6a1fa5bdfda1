/*
 * Shows a scrollable overview of the MapState cell grid on top of the battle scene, with four
 * captions placed by rectangles taken from the map sprite's first frame. init must run before
 * render or update. It loads the three sprite players, reads those rectangles and centres the
 * scroll offset on cell (MapState.row, MapState.col), clamped to the map edges. update scrolls
 * with the direction keys, keeps the cursor turned toward the hero's facing direction, and returns
 * to the battle state on the action key or digit 3.
 */
package app.battle.effect;

import app.game.Game;
import app.game.GameCore;
import app.game.Screen;
import app.anim.AnimPlayer;
import app.gfx.Rect;
import game.storage.RecordWriter;
import game.data.Colors;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class MapScreen implements Screen
{
    AnimPlayer mapSprite;
    AnimPlayer markerSprite;
    AnimPlayer cursorSprite;
    /**
     * Each cell is drawn at 10 or 30 plus the offset, plus half a cell, plus the cell size times
     * its column or row. With zero offset, cell (x=2, y=1) centres at x=10+50+200=260 and
     * y=30+27+54=111.
     */
    int cellWidth = 100;
    int cellHeight = 54;
    /**
     * Where the map is larger than the view, these stay between view size minus map size and 0.
     */
    int offsetX = 0;
    int offsetY = 0;
    int centerX = GameCore.screenWidth / 2;
    int centerY = GameCore.screenHeight / 2;
    /**
     * Size of the clipped viewport, whose top-left corner is at (10, 30).
     */
    int viewWidth = GameCore.screenWidth - 20;
    int viewHeight = GameCore.viewHeight - 65 - 20 - 20;
    int mapWidth;
    int mapHeight;
    /**
     * Rectangles are relative to the screen centre; entries 0 to 3 frame the four captions.
     */
    Rect[] hotspots;
    /**
     * Maps cellType to a map-sprite frame, so types 0 and 1 share frame 1 and types 2 and 3 use
     * frames 2 and 3.
     */
    int[] spriteIndex = { 1, 1, 2, 3 };
    public Game game;

    public MapScreen(Game game)
    {
        this.game = game;
    }

    @Override
    public final void render(Graphics graphics)
    {
        // The battle scene is drawn first so the map frame overlays it.
        this.game.battleState.render(graphics);
        this.mapSprite.getFrame(0).draw(graphics, this.centerX, this.centerY);
        graphics.setColor(Colors.colorValues[0]);
        // Each caption is centred in its rectangle: x = centre + rect.x + (rect.width - text
        // width)/2, and y works the same way with the small font height.
        graphics.drawString("点击方向图标移动", this.centerX + this.hotspots[0].x + (this.hotspots[0].width - GameCore.smallFont
                .stringWidth("点击方向图标移动")) / 2, this.centerY + this.hotspots[0].y + (this.hotspots[0].height - GameCore.smallFontHeight) / 2, 0);
        graphics.drawString("练级区域", this.centerX + this.hotspots[1].x + (this.hotspots[1].width - GameCore.smallFont
                .stringWidth("练级区域")) / 2, this.centerY + this.hotspots[1].y + (this.hotspots[1].height - GameCore.smallFontHeight) / 2, 0);
        graphics.drawString("头目区域", this.centerX + this.hotspots[2].x + (this.hotspots[2].width - GameCore.smallFont
                .stringWidth("头目区域")) / 2, this.centerY + this.hotspots[2].y + (this.hotspots[2].height - GameCore.smallFontHeight) / 2, 0);
        String s = MapState.regionNames[MapState.level];
        graphics.drawString(s, this.centerX + this.hotspots[3].x + (this.hotspots[3].width - GameCore.smallFont
                .stringWidth(s)) / 2, this.centerY + this.hotspots[3].y + (this.hotspots[3].height - GameCore.smallFontHeight) / 2, 0);
        // The clip stops cells scrolled outside the viewport from drawing over the frame, and it
        // is reset to the full screen at the end.
        graphics.setClip(10, 30, this.viewWidth, this.viewHeight);
        for (int y = 0; y < MapState.cells.length; y++)
        {
            for (int x = 0; x < MapState.cells[y].length; x++)
            {
                // Null cells and type-500 cells draw nothing themselves; type 500 only changes how
                // a neighbour's exit is drawn.
                if (MapState.cells[y][x] == null || MapState.cells[y][x].cellType == 500)
                {
                    continue;
                }
                this.mapSprite.getFrame(this.spriteIndex[MapState.cells[y][x].cellType]).draw(graphics, 10 + this.offsetX + this.cellWidth / 2 + this.cellWidth * x,
                        30 + this.offsetY + this.cellHeight / 2 + this.cellHeight * y);
                for (int i = 0; i < MapState.cells[y][x].exits.length; i++)
                {
                    // An exits entry of 1 draws the arrow frame i+4 over the cell.
                    if (MapState.cells[y][x].exits[i] != 1)
                    {
                        continue;
                    }
                    // exits into a neighbouring cell of kind 500 are drawn with the marker sprite
                    boolean toWorldMap = false;
                    // Only exit indices 2 and 3 look at the left and right neighbours. This
                    // assumes every row is as long as row 0.
                    switch (i)
                    {
                        case 2: 
                            if (x - 1 >= 0 && MapState.cells[y][x - 1] != null && MapState.cells[y][x - 1].cellType == 500)
                            {
                                toWorldMap = true;
                            }
                            else
                            {
                                toWorldMap = false;
                            }
                            break;
                        case 3: 
                            if (x + 1 < MapState.cells[0].length && MapState.cells[y][x + 1] != null && MapState.cells[y][x + 1].cellType == 500)
                            {
                                toWorldMap = true;
                            }
                            else
                            {
                                toWorldMap = false;
                            }
                            break;
                        case 0: 
                        case 1: 
                            toWorldMap = false;
                    }
                    if (toWorldMap)
                    {
                        // The cursor is drawn only in the non-marker branch, so the current cell
                        // shows it only when it has at least one exit that does not lead into a
                        // type-500 neighbour.
                        this.markerSprite.update(i + 4, -1);
                        this.markerSprite.draw(graphics, 10 + this.offsetX + this.cellWidth / 2 + this.cellWidth * x,
                                30 + this.offsetY + this.cellHeight / 2 + this.cellHeight * y);
                    }
                    else
                    {
                        this.mapSprite.getFrame(i + 4).draw(graphics, 10 + this.offsetX + this.cellWidth / 2 + this.cellWidth * x,
                                30 + this.offsetY + this.cellHeight / 2 + this.cellHeight * y);
                        if (y == MapState.row && x == MapState.col)
                        {
                            this.cursorSprite.draw(graphics, 10 + this.offsetX + this.cellWidth / 2 + this.cellWidth * x,
                                    30 + this.offsetY + this.cellHeight / 2 + this.cellHeight * y);
                        }
                    }
                }
            }
        }
        graphics.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    @Override
    public final void init()
    {
        this.mapSprite = new AnimPlayer("/rpg/sprite/XDT");
        this.hotspots = this.mapSprite.getFrame(0).getRects();
        this.markerSprite = new AnimPlayer("/rpg/sprite/XDT");
        this.cursorSprite = new AnimPlayer("/rpg/sprite/XDT");
        this.mapWidth = MapState.cells[0].length * this.cellWidth;
        this.mapHeight = MapState.cells.length * this.cellHeight;
        // Centres the current cell; for example, viewWidth 220 and col 3 give 110 - (300+50) =
        // -240 before clamping.
        this.offsetX = this.viewWidth / 2 - (MapState.col * this.cellWidth + this.cellWidth / 2);
        this.offsetY = this.viewHeight / 2 - (MapState.row * this.cellHeight + this.cellHeight / 2);
        // When the map is narrower than the view, the second clamp wins and the offset becomes
        // positive, so the grid's right edge meets the viewport's right edge.
        if (this.offsetX > 0)
        {
            this.offsetX = 0;
        }
        if (this.offsetX < this.viewWidth - this.mapWidth)
        {
            this.offsetX = this.viewWidth - this.mapWidth;
        }
        // A map shorter than the view is centred vertically instead of clamped.
        if (this.viewHeight > this.mapHeight)
        {
            this.offsetY = (this.viewHeight - this.mapHeight) / 2;
        }
        else
        {
            if (this.offsetY > 0)
            {
                this.offsetY = 0;
            }
            if (this.offsetY < this.viewHeight - this.mapHeight)
            {
                this.offsetY = this.viewHeight - this.mapHeight;
            }
        }
        // The cursor sequence is the facing direction plus 4, the same shift used for the exit
        // arrows.
        this.cursorSprite.update(this.game.battleState.getMainHero().getFacingDirection() + 4, -1);
    }

    @Override
    public final void update()
    {
        // Scrolls 9 pixels per frame per held direction, clamped to the same bounds as init.
        // A map narrower or shorter than the view stays where init put it.
        if (this.viewHeight <= this.mapHeight)
        {
            if (GameCore.isUpPressed())
            {
                this.offsetY += 9;
                if (this.offsetY > 0)
                {
                    this.offsetY = 0;
                }
            }
            if (GameCore.isDownPressed())
            {
                this.offsetY -= 9;
                if (this.offsetY < this.viewHeight - this.mapHeight)
                {
                    this.offsetY = this.viewHeight - this.mapHeight;
                }
            }
        }
        if (GameCore.isLeftPressed() && this.viewWidth <= this.mapWidth)
        {
            this.offsetX += 9;
            if (this.offsetX > 0)
            {
                this.offsetX = 0;
            }
        }
        if (GameCore.isRightPressed() && this.viewWidth <= this.mapWidth)
        {
            this.offsetX -= 9;
            if (this.offsetX < this.viewWidth - this.mapWidth)
            {
                this.offsetX = this.viewWidth - this.mapWidth;
            }
        }
        // Digit 3 works like the action key; the input is cleared after switching states.
        if (GameCore.isActionPressed() || GameCore.getDigitValue() == 3)
        {
            this.game.setGameState(this.game.battleState, false, false, false);
            GameCore.resetInput();
        }
        this.cursorSprite.update(this.game.battleState.getMainHero().getFacingDirection() + 4, -1);
    }

    /**
     * The map ignores pointer input and keeps no saved state, so these hooks have empty bodies.
     */
    @Override
    public final void pointerReleased()
    {
    }

    @Override
    public final void pointerPressed(int x, int y)
    {
    }

    @Override
    public final void writeTo(RecordWriter writer)
    {
    }

    @Override
    public final void readFrom(DataInputStream stream)
    {
    }

    @Override
    public final void cleanup()
    {
    }

}

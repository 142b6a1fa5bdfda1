/*
 * Map chest actor that blocks movement, draws its sprite in the action given by openState and
 * opens on interact. Interacting with an opened chest queues a message. On a closed chest with
 * costType 1 it only logs when debugging and stays shut; otherwise it sets opened and switches
 * openState to 1, which the next draw plays. Every path through interact ends by calling
 * GameCore.resetInput.
 */
package app.data;

import app.game.DebugConfig;
import app.game.GameCore;
import game.message.Message;
import app.npc.MapActor;
import game.common.MapScreen;

import javax.microedition.lcdui.Graphics;

public final class TreasureBox extends MapActor {
    public static final String[] chestNames;
    public static final String spritePath;
    public boolean opened;
    public byte costType;
    public int gridX;
    public int gridY;
    public int openState;

    static {
        chestNames = new String[]{"\u5b9d\u7bb1", "\u5b9d\u7bb1", "\u5b9d\u7bb1"};
        spritePath = "/rpg/sprite/" + DebugConfig.fallbackMap;
    }

    @Override
    public final void draw(final Graphics graphics, final int cameraX, final int cameraY) {
        if (DebugConfig.verbose) {
            graphics.setColor(65280);
            graphics.fillRect(this.gridX * MapScreen.tileSize - cameraX - 2, this.gridY * MapScreen.tileSize - cameraY - 2, MapScreen.tileSize + 4, MapScreen.tileSize + 4);
        }
        if (this.isVisible()) {
            this.sprite.update(this.openState, -1);
            this.sprite.draw(graphics, this.x - cameraX, this.getBottom() - cameraY);
        }
    }

    @Override
    public final boolean isBlockedBy(final MapScreen mapScreen) {
        return true;
    }

    public final void interact() {
        if (this.opened) {
            GameCore.eventQueue.addElement(new Message("D箱子是开着的", (byte) 0));
            GameCore.resetInput();
        } else {
            if (this.costType == 1) {
                if (DebugConfig.debugEnabled) {
                    System.out.println("\u6536\u8d39");
                }
            } else {
                this.opened = true;
                this.openState = 1;
            }
            GameCore.resetInput();
        }
    }

    @Override
    public final void updateAnimation() {
    }

    @Override
    public final void dispose() {
    }

    protected TreasureBox() {
        super(0, null, null, null);
    }
}

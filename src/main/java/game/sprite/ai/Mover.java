package game.sprite.ai;

import game.common.MapScreen;

/**
 * Movement strategy for a sprite.
 */
public interface Mover {
    /**
     * Process movement for one frame.
     */
    boolean step(MapScreen map);
}

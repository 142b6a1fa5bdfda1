/*
 * Keyframe of an actor path: a position and sprite index at a frame.
 */
package app.scene2;

import app.gfx.Point;

public final class PathNode
{
    public int spriteIndex, frame;
    public Point position;
    
    public PathNode() {
        position = new Point();
    }
}

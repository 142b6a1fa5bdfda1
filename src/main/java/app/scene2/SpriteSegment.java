/*
 * Camera segment that follows an actor by asking it for its path position.
 */
package app.scene2;

import app.gfx.Point;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteSegment extends SceneSegment
{
    public SpriteActor sprite;
    public int spriteIndex;
    
@Override
public final Point positionAt(int frameNum) {
        return sprite.positionAt(frameNum);
    }
    
@Override
public final void load(DataInputStream in, CutsceneScene scene) throws IOException
{
    super.load(in, scene);
    // The signed byte indexes scene.actors, so actors must be loaded before the track.
    this.spriteIndex = in.readByte();
    
    this.sprite = scene.actors[spriteIndex];
}
    
}

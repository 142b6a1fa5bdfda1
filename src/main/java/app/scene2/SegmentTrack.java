/*
 * Builds the camera track from the stream: a signed-byte count, then for each segment a type byte
 * choosing a linear pan or an actor-following segment, which loads its own fields.
 */
package app.scene2;

import game.common.MapScreen;

import java.io.DataInputStream;
import java.io.IOException;

public final class SegmentTrack
{
    public SceneSegment[] segments;
    MapScreen view;
    CutsceneScene scene;
    
    public final void load(DataInputStream in, CutsceneScene scene) throws IOException
    {
        // view is copied now and render uses this copy, so scene.view must be assigned before
        // load.
        this.scene = scene;
        this.view = scene.view;

        // A signed byte caps this at 127 segments; a negative count makes the array allocation
        // throw.
        int segCount = in.readByte();
        this.segments = new SceneSegment[segCount];
        
        for (int i = 0; i < segCount; i++)
        {
            
            int type = in.readByte();
            
            SceneSegment s = null;
            
            // type 1 is a linear pan, anything else follows a sprite
            if (type == 1)
            {
                s = new LinearSegment();
                s.load(in, scene);
            }
            else
            {
                s = new SpriteSegment();
                s.load(in, scene);
            }
            this.segments[i] = s;
        }
    }
}

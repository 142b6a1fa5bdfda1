package app.scene2;

import app.gfx.Point;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class SceneSegment
{
    public int startFrame, endFrame; 
    public byte startFrameRate, endFrameRate; // in frames per second, interpolated across the segment while it is active
    public int scaleX = 100, scaleY = 100;
    
    public abstract Point positionAt(int frameNum);
    
    /**
     * Stream order is start and end frame rate as bytes, then start frame, end frame, x scale and y
     * scale as shorts.
     */
    public void load(DataInputStream in, CutsceneScene scene) throws IOException
    {
        startFrameRate = in.readByte();
        endFrameRate = in.readByte();
        
        startFrame = in.readShort();
        endFrame = in.readShort();
        
        scaleX = in.readShort();
        scaleY = in.readShort();
    }
}

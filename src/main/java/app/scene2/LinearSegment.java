/*
 * Camera segment that pans in a straight line, reading its two points after the base segment
 * fields.
 */
package app.scene2;

import app.gfx.Point;

import java.io.DataInputStream;
import java.io.IOException;

public final class LinearSegment extends SceneSegment
{

    public Point startPoint, endPoint;
    
    @Override
    public final Point positionAt(int frameNum) {
        
        int xDist = endPoint.x - startPoint.x;
        int yDist = endPoint.y - startPoint.y;
        
        // range is one more than the span, so endPoint is never reached. For example, 0 to 100
        // over frames 0..3 gives 0, 25, 50, 75.
        int range = endFrame - startFrame + 1;
        int offset = frameNum - startFrame;
        
        int x_t = startPoint.x + (xDist * offset / (range) );
        int y_t = startPoint.y + (yDist * offset / (range) );
        
        return new Point(x_t, y_t);
    }

    
@Override
public final void load(DataInputStream in, CutsceneScene scene) throws IOException
{
    super.load(in, scene);
    
    // Each point is x then y as signed shorts.
    startPoint = new Point(in.readShort(), in.readShort());
    endPoint = new Point(in.readShort(), in.readShort());
    
}    
}

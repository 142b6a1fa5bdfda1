/*
 * Timed cutscene event: load reads a signed-short trigger frame, and the scene runs execute on
 * exactly that frame.
 */
package app.scene.event;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class SceneEvent {
    
    public byte kind;
    public int triggerFrame;
    
    public abstract void execute();

    public void load(DataInputStream in) throws IOException
    {
        this.triggerFrame = in.readShort();
    }
}

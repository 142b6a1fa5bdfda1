package app.scene.event;

import game.script.GameLoader;

import java.io.DataInputStream;
import java.io.IOException;

public final class DialogEvent extends SceneEvent {
    @Override
    public final void execute() {
        // The text goes out with D, the default color code, in front of it.
        GameLoader.startTalk(null, speaker, portrait, "D" + this.text);
    }

@Override
public final void load(DataInputStream in) throws IOException
{
    super.load(in);
    
    // The speaker and portrait are read as signed bytes.
    this.speaker = in.readByte();
    this.portrait = in.readByte();
    this.text = in.readUTF();
}
    public DialogEvent() { super(); this.kind = 0; }
    public String text;
    public int speaker, portrait; 
    
}

package app.scene.event;

import game.script.GameLoader;

import java.io.DataInputStream;
import java.io.IOException;

public final class DialogEvent extends SceneEvent {
    @Override
    public final void execute() {
        // The script name is the dialog id with D in front, so id 12 runs D12.
        GameLoader.startTalk(null, dialogX, dialogY, "D" + this.dialogId);
    }

@Override
public final void load(DataInputStream in) throws IOException
{
    super.load(in);
    
    // The dialog position is read as signed bytes.
    this.dialogX = in.readByte();
    this.dialogY = in.readByte();
    this.dialogId = in.readUTF();
}
    public DialogEvent() { super(); this.kind = 0; }
    public String dialogId;
    public int dialogX, dialogY; 
    
}

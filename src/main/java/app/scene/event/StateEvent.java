package app.scene.event;

import app.game.Game;

import java.io.DataInputStream;
import java.io.IOException;

public final class StateEvent extends SceneEvent {
    
    
    @Override
    public final void execute() {
        // Each group is applied only when its flag was set in the data.
        if (hasFlash) {
            Game.flashPhase = flashPhase;
            Game.flashColorA = flashColorA;
            Game.flashColorB = flashColorB;
        }
        
        if (hasShake) {
            Game.shakeTimer = shakeTime;
            Game.shakeMode = 1;
        }
    }

    @Override
    public final void load(DataInputStream in) throws IOException
    {
        super.load(in);
        
        // The stream order is colour A, colour B, phase, which differs from the field order. The
        // values and shakeTime are always read, even when their flag is false.
        this.flashColorA = in.readInt();
        this.flashColorB = in.readInt();
        this.flashPhase = in.readInt();
        
        this.hasFlash = in.readBoolean();
        
        this.hasShake = in.readBoolean();
        this.shakeTime = in.readInt();
    }
    public StateEvent() { super(); this.kind = 1; }
    
    public boolean hasFlash;
    public int flashColorA, flashColorB, flashPhase;
    
    public boolean hasShake;
    public int shakeTime;
        
}

package app.scene.event;

import app.game.Game;

import java.io.DataInputStream;
import java.io.IOException;

public final class StateEvent extends SceneEvent {
    
    
    @Override
    public final void execute() {
        // Each group is applied only when its flag was set in the data.
        if (hasVariables) {
            Game.flashPhase = stateS;
            Game.flashColorA = stateT;
            Game.flashColorB = stateU;
        }
        
        if (hasFlag) {
            Game.shakeTimer = flagValue;
            Game.shakeMode = 1;
        }
    }

    @Override
    public final void load(DataInputStream in) throws IOException
    {
        super.load(in);
        
        // The stream order is T, U, S, which differs from the field order. Values and flag value
        // are always read, even when their flag is false.
        this.stateT = in.readInt();
        this.stateU = in.readInt();
        this.stateS = in.readInt();
        
        this.hasVariables = in.readBoolean();
        
        this.hasFlag = in.readBoolean();
        this.flagValue = in.readInt();
    }
    public StateEvent() { super(); this.kind = 1; }
    
    public boolean hasVariables;
    public int stateT, stateU, stateS;
    
    public boolean hasFlag;
    public int flagValue;
        
}

/*
 * Plays a cutscene one frame per update. Each update fires every event whose trigger frame equals
 * the current frame, then advances the frame until endFrame. Past that point, an optional hold
 * step runs once, and the next update ends the scene. The end either takes the actors out of the
 * map view or unloads the view, then switches back to the parent screen. Rendering finds the
 * camera segment covering the frame, sets the frame rate and a centred clip, then paints either
 * through the map view in mode 1 or the three actor layers directly.
 */
package app.scene2;

import app.game.DebugConfig;
import app.game.Game;
import app.game.GameCore;
import app.game.Screen;
import app.gfx.Point;
import app.scene.TownScene;
import game.common.MapScreen;
import app.scene.event.SceneEvent;
import game.script.ScriptRunner;
import game.storage.RecordWriter;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class CutsceneScene implements Screen {
    
    /**
     * 1 means the actors are drawn by the map view; any other value makes render paint the actor
     * arrays itself.
     */
    public int mode;
    
    /**
     * Screen restored when the cutscene ends, taken from game.battleState at construction.
     */
    private Screen parent;
    
    public int endFrame, frame;
    public SceneEvent[] events;
    public SpriteActor[] actors;
    public SpriteActor[] midActors, backActors, frontActors;
    
    public Game game;
    
    /**
     * When set, reaching endFrame spends one extra update on the fee call instead of ending, then
     * clears itself.
     */
    public boolean holding = false;
    
    public SegmentTrack track;
    
    /**
     * running gates all of update; returnToMenu picks which teardown the end of the scene takes.
     */
    public boolean running, returnToMenu;
    
    public MapScreen view;
    
    public CutsceneScene(Game game) {
        this.game = game;
        this.parent = game.battleState;
    }
    
    @Override
    public final void update()
    {
        if (this.running && !GameCore.paused) {
            
            if (events != null) {
                for (int i  = 0; i < events.length; i++) {
                    SceneEvent evt = events[i];
                    // Equality only, so an event whose trigger frame lies outside the frames
                    // visited never fires. Once frame stops at endFrame, events on endFrame fire
                    // again on the hold update.
                    if (evt.triggerFrame == frame) {
                        evt.execute();
                    }
                }
            }
            
            // With frame starting at 0 and endFrame 3, updates see frames 0, 1, 2 and 3, and the
            // fourth update takes the end branch.
            if (frame < endFrame) {
                frame++;
            }
            else {
            if (this.holding) {
                // The fee is skipped when TownScene.reset is set, but holding is still cleared, so
                // the next update ends the scene.
                if (!TownScene.reset) {
                    TownScene.sendFee( 1 );
                }
                this.holding = false;
            }
            else {
                running = false;
                ScriptRunner.busy = false;
                if (!this.returnToMenu)
                {
                    // Takes the back, mid and front layers out of the map view as layers 0, 1 and
                    // 2 and unhides its overlay, dropping the reference without unloading the
                    // view.
                    if (mode == 1)
                    {
                        view.invalidateOrder();
                        view.removeSprites(backActors, 0);
                        view.removeSprites(midActors, 1);
                        view.removeSprites(frontActors, 2);
                        view.hideOverlay = false;
                        view = null;
                        System.gc();
                    }
                    game.setGameState(parent, false, false, false);
                } else {
                    view.unload();
                    view = null;
                    System.gc();
                    game.setGameState(parent, true, true, true);
                }
                DebugConfig.timeStep = 100;
            }
            }
        }
    }
    
    @Override
    public final void render(Graphics g) {
        // clear the whole screen to black
        g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        g.setColor(0xFF000000);
        g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
        
        if (this.track != null) {
            SegmentTrack t = this.track;
            
            // first segment that covers the current frame
            SceneSegment s = null;
            // The earliest segment in array order wins where segments overlap; if none covers the
            // frame, only the black fill is drawn.
            for (int i = 0; i < t.segments.length; i++) {
                SceneSegment candidate = t.segments[i];
                if (candidate.startFrame <= frame && candidate.endFrame >= frame) {
                    s = candidate;
                    break;
                }
            }
            
            if (s != null) {
                // Linear interpolation with integer division over range + 1. For rates 10 to 30
                // over frames 0..9: frame 5 gives 10 + 20*5/10 = 20, and frame 9 gives 28, so the
                // end rate is not reached.
                GameCore.setFrameRate(s.startFrameRate + ((s.endFrameRate - s.startFrameRate) * (frame - s.startFrame)) / (s.endFrame - s.startFrame + 1));
                // Scale is a percentage of the screen; 50 on a 240-pixel-wide screen gives a
                // 120-pixel viewport.
                int width = (s.scaleX * GameCore.screenWidth) / 100;
                int height = (s.scaleY * GameCore.screenHeight) / 100;
                
                Point p = s.positionAt(frame);
                
                if (p == null) { return; }
                
                // The segment gives the camera centre; subtracting half the viewport turns it into
                // the top-left corner the painters expect.
                p.x += -width >> 1;
                p.y += -height >> 1;
                
                // Centres the viewport on screen, so scales under 100 leave a black border around
                // it.
                g.setClip((GameCore.screenWidth - width) >> 1, (GameCore.screenHeight - height) >> 1, width, height);
                
                // Mode 1 forces both sort passes and scrolls the map view to the corner; otherwise
                // layers paint back, mid, front, so later layers overdraw earlier ones.
                if (t.scene.mode == 1)
                {
                    t.view.invalidateOrder();
                    t.view.needSortBack = true;
                    t.view.needSortFront = true;
                    t.view.scrollTo(p.x, p.y);
                    
                    t.view.paint(g, false);
                }
                else
                {
                    CutsceneScene scene = t.scene;
                    
                    for (int i = 0; i < scene.backActors.length; i++) {
                        scene.backActors[i].paint(g, p.x, p.y);
                    }
                    
                    for (int i = 0; i < scene.midActors.length; i++) {
                        scene.midActors[i].paint(g, p.x, p.y);
                    }
                    
                    for (int i = 0; i < scene.frontActors.length; i++) {
                        scene.frontActors[i].paint(g, p.x, p.y);
                    }
                }
            }
        }
    }
    
    @Override
    public final void pointerReleased() {}
    @Override
    public final void writeTo(RecordWriter out) {}
    @Override
    public final void readFrom(DataInputStream in) {}
    
    @Override
    public final void init() {}
    @Override
    public final void cleanup() {
        if (this.events != null) {
            for (int i = 0; i < this.events.length; i++) {
                this.events[i] = null;
            }
            this.events = null;
        }
        
        SegmentTrack t = this.track;
        for (int i = 0; i < t.segments.length; i++) {
            t.segments[i] = null;
        }
        t.segments = null;
        this.track = null;
    }
    
    @Override
    public final void pointerPressed(int x, int y) {}
}

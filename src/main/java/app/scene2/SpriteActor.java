/*
 * Cutscene actor that moves along keyframed path nodes and takes its animation from them. load
 * reads its layer, its paint window, the nodes and a sprite sheet name. paint and hitTest, driven
 * by the scene's frame, interpolate the position and store it in the inherited x and y. They draw
 * the sprite index of the active node, at a frame counted from the start of the run of nodes
 * sharing that index.
 */
package app.scene2;

import app.anim.AnimPlayer;
import app.anim.Frame;
import app.gfx.Point;
import app.gfx.Rect;
import app.npc.Sprite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteActor extends Sprite {
    
    public SpriteActor(int depth, CutsceneScene scene) {
        this.scene = scene;
        this.depth = depth;
    }
    /**
     * Returns the index of the last node not later than frameNum. At or after the final node's
     * frame no node is later, so it falls back to 0, as it does for a single-node, empty or null
     * array.
     */
    private int spriteIndexAt(int frameNum) {
        
        try {
            for (int i = 1; i < nodes.length; i++) {
                if (nodes[i].frame > frameNum) {
                    return nodes[i - 1].spriteIndex;
                }
            }
        }
        catch (Exception e) { } // any failure falls back to sprite index 0
        
        return 0;
    }
    private int frameIndexAt(int frameNum) {
        
        PathNode startingNode = null;
        int startIndex = -1;
        int offset = 0;
        // Picks the node exactly at frameNum, or the one before the first later node, with offset
        // frames into it; past the last node nothing is picked and -1 is returned.
        for (int i = 0; i < nodes.length; i++) {
            PathNode n = nodes[i];
            if (n.frame > frameNum) {
                startIndex = i - 1;
                startingNode = nodes[startIndex];
                offset = frameNum - startingNode.frame;
                break;
            }
            else if (n.frame == frameNum) {
                startIndex = i;
                startingNode = n;
                break;
            }
        }
        
        // find the first node of the run that shares the starting node's sprite index
        PathNode prevNode = null;
        if (startingNode != null) {
            
            // With nodes at frames 0 (index 2), 10 (index 5) and 20 (index 5), frame 15 starts at
            // node 1 with offset 5. The walk stops at node 0, so the run starts at frame 10 and
            // the result is 5; frame 20 gives 10.
            for (int i = startIndex - 1; i >= 0; i--) {
                if (nodes[i].spriteIndex != startingNode.spriteIndex) {
                    prevNode = nodes[i + 1];
                    break;
                }
            }
            // If the whole walk shares the index, the run starts at the first node.
            if (prevNode == null) prevNode = nodes[0];
            
            return startingNode.frame - prevNode.frame + offset;
        }
        else {
            return -1;
        }
        
    }
    
    /**
     * Uses the first pair whose later node is at or after frameNum, truncating toward zero. Nodes
     * (0,0) at frame 0 and (30,0) at frame 10 give x 9 at frame 3, and frames before the first
     * node extrapolate backwards.
     */
    public final Point positionAt(int frameNum) {
        
        Point p = null;
        
        for (int i = 1; i < nodes.length; i++) {
            
            final PathNode currentNode = nodes[i];
            final PathNode prevNode = nodes[i - 1];
            
            if (currentNode.frame < frameNum) { continue; }
            
            int xDist = currentNode.position.x - prevNode.position.x;
            int yDist = currentNode.position.y - prevNode.position.y;
            
            int range = currentNode.frame - prevNode.frame;
            int offset = frameNum - prevNode.frame;
            
            int x_t = prevNode.position.x + (xDist * offset / (range) );
            int y_t = prevNode.position.y + (yDist * offset / (range) );
            
            p = new Point(x_t, y_t);
            break;
        }
        
        // off-screen position when the frame lies past the path
        if (p == null) p = new Point(-10000, -10000);
        
        // hitTest relies on this side effect for its bounds check.
        this.x = p.x;
        this.y = p.y;
        
        return p;
    }
    
    @Override
    public final  void paint(Graphics g, int cx, int cy)
    {
        // Visible from startFrame inclusive to endFrame exclusive, regardless of the node frames.
        if (!( scene.frame >= this.startFrame && scene.frame < this.endFrame) ) return;
        
        Point pos = positionAt(scene.frame);
        
        int si = spriteIndexAt(scene.frame);
        int fi = frameIndexAt(scene.frame);
        Frame f = sheet.getAnimInfo(si).getFrame( fi );

        // Scene coordinates are made screen-relative through the camera's top left: the map view's
        // scroll offset over a map, the camera track's point in a scene with no map.
        f.draw(g, pos.x - cx, pos.y - cy);
    }
    
    @Override
    public final  boolean hitTest(int x1, int y1, int w, int h) {
        // Unlike paint, the window here is the node frame range, inclusive at both ends.
        if (!( scene.frame >= nodes[0].frame && scene.frame <= nodes[nodes.length - 1].frame)) return false;
        
        // Called only to refresh x and y.
        positionAt(scene.frame);
        
        int si = spriteIndexAt(scene.frame);
        int fi = frameIndexAt(scene.frame);
        
        Frame f = sheet.getAnimInfo(si).getFrame( fi );
        
        if (f == null) { return false; }
        
        Rect collision = f.getBounds();
        
        // The frame bounds, offset by the position, are tested for overlap with the query
        // rectangle; edges that only touch still count as a hit.
        if (!( (x + collision.x + collision.width) >= x1 && (x + collision.x) <= (x1 + w) && (y + collision.y + collision.height) >= y1 && ( (y + collision.y) <= y1 + h) )) return false;
        
        return true;
          
    }
    
    @Override
    public final void dispose()
    {
        // A second call finds the sheet null and does nothing.
        if (sheet != null) sheet.release();
        sheet = null;
    }
    
    public int depth = 0;
    private CutsceneScene scene;
    
    public int sceneLayer;
    public PathNode[] nodes;
    public int startFrame, endFrame;
    
    private AnimPlayer sheet;
    
    private String spriteName;
    
    public final void load(DataInputStream in) throws IOException
    {
        this.sceneLayer = in.readByte();
        this.startFrame = in.readShort();
        this.endFrame = in.readShort();
        
        // Each node is four signed shorts: x, y, sprite index, then frame.
        short nodeCount = in.readShort();
        
        nodes = new PathNode[nodeCount];
        
        for (int i = 0; i < nodeCount; i++) {
            PathNode n = new PathNode();
            
            n.position.x = in.readShort();
            n.position.y = in.readShort();
            n.spriteIndex = in.readShort();
            n.frame = in.readShort();
            
            nodes[i] = n;
        }
        this.spriteName = in.readUTF();
        this.sheet = new AnimPlayer("/rpg/sprite/" + spriteName);
    }
    
}

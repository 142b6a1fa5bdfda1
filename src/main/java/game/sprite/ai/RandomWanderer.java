package game.sprite.ai;

import game.common.MapScreen;
import app.npc.MapActor;
import app.gfx.Util;

/**
 * Movement strategy that wanders randomly while staying within a radius of the starting point.
 */
public final class RandomWanderer implements Mover {

    /** wander sprite */
    MapActor role ;
    
    /** maximum distance from the start point */
    protected int range = 32 ;

    /** start point */
    protected int startX, startY ;
    
    int tileSize ;

    public RandomWanderer(MapActor role) {
        this.role = role ;
        
        this.tileSize = MapScreen.tileSize ;

        this.startX = role.x ;
        this.startY = role.y ;
    }

    /**
     * Process wandering step.
     * @return true
     */
    @Override
    public final boolean step(MapScreen map) {
        // One of four directions is picked per call. Each direction is guarded by the pixel
        // distance from the start point on one axis, compared with range.
        switch ((Util.nextPositive())%4) {
            case 0:
                if (this.role.y-this.startY<this.range) this.role.alignDown(map, true) ;
                break ;
            case 1:
                if (this.startY-this.role.y<this.range) this.role.alignUp(map, true) ;
                break ;
            case 2:
                if (this.startX-this.role.x<this.range) this.role.alignLeft(map, true) ;
                break ;
            case 3:
                if (this.role.x-this.startX<this.range) this.role.alignRight(map, true) ;
                break ;
        }

        // Returns true even when nothing was moved.
        return true;
    }
}

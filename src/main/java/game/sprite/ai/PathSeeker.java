/*
 * Alternates between planning and walking. With no unused path, it picks a direction away from the
 * reference sprite and tries up to four goal points a fixed distance off, starting from that
 * direction. It stores the first path the pathfinder returns. Otherwise it turns the actor toward
 * the next waypoint and sets its pending move as the offset between tile centres. Waypoints pack
 * tile y in the high 16 bits and tile x in the low 16, in the actor's pathPoints and pathIndex.
 */
package game.sprite.ai;

import game.common.MapScreen;
import app.npc.MapActor;
import app.gfx.Util;
import app.pathing.Pathfinder;

/**
 * Movement strategy that paths to a point a few tiles away, preferring the direction away from the reference sprite.
 */
public final class PathSeeker implements Mover {

    int searchRadius = 10 ;

    /** moving sprite */
    MapActor role ;

    /** reference sprite */
    MapActor target ;

    Pathfinder pathFinder ;
    int tileSize ;
    /**
     * lookAhead is eight tiles in pixels. Horizontal tries move the goal 8 tiles and vertical
     * tries 4, whatever the tile size.
     */
    int lookAhead ;

    public PathSeeker(MapActor role) {
        this.role = role ;
        this.target = role.target ;
        this.pathFinder = role.pathfinder ;
        this.tileSize = MapScreen.tileSize ;
        this.lookAhead = MapScreen.tileSize*8 ;
    }

    /**
     * Process a single step: plan a new path when the current one is used up, otherwise follow it.
     */
    @Override
    public final boolean step(MapScreen map) {
        // Planning steps return true even when no path was found. Only a blocked tile while
        // walking returns false.
        boolean result = true ;
        int dx ;
        int dy ;
        int dir ;
        int j ;
        int s ;
        
        int tx,ty ;

        if (this.role.pathPoints == null || this.role.pathIndex >= this.role.pathPoints.length) {
            int[] path = null ;

            // dx and dy are positive when the actor is right of or below the reference sprite.
            dx = this.role.x-this.target.x ;
            dy = this.role.y-this.target.y ;

            // 60% of the time prefer the horizontal direction
            s = Util.randomBelow(100) ;

            // dx>=0 picks 3 (+x) and dy>=0 picks 0 (+y), so the preferred move heads away from the
            // reference sprite. Ties at zero go right or down.
            if (s<60) dir = (dx>=0?3:2) ;
            else dir = (dy>=0?0:1) ;

            for (j=0; j<4; j++) {
                // direction tried on this attempt, starting from the preferred one
                int tryDir = -1 ;

                // The order is the preferred direction, then the two perpendicular ones, then its
                // opposite. For example, preferred 2 tries 2, 1, 0, 3.
                switch (dir) {
                    case 0:
                        switch (j) {
                            case 0: tryDir = 0 ; break ;
                            case 1: tryDir = 3 ; break ;
                            case 2: tryDir = 2 ; break ;
                            case 3: tryDir = 1 ; break ;
                        }
                        break ;
                    case 1:
                        switch (j) {
                            case 0: tryDir = 1 ; break ;
                            case 1: tryDir = 2 ; break ;
                            case 2: tryDir = 3 ; break ;
                            case 3: tryDir = 0 ; break ;
                        }
                        break ;
                    case 2:
                        switch (j) {
                            case 0: tryDir = 2 ; break ;
                            case 1: tryDir = 1 ; break ;
                            case 2: tryDir = 0 ; break ;
                            case 3: tryDir = 3 ; break ;
                        }
                        break ;
                    case 3:
                        switch (j) {
                            case 0: tryDir = 3 ; break ;
                            case 1: tryDir = 0 ; break ;
                            case 2: tryDir = 1 ; break ;
                            case 3: tryDir = 2 ; break ;
                        }
                        break ;
                }

                // new try
                tx = this.role.x/this.tileSize ;
                ty = this.role.y/this.tileSize ;

                switch (tryDir) {
                    case 0:
                        ty += this.lookAhead/2/this.tileSize ;
                        break ;
                    case 1:
                        ty -= this.lookAhead/2/this.tileSize ;
                        break ;
                    case 2:
                        tx -= this.lookAhead/this.tileSize ;
                        break ;
                    case 3:
                        tx += this.lookAhead/this.tileSize ;
                        break ;
                }

                // find a path
                path = this.pathFinder.findPath(this.role, tx*this.tileSize, ty*this.tileSize) ;
                // The first non-null path wins. If all four fail, path stays null and the next
                // call plans again.
                if (path!=null) break ;
            }

            // set the path
            this.role.pathPoints = path ;
            // A planning call sets no movement; walking starts on the next call.
            this.role.pathIndex = 0 ;
        }
        else { // path existing, follow the path
            if (this.role.pathPoints != null && this.role.pathIndex < this.role.pathPoints.length) {
                // path walker
                int destx = ((this.role.pathPoints[this.role.pathIndex]&65535)*this.tileSize) + (this.tileSize>>1) ;
                // Example: with 16-pixel tiles, 0x00030005 decodes to tile (5,3) with centre
                // (88,56). The unsigned shift keeps y non-negative.
                int desty = ((this.role.pathPoints[this.role.pathIndex]>>>16)*this.tileSize) + (this.tileSize>>1) ;
                
                // current sprite's coordinate index
                int npx = this.role.tileX*this.tileSize + (this.tileSize>>1) ;
                // The actor's position is also taken from its tile indices, so pending moves are
                // whole-tile offsets between centres.
                int npy = this.role.tileY*this.tileSize + (this.tileSize>>1) ;
                
                // move to destination point
                if (desty==npy && destx>npx) { // target -> right
                    // Facing only changes for a straight horizontal or vertical step. A diagonal
                    // or same-tile waypoint keeps the current facing.
                    this.role.faceIfFree(3) ;
                }
                else if (desty==npy && destx<npx) { // target -> left
                    this.role.faceIfFree(2) ;
                }
                else if (destx==npx && desty>npy) { // target -> down
                    this.role.faceIfFree(0) ;
                }
                else if (destx==npx && desty<npy) { // target -> up
                    this.role.faceIfFree(1) ;
                }

                // The check is on the tile holding the actor's pixel position, not on the
                // waypoint. On failure resetPath is called and pathIndex is not advanced.
                if (!map.canMoveTo(this.role, this.role.x/this.tileSize, this.role.y/this.tileSize)) {
                    this.role.resetPath() ;
                    result = false ;
                }
                else {
                    this.role.pendingX = destx-npx ;
                    this.role.pendingY = desty-npy ;

                    // Each waypoint is handed out once, when its pending move is set, not when the
                    // actor reaches it.
                    this.role.pathIndex++ ;
                }
            }
        }

        return result;
    }
}

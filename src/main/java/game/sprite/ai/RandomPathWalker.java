package game.sprite.ai;

import game.common.MapScreen;
import app.npc.MapActor;
import app.gfx.Util;

/**
 * Movement strategy that walks toward a newly generated random target after each arrival.
 */
public final class RandomPathWalker implements Mover {
    /** random target X and Y */
    int targetX, targetY ;

    int searchRange = 10 ;

    /** wander sprite */
    MapActor role ;

    /** number of tiles stride count*/
    int pathLength ;

    public RandomPathWalker(MapActor role) {
        this.role = role ;

        this.pathLength = role.getStep() ; // steps
    }

    /**
     * Process wandering step.
     * If the current path is used up, randomly generate a new coordinate as destination point.
     * @return true when a step along the path was taken
     */
    @Override
    public final boolean step(MapScreen map) {
        boolean result = false ;
        int npx, npy ;
        int destx, desty, dx, dy ;

        if (this.role.pathPoints == null || this.role.pathIndex >= this.role.pathPoints.length) {

            // get a random end point
            this.targetX = Util.randomRange(0, map.widthTiles)*MapScreen.tileSize ;
            this.targetY = Util.randomRange(0, map.heightTiles)*MapScreen.tileSize ;

            int endx = this.targetX/MapScreen.tileSize ;
            int endy = this.targetY/MapScreen.tileSize ;

            // find a path
            dx = endx-this.role.tileX ;
            dy = endy-this.role.tileY ;

            // The path has one entry per tile step and no obstacle search. If the goal is the
            // current tile, its length is 0 and the next call picks a new goal.
            int[] path = new int[Math.abs(dx)+Math.abs(dy)] ;

            // walk the shorter axis first, then the longer one
            if (Math.abs(dx)>Math.abs(dy)) {
                // Example: from (2,3) to (5,4) this gives points (2,4), (3,4), (4,4), (5,4), each
                // stored as y<<16 plus x.
                npx = this.role.tileX ;

                for (int i=0; i<Math.abs(dy); i++) {
                    if (dy>0) path[i] = ((this.role.tileY+(i+1))<<16)+npx ;
                    else path[i] = ((this.role.tileY-(i+1))<<16)+npx ;
                }

                for (int i=0; i<Math.abs(dx); i++) {
                    if (dx>0) path[Math.abs(dy)+i] = (endy<<16)+npx+(i+1) ;
                    else path[Math.abs(dy)+i] = (endy<<16)+npx-(i+1) ;
                }
            }
            else {
                npy = this.role.tileY ;

                for (int i=0; i<Math.abs(dx); i++) {
                    if (dx>0) path[i] = (npy<<16)+this.role.tileX+(i+1) ;
                    else path[i] = (npy<<16)+this.role.tileX-(i+1) ;
                }

                for (int i=0; i<Math.abs(dy); i++) {
                    if (dy>0) path[Math.abs(dx)+i] = ((npy+(i+1))<<16)+endx ;
                    else path[Math.abs(dx)+i] = ((npy-(i+1))<<16)+endx ;
                }
            }

            this.role.pathPoints = path ;
            this.role.pathIndex = 0 ;
        }
        else { // role is on path, follow it and move
            // path existing, follow the path
            if (this.role.pathPoints != null && this.role.pathIndex < this.role.pathPoints.length) {
                // path walker
                destx = ((this.role.pathPoints[this.role.pathIndex]&65535)*MapScreen.tileSize) + (MapScreen.tileSize>>1) ; // point destination
                desty = ((this.role.pathPoints[this.role.pathIndex]>>>16)*MapScreen.tileSize) + (MapScreen.tileSize>>1) ;

                // current sprite's coordinate index
                npx = this.role.tileX*MapScreen.tileSize + (MapScreen.tileSize>>1) ;
                npy = this.role.tileY*MapScreen.tileSize + (MapScreen.tileSize>>1) ;

                // move to destination point. determine the current direction
                int dir = -1 ;

                if (desty==npy && destx>npx) dir = 3 ; // target -> right
                else if (desty==npy && destx<npx) dir = 2 ; // target -> left
                else if (destx==npx && desty>npy) dir = 0 ; // target -> down
                else if (destx==npx && desty<npy) dir = 1 ; // target -> up

                // Unlike the other movers, this check passes the step's direction to canStep
                // rather than just the current tile to canMoveTo.
                if (!map.canStep(this.role,
                        this.role.x/MapScreen.tileSize,
                        this.role.y/MapScreen.tileSize,
                        dir)) {
                    this.role.resetPath() ;
                    result = false ;
                } else {
                    if (dir != -1){
                        this.role.faceIfFree(dir) ;
                    }

                    // Offsets run from the centre of the current tile, for example +16 in x for
                    // one step right with tileSize 16.
                    this.role.pendingX = destx-npx ;
                    this.role.pendingY = desty-npy ;

                    // The index advances only when the move is allowed.
                    this.role.pathIndex++ ;
                    result = true ;
                }
            }
        }

        return result;
    }
}

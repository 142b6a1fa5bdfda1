package game.sprite.ai;

import game.common.MapScreen;
import app.npc.MapActor;
import app.pathing.Pathfinder;

/**
 * Movement strategy that chases a target sprite using pathfinding.
 */
public final class PathChaser implements Mover {

    int searchRange = 32 ;

    /** chaser sprite */
    MapActor role ;

    /** player(sprite) to chase */
    MapActor target ;

    Pathfinder pathFinder ;
    int unitSize ;
    int lookAhead ;

    /** start point */
    protected int startX, startY ;

    public PathChaser(MapActor role) {
        this.role = role ;
        // The target is fixed to role.target at construction, so reassigning role.target later
        // does not retarget this chaser.
        this.target = role.target ;
        this.pathFinder = role.pathfinder ;
        this.unitSize = MapScreen.tileSize ;
        this.lookAhead = MapScreen.tileSize*8 ;

        this.startX = role.x ;
        this.startY = role.y ;
    }

    /**
     * Process a single follow step.
     */
    @Override
    public final boolean step(MapScreen map) {
        boolean result = false ;

        // Replanning and walking are exclusive: a frame that replans does not move and returns
        // false.
        if (target.moved || (role.pathPoints == null || role.pathIndex >= role.pathPoints.length)) {
            int txIdx = target.x/MapScreen.tileSize ;
            int tyIdx = target.y/MapScreen.tileSize ;
            
            // The target has moved or the current path has been consumed, so recompute a fresh route.
            int[][] paths = new int[4][] ;
            int[]  path ;
            int idx = 0 ;

            // Candidate goals are the tiles left of the target, right of it, and under it. Only
            // free tiles are searched.
            if (map.canMoveTo(role, txIdx-1, tyIdx)) {
                path = this.pathFinder.findPath(role, target.x-MapScreen.tileSize, target.y) ;
                if (path != null) {paths[idx++] = path ;}
            }

            if (map.canMoveTo(role, txIdx+1, tyIdx)) {
                path = this.pathFinder.findPath(role, target.x+MapScreen.tileSize, target.y) ;
                if (path != null) {paths[idx++] = path ;}
            }

            if (map.canMoveTo(role, txIdx, tyIdx)) {
                path = this.pathFinder.findPath(role, target.x, target.y) ;
                if (path != null) {paths[idx++] = path ;}
            }

            // The shortest path wins, and ties keep the earlier candidate. If every search fails,
            // pathPoints becomes null and the next call replans.
            path = paths[0] ;

            for (int i=1; i<idx; i++)
                if (paths[i].length<path.length)
                    path = paths[i] ;

            role.pathPoints = path ;
            role.pathIndex = 0 ;
        } else { // path existing, follow the path

            if (role.pathPoints != null && role.pathIndex < role.pathPoints.length) {
                // path walker
                int destx = ((role.pathPoints[role.pathIndex]&65535)*MapScreen.tileSize) + (MapScreen.tileSize>>1) ;
                int desty = ((role.pathPoints[role.pathIndex]>>>16)*MapScreen.tileSize) + (MapScreen.tileSize>>1) ;

                // current sprite's coordinate index
                int npx = role.tileX*MapScreen.tileSize + (MapScreen.tileSize>>1) ;
                int npy = role.tileY*MapScreen.tileSize + (MapScreen.tileSize>>1) ;

                // move to destination point
                if (desty==npy && destx>npx) { // target -> right
                    role.faceIfFree(3) ;
                }
                else if (desty==npy && destx<npx) { // target -> left
                    role.faceIfFree(2) ;
                }
                else if (destx==npx && desty>npy) { // target -> down
                    role.faceIfFree(0) ;
                }
                else if (destx==npx && desty<npy) { // target -> up
                    role.faceIfFree(1) ;
                }

                // A blocked current tile drops the path, so the next call replans.
                if (!map.canMoveTo(role, role.x/MapScreen.tileSize, role.y/MapScreen.tileSize)) {
                    role.resetPath() ;
                    result = false ;
                }
                else {
                    // Example: moving from tile (2,3) to (3,3) with tileSize 16 gives pendingX 16
                    // and pendingY 0.
                    role.pendingX = destx-npx ;
                    role.pendingY = desty-npy ;

                    role.pathIndex++ ;
                    result = true ;
                }
            }
        }

        return result;
    }
}

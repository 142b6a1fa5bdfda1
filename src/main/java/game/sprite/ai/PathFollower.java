package game.sprite.ai;

import game.common.MapScreen;
import app.npc.MapActor;

/**
 * Movement strategy that walks the waypoints stored in the actor's path.
 */
public final class PathFollower implements Mover {
    /** owner being moved */
    public MapActor role;

    /** number of tiles per logical step */
    public int stepCount;

    public PathFollower(MapActor role) {
        this.role = role;
        // The step count is captured once, so later changes to the role's step are not seen.
        this.stepCount = role.getStep();
    }

    /**
     * Consume one waypoint and set the sprite's pending movement.
     * @param map map instance used for collision checks
     */
    @Override
    public final boolean step(MapScreen map) {
        boolean result = false ;
        // With no path, or a fully used path, nothing moves and false is returned.
        if (role.pathPoints == null || role.pathIndex >= role.pathPoints.length) {
            return result ;
        }

        // path point
        int destx = ((role.pathPoints[role.pathIndex]&65535)*MapScreen.tileSize) + (MapScreen.tileSize>>1) ;
        // A point packs tile x in the low 16 bits and tile y in the high 16. The goal is the tile
        // centre: 0x00030005 with tileSize 16 gives (88, 56).
        int desty = ((role.pathPoints[role.pathIndex]>>>16)*MapScreen.tileSize) + (MapScreen.tileSize>>1) ;
        
        // waypoint's tile index
        int npx = (role.pathPoints[role.pathIndex]&65535) ;
        int npy = role.pathPoints[role.pathIndex]>>>16 ;

        // move to destination point
        if (npx>role.tileX) { // target -> right
            // Only horizontal moves change facing here. Vertical steps keep the current direction.
            role.faceIfFree(3) ;
        }
        else if (npx<role.tileX) { // target -> left
            role.faceIfFree(2) ;
        }

        // This checks the tile the role stands on, not the waypoint. If that tile is blocked, the
        // whole path is dropped.
        if (!map.canMoveTo(role, role.x/MapScreen.tileSize, role.y/MapScreen.tileSize)) {
            role.resetPath() ;
        }
        else {
            role.pendingX = destx-role.x ;
            role.pendingY = desty-role.y ;

            // Offsets are taken from the role's pixel position, and any axis whose tile already
            // matches is zeroed.
            if (npy==role.tileY) role.pendingY = 0 ;
            if (npx==role.tileX) role.pendingX = 0 ;

            // The index advances only on success, so a blocked frame does not skip a waypoint.
            role.pathIndex++ ;
            result = true ;
        }

        return result ;
    }
}

/*
 * Each step puts the actor's horizontal goal four tiles left of the target when the target faces
 * index 0, and four tiles right otherwise. It then scales both speeds with that gap and turns the
 * actor toward the remaining move. It returns false only when both pending offsets are zero.
 */
package game.sprite.ai;

import game.common.MapScreen;
import app.npc.MapActor;

/**
 * Movement strategy that chases a target sprite horizontally without pathfinding.
 */
public final class HorizontalChaser implements Mover {

    /** chaser sprite */
    MapActor role ;

    /** player(sprite) to follow */
    MapActor target ;

    public HorizontalChaser(MapActor role) {
        this.role = role ;
        this.target = role.target ;
    }

    @Override
    public final boolean step(MapScreen map) {
        boolean result = true ;

        int relx = 0 ;
        int speedX = 8, speedY = 8 ;

        int standOffset = 4 ;

        if (this.target.directionIndex==0) {
            this.role.pendingX = (this.target.tileX-standOffset)-this.role.tileX ;
        }
        else {
            this.role.pendingX = (this.target.tileX+standOffset)-this.role.tileX ;
        }

        // Example: a 5-tile gap gives relx 80 and both speeds 40. A zero gap gives speedX 8 and
        // speedY 6.
        relx = Math.abs(this.role.pendingX)*16 ;
        speedX = (relx/2) ;
        if (speedX<=8) speedX = 8 ;
        if (relx/2>6) speedY = relx/2 ;
        else speedY = 6 ;

        this.role.setSpeeds(speedX, speedY);

        if (this.role.pendingX>0) {
            this.role.faceIfFree(3) ;
        }
        else if (this.role.pendingX<0) {
            this.role.faceIfFree(2) ;
        }
        else if (this.role.pendingY>0) {
            this.role.faceIfFree(0) ;
        }
        else if (this.role.pendingY<0) {
            this.role.faceIfFree(1) ;
        }
        else {
            result = false ;
        }

        return result;
    }
}

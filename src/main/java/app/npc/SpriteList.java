/*
 * Keeps map actors chained through their prevActor and nextActor fields, with a head reference and
 * a separate count. add appends at the tail after rejecting a duplicate non-negative id. remove
 * disposes the actor before relinking its neighbours. Each successful add and each remove sets the
 * owning map's sortNeeded flag.
 */
package app.npc;

import app.game.DebugConfig;
import game.common.MapScreen;

/**
 * Doubly linked list of map actors.
 */
public final class SpriteList {
    public MapActor head ;
    public int count ;

    private MapScreen map;

    public SpriteList(MapScreen map) {
        this.map = map ;
    }

    /**
     * Walks to the node with no successor, so each append costs a full scan. On an empty list it
     * returns head, which is null.
     */
    private MapActor findTail() {
        for (MapActor current = this.head; current != null; current = current.nextActor) {
            if (current.nextActor == null) {
                return current ;
            }
        }

        return this.head ;
    }

    /**
     * Linear scan that returns the first actor with the id. Actors left at the default id of -1
     * all match -1.
     */
    public final MapActor getById(int id) {
        for (MapActor current = this.head; current != null; current = current.nextActor) {
            if (current.spriteId == id) {
                return current ;
            }
        }

        if (DebugConfig.debugEnabled) System.out.println("Sprite get null of id " + id) ;
        return null ;
    }

    public final void clear() {
        if (count == 0 || head == null) return ;
        MapActor next;

        // next is saved before the links are cleared, because clearing them would end the walk.
        for (MapActor current = head; current != null; current = next) {
            next = current.nextActor ;
            current.prevActor = null ;
            current.nextActor = null ;
        }

        head.prevActor = null ;
        head.nextActor = null ;
        head = null ;
        count = 0 ;
    }

    public final void add(MapActor role) {
        if (this.head == null) {
            this.head = role ;
            if (DebugConfig.debugEnabled) System.out.println("add new role") ;
        } else {
            // Negative ids skip the duplicate check, so several actors with id -1 can be added.
            if (role.spriteId >= 0) {
                if (this.getById(role.spriteId) != null) {
                    if (DebugConfig.debugEnabled) System.out.println(" already contain ") ;
                    return ;
                }
            }

            if (DebugConfig.debugEnabled) System.out.println(" not contain "+role.spriteId) ;
            MapActor last = this.findTail();
            last.nextActor = role ;
            role.prevActor = last ;
        }

        // count only grows on a real insertion. The duplicate path returns earlier and leaves
        // sortNeeded untouched.
        this.count++ ;
        this.map.sortNeeded = true ;
    }

    public final void remove(MapActor role) {
        boolean unlinked = false ;
        role.dispose() ;

        // Removing the head moves head to its successor and clears that node's back link.
        if (this.head.equals(role)) {
            this.head = this.head.nextActor ;
            if (this.head != null) this.head.prevActor = null ;
            this.count-- ;
        } else {
            boolean noPrev = false ;

            // Only the neighbours are relinked. The removed actor's own prevActor and nextActor
            // keep their values.
            if (role.prevActor != null) {
                role.prevActor.nextActor = role.nextActor ;
            } else {
                noPrev = true ;
            }

            if (role.nextActor != null) {
                role.nextActor.prevActor = role.prevActor ;
            } else {
                unlinked = noPrev ;
            }

            // an actor without any neighbour is not linked into the list
            if (!unlinked) {
                this.count-- ;
            }
        }

        this.map.sortNeeded = true ;
    }
}

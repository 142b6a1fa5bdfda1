package app.npc;

import app.anim.AnimPlayer;

import javax.microedition.lcdui.Graphics;

/**
 * Animated sprite loaded from /rpg/sprite/.
 */
public class AnimatedSprite extends Sprite {
    public AnimPlayer animation;
    public int action;
    /**
     * The loop count for AnimPlayer.update. Stays -1 unless the three-argument constructor sets
     * it. It is passed to every update call on the normal paint path.
     */
    protected int loops = -1;
    public String path ;
    public boolean finishing ;

    public AnimatedSprite() {
    }

    public AnimatedSprite(String name, int action, int loops) {
        this.loops = loops;
        this.loadAnimation(name, action);
    }

    /**
     * The path is stored so that reload can rebuild the same animation later.
     */
    public final void loadAnimation(String name, int action) {
        this.path = "/rpg/sprite/" + name ;
        this.action = action ;
        this.animation = new AnimPlayer("/rpg/sprite/" + name) ;
        animation.update(action, loops) ;
    }

    @Override
    public final boolean hitTest(int x, int y, int width, int height) {
        return super.hitTest(x, y, width, height) ;
    }

    public void reload() {
        // The old player is released before a new one is built from the stored path.
        if (animation != null) dispose() ;
        animation = new AnimPlayer(path) ;
    }

    @Override
    public void paint(Graphics g, int drawX, int drawY) {
        if (isVisible()) {
            if (finishing) {
                // While finishing, the player is driven from the midpoint of its animation count
                // with a loop count of 1. The sprite stays visible once the player stops.
                animation.update(action+(animation.getAnimCount()>>1), 1) ;
                if (animation.isStopped()) finishing = false ;
                animation.draw(g, getX()-drawX, getBottom()-drawY) ;
            } else {
                animation.update(action, loops) ;
                // On the normal path, a stopped player ends the sprite: it is released and hidden,
                // so later paints draw nothing.
                if (animation.isStopped()) {
                    dispose() ;
                    setVisible(false) ;
                }
                else
                    animation.draw(g, getX()-drawX, getBottom()-drawY) ;
            }
        }
    }

    /**
     * 返回本精灵的动画的中间点的横坐标。
     */
    @Override
    public final int getX() {
        // Returns the horizontal centre. For example, x 40 and width 24 give 52. Paint uses this
        // as the draw anchor.
        return x + (width >> 1) ;
    }

    @Override
    public void dispose() {
        if (animation != null) {
            animation.release() ;
            animation = null ;
        }
    }

    @Override
    public final int getBottom() {
        return y + height + bottomPadding;
    }
}

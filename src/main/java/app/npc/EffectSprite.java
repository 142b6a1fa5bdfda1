/*
 * Advances an effect animation on each paint and hides the sprite when the player stops. Unlike
 * the parent, it draws from x minus half the width and from y, not from the bottom edge.
 */
package app.npc;

import app.anim.AnimPlayer;

import javax.microedition.lcdui.Graphics;

/**
 * Animated effect drawn horizontally centred on its position.
 */
public final class EffectSprite extends AnimatedSprite {
    @Override
    public final void reload() {
        if (animation != null) dispose() ;
        animation = new AnimPlayer(path) ;
    }

    @Override
    public final void paint(Graphics g, int drawX, int drawY) {
        if (isVisible()) {
            animation.update(action, loops) ;
            // A stopped player is released before hiding, so painting again needs both reload()
            // and setVisible(true).
            if (animation.isStopped()) {
                dispose() ;
                setVisible(false) ;
            }
            else
                animation.draw(g, x - width / 2 - drawX, y-drawY) ;
        }
    }

    @Override
    public final void dispose() {
        if (animation != null) {
            animation.release() ;
            animation = null ;
        }
    }
}

package game.sprite;

import app.anim.AnimPlayer;
import app.game.GameCore;
import app.gfx.Painter;

import javax.microedition.lcdui.Graphics;

/**
 * A floating effect with a caption, queued in GameCore.messageQueue by GameLoader.createSprite and
 * drawn by Game over TownScene at the screen centre. The animation plays action `action` `loops`
 * times (0 or less: until stop); a script may wait on `animation` until it stops.
 */
public final class SpriteEntry {
   public AnimPlayer animation;
   public String label;
   private int outlineColor;
   private int textColor;
   private int action;
   private int loops;
   private boolean stopped;

   public SpriteEntry(AnimPlayer animation, int outlineColor, int action, int loops, int textColor) {
      this.animation = animation;
      this.outlineColor = outlineColor;
      this.action = action;
      this.loops = loops;
      this.textColor = textColor;
   }

   /** Ends the entry and drops its sprite; the caller takes it out of the queue. */
   public void stop() {
      stopped = true;
      if (animation != null) {
         animation.release();
         animation = null;
      }
   }

   public void draw(Graphics g) {
      if (stopped) {
         return;
      }
      animation.update(action, loops);
      // Once finished it is not updated again, so it stays stopped instead of replaying.
      if (animation.isStopped()) {
         stopped = true;
         return;
      }
      animation.draw(g, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1);
      if (label != null) {
         Painter.drawOutlinedText(g, label, GameCore.screenWidth >> 1, GameCore.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER,
               outlineColor, textColor);
      }
   }
}

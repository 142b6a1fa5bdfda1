package app.anim;

/**
 * One animation of a sprite bundle: its frames, shared with Sprite.frames, and how long each one
 * shows, in the units AnimPlayer.update adds per tick (DebugConfig.timeStep).
 */
public final class Action {
   public Frame[] frames;
   public int[] durations;

   public final Frame getFrame(int index) {
      return frames[index];
   }
}

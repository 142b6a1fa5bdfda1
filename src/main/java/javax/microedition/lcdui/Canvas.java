/*
 * Implements the MIDP Canvas on Android. repaint only marks the canvas dirty, and serviceRepaints
 * later paints it into the AndroidSystem back buffer if it is the Display's current screen. The
 * input and visibility hooks are empty for subclasses to override, and Display's access object
 * calls them.
 */
package javax.microedition.lcdui;

import com.nordanex.achieve.AndroidSystem;

public abstract class Canvas extends Displayable {
   public static final int UP = 1, DOWN = 6, LEFT = 2, RIGHT = 5, FIRE = 8, GAME_A = 9, GAME_B = 10, GAME_C = 11, GAME_D = 12;
   private boolean pending;

   protected Canvas() {
   }

   protected abstract void paint(Graphics g);

   public final void repaint() {
      // Several repaint calls before serviceRepaints still lead to a single paint.
      pending = true;
   }

   // Paints into AndroidSystem's back buffer and hands the frame on, once this canvas is shown.
   public final void serviceRepaints() {
      // Every canvas shares this lock, so concurrent serviceRepaints calls paint one at a time.
      synchronized (Canvas.class) {
         if (pending && Display.getDisplay(null).current == this) {
            pending = false;
            paint(AndroidSystem.instance.getGraphics());
            AndroidSystem.instance.repaint();
         }
      }
   }

   public void setFullScreenMode(boolean full) {
   }

   protected void showNotify() {
   }

   protected void hideNotify() {
   }

   protected void keyPressed(int key) {
   }

   protected void keyReleased(int key) {
   }

   protected void pointerPressed(int x, int y) {
   }

   protected void pointerReleased(int x, int y) {
   }

   protected void pointerDragged(int x, int y) {
   }
}

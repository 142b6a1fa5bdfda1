/*
 * Keeps one Display for the whole process. The Android side pushes events through its
 * DisplayAccess object, and each event goes to the current Displayable only when that is a Canvas.
 * Otherwise the event is dropped.
 */
package javax.microedition.lcdui;

import javax.microedition.midlet.MIDlet;

public class Display {
   private static final Display display = new Display();
   /**
    * Package-private so Canvas.serviceRepaints can check which screen is shown; it is null until
    * setCurrent runs.
    */
   Displayable current;

   private final DisplayAccess access = new DisplayAccess() {
      public void pointerPressed(int x, int y) {
         if (current instanceof Canvas) {
            ((Canvas) current).pointerPressed(x, y);
         }
      }

      public void pointerReleased(int x, int y) {
         if (current instanceof Canvas) {
            ((Canvas) current).pointerReleased(x, y);
         }
      }

      public void keyPressed(int key) {
         if (current instanceof Canvas) {
            ((Canvas) current).keyPressed(key);
         }
      }

      public void keyReleased(int key) {
         if (current instanceof Canvas) {
            ((Canvas) current).keyReleased(key);
         }
      }

      public void showNotify() {
         if (current instanceof Canvas) {
            ((Canvas) current).showNotify();
         }
      }

      public void hideNotify() {
         if (current instanceof Canvas) {
            ((Canvas) current).hideNotify();
         }
      }
   };

   public static Display getDisplay(MIDlet m) {
      // Every caller gets the same instance, whatever MIDlet it passes.
      return display;
   }

   public static DisplayAccess getCurrentDisplayAccess() {
      return display.access;
   }

   public void setCurrent(Displayable d) {
      // The new screen gets showNotify right after it is set; the screen it replaces gets no
      // hideNotify here.
      current = d;
      access.showNotify();
   }
}

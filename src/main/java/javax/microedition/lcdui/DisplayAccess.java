package javax.microedition.lcdui;

// What the Android side hands on to the current Canvas.
public interface DisplayAccess {
   void pointerPressed(int x, int y);

   void pointerReleased(int x, int y);

   void keyPressed(int key);

   void keyReleased(int key);

   void showNotify();

   void hideNotify();
}

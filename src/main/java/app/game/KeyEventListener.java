package app.game;

import app.ScreenHandle;

import javax.microedition.lcdui.Graphics;

/**
 * The engine as the canvas sees it: input, painting and the per-frame update.
 */
public interface KeyEventListener {
   void keyPressed(int keyCode);

   void keyReleased(int keyCode);

   void pointerPressed(int x, int y);

   void pointerDragged(int x, int y);

   void pointerReleased(int x, int y);

   void paint(Graphics graphics);

   void update();

   void pause();

   void resume();

   void setScreenHandle(ScreenHandle handle);
}

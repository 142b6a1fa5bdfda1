/*
 * Contract for game screens: setup, per-frame update and render, pointer input, cleanup, and
 * Saveable persistence.
 */
package app.game;

import game.storage.Saveable;

import javax.microedition.lcdui.Graphics;

public interface Screen extends Saveable {
   void cleanup();

   void pointerPressed(int x, int y);

   void render(Graphics graphics);

   void init();

   void update();

   void pointerReleased();
}

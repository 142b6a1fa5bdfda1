package app.game;

import game.storage.Saveable;

import javax.microedition.lcdui.Graphics;

/**
 * A drawable screen that can also be saved and restored through Saveable.
 */
public interface Screen extends Saveable {
   void logUnwritten();

   void startCountdown(int first, int second);

   void render(Graphics graphics);

   void logUnwritten2();

   void logUnwritten3();

   void noop();
}

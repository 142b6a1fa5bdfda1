package app;

/**
 * The canvas as the game sees it: Game.exitGame and Game.refreshScreen go through it.
 */
public interface ScreenHandle {
   void exit();

   void repaint();

   void serviceRepaints();
}

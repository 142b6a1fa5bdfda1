package app.game;

import game.storage.RecordWriter;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A Screen whose every method, including saving and loading, does nothing. It fits any place that
 * needs a Screen where nothing should be drawn, updated or stored.
 */
public final class NullScene implements Screen {

   @Override
   public final void cleanup() {
   }

   @Override
   public final void pointerPressed(int x, int y) {
   }

   @Override
   public final void writeTo(RecordWriter writer) {
   }

   @Override
   public final void readFrom(DataInputStream in) {
   }

   @Override
   public final void render(Graphics graphics) {
   }

   @Override
   public final void init() {
   }

   @Override
   public final void update() {
   }

   @Override
   public final void pointerReleased() {
   }
}

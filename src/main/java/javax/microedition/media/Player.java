/*
 * Player states and the lifecycle calls between them. Their values rise in lifecycle order, so
 * code can compare states, as in state < PREFETCHED.
 */
package javax.microedition.media;

public interface Player {
   int CLOSED = 0, UNREALIZED = 100, REALIZED = 200, PREFETCHED = 300, STARTED = 400;

   void realize() throws MediaException;

   void prefetch() throws MediaException;

   void start() throws MediaException;

   void stop() throws MediaException;

   void close();

   void setLoopCount(int count);

   int getState();
}

/*
 * Plays audio through Android's MediaPlayer from a stream. The stream is first copied into a byte
 * array, which a MediaDataSource serves back by position. AndroidPlayer then maps the player
 * states onto MediaPlayer calls. The states go in order: realize only records the step, prefetch
 * prepares the player once, start prefetches before playing, stop pauses, and close releases.
 */
package javax.microedition.media;

import android.media.MediaDataSource;
import android.media.MediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Manager {
   // Android's player can't read a stream, so the whole stream is read and played from memory.
   public static Player createPlayer(InputStream in, String type) throws IOException, MediaException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      // The copy ends when read returns zero or -1, after which all bytes read so far are in out.
      for (int n; (n = in.read(buf)) > 0;) {
         out.write(buf, 0, n);
      }
      final byte[] data = out.toByteArray();
      MediaPlayer mp = new MediaPlayer();
      mp.setDataSource(new MediaDataSource() {
         // Reads serve slices of the in-memory array, and a position at or past its end reports
         // end of data with -1.
         public int readAt(long pos, byte[] b, int off, int size) {
            if (pos >= data.length) {
               return -1;
            }
            // Clamps the request to what is left: with 10000 bytes, pos 8192 and size 4096, only
            // 1808 bytes are copied and returned.
            size = Math.min(size, data.length - (int) pos);
            System.arraycopy(data, (int) pos, b, off, size);
            return size;
         }

         public long getSize() {
            return data.length;
         }

         public void close() {
         }
      });
      return new AndroidPlayer(mp);
   }

   static class AndroidPlayer implements Player {
      private MediaPlayer mp;
      private int state = UNREALIZED;

      AndroidPlayer(MediaPlayer mp) {
         this.mp = mp;
      }

      public void realize() {
         if (state == UNREALIZED) {
            state = REALIZED;
         }
      }

      public void prefetch() throws MediaException {
         // The check means prepare runs at most once. After it the state is PREFETCHED or STARTED,
         // so a later start or prefetch skips it.
         if (state < PREFETCHED) {
            try {
               mp.prepare();
            } catch (IOException e) {
               throw new MediaException(e.toString());
            }
            state = PREFETCHED;
         }
      }

      public void start() throws MediaException {
         prefetch();
         mp.start();
         state = STARTED;
      }

      public void stop() {
         if (state == STARTED) {
            mp.pause();
            // Dropping back to PREFETCHED lets the next start resume from the paused point without
            // preparing again.
            state = PREFETCHED;
         }
      }

      public void close() {
         mp.release();
         state = CLOSED;
      }

      // -1 loops for ever.
      public void setLoopCount(int count) {
         // Only -1 turns looping on, and any other count plays once.
         mp.setLooping(count == -1);
      }

      public int getState() {
         return state;
      }
   }
}

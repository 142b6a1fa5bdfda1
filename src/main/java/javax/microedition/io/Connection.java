/*
 * A MIDP Connection cut down to one close method, which may throw IOException.
 */
package javax.microedition.io;

import java.io.IOException;

public interface Connection {
   void close() throws IOException;
}

/*
 * Hooks for objects that add their own data to a save record and read it back.
 */
package game.storage;

import java.io.DataInputStream;
import java.io.IOException;

public interface Saveable {
    void writeTo(RecordWriter recordWriter);

    void readFrom(DataInputStream dataInputStream) throws IOException;
}

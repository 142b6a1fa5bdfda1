/*
 * Buffers typed values in memory and stores the whole buffer as record 1 of one named record
 * store; load returns that record's bytes. Values go in big-endian through a DataOutputStream, so
 * a DataInputStream reads them back in the same order. Every IO or store failure is caught and
 * passed to Cleanup.reset instead of being thrown.
 */
package game.storage;

import app.game.DebugConfig;
import app.gfx.Cleanup;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class RecordWriter {
    /**
     * Opened for each save or load and closed again in a finally block.
     */
    private RecordStore recordStore;
    /**
     * Collects every write until save; it is reset only after the bytes are stored successfully.
     */
    private ByteArrayOutputStream arrayOutputStream;

    /**
     * Each writer keeps its own store name, so a newer RecordWriter leaves the store of older
     * instances alone.
     */
    private String databaseName;
    private DataOutputStream dataOutputStream;

    public RecordWriter(String databaseName) {
        recordStore = null;
        this.databaseName = databaseName;
        try {
            recordStore = RecordStore.openRecordStore(this.databaseName, true);
            // Opening with create set to true and closing at once makes sure the store exists
            // before any save or load.
            recordStore.closeRecordStore();
        } catch (Exception e) {
            Cleanup.reset();
        }
        arrayOutputStream = new ByteArrayOutputStream();
        dataOutputStream = new DataOutputStream(arrayOutputStream);
    }

    public final void save() {
        try {
            // flush moves any pending bytes into the array before the array is copied.
            dataOutputStream.flush();

            byte[] ss = arrayOutputStream.toByteArray();
            if(DebugConfig.debugEnabled)
            {
            System.out.println("len=" + ss.length);
            }
            recordStore = RecordStore.openRecordStore(databaseName, true);
            if(DebugConfig.debugEnabled)
            {
            System.out.println("databaseName=" + databaseName);
            }
            // A fresh store has no records, so the first save adds one with id 1; later saves
            // overwrite record 1, which keeps a single record per store.
            int count = recordStore.getNumRecords();
            if (count > 0) {
                recordStore.setRecord(1, ss, 0, ss.length);
            } else {
                recordStore.addRecord(ss, 0, ss.length);
            }

            arrayOutputStream.reset();
        } catch (Exception e) {
            Cleanup.reset();
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
                Cleanup.reset();
            }
        }
    }

    public final void writeByte(byte b) {
        try {
            dataOutputStream.writeByte(b);
        } catch (IOException e) {
           Cleanup.reset();
        }
    }

    public final void writeInt(int d) {
        try {
            dataOutputStream.writeInt(d);
        } catch (IOException e) {
            
            Cleanup.reset();
        }
    }

    public final void writeUtf(String d) {
        try {
            dataOutputStream.writeUTF(d);
        } catch (IOException e) {
           Cleanup.reset();
        }
    }

    public final void writeBoolean(boolean d) {
        try {
            dataOutputStream.writeBoolean(d);
        } catch (IOException e) {
          Cleanup.reset();
        }
    }

    /**
     * Only the low 16 bits are written, so 70000 is stored as 4464.
     */
    public final void writeShort(int d) {
        try {
            dataOutputStream.writeShort(d);
        } catch (IOException e) {
            Cleanup.reset();
        }

    }

    /**
     * Returns null when the store cannot be opened or has no record 1, as happens before the first
     * save.
     */
    public final byte[] load() {

        byte[] data = null;
        try {
            recordStore = RecordStore.openRecordStore(databaseName, true);
            data = recordStore.getRecord(1);
        } catch (Exception e) {
            Cleanup.reset();
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
                Cleanup.reset();
            }
        }
        return data;
    }
}

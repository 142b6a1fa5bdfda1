/*
 * Keeps each named store as a list of byte arrays and mirrors it in a file of count-prefixed,
 * length-prefixed records. Opened stores are cached by name, so the file is read only on the first
 * open, and later opens return the same object and its in-memory records. Every add or set
 * rewrites the whole file.
 */
package javax.microedition.rms;

import com.nordanex.ShanZhaiActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

// A store lives in one file of the app's private files and is written through on every change,
// since the game ends by killing its process.
public class RecordStore {
   /**
    * Holds every store opened so far, because closeRecordStore does nothing and the cache is never
    * emptied.
    */
   private static Hashtable stores = new Hashtable();
   private File file;
   private Vector records = new Vector();

   public static synchronized RecordStore openRecordStore(String name, boolean create) throws IOException {
      RecordStore rs = (RecordStore) stores.get(name);
      if (rs == null) {
         rs = new RecordStore();
         rs.file = new File(ShanZhaiActivity.getInstance().getFilesDir(), "rms_" + name);
         if (rs.file.exists()) {
            DataInputStream in = new DataInputStream(new FileInputStream(rs.file));
            // Reads the layout that save writes: a record count, then for each record its length
            // and bytes.
            for (int n = in.readInt(); n > 0; n--) {
               byte[] b = new byte[in.readInt()];
               in.readFully(b);
               rs.records.addElement(b);
            }
            in.close();
         } else if (create) {
            // A new store gets a file at once, holding only a count of 0.
            rs.save();
         } else {
            throw new FileNotFoundException(name);
         }
         stores.put(name, rs);
      }
      return rs;
   }

   private void save() throws IOException {
      DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
      out.writeInt(records.size());
      for (int i = 0; i < records.size(); i++) {
         byte[] b = (byte[]) records.elementAt(i);
         out.writeInt(b.length);
         out.write(b);
      }
      out.close();
   }

   public void closeRecordStore() {
   }

   public int getNumRecords() {
      return records.size();
   }

   public byte[] getRecord(int id) {
      // Ids are 1-based, so id 1 is element 0. The copy keeps callers from changing the stored
      // bytes.
      return (byte[]) ((byte[]) records.elementAt(id - 1)).clone();
   }

   public int getRecord(int id, byte[] buf, int off) {
      byte[] b = (byte[]) records.elementAt(id - 1);
      // Buf needs room for the whole record from off onward, and the record's length is returned.
      System.arraycopy(b, 0, buf, off, b.length);
      return b.length;
   }

   public int getRecordSize(int id) {
      return ((byte[]) records.elementAt(id - 1)).length;
   }

   // Record ids start at 1.
   public int addRecord(byte[] data, int off, int len) throws IOException {
      byte[] b = new byte[len];
      System.arraycopy(data, off, b, 0, len);
      records.addElement(b);
      save();
      // The new record's id is the list size after adding, so a store holding two records gives id
      // 3.
      return records.size();
   }

   public void setRecord(int id, byte[] data, int off, int len) throws IOException {
      byte[] b = new byte[len];
      System.arraycopy(data, off, b, 0, len);
      // The id must already exist, since setElementAt only replaces and never extends the list.
      records.setElementAt(b, id - 1);
      save();
   }
}

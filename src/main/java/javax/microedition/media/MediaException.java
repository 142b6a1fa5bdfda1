/*
 * Checked exception that carries a text reason for a failed media operation.
 */
package javax.microedition.media;

public class MediaException extends Exception {
   public MediaException(String reason) {
      super(reason);
   }
}

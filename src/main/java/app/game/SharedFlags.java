/*
 * Static index, start index and active flag, plus a package-private buffer.
 */
package app.game;

public final class SharedFlags {
   public static int currentIndex = 0;
   public static int startIndex = 1;
   public static boolean active = false;
   static int[] buffer = null;
}

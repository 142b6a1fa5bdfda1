package javax.microedition.midlet;

import javax.microedition.lcdui.DisplayAccess;

// What the Android activity calls on the MIDlet.
public interface MIDletAccess {
   void startApp();

   DisplayAccess getDisplayAccess();
}

/*
 * Base class for the game's MIDlet. Subclasses supply the lifecycle methods, and app properties,
 * platform requests and destruction are forwarded to the AndroidSystem singleton.
 */
package javax.microedition.midlet;

import com.nordanex.achieve.AndroidSystem;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.DisplayAccess;

public abstract class MIDlet {
   /**
    * Each MIDlet gets one access object, returned by getMidletAccess. It lets outside code call
    * the protected startApp and reach the current display's access.
    */
   private final MIDletAccess access = new MIDletAccess() {
      public void startApp() {
         MIDlet.this.startApp();
      }

      public DisplayAccess getDisplayAccess() {
         return Display.getCurrentDisplayAccess();
      }
   };

   protected MIDlet() {
   }

   protected abstract void startApp();

   protected abstract void pauseApp();

   protected abstract void destroyApp(boolean unconditional);

   public final MIDletAccess getMidletAccess() {
      return access;
   }

   public final void notifyDestroyed() {
      AndroidSystem.instance.notifyDestroyed();
   }

   public final String getAppProperty(String key) {
      return AndroidSystem.instance.getProperty(key);
   }

   public final boolean platformRequest(String url) {
      return AndroidSystem.instance.platformRequest(url);
   }
}

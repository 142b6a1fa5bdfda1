// Stand-in for a third-party billing SDK, not rebuilt here: it always answers unpaid.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class GameInterface {
   public interface IPayCallback {
      void onResult(int resultCode, String billingIndex, Object obj);
   }

   public interface IExitCallback {
      void onConfirmExit();

      void onCancelExit();
   }

   // Only a test sets this.
   public static boolean paid;

   public static void initializeApp(Activity activity) {
   }

   public static boolean isMusicEnabled() {
      return true;
   }

   public static boolean getActivateFlag(String billingIndex) {
      return paid;
   }

   // 1 means paid.
   public static void doBilling(Context c, boolean useSdkUi, boolean repeated, String billingIndex, String cpParam,
         IPayCallback cb) {
      cb.onResult(paid ? 1 : 2, billingIndex, null);
   }

   public static void exit(final Context c, final IExitCallback cb) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         public void run() {
            new AlertDialog.Builder(c).setMessage("Exit?")
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface d, int which) {
                        cb.onConfirmExit();
                     }
                  }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface d, int which) {
                        cb.onCancelExit();
                     }
                  }).show();
         }
      });
   }
}

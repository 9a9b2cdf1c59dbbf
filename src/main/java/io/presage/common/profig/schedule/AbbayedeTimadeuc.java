/*
 * Sends cancel and schedule requests to one backend, which is built on first use and then cached.
 * The backend type is chosen by the platform level, and scheduling always cancels through that
 * backend before it sets the new delay.
 */
package io.presage.common.profig.schedule;

import android.content.Context;
import android.os.Build;

public final class AbbayedeTimadeuc implements EcirdelAubrac {
   public static final AbbayedeTimadeuc INSTANCE = new AbbayedeTimadeuc();
   /**
    * This is shared by all callers and built from the first context that is passed in. Later calls
    * reuse it and never rebuild it.
    */
   private static AbbayedeTamie backend;

   private AbbayedeTimadeuc() {
   }

   private static final AbbayedeTamie getBackend(Context context) {
      if(backend == null) {
         // The application context is cached here instead of the caller's context, which may be
         // short-lived.
         Context applicationContext = context.getApplicationContext();
         backend = createBackend(applicationContext);
      }

      AbbayedeTamie result = backend;
      return result;
   }

   private static final AbbayedeTamie createBackend(Context context) {
      AbbayedeTamie result;
      // Android 5.0 (API 21) and newer use a different scheduling implementation
      if(Build.VERSION.SDK_INT >= 21) {
         result = new CamembertauCalvados(context);
      } else {
         result = new CamembertdeNormandie(context);
      }

      return result;
   }

   @Override
   public final void cancel(Context context) {
      getBackend(context).cancel();
   }

   @Override
   public final void schedule(Context context, long delay) {
      AbbayedeTamie scheduler = getBackend(context);
      // This clears any pending request before the new delay is scheduled.
      scheduler.cancel();
      scheduler.schedule(delay);
   }
}

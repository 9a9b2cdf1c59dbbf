/*
 * Implements CrashReporter by sending screen views, timings, events, purchases, exceptions and a
 * user id through one Google Analytics Tracker held in a static field. initTracker must run first,
 * because every send method uses tracker directly. Each send method wraps its work in a try/catch
 * that prints the exception, so a call made before a tracker exists fails quietly. Every sending
 * method except setUserId returns early when MileLiaGame.isLoggingEnabled() is false. trackScreen,
 * logTiming and logEvent still write a debug line to Logcat before that check. The tracker is
 * built from the launcher's Context when one is available, and otherwise from the one given to
 * setContext.
 */
package app.android;

import android.content.Context;
import android.util.Log;

import services.CrashReporter;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.android.AndroidLauncher;

/**
 * Sends screens, timings, events, purchases and exceptions to Google Analytics.
 */
@SuppressWarnings("unused")
public class GoogleAnalyticsTracker implements CrashReporter {

    /**
     * Fallback Context for getContext, used only when the launcher has none.
     */
    public Context context;
    public AndroidLauncher launcher;
    /**
     * Static, so every instance shares one tracker; initTracker builds it only while it is null.
     */
    public static Tracker tracker;

    public GoogleAnalyticsTracker(AndroidLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void trackScreen(String screenName) {
        Log.d("PlayServices", "Logged Screen: " + screenName);

        if(!MileLiaGame.isLoggingEnabled()) {
            return;
        }

        try {
            // The screen name stays set on the tracker, so later hits also carry it until it is
            // changed.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void logTiming(String category, String name, String label, long duration) {
        Log.d("PlayServices", "Logged Timing: " + category + " | " + name + " | " + label + " | " + duration);

        if(!MileLiaGame.isLoggingEnabled()) {
            return;
        }

        try {
            HitBuilders.TimingBuilder timingBuilder = new HitBuilders.TimingBuilder()
                    .setCategory(category)
                    .setValue(duration);
            // An empty or null name or label is left unset instead of being sent as an empty
            // string.
            if (name != null && !name.equals("")) {
                timingBuilder.setVariable(name);
            }
            if (label != null && !label.equals("")) {
                timingBuilder.setLabel(label);
            }
            tracker.send(timingBuilder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void logEvent(String category, String action, String label, long value) {

        Log.d("PlayServices", "Logged Event: " + category + " | " + action + " | " + label + " | " + value);

        if(!MileLiaGame.isLoggingEnabled()) {
            return;
        }

        try {
            HitBuilders.EventBuilder eventBuilder =
                    new HitBuilders.EventBuilder().setCategory(category).setAction(action);
            if(label != null && !label.equals("")) {
                eventBuilder.setLabel(label);
            }
            // A value of -1 or lower means "no value"; 0 is still sent.
            if(value > -1) {
                eventBuilder.setValue(value);
            }

            tracker.send(eventBuilder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void initTracker() {

        // Repeated calls do nothing once a tracker exists.
        if(tracker != null) {
            return;
        }

        // The default handler is saved before createTracker runs, because enabling exception
        // reporting installs the library's ExceptionReporter as the new default handler.
        Thread.UncaughtExceptionHandler originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        tracker = createTracker();
        // createTracker returns null on failure. tracker then stays null, so a later initTracker
        // call tries again.
        if(tracker == null) {
            return;
        }

        tracker.enableAdvertisingIdCollection(true);
        tracker.enableExceptionReporting(true);

        // Report uncaught exceptions with their full stack trace.
        Thread.UncaughtExceptionHandler myHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Only the library's reporter gets the full-stack-trace parser; any other default handler
        // is left as it is.
        if(myHandler instanceof ExceptionReporter)
        {
            ExceptionReporter reporter = (ExceptionReporter)myHandler;
            reporter.setExceptionParser(new StackTraceExceptionParser());
        }

        // With logging off, reporting is turned back off and the original default handler is
        // restored, so uncaught exceptions are not sent.
        if(!MileLiaGame.isLoggingEnabled()) {
            tracker.enableExceptionReporting(false);
            Thread.setDefaultUncaughtExceptionHandler(originalHandler);
        }
    }

    @Override
    public void setUserId(String userId) {
        try {
            // Not gated by isLoggingEnabled. The id stays on the tracker and goes out with later
            // hits.
            tracker.set("&uid", userId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void logPurchase(String sku, String orderId, double price, String currency) {

        if(!MileLiaGame.isLoggingEnabled()) {
            return;
        }

        try {
            // Two hits are sent: first a plain screen view named "transaction", then the ecommerce
            // hit. The currency set here applies to both.
            tracker.setScreenName("transaction");
            tracker.set("&cu", currency);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            // The sku serves as both product id and name, and the quantity is fixed at 1.
            Product product =
                    new Product()
                            .setId(sku)
                            .setName(sku)
                            .setPrice(price)
                            .setQuantity(1);

            String affiliation = "Google Play";

            // The affiliation label depends on which IAP manager class the game is using.
            if(MileLiaGame.getIapManager() instanceof AmazonIapManager) {
                affiliation = "Amazon";
            }

            ProductAction productAction =
                    new ProductAction(ProductAction.ACTION_PURCHASE)
                            .setTransactionId(orderId)
                            .setTransactionAffiliation(affiliation)
                            .setTransactionRevenue(price);

            HitBuilders.ScreenViewBuilder builder =
                    new HitBuilders.ScreenViewBuilder()
                            .addProduct(product)
                            .setProductAction(productAction);

            tracker.setScreenName("transaction");
            tracker.send(builder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void logException(Throwable ex) {

        if(!MileLiaGame.isLoggingEnabled()) {
            return;
        }

        try {
            // Sent as non-fatal. The description is the full stack trace, and
            // StackTraceExceptionParser also prints it.
            HitBuilders.ExceptionBuilder builder =
                    new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StackTraceExceptionParser().getDescription(Thread.currentThread().getName(), ex))
                            .setFatal(false);

            tracker.send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Context getContext() {
        // The launcher's Context wins whenever it is non-null; the stored context is only the
        // fallback.
        if(launcher != null && launcher.getContext() != null) {
            return launcher.getContext();
        }
        return context;
    }

    /**
     * Synchronized on this instance so that two concurrent calls on it don't interleave. The
     * session timeout is 60 * 15 = 900 seconds, i.e. 15 minutes. Failures are reported and turned
     * into a null return.
     */
    public synchronized Tracker createTracker() {
        try {
            GoogleAnalytics instance = GoogleAnalytics.getInstance(getContext());

            Tracker newTracker = instance.newTracker("UA-XXXXXXXX-X");
            newTracker.setSessionTimeout(60 * 15);
            newTracker.enableExceptionReporting(true);

            return newTracker;
        } catch(Exception e) {
            MileLiaGame.reportError(e, true);
            e.printStackTrace();
            return null;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }
}

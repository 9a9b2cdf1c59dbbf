// Stand-in for Google Analytics v4 for Android's Tracker: hits are written to the Android log and dropped.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();
    private final Context context;
    private ExceptionReporter exceptionReporter;

    Tracker(String trackingId, Context context) {
        this.context = context;
        params.put("&tid", trackingId);
    }

    public void setSessionTimeout(long sessionTimeout) {
        params.put("&sessionTimeout", String.valueOf(sessionTimeout));
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        params.put("&ate", enabled ? "1" : "0");
    }

    /** Like GA, enabling installs an ExceptionReporter in front of the default handler and disabling takes it out. */
    public void enableExceptionReporting(boolean enabled) {
        if (enabled) {
            if (exceptionReporter == null) {
                exceptionReporter = new ExceptionReporter(this, Thread.getDefaultUncaughtExceptionHandler(), context);
                Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
            }
        } else if (exceptionReporter != null) {
            Thread.setDefaultUncaughtExceptionHandler(exceptionReporter.getDefaultHandler());
            exceptionReporter = null;
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void set(String key, String value) {
        if (value == null) params.remove(key);
        else params.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(params);
        all.putAll(hit);
        Log.d("GAv4", all.toString());
    }
}

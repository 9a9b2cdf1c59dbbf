// Stand-in for Google Analytics v4 for Android's GoogleAnalytics (the service is shut down; hits only reach the Android log).
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, context);
    }
}

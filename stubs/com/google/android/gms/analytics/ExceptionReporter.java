// Stand-in for Google Analytics v4 for Android's ExceptionReporter: sends a fatal exception hit, then hands the exception to the previous handler.
package com.google.android.gms.analytics;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private ExceptionParser exceptionParser;

    public ExceptionReporter(Tracker tracker, Thread.UncaughtExceptionHandler defaultHandler, Context context) {
        this.tracker = tracker;
        this.defaultHandler = defaultHandler;
    }

    public Thread.UncaughtExceptionHandler getDefaultHandler() {
        return defaultHandler;
    }

    public void setExceptionParser(ExceptionParser exceptionParser) {
        this.exceptionParser = exceptionParser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        // With no parser set this gives t.toString(); GA v4 instead defaults to a
        // StandardExceptionParser built from the context that this stub ignores.
        String description = exceptionParser != null ? exceptionParser.getDescription(thread.getName(), t) : String.valueOf(t);
        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(true).build());
        if (defaultHandler != null) defaultHandler.uncaughtException(thread, t);
    }
}

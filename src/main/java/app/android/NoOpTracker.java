/*
 * Implements EventLogger by ignoring every logEvents call.
 */
package app.android;

import app.analytics.EventLogger;

public class NoOpTracker implements EventLogger {
    @Override
    public void logEvents(String... events) { }
}

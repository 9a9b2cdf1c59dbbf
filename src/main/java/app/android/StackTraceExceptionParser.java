package app.android;

import android.util.Log;

import com.google.android.gms.analytics.ExceptionParser;

/**
 * This class is used by Google Analytics for Exception Parsing.
 * It emits the full stack trace to LogCat as well as a Log String.
 */
public class StackTraceExceptionParser implements ExceptionParser {
    @Override
    public String getDescription(String threadInfo, Throwable t) {
        // Also prints the trace to stderr. threadInfo is ignored, and the description is the full
        // stack trace.
        t.printStackTrace();
        return Log.getStackTraceString(t);
    }
}

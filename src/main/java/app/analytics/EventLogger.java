package app.analytics;

/**
 * Receives the game's analytics events, each given as its parts (category, action, label...).
 */
public interface EventLogger {

    void logEvents(String... events);
}

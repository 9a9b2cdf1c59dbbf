/*
 * Callbacks for a session attempt: one for success and one for failure with a message.
 */
package app.social;

public interface SessionListener {
    void onConnected();
    void onError(String msg);
}

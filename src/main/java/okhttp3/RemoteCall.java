/*
 * A cloneable call that returns a Response directly or through a Callback.
 */
package okhttp3;

public interface RemoteCall extends Cloneable {
    Request request();

    Response execute();

    void enqueue(Callback callback);
}

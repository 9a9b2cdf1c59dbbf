package app.http;

/**
 * Receives the result of an asynchronous operation (a status enum or a response object).
 */
public interface ResultCallback {

    void onResult(Object result);
}

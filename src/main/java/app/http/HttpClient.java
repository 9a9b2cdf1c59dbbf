/*
 * Sends GET and POST requests through the libGDX network service, either handing the result to a
 * caller's HttpResponseListener or, in getBlocking, polling a ResponseHolder until a callback
 * fills it. Each request builder applies the caller's headers first through addHeaders and then
 * sets Content-type, so the fixed content type replaces any Content-type key in the map. download
 * streams the response body in chunks to a DownloadListener, and checkUrl turns a GET into a
 * yes/no answer.
 */
package app.http;

import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.badlogic.gdx.Gdx;

/**
 * Thin wrappers over Gdx.net. Listeners run on whichever thread the backend delivers
 * callbacks on.
 */
public class HttpClient {
    public static void get(final String url, final HttpResponseListener listener) {
        getWithHeaders(url, null, listener);
    }

    public static void getWithHeaders(final String url, HashMap<String, String> headers, final HttpResponseListener listener) {
        HttpRequest post = new HttpRequest("GET");
        // The timeout is in milliseconds, so 30000 is 30 seconds.
        post.setTimeOut(30000);
        post.setUrl(url);
        addHeaders(headers, post);
        post.setHeader("Content-type", "application/json");

        Gdx.net.sendHttpRequest(post, listener);
    }

    /**
     * Blocks the calling thread, checking every 10 ms, until the body is read or the request fails
     * or is cancelled. On success the holder has content and statusCode, on failure it has error,
     * and on cancellation only stopped is set. If the backend delivers callbacks on this same
     * thread, the flags never change and the method never returns.
     */
    public static ResponseHolder getBlocking(final String url) {
        final ResponseHolder r = new ResponseHolder();
        get(url, new HttpResponseListener() {
            @Override
            public void cancelled() {
                r.stopped = true;
            }

            @Override
            public void failed(Throwable t) {
                r.error = t;
                r.stopped = true;
            }

            @Override
            public void handleHttpResponse(HttpResponse httpResponse) {
                r.statusCode = httpResponse.getStatus().getStatusCode();
                r.content = httpResponse.getResultAsString();
                r.completed = true;
            }
        });
        // The holder's fields are volatile, so writes made on the callback thread become visible
        // to this loop without locking. An interrupt is printed and the wait goes on.
        while (!r.stopped && !r.completed) {

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return r;
    }

    public static void postJson(final String url, final String content, final HttpResponseListener listener) {
        postJsonWithHeaders(url, null, content, listener);
    }

    public static void postJsonWithHeaders(final String url, HashMap<String, String> headers, final String content, final HttpResponseListener listener) {
        HttpRequest post = new HttpRequest("POST");
        post.setTimeOut(30000);
        post.setUrl(url);
        addHeaders(headers, post);
        post.setHeader("Content-type", "application/json; charset=utf-8");
        post.setContent(content);
        Gdx.net.sendHttpRequest(post, listener);
    }

    /**
     * content must be non-null, since its length sizes the request body, which is sent from an
     * in-memory stream.
     */
    public static void postBytes(final String url, HashMap<String, String> headers, final byte[] content, final HttpResponseListener listener) {
        HttpRequest post = new HttpRequest("POST");
        post.setTimeOut(30000);
        post.setUrl(url);
        addHeaders(headers, post);
        post.setHeader("Content-type", "octet-stream");
        post.setContent(new ByteArrayInputStream(content), content.length);
        Gdx.net.sendHttpRequest(post, listener);
    }

    /**
     * Downloads the content and streams it to the listener.
     */
    public static void download(String url, final DownloadListener listener) {
        // Errors thrown while building or sending the request are passed to onError(e) rather than
        // thrown to the caller.
        try {
            HttpRequest httpGet = new HttpRequest("GET");
            httpGet.setUrl(url);

            // Keeps ResponseHolder's cancel and failure bookkeeping but replaces its response
            // handler, so content is never filled here.
            HttpResponseListener resp = new ResponseHolder() {

                @Override
                public void cancelled() {
                    super.cancelled();
                    listener.onError(null);
                }

                @Override
                public void failed(Throwable t) {
                    super.failed(t);
                    listener.onError(t);
                }

                @Override
                public void handleHttpResponse(HttpResponse httpResponse) {
                    statusCode = httpResponse.getStatus().getStatusCode();
                    InputStream input = httpResponse.getResultAsStream();
                    // The same 16384-byte buffer is reused for every chunk, so a listener that
                    // keeps data must copy the first length bytes inside onData.
                    byte data[] = new byte[16384];
                    try {
                        int total = 0;
                        int read;
                        // For example, a 40000-byte body read in full chunks calls onData three
                        // times, with downloaded 16384, 32768 and 40000 and length 16384, 16384
                        // and 7232; read may also return fewer bytes than the buffer holds.
                        while ((read = input.read(data)) != -1) {
                            total += read;
                            if (listener != null) {
                                listener.onData(total, 0, data, read);
                            }
                        }
                        // onComplete comes only after the stream ends and is closed; a read or
                        // close error goes to the catch, which reports onError and marks the
                        // holder finished with the exception.
                        input.close();
                        if (listener != null) {
                            listener.onComplete();
                        }
                    } catch (Exception ex) {
                        if (listener != null) {
                            listener.onError(null);
                        }

                        ex.printStackTrace();
                        this.stopped = true;
                        this.error = ex;
                        this.completed = true;
                    }
                }
            };
            Gdx.net.sendHttpRequest(httpGet, resp);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        }
    }

    /**
     * Copies each entry as a request header; a null map adds nothing.
     */
    public static void addHeaders(HashMap<String, String> headers, HttpRequest post) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                post.setHeader(entry.getKey(), entry.getValue());
            }
        }
    }


    /**
     * Reports true when the GET answers with a status from 200 through 399, so 200 and 302 give
     * true while 404 or 500 give false; failure and cancellation give false too.
     */
    public static void checkUrl(String url, final ResultListener listener) {
        get(url, new HttpResponseListener() {
            @Override
            public void cancelled() {
                listener.onResult(false);
            }

            @Override
            public void failed(Throwable t) {
                listener.onResult(false);
            }

            @Override
            public void handleHttpResponse(HttpResponse httpResponse) {
                listener.onResult(httpResponse.getStatus().getStatusCode() >= 200 && httpResponse.getStatus().getStatusCode() < 400);
            }
        });
    }

    public interface ResultListener {
        void onResult(boolean result);
    }

    /**
     * Default listener that stores the outcome in volatile fields for another thread to poll: a
     * response fills statusCode and content and sets completed, a failure prints and stores the
     * throwable and sets both flags, and cancellation sets both flags with no error.
     */
    public static class ResponseHolder implements HttpResponseListener {
        public volatile int statusCode;
        public volatile Throwable error;
        public volatile String content;
        public volatile boolean completed = false;
        public volatile boolean stopped = false;

        @Override
        public void cancelled() {
            this.completed = true;
            this.stopped = true;
        }

        @Override
        public void failed(Throwable t) {
            t.printStackTrace();
            this.completed = true;
            this.stopped = true;
            this.error = t;
        }

        @Override
        public void handleHttpResponse(HttpResponse httpResponse) {
            this.statusCode = httpResponse.getStatus().getStatusCode();
            this.content = httpResponse.getResultAsString();
            this.completed = true;
        }
    }
}

package app.http;

/**
 * In onData, only the first length bytes of bytes are valid.
 */
public interface DownloadListener {
    /**
     * Downloaded
     */
    void onData(int downloaded, int total, byte[] bytes, int length);

    /**
     * Failed downloading
     *
     * @param t Exception
     */
    void onError(Throwable t);

    /**
     * Download completed
     */
    void onComplete();

}

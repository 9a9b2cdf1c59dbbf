package network;

import com.brarito.milelia.MileLiaGame;

import app.http.HttpClient;
import json.objects.request.BaseRequest;

/**
 * Tells whether the game server can be reached.
 */
public class NetworkChecker {

    /** The listener gets true when the server answers with a 2xx or 3xx status. */
    public static void checkConnection(HttpClient.ResultListener listener) {
        String url = BaseRequest.URL != null ? BaseRequest.URL : MileLiaGame.getDefaultUrl();
        HttpClient.checkUrl(url, listener);
    }
}

package app.net;

import json.objects.request.BaseRequest;

/**
 * Prepares the request layer outside a running game: requests are posted to the configured
 * server unless the game has already chosen one.
 */
public class RequestManager {

    public final NetworkConfig config;

    public RequestManager(NetworkConfig config) {
        this.config = config;
        if (BaseRequest.URL == null) {
            BaseRequest.URL = config.serverUrl;
        }
    }
}

/*
 * Responds to each instance ID token refresh by having a TokenRegistry bound to this service
 * refresh its tokens.
 */
package com.brarito.milelia.android.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

import app.gcm.TokenRegistry;

public class WordBuzzInstanceIDService extends InstanceIDListenerService {
    public final void registerToken()
    {
        TokenRegistry registry = new TokenRegistry(this);
        registry.refreshTokens();
    }

    // Re-register whenever the instance ID token is refreshed
    @Override
    public void onTokenRefresh() {
        registerToken();
    }
}

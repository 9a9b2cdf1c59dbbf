// Stand-in for Facebook Audience Network's AudienceNetworkAds.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    /**
     * This only sets a flag that nothing reads, and no SDK starts.
     */
    public static void initialize(Context context) {
        initialized = true;
    }
}

/*
 * Provides an application-level initialize hook whose body does nothing.
 */
package app.android;

import android.app.Application;

public class AppInitializer {
    public static void initialize(Application mContext) {
    }
}

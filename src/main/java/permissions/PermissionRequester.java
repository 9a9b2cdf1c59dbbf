package permissions;

import android.app.Activity;
import android.os.Build;

/**
 * Asks the user for runtime permissions. The answer reaches the activity's
 * onRequestPermissionsResult with the same request code.
 */
public class PermissionRequester {

    /**
     * Below API 23 permissions are granted at install, so there is nothing to ask.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}

package compat;

import android.content.Context;
import android.os.Process;

/**
 * Permission checks that work on every API level.
 */
public class PermissionUtil {

    /**
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}

package app.social;

import java.util.Set;

public interface PermissionsCallback {

    /**
     * Callback for permissions requests.
     *
     * @param granted Set containing the granted permissions
     */
    void onPermissions(Set<String> granted);

}

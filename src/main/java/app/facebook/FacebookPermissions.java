package app.facebook;

import java.util.Arrays;
import java.util.List;

/**
 * The Facebook permissions the game asks for.
 */
public class FacebookPermissions {

    /** Needed to list the player's friends. */
    public static final String permission = "user_friends";

    /** Asked for at login. */
    public static List<String> getReadPermissions() {
        return Arrays.asList("public_profile", "email", permission);
    }

    /** Both must be granted before a sync can go on. */
    public static List<String> getRequiredPermissions() {
        return Arrays.asList(permission, "email");
    }

    /** Asked for before the friend list is read. */
    public static List<String> getPermissions() {
        return Arrays.asList(permission);
    }

    /** Asked for before posting to the player's wall. */
    public static List<String> getPublishPermissions() {
        return Arrays.asList("publish_actions");
    }
}

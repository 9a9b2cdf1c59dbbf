package app.platform;

import com.brarito.milelia.MileLiaGame;

import util.StringUtils;

/**
 * Tells at run-time whether this platform points the game at its own servers.
 */
public class PlatformDetector {

    /** True when the platform's settings name a server address of their own. */
    public static boolean detectPlatform() {
        return MileLiaGame.getSettings() != null && !StringUtils.isBlank(MileLiaGame.getSettings().getServerUrlOverride());
    }
}

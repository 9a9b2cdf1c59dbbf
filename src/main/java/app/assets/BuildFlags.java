/*
 * Both flags hold the result of PlatformDetector.detectPlatform(), computed once when the class is
 * initialised.
 */
package app.assets;

import app.platform.PlatformDetector;

/**
 * Platform flags determined at run-time
 */
public class BuildFlags
{
	public static final boolean isWebPlatform = PlatformDetector.detectPlatform();

	public static final boolean isMobilePlatform = PlatformDetector.detectPlatform();
	
}

/*
 * Receives one image download's outcome for SocialCache: each outcome lowers the owner's
 * active-load count raised in requestImage, and a loaded pixmap is passed to ImageLoadedRunnable
 * on the render thread.
 */
package app.user;

import com.badlogic.gdx.graphics.Pixmap;
import com.brarito.milelia.MileLiaGame;

import app.bridge.PlatformBridge;
import com.badlogic.gdx.Gdx;

public class ImageLoadCallback implements PlatformBridge.DownloadCallback {
	public final SocialCache owner;
	public final String tag;
	public final boolean cache;
	public final String userId;

	public ImageLoadCallback(SocialCache owner,
							 String tag,
							 boolean cache,
							 String userId) {
		this.owner = owner;
		this.tag = tag;
		this.cache = cache;
		this.userId = userId;
	}

	@Override
	public void onError(Throwable t) {
		owner.activeLoads--;
		// A null error means a cancelled request and is not reported.
		if (t != null) {
			MileLiaGame.reportError(t, false);
		}
	}

	@Override
	public void onLoaded(Pixmap loaded) {
		Gdx.app.postRunnable(new ImageLoadedRunnable(this, loaded));
	}
}

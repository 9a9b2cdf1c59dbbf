/*
 * Finishes a successful download on the render thread: it frees the load slot, turns the pixmap
 * into a texture region under the callback's tag, and only if that succeeds saves it to a file
 * when requested and keeps it in the owner's pixmap cache.
 */
package app.user;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.BaseScreen;

import com.badlogic.gdx.Gdx;
import app.text.GdxUtils;

public class ImageLoadedRunnable implements Runnable {
	public final ImageLoadCallback callback;
	public final Pixmap pixmap;

	public ImageLoadedRunnable(final ImageLoadCallback callback,
							   final Pixmap pixmap) {
		this.callback = callback;
		this.pixmap = pixmap;
	}

	@Override
	public void run() {
		// The count drops before the texture work, so a failure there still frees the slot.
		callback.owner.activeLoads--;
		final TextureRegion cached = MileLiaGame.getTextureCache().addPixmap(
				((BaseScreen) MileLiaGame.instance.getScreen()).renderer,
				callback.tag, pixmap);
		if (cached != null) {
			if (callback.cache && Gdx.files.isLocalStorageAvailable()) {
				callback.owner.writePixmap(callback.userId, pixmap);
			}

			callback.owner.pixmapCache.put(callback.userId, pixmap);
		}
		GdxUtils.requestRendering();
	}
}

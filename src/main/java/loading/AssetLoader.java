package loading;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetErrorListener;
import com.badlogic.gdx.assets.AssetManager;

/**
 * The game's asset manager: libGDX's AssetManager with the project's load listener.
 */
public class AssetLoader extends AssetManager {

	/**
	 * Load errors go to the listener, with the asset they concern.
	 */
	public void setListener(final AssetLoadListener listener) {
		setErrorListener(new AssetErrorListener() {
			@Override
			public void error(AssetDescriptor asset, Throwable throwable) {
				listener.onLoadEvent(new AssetLoadEvent(asset), throwable);
			}
		});
	}
}

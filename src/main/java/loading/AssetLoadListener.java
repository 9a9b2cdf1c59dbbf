package loading;

/**
 * Told about load events of an AssetLoader, e.g. an asset that failed with its cause.
 */
public interface AssetLoadListener {

	void onLoadEvent(AssetLoadEvent event, Throwable cause);
}

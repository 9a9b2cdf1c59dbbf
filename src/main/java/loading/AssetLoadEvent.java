/*
 * Wraps the libGDX AssetDescriptor of one asset, so a load listener can read its file name and
 * class.
 */
package loading;

import com.badlogic.gdx.assets.AssetDescriptor;

/**
 * The asset an AssetLoadListener is told about.
 */
public class AssetLoadEvent {

	public final AssetDescriptor descriptor;

	public AssetLoadEvent(AssetDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public String getFileName() {
		return descriptor.fileName;
	}

	public Class getType() {
		return descriptor.type;
	}
}

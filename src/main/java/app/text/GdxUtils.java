package app.text;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class GdxUtils {
    public static float scaleToViewport(float amount, TextureRegion region) {
		// Multiplies amount by getRegionHeight() / getRegionWidth(), e.g. 800 / 400 with amount 10 gives 20.
		return (((float) region.getRegionHeight()/(float)region.getRegionWidth()))*amount;
    }

	public static void requestRendering() {
		Graphics graphics = Gdx.graphics;
		// When Gdx.graphics is null, both calls do nothing.
		if (graphics != null) {
			graphics.requestRendering();
		}
	}

	public static void setContinuousRendering(boolean continuous) {
		Graphics graphics = Gdx.graphics;
		if (graphics != null) {
			graphics.setContinuousRendering(continuous);
		}
	}
}

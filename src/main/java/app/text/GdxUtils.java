package app.text;

import app.core.GameContext;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.g2d.l_2;

public class GdxUtils {
    public static float scaleToViewport(float amount, l_2 viewport) {
		// Multiplies amount by b() / c(), e.g. 800 / 400 with amount 10 gives 20.
		return (((float) viewport.b()/(float)viewport.c()))*amount;
    }

	public static void requestRendering() {
		Graphics graphics = GameContext.graphics;
		// When GameContext.graphics is null, both calls do nothing.
		if (graphics != null) {
			graphics.g();
		}
	}

	public static void setContinuousRendering(boolean interval) {
		Graphics graphics = GameContext.graphics;
		if (graphics != null) {
			graphics.h(interval);
		}
	}
}

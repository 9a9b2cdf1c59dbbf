package app.effect;

import com.badlogic.gdx.graphics.g2d.j_2;
import com.badlogic.gdx.math.Vector2;
import com.brarito.milelia.LayoutManager;
import app.text.ColorUtils;

public class SpeedScaledSprite extends PhysicsSprite {

	@Override
	public void draw(j_2 batch) {
		// Uses its own color only; tinted and the flip fields are ignored here.
		batch.O(ColorUtils.scaleAlphaToFloatBits(color, Math.min(life / lifeSpan, 1)));

		float scale = size / region.c();
		float dim = Math.max(region.c(), region.b());
		if (LayoutManager.isNear(x, y, dim, dim)) {
			// The second scale is 0.8 plus Vector2.i(velocityX, velocityY) over the short side: a
			// value of 0.2 short sides gives 1.0.
			batch.C(region,
					x, y,
					drawWidth, drawHeight,
					region.c(), region.b(),
					scale, scale * (Vector2.i(velocityX, velocityY) / LayoutManager.getShortSide() + .8f),
					angle);
		} else {
			// we've moved off-screen, so kill ourself
			life = 0;
		}
	}
}

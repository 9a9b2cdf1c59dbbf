/*
 * A PhysicsSprite whose vertical scale stretches with speed: the factor is speed over the short
 * side plus 0.8, so 0.8 at rest and 1.8 at one short side per second. It fades and ends its life
 * off the layout like its parent, but uses neither tint nor flip.
 */
package app.effect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.brarito.milelia.LayoutManager;
import app.text.ColorUtils;

public class SpeedScaledSprite extends PhysicsSprite {

	@Override
	public void draw(SpriteBatch batch) {
		batch.setPackedColor(ColorUtils.scaleAlphaToFloatBits(color, Math.min(life / lifeSpan, 1)));

		float scale = size / region.getRegionWidth();
		float dim = Math.max(region.getRegionWidth(), region.getRegionHeight());
		if (LayoutManager.isNear(x, y, dim, dim)) {
			batch.draw(region,
					x, y,
					drawWidth, drawHeight,
					region.getRegionWidth(), region.getRegionHeight(),
					scale, scale * (Vector2.len(velocityX, velocityY) / LayoutManager.getShortSide() + .8f),
					angle);
		} else {
			// we've moved off-screen, so kill ourself
			life = 0;
		}
	}
}

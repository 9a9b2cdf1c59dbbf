/*
 * A spinning sprite with its own region, a pivot that drifts toward the region center, a downward
 * pull that grows each frame, and a fade over its last half second. spawn sets region, starting
 * pivot and motion; update cuts remaining life once the sprite leaves the layout, then applies
 * SpinningSprite's motion.
 */
package app.effect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.LayoutManager;
import app.util.Rng;

public class FadingSprite extends SpinningSprite {

	public float smoothedX;
	public float smoothedY;
	public TextureRegion region;

	@Override
	public void draw(SpriteBatch batch) {
		float scale = size / region.getRegionWidth();
		// spawn sets lifeSpan to 0.5, so alpha stays full until the last 0.5 of life.
		batch.setColor(1, 1, 1, Math.min(life / lifeSpan, 1));
		batch.draw(region,
				x, y,
				smoothedX, smoothedY,
				region.getRegionWidth(), region.getRegionHeight(),
				scale, scale,
				angle);
	}

	@Override
	public void update(float delta) {
		if (!LayoutManager.isInside(x, y)) {
			// Leaving the layout caps remaining life at 0.5, so the sprite fades instead of
			// vanishing.
			if (life > .5f) {
				life = .5f;
			}
		}
		super.update(delta);
		// spawn sets friction to 0, leaving spin unchanged here unless friction is changed.
		spin *= (1 - friction * delta);
		// Moves 1% of the way toward half of region.getRegionWidth() per update regardless of delta: from 0
		// toward 32, the first step gives 0.32.
		smoothedX = (smoothedX * 99 + region.getRegionWidth() * .5f) * .01f;
		smoothedY = (smoothedY * 99 + region.getRegionHeight() * .5f) * .01f;
		// gravity drops 100 per second, e.g. 200 below its starting value after 2 seconds.
		gravity -= delta * 100;
	}

	public void spawn(TextureRegion region, float xCenter, float yCenter, float smoothedX, float smoothedY, float life, float angle, float speed, float size, float angVelocity) {
		this.region = region;
		this.smoothedX = smoothedX;
		this.smoothedY = smoothedY;

		super.init(xCenter, yCenter, life);
		lifeSpan = .5f;
		double radians = angle * Math.PI / 180;
		velocityX = (float) (speed * Math.cos(radians));
		velocityY = (float) (speed * Math.sin(radians));
		this.size = size;
		this.gravity = -LayoutManager.getShortSide() * .2f;
		friction = 0;
		growth = angVelocity;
		// angle is both launch direction in degrees and starting rotation.
		this.angle = angle;
		spin = Rng.nextInt(1200) - 600;
	}
}

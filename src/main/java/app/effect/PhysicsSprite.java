/*
 * A general particle with velocity, friction, a constant vertical drag, growth and spin, drawn
 * from any region with optional tint and flip. spawn fills the fields; update lowers life, then
 * moves, resizes and turns the sprite; draw fades by life over lifeSpan and sets life to zero when
 * the sprite is not near the layout, so the pool drops it on its next update.
 */
package app.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.utilsgwtsafe.numbers.NumberUtils;
import com.brarito.milelia.LayoutManager;
import app.text.ColorUtils;
import app.util.Angles;

public class PhysicsSprite extends Entity {

	public float velocityX;
	public float velocityY;
	/**
	 * drag is added to velocityY each second, as a constant vertical acceleration.
	 */
	public float drag = 0;
	public float size;
	public float friction;
	public float growth;
	public int color;
	public float angle;
	public TextureRegion region;
	public float spin;
	public boolean tinted;
	public float drawWidth;
	public float drawHeight;
	public float lifeSpan;
	public boolean followsVelocity;
	public boolean flipX;
	public boolean flipY;

	@Override
	public void draw(SpriteBatch batch) {
		final Color tint;
		if (tinted) {
			// save current tint
			tint = batch.getColor().cpy();
			// With tinted, the batch's current color is the base and only its alpha is scaled by
			// the fade.
			batch.setPackedColor(ColorUtils.scaleAlphaToFloatBits(tint.toIntBits(), Math.min(life / lifeSpan, 1)));
		} else {
			// Here the sprite's own packed color is used and the batch color is not restored
			// afterwards.
			tint = Color.WHITE;
			batch.setPackedColor(ColorUtils.scaleAlphaToFloatBits(color, Math.min(life / lifeSpan, 1)));
		}
		float scale = size / region.getRegionWidth();
		// The larger region side serves as both width and height in the nearness check.
		float dim = Math.max(region.getRegionWidth(), region.getRegionHeight());
		if (LayoutManager.isNear(x, y, dim, dim)) {

			// TextureRegion.flip toggles, so passing only the mismatches brings the region to the
			// wanted flip on each axis.
			region.flip(region.isFlipX() != flipX, region.isFlipY() != flipY);

			batch.draw(region,
					x, y,
					drawWidth, drawHeight,
					region.getRegionWidth(), region.getRegionHeight(),
					scale, scale,
					angle);
			if (tinted) {
				// return tint
				batch.setPackedColor(tint.toFloatBits());
			}
		} else {
			// we've moved off-screen, so kill ourself
			life = 0;
			if (tinted) {
				batch.setPackedColor(tint.toFloatBits());
			}
		}
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		x += velocityX * delta;
		y += velocityY * delta;
		// size stops at 0, so negative growth shrinks the sprite to nothing.
		size = Math.max(size + growth * delta, 0);
		// The damping term is capped at 1 so the factor never goes negative, e.g. friction 30 and
		// delta 0.05 give 1.5, capped, and velocity becomes 0.
		velocityX *= 1 - NumberUtils.min(friction * delta, 1f);
		velocityY = velocityY * (1 - NumberUtils.min(friction * delta, 1f)) + drag * delta;
		if (followsVelocity) {
			// Faces along the velocity, offset by 90 degrees from Angles.vectorAngle.
			angle = Angles.vectorAngle(velocityX, velocityY) + 90;
		} else {
			angle += spin * delta;
		}
	}

	public void setFlip(boolean flipX, boolean flipY) {
		this.flipX = flipX;
		this.flipY = flipY;
	}

	public void spawn(TextureRegion region, float xCenter, float yCenter, float sizeX, float sizeY, float life, float gravity, float angle, float speed, Color color, float size, float friction, float angVelocity, float angSpeed, float growth, float drag) {
		this.region = region;
		drawWidth = region.getRegionWidth() * sizeX;
		drawHeight = region.getRegionHeight() * sizeY;
		// x and y are the lower-left corner, moved by half the region size so the unscaled region
		// centers on (xCenter, yCenter).
		super.init(xCenter - region.getRegionWidth() * .5f, yCenter - region.getRegionHeight() * .5f, life);
		lifeSpan = gravity;
		// angle goes straight into Math.cos and Math.sin, which read it as radians.
		velocityX = (float) (speed * Math.cos(angle));
		velocityY = (float) (speed * Math.sin(angle));
		this.size = size;
		this.friction = friction;
		this.drag = drag;
		this.growth = growth;
		this.color = color.toIntBits();
		// Starting rotation comes from angVelocity and spin from angSpeed, while lifeSpan comes
		// from the gravity argument.
		this.angle = angVelocity;
		this.spin = angSpeed;
		// Pooled entries are reused, so a previous followsVelocity is cleared; set it after spawn
		// to enable it.
		this.followsVelocity = false;
	}

	public void spawnLine(TextureRegion region, float xCenter, float yCenter, float life, float gravity, float angle, float speed, Color color, float size, float friction, float angVelocity, float angSpeed, float growth, float drag) {
		// sizeX and sizeY of 0.5 make drawWidth and drawHeight half of region.getRegionWidth() and region.getRegionHeight().
		spawn(region, xCenter, yCenter, 0.5f, 0.5f, life, gravity, angle, speed, color, size, friction, angVelocity, angSpeed, growth, drag);
	}
}

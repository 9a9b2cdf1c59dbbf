/*
 * A particle drawn with sparkRegion that moves by velocity, friction and gravity, grows or
 * shrinks, spins and fades. spawn sets velocity from an angle in degrees plus a random rotation
 * and spin; update lowers life and integrates motion; draw scales the spark to size and rotates it
 * around its center. Subclasses reuse update and replace draw.
 */
package app.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.milelia.MileLiaGame;
import app.text.ColorUtils;
import app.util.Rng;

public class SpinningSprite extends Entity {

	public float velocityX;
	public float velocityY;
	public int color;
	public float size;
	public float friction;
	public float growth;
	public float angle;
	public float spin;
	public float lifeSpan;
	/**
	 * spawn never assigns this field; its gravity argument becomes lifeSpan instead.
	 */
	public float gravity = .01f;

	@Override
	public void draw(SpriteBatch batch) {
		// Alpha is life over lifeSpan capped at 1, so the sprite fades only once life drops below
		// lifeSpan.
		batch.setPackedColor(ColorUtils.scaleAlphaToFloatBits(color, Math.min(life / lifeSpan, 1)));
		// Scale maps size to the spark width, e.g. size 16 on a 32-wide spark gives 0.5.
		float scale = size / MileLiaGame.getAssets().sparkRegion.getRegionWidth();
		batch.draw(MileLiaGame.getAssets().sparkRegion, x, y,
				MileLiaGame.getAssets().sparkRegion.getRegionWidth() * .5f, MileLiaGame.getAssets().sparkRegion.getRegionHeight() * .5f,
				MileLiaGame.getAssets().sparkRegion.getRegionWidth(), MileLiaGame.getAssets().sparkRegion.getRegionHeight(),
				scale, scale, angle);
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		x += velocityX * delta;
		y += velocityY * delta;
		size = Math.max(size + growth * delta, 0);
		// e.g. friction 0.4 and delta 0.016 multiply velocity by 0.9936.
		velocityX *= 1 - friction * delta;
		// gravity is added to vertical velocity per second, after friction is applied.
		velocityY = velocityY * (1 - friction * delta) + gravity * delta;
		angle += spin * delta;
	}

	public void spawn(float x, float y, float life, float gravity, float angle, float speed, Color color, float size, float friction, float growth) {
		// The given point is shifted by half of sparkRegion.getRegionWidth() and sparkRegion.getRegionHeight().
		super.init(x - MileLiaGame.getAssets().sparkRegion.getRegionWidth() * .5f, y - MileLiaGame.getAssets().sparkRegion.getRegionHeight() * .5f, life);
		lifeSpan = gravity;
		double radians = angle * Math.PI / 180;
		velocityX = (float) (speed * Math.cos(radians));
		velocityY = (float) (speed * Math.sin(radians));
		this.size = size;
		this.friction = friction;
		this.growth = growth;
		this.color = color.toIntBits();
		// Rotation starts at a random whole degree below 360.
		this.angle = Rng.nextInt(360);
		this.spin = Rng.nextInt(600) - 300;
	}

}

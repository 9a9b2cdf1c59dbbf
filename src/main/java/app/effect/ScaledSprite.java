/*
 * A spinning sprite that draws its own region with a pivot at fractions scaleX and scaleY of the
 * region size and a uniform scale from size. spawn sets a downward gravity of 0.4 short side,
 * friction 0.4 and a random spin; update ends life when not near the layout, moves via
 * SpinningSprite, then recomputes scale.
 */
package app.effect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.LayoutManager;
import app.util.Rng;

public class ScaledSprite extends SpinningSprite {

	public TextureRegion region;
	public float scaleX;
	public float scaleY;
	public float scale;
	
	@Override
	public void draw(SpriteBatch batch) {
		batch.draw(region, 
				x, y, 
				region.getRegionWidth()  * scaleX, region.getRegionHeight()  * scaleY, 
				region.getRegionWidth(), region.getRegionHeight(), 
				scale, scale,
				angle);
	}

	@Override
	public void update(float delta) {
		// The nearness check uses the scale from the previous update, since scale is recomputed
		// after moving.
		if (!LayoutManager.isNear(x, y, region.getRegionWidth() * scale, region.getRegionHeight() * scale)) {
			// we've moved off-screen, so kill ourself
			life = 0;
		}
		super.update(delta);
		// e.g. size 32 on a 64-wide region gives scale 0.5.
		scale = size / region.getRegionWidth();
	}
	
	public void spawn(TextureRegion region, float xCenter, float yCenter, float scaleX, float scaleY, float life, float gravity, float angle, float speed, float size, float angVelocity) {
		this.region = region;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		
		super.init(xCenter - region.getRegionWidth() * .5f, yCenter - region.getRegionHeight() * .5f, life);
		this.gravity = -LayoutManager.getShortSide() * .4f;
		// lifeSpan takes the gravity argument, while this.gravity comes from the short side.
		this.lifeSpan = gravity;
		double radians = angle * Math.PI / 180;
		velocityX = (float) (speed * Math.cos(radians));
		velocityY = (float) (speed * Math.sin(radians));
		this.size = size;
		scale = size / region.getRegionWidth();
		friction = .4f;
		growth = angVelocity;
		// Each spawn starts unrotated, with spin picked from Rng.nextInt(600) minus 300.
		this.angle = 0;
		spin = Rng.nextInt(600) - 300;
	}
}

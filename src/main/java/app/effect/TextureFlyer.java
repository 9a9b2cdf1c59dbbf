/*
 * A region that flies in a straight line from its spawn point, rotated and fading, and ends its
 * life once it passes beyond a layout edge by its own width or drawn height. spawn turns the given
 * angle plus 90 into velocity, takes the drawn height from LayoutManager.convertWidth, and sets
 * the fade length.
 */
package app.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.LayoutManager;
import app.text.ColorUtils;

public class TextureFlyer extends Entity {
	public TextureRegion region;
	public float velocityX;
	public float velocityY;
	public float width;
	public float halfHeight;
	public float rotation;
	public float jitter;
	public int tint;

	@Override
	public void draw(SpriteBatch batch) {
		// Fades over halfHeight, which is half the starting life, e.g. radius 2 stays opaque until
		// the last 1.
		batch.setPackedColor(ColorUtils.scaleAlphaToFloatBits(tint, Math.min(life / halfHeight, 1)));
		batch.draw(region,
				x, this.y, width * .5f, 0, 
				width, jitter, 1, 1, rotation);
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);
		x += velocityX * delta;
		this.y += velocityY * delta;
		// Margins of width and jitter let the region clear the edge before its life is ended.
		if (x > LayoutManager.getWidth() + width) {
			life = 0;
		} else if (x < -width) {
			life = 0;
		} else if (this.y > LayoutManager.getHeight() + jitter) {
			life = 0;
		} else if (this.y < -jitter) {
			life = 0;
		}
	}
	
	public void spawn(float centerX, float topY, float radius, float minYVAngle, float velocity, Color color, float blurredWidth, TextureRegion region) {
		this.region = region;
		super.init(centerX, topY, radius);
		this.rotation = minYVAngle;
		// The velocity direction is 90 degrees past rotation, e.g. 0 moves along +y since cos 90
		// is 0 and sin 90 is 1.
		minYVAngle += 90;
		double radians = minYVAngle * Math.PI / 180;
		velocityX = (float) (velocity * Math.cos(radians));
		velocityY = (float) (velocity * Math.sin(radians));
		width = blurredWidth;
		this.jitter = LayoutManager.convertWidth(blurredWidth, region);
		halfHeight = radius * .5f;
		tint = color.toIntBits();
	}
}

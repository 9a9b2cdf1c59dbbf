/*
 * One straight beam piece, drawn as a start cap stretched to its length plus an end cap at each
 * end, fading as life runs out. configure turns two endpoints into position, length, angle and
 * packed color and must run before draw; each draw call then rotates around the start point by
 * angle.
 */
package app.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.MileLiaGame;
import app.text.ColorUtils;

public class BeamSegment extends Entity {

	public float angle;
	public float length;
	public float duration;
	public int thickness;
	public int color;

	@Override
	public void draw(SpriteBatch batch) {
		drawBeam(batch);
	}

	public final void drawBeam(SpriteBatch batch) {
		// Alpha is life over duration capped at 1, e.g. 0.25 life left of 1 gives quarter opacity.
		batch.setPackedColor(ColorUtils.scaleAlphaToFloatBits(color, Math.min(life / duration, 1)));
		TextureRegion drawnRegion = MileLiaGame.getAssets().startCap;
		batch.draw(drawnRegion,
				x, y,
				0, thickness * .5f,
				length, thickness,
				1, 1,
				angle);

		drawnRegion = MileLiaGame.getAssets().endCap;
		// Rotating the end cap by 180 makes it face back from the start point.
		batch.draw(drawnRegion,
				x, y,
				0, thickness * .5f,
				thickness, thickness,
				1, 1,
				angle + 180);

		drawnRegion = MileLiaGame.getAssets().endCap;
		// The origin of -length puts the pivot back at the start point, so this cap turns with the
		// body and lands on the far end.
		batch.draw(drawnRegion,
				x + length, y,
				-length, thickness * .5f,
				thickness, thickness,
				1, 1,
				angle);
	}

	public void configure(float duration, float x1, float y1, float x2, float y2, int thickness, Color color) {
		// y is lowered by half the thickness so that, with the origin at half thickness, the band
		// is centered on the line.
		super.init(x1, y1 - thickness * .5f, duration);
		this.duration = duration;
		this.thickness = thickness;
		final float xDist = x2 - x1;
		final float yDist = y2 - y1;
		this.color = color.toIntBits();
		// A zero-length piece gets life 0 so the pool drops it on its next update; length and
		// angle keep earlier values.
		if (xDist == 0 && yDist == 0) {
			life = 0;
		} else {
			length = (float) Math.sqrt(xDist * xDist + yDist * yDist);
			// atan2 in degrees, e.g. a delta of (0, 10) gives 90.
			angle = (float) (Math.atan2(yDist, xDist) * 180 / Math.PI);
		}
	}

}

/*
 * Draws jagged beams as a pool of short-lived BeamSegment entries. addLine splits a straight line
 * into randomly offset pieces, each with a life of 1, and addSegment adds one unsplit piece with a
 * caller-chosen life; both take entries through nextEntry. render updates and draws the live
 * pieces with the beam shader and blend preset 3, then pops the blend and switches to the glow
 * shader.
 */
package app.effect;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import app.text.BlendStack;
import app.util.Rng;

public class BeamEffect extends PooledEffect {

	public BeamEffect() {
		// The pool holds 500 segments; later requests wrap around and reconfigure the earliest
		// slots.
		super(BeamSegment.class, 500);
	}

	@Override
	public void render(SpriteBatch batch, float delta) {
		if (pool.hasActive()) {
			batch.setShader(MileLiaGame.getShaders().getBeamTexture());
			BlendStack.setBlendPreset(batch, 3);
			pool.updateAndDraw(batch, delta);
			BlendStack.popBlendFunc(batch);
			batch.setShader(MileLiaGame.getShaders().getGlowTexture());
			batch.draw(MileLiaGame.getAssets().pixel, -10, -10, 1, 1);
		}
	}

	public void addLine(float x1, float y1, float x2, float y2, Color color, float width) {
		final float xDist = x2 - x1;
		float yDist = y2 - y1;
		int lineWidth = LayoutManager.toPixels(width);
		final float length = (float) Math.sqrt(xDist * xDist + yDist * yDist);
		// jitter is a thirtieth of the short side, e.g. 20 for a short side of 600, and serves as
		// both step length and random offset range.
		final int jitter = LayoutManager.getShortSide() / 30;
		float mult = jitter;
		// div is the number of pieces, e.g. length 100 with jitter 20 gives 5.
		float div = length / mult;
		if (div <= 1) {
			nextEntry().configure(1, x1, y1, x2, y2, lineWidth, color);
		} else {
			float x = x1;
			float y = y1;
			float newX;
			float newY;
			// With div 5, i runs 1 to 4, giving four bent points; the final piece after the loop
			// makes five.
			for (int i = 1; i < div; i++) {
				newX = x1 + xDist / div * i + Rng.nextInt(jitter) - mult * .5f;
				newY = y1 + yDist / div * i + Rng.nextInt(jitter) - mult * .5f;
				// A piece with both ends outside the layout is skipped, but x and y still advance
				// so the next piece starts at the bent point.
				if (LayoutManager.isInside(x, y) || LayoutManager.isInside(newX, newY)) {
					nextEntry().configure(1, (int) x, (int) y, (int) newX, (int) newY, lineWidth, color);
				}
				x = newX;
				y = newY;
			}
			// The last piece ends exactly on (x2, y2), so the beam ends where asked.
			if (LayoutManager.isInside(x, y) || LayoutManager.isInside(x2, y2)) {
				nextEntry().configure(1, (int) x, (int) y, (int) x2, (int) y2, lineWidth, color);
			}
		}
	}

	public void addSegment(float x1, float y1, float x2, float y2, float life, Color color, float width) {
		int lineWidth = LayoutManager.toPixels(width);
		nextEntry().configure(life, x1, y1, x2, y2, lineWidth, color);
	}

	@Override
	public BeamSegment nextEntry() {
		// The cast matches the pool, which is built from BeamSegment.class.
		return (BeamSegment) super.nextEntry();
	}

}

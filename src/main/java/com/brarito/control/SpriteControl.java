package com.brarito.control;

import com.badlogic.gdx.graphics.b_2;
import com.badlogic.gdx.graphics.g2d.j_2;
import com.badlogic.gdx.graphics.g2d.l_2;
import com.brarito.milelia.LayoutManager;
import shaders.Shader;
import ui.stage.NestedControl;
import app.text.BlendStack;

/**
 * Draws one region, rotated about its centre, and never takes input.
 */
public class SpriteControl extends BaseControl {
	public l_2 region;
	public boolean flipped;
	public int rotation;
	public Shader shader = null;
	public int blendMode = 0;
	public b_2 tint = b_2.e;

	public SpriteControl (NestedControl parent, l_2 region, float width) {
		super(parent);
		setReceivesInput(ReceivesInput.NEVER);
		setRegion(region, width);
	}

	public final l_2 createFlipped (l_2 region) {
		l_2 flipRegion = new l_2(region);
		flipRegion.a(true, false);
		return flipRegion;
	}

	public boolean isOnScreen () {
		return LayoutManager.isOnScreen(bounds.viewport.x, bounds.viewport.y, bounds.viewport.width, bounds.viewport.height);
	}

	@Override
	public void drawContent (j_2 batch, float stateTime) {
		Shader s = null;
		if (shader != null) {
			// The batch's previous shader is saved here and restored after the draw.
			s = batch.H();
			batch.Q(shader);
		}
		if (blendMode != 0) {
			BlendStack.begin(batch, blendMode);
		}
		// The tint is compared by reference with b_2.e. Any other object, even an equal one, is
		// set and then reset to b_2.e.
		if (tint != b_2.e) {
			batch.N(tint);
		}
		batch.C(region, getX(), getY(), getWidth() * 0.5f,
				getHeight() * 0.5f, getWidth(), getHeight(), 1, 1, rotation);
		if (shader != null)
			batch.Q(s);
		if (blendMode != 0) {
			BlendStack.end(batch);
		}
		if (tint != b_2.e) {
			batch.N(b_2.e);
		}

	}

	public void setFlipped (boolean flipped) {
		// A flipped copy replaces the region only when the flag changes, so repeating the same
		// value leaves the region as it is.
		if (this.flipped != flipped)
			region = createFlipped(region);
		this.flipped = flipped;

	}

	public void setRegion (l_2 region, float width) {
		this.region = region;
		setWidthWithLayout(width, region, true);
	}
}

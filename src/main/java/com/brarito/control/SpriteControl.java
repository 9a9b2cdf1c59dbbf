/*
 * Draws one texture region at the control's bounds, rotated about its center by whole degrees, and
 * never takes input. An optional shader, blend mode and tint are applied around that draw and
 * undone afterward. setRegion sizes the control from the given width and the region's proportions.
 */
package com.brarito.control;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.LayoutManager;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import ui.stage.NestedControl;
import app.text.BlendStack;

public class SpriteControl extends BaseControl {
	public TextureRegion region;
	public boolean flipped;
	public int rotation;
	public ShaderProgram shader = null;
	/**
	 * A blend mode of 0 leaves blending alone, and any other value is applied through BlendStack.
	 */
	public int blendMode = 0;
	public Color tint = Color.WHITE;

	public SpriteControl (NestedControl parent, TextureRegion region, float width) {
		super(parent);
		setReceivesInput(ReceivesInput.NEVER);
		setRegion(region, width);
	}

	public final TextureRegion createFlipped (TextureRegion region) {
		TextureRegion flipRegion = new TextureRegion(region);
		flipRegion.flip(true, false);
		return flipRegion;
	}

	public boolean isOnScreen () {
		return LayoutManager.isOnScreen(bounds.viewport.x, bounds.viewport.y, bounds.viewport.width, bounds.viewport.height);
	}

	@Override
	public void drawContent (SpriteBatch batch, float stateTime) {
		ShaderProgram s = null;
		if (shader != null) {
			// The batch's current shader is saved so it can be put back after the draw.
			s = batch.getShader();
			batch.setShader(shader);
		}
		if (blendMode != 0) {
			BlendStack.begin(batch, blendMode);
		}
		// The tint is compared by reference with Color.WHITE. Any other object, even an equal one, is
		// set and then reset to Color.WHITE.
		if (tint != Color.WHITE) {
			batch.setColor(tint);
		}
		batch.draw(region, getX(), getY(), getWidth() * 0.5f,
				getHeight() * 0.5f, getWidth(), getHeight(), 1, 1, rotation);
		if (shader != null)
			batch.setShader(s);
		if (blendMode != 0) {
			BlendStack.end(batch);
		}
		if (tint != Color.WHITE) {
			batch.setColor(Color.WHITE);
		}

	}

	/**
	 * Each change of the flag replaces the region with a horizontally flipped copy, so toggling
	 * twice flips the picture back.
	 */
	public void setFlipped (boolean flipped) {
		if (this.flipped != flipped)
			region = createFlipped(region);
		this.flipped = flipped;

	}

	public void setRegion (TextureRegion region, float width) {
		this.region = region;
		setWidthWithLayout(width, region, true);
	}
}

/*
 * Draws a looping frame animation as seven copies, rotated 51 degrees apart about one shared
 * origin, and never takes input. isWithinBounds advances the animation time and turns the whole
 * fan; drawContent reads both values each frame.
 */
package com.brarito.control;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.LayoutManager;
import ui.stage.NestedControl;

/**
 * Looping animation drawn as a fan of seven rotated frames that slowly turns
 */
public class AnimatedStrip extends BaseControl {

	public final float frameWidth;
	public final float frameHeight;
	public float scrollOffset = 0;
	public float elapsedTime = 0;

	public final Animation<TextureRegion > frames;

	public AnimatedStrip(NestedControl parent) {
		super(parent);
		floating = true;

		setReceivesInput(ReceivesInput.NEVER);

		frameWidth = LayoutManager.toPixels(.075f);
		frameHeight = LayoutManager.heightForWidth(frameWidth, skin.stripFrames.get(0));
		// At 0.05 seconds per frame in LOOP mode, elapsedTime can grow without bound and the key
		// frame still wraps.
		frames = new Animation<>(0.05F, skin.stripFrames, Animation.PlayMode.LOOP);
	}

	@Override
	public void init() {
		detach();

		super.init();
	}

	@Override
	public void drawContent(SpriteBatch batch, float parentAlpha) {
		TextureRegion  currentFrame = frames.getKeyFrame(elapsedTime);
		// Flips only the axes not yet flipped, so the shared region always ends up flipped on both
		// axes.
		boolean flipX = !currentFrame.isFlipX();
		boolean flipY = !currentFrame.isFlipY();
		currentFrame.flip(flipX, flipY);

		// With 51 degrees between copies, the seven span 0 to 306 degrees past scrollOffset.
		for (int i = 0; i < 7; i++) {
			// draw frames up from the bottom limit of the control
			batch.draw(currentFrame,
					bounds.rect.x, bounds.rect.y - frameHeight * 2,
					0, frameHeight * 2,
					frameWidth, frameHeight,
					1, 1,
					scrollOffset + 51 * i);
		}
	}

	@Override
	public boolean isWithinBounds(float deltaTime) {
		// A hidden strip freezes: time and rotation stop and the base update is skipped.
		if (!visible) {
			return false;
		}
		// advance the rotation and the animation
		scrollOffset -= 100 * deltaTime;
		elapsedTime += deltaTime;
		super.isWithinBounds(deltaTime);
		return true;
	}
}

package com.brarito.control;

import achievements.Achievement;
import app.assets.UiStyles;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import app.control.BubbleControl;
import com.badlogic.gdx.Gdx;
import app.screens.GameScreen;
import ui.stage.NestedControl;
import app.text.BlendStack;

/**
 * Bubble popup showing an achievement, with a spinning glow drawn behind it
 */
public class AchievementPopup extends BubbleControl {

	/**
	 * Lifetime in seconds. The popup zooms in for the first 0.4s, holds until 1.6s, then zooms out
	 * over the last 0.4s.
	 */
	private static final float DURATION = 2.0f;

	public boolean finished;

	public float elapsed;

	/**
	 * Creates a new bubble, lined up with the active control of the game screen
	 *
	 * @param parent      The parent container of the bubble, not necessarily the top level screen
	 * @param achievement the achievement to show
	 * @param scaleHack   scale value passed on to the bubble
	 */
	public AchievementPopup(NestedControl parent, Achievement achievement, float scaleHack) {
		super(parent, achievement, scaleHack);
		// line up the popup with the place where the achievement was achieved
		alignToTarget();
		// never receives input
		setReceivesInput(ReceivesInput.NEVER);

		MileLiaGame.getSounds().achievementSound.play();

		floating = true;
	}

	public static boolean setFinished(AchievementPopup popup, boolean finished) {
		return popup.finished = finished;
	}

	public final void drawIcon(SpriteBatch batch) {
		// The glow is three times the popup's 0.2 layout-unit base width.
		float iconSize = LayoutManager.toPixels(.2f) * 3;
		// the glow fades in and back out again over the lifetime of the popup
		float alpha = (float) Math.sin(Math.PI *(1 - (Math.min(elapsed / DURATION, 1f))));
		// draw glow background
		BlendStack.pushBlendFunc(batch, 3);
		batch.setColor(1, 1, 1, alpha);
		// The glow is centred on the popup and spun about its own centre at 25 degrees per second,
		// so it turns 50 degrees over the 2s lifetime.
		batch.draw(skin.glowRegion, getX() + (getWidth()  - iconSize) * .5f, getY()+  (getHeight() -iconSize) * .5f, iconSize * .5f, iconSize * .5f, iconSize, iconSize, 1f, 1f, elapsed * 25f);
		BlendStack.popBlendFunc(batch);
		batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
	}

	public boolean getFinished() {
		return finished;
	}

	/**
	 * Ensure the popup is lined up nicely above the place where the achievement was achieved
	 */
	public final void alignToTarget() {
		// Only a GameScreen parent has an active control to line up with. Under any other parent
		// the position is left unchanged.
		if (parent instanceof GameScreen) {

			GameScreen s = (GameScreen) parent;
			BaseControl c = s.getActiveControl();
			setX(c.getX() + (c.getWidth() - getWidth()) * .5f);
			// Centred on the active control, then raised by 32% of that control's height.
			setY(c.getY() + (c.getHeight() - getHeight()) * .5f + c.getHeight() * .32f);
		}
	}

	@Override
	public void drawContent(SpriteBatch batch, float parentAlpha) {
		// At the start and end of the zoom the width is 0, which no font can be scaled to.
		if (getWidth() <= 0) return;
		drawIcon(batch);
		super.drawContent(batch, parentAlpha);    // draw the bubble and text

		// draw the heading on one line
		skin.titleFont.setGradient(UiStyles.gradientStyleB);
		skin.titleFont.setScale(recomputeSizes());
		skin.titleFont.drawText(batch, MileLiaGame.getString("ACHIEVED_E"), getX(), getY() + getHeight() * +.1f, getWidth(), 1, false);
	}

	@Override
	public boolean isWithinBounds(float delta) {
		super.isWithinBounds(delta);

		// The elapsed time advances after the base update, so that update still sees the previous
		// frame's value.
		elapsed += delta;
		// popup startup and shutdown animation
		progress = elapsed / DURATION;
		// variable to hold width (between 0 and 1) we use to scale the popup
		float scale;
		if (elapsed <.4f) {
			// zoom in from 0 to 1
			double elapsedPercent = (1f * elapsed / .4f);
			// Eased in. At 0.2s the scale is sin(PI/4), about 0.71.
			scale = (float)Math.sin(elapsedPercent * Math.PI / 2);
		}
		else if (elapsed < 1.6f) {
			// hold at full size
			scale = 1;
		}
		else {
			// zoom out
			double elapsedPercent = (1f * (1 - (elapsed - 1.6f) / (DURATION - 1.6f)));
			// Mirrors the zoom in. At 1.8s elapsedPercent is 0.5, giving about 0.71, and at 2.0s
			// it reaches 0.
			scale = (float)Math.sin(elapsedPercent * Math.PI / 2);

		}
		setWidthWithLayout(LayoutManager.toPixels(.2f * scale), skin.bubbleStyle, true);
		// Re-centred after every resize so the popup shrinks and grows about the control's centre.
		alignToTarget();

		// if the popup has had the allocated time, remove it
		if (elapsed > DURATION) {
			// Removal and setting finished run later on the render thread, so finished stays false
			// until then.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					remove();
					AchievementPopup.setFinished(AchievementPopup.this, true);
				}
			});
		}

		return true;
	}

	@Override
	public boolean keepUpright() {
		return true;
	}

	@Override
	public boolean shrinkLevelControls() {
		return false;
	}

	@Override
	public void requestClose() {
	}

}

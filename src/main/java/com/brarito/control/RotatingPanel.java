package com.brarito.control;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import app.control.InputListener;
import app.enemy.BeeControl;
import motion.MoveListener;
import motion.SpringMove;
import app.screens.DialogScreen;
import ui.stage.NestedControl;
import util.StringUtils;
import app.text.OutlinedFont;
import com.badlogic.gdx.math.MathUtils;

import java.util.Iterator;

/**
 * Panel whose background and label are rendered once into a cached texture under cacheKey. It
 * springs to its target, wobbles, spins about the (scaleX, scaleY) point, and carries two side
 * parts along its edges.
 */
public class RotatingPanel extends NinePatchControl {

	public DialogScreen gameScreen;

	public static float getBorderWidth(){return LayoutManager.toPixels(.035f); }

	/** Allow derived class to add to the height to allow for the size of extra content at the bottom */
	public float getExtraHeight() { return 0; }

	public float getTextRatio() {
		return .5f;
	}

	/**
	 * Fractions of the width and height used as the rotation origin when drawing. They also drift
	 * with the wobble.
	 */
	public float scaleX = .5f;
	public float scaleY = .5f;

	public final String labelKey;
	public OutlinedFont.Style labelStyle;
	public final float maxWidth;
	public final float maxHeight;

	/**
	 * Below 1 only when the label had to be squeezed to fit maxWidth or maxHeight.
	 */
	public float cacheScaleX = 1f;
	public float cacheScaleY = 1f;

	// properties for the spring system that gives the popup its bouncy feel
	public float springStiffness = 1f;
	public float springDamping = 0.01f;
	public float springDrag = 0.5f;

	public float offsetVelocityX;
	public float offsetVelocityY;
	public float velocityX;
	public float velocityY;
	public float angularVelocity;
	// reduce velocity movement by this
	public float dampingFactor = 0.03f;
	// strength of the random wobble added to the velocities
	public float wobbleStrength = 4f;

	public BeeControl leftPart;
	public BeeControl rightPart;

	/** Cache key for the panel */
	public final String cacheKey;

	/** Target location of the panel */
	public float targetX;
	public float targetY;

	/** Child listeners that are offered touch events before the panel */
	public Array<InputListener> children = new Array<>();

	/**
	 * Panel drawn into a cached texture, which springs onto the screen and wobbles and spins
	 *
	 * @param parent      parent control
	 * @param width       maximum width of the panel
	 * @param height      maximum height of the panel
	 * @param region      nine patch regions for the background
	 * @param labelKey    text drawn on the panel
	 * @param labelStyle  style to apply to the label
	 * @param xAlignment  horizontal position of the target location within the free screen space
	 * @param yAlignment  vertical position of the target location within the free screen space
	 */
	public RotatingPanel(
			final NestedControl parent,
			float width, float height,
			DialogStyle region,
			String labelKey, OutlinedFont.Style labelStyle,
			float xAlignment, float yAlignment) {

		super(parent, width, height, region);
		this.labelKey = labelKey;
		this.labelStyle = labelStyle;
		// The width and height arguments are layout units, and the caps are kept in pixels.
		this.maxHeight = LayoutManager.toPixels(height);         // cache max height in pixels
		this.maxWidth = LayoutManager.toPixels(width);
		this.cacheKey = StringUtils.newCacheKey();

		// get a handle to the screen
		gameScreen = MileLiaGame.getCurrentGameScreen();
		// With no game screen the constructor stops here, leaving leftPart and rightPart null.
		// remove() checks for that.
		if (gameScreen == null){
			remove();
			return;
		}

		// force a width and height with no scale
		refresh();

		// refresh above must run before the target is computed, because the target uses the fitted
		// width and height.
		floating = true;

		// target position of the popup on the screen
		targetX = (gameScreen.getScreenWidth() - getWidth()) * xAlignment;
		targetY = (gameScreen.getScreenHeight() - getHeight()) * yAlignment;
		// position the popup off the screen edge
		placeOnScreen();

		// create a move spring between where we are now and where we want to go
		startMoveAction();

		sizeFactorX = 0.8f;
		sizeFactorY = 0.8f;
		recomputeSizes();

		// The side parts belong to the screen, not the panel, so remove() takes them off
		// explicitly.
		leftPart = new BeeControl(gameScreen);
		leftPart.initBehavior();
		leftPart.setFlightEnabled(false);

		rightPart = new BeeControl(gameScreen);
		rightPart.initBehavior();
		rightPart.setFlightEnabled(false);
		rightPart.setSkeletonFlipX(true);
	}

	/**
	 * Draws the cache texture, rotated about the current scale point
	 */
	@Override
	public void drawContent(SpriteBatch batch, float parentAlpha) {
		TextureRegion tex = getTexture(batch);
		if(tex == null){
			return;
		}

		batch.draw(
				tex,
				getX(), getY(),
				getWidth()*scaleX, getHeight()*scaleY,
				getWidth(), getHeight(),
				1f, 1f,
				bounds.rotation);
	}

	/**
	 * Randomly nudge the given velocity, damping the nudge when it pushes further in the direction of the offset
	 * @return the new velocity
	 */
	public final float smoothValue(float delta, float diff, float value){
		// random multiplier between -1 and 1
		float multiplier = (MathUtils.random(2f) - 1f);
		float t = delta * multiplier * wobbleStrength;
		// A push in the same direction as both the offset and the current velocity is cut to
		// dampingFactor (3%), so the wobble tends back toward zero. With delta 0.016, multiplier
		// -0.5 and strength 4, t is -0.032, damped to about -0.00096.
		if (diff < 0 && t < 0 && value < 0) {
			t *= dampingFactor;
		}
		else if (diff > 0 && t > 0 && value > 0) {
			t *= dampingFactor;
		}
		// scale the result with the screen size
		value += t * LayoutManager.getReferenceSize() / 1000f;

		return value;
	}

	public final void updateRotation(float delta) {
		// The offset here is the rotation itself, so the spin wanders but is pulled back toward
		// upright.
		angularVelocity = smoothValue(delta, bounds.rotation, angularVelocity);
		bounds.rotation += angularVelocity;
	}

	public final void applyInertia(float delta) {
		// The offset is the distance from the target, so drift away from the target is damped.
		offsetVelocityX = smoothValue(delta, (bounds.rect.x - targetX), offsetVelocityX);
		offsetVelocityY = smoothValue(delta, (bounds.rect.y - targetY), offsetVelocityY);
		// update properties
		bounds.rect.x += offsetVelocityX;
		bounds.rect.y += offsetVelocityY;
	}

	public final void updateScale(float delta) {
		velocityX = smoothValue(delta, scaleX, velocityX);
		velocityY = smoothValue(delta, scaleY, velocityY);
		// Only 5% of the velocity is applied per update, keeping the pivot change slow.
		scaleX += velocityX * .05f;
		scaleY += velocityY * .05f;
	}

	public void addChild(InputListener c){
		children.add(c);
	}

	/** If the text is too tall then the height is capped and the text is scaled down on the y axis */
	public final void fitHeight() {
		// height of the entire text
		MileLiaGame.getAssets().bodyFont.setStyle(labelStyle);
		setHeight(MileLiaGame.getAssets().bodyFont.measure(labelKey).height + getBorderWidth() * 2 + getExtraHeight());

		if (getHeight() > maxHeight) {
			// For example, 200px of content with a 150px cap gives cacheScaleY 0.75 and a height
			// of 150px.
			cacheScaleY = maxHeight / getHeight();
			setHeight(maxHeight);
		}
	}

	/** Ensure the panel is sized properly for its text */
	public void refresh() {
		// The width is fitted first, and each fit sets the shared font style before measuring.
		fitWidth();
		fitHeight();
	}

	/**
	 * Move the popup to an offscreen point
	 */
	public final void placeOnScreen() {
		// Needs targetY set beforehand, because the portrait start position depends on it. In
		// landscape the panel starts just past the right edge, vertically centred.
		if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
			bounds.rect.x = gameScreen.getScreenWidth();
			bounds.rect.y = (gameScreen.getScreenHeight() - getHeight()) * .5f;
		}
		else {
			// pick the start position from how high up the screen the target position is
			if (targetY / LayoutManager.getReferenceSize() > 0.5) {
				bounds.rect.x = (gameScreen.getScreenWidth() - getWidth()) * .5f;
				bounds.rect.y = gameScreen.getTopEdge();
			}
			else {
				bounds.rect.x = (gameScreen.getScreenWidth() - getWidth()) * .5f;
				bounds.rect.y = (gameScreen.getOriginY() - getHeight()) * 2;
			}
		}
	}

	/** If the text is too wide then the width is capped and the text is scaled down on the x axis */
	public final void fitWidth() {
		MileLiaGame.getAssets().bodyFont.setStyle(labelStyle);
		// width of the entire text
		setWidth(MileLiaGame.getAssets().bodyFont.measure(labelKey).width + getBorderWidth() * 2);

		if (getWidth() > maxWidth) {
			cacheScaleX = maxWidth / getWidth();
			setWidth(maxWidth);
		}
	}

	public SpringMove startMoveAction() {
		// Old moves are cleared so only this spring drives the panel. onTapAt also reuses this
		// method and compares against the returned move.
		bounds.clearMoves();
		SpringMove moveSpring = bounds.obtainMove();
		moveSpring.target.x = targetX;
		moveSpring.target.y = targetY;
		// Spring Movement
		moveSpring.stiffness = LayoutManager.toPixels(springStiffness);
		moveSpring.damping = LayoutManager.toPixels(springDamping);
		moveSpring.drag = LayoutManager.toPixels(springDrag);
		bounds.setMove(moveSpring);
		return moveSpring;
	}

	/**
	 * Get the cached texture representing this control, rendering it first if it is not cached yet
	 */
	public final TextureRegion getTexture(SpriteBatch batch) {

		// if there is no cached texture yet then create it
		if (MileLiaGame.getTextureCache().findRegion(cacheKey) == null) {
			renderToCache(batch);
		}

		return MileLiaGame.getTextureCache().findRegion(cacheKey);
	}

	/**
	 * Draw the background and label into the cache rather than directly into the control space
	 */
	public final void renderToCache(SpriteBatch batch) {

		// start capturing into the cache, the returned position is where to draw
		Vector2 pos = MileLiaGame.getTextureCache().beginCapture(getWidth(),
				getHeight(),
				0, 0, 0, 0);

		// end the current batch while drawing into the cache, it is restarted on every code path
		batch.end();

		try {
			SpriteBatch cache = MileLiaGame.getTextureCache().getCaptureBatch();
			cache.setShader(null);
			// GL_ONE, GL_ONE_MINUS_SRC_ALPHA
			cache.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

			// draw the background at the capture position
			super.drawPatches(cache, pos.x, pos.y);

			// set the font style and scale
			sharedFont.setStyle(labelStyle);
			sharedFont.setScaleX(cacheScaleX);
			sharedFont.setScaleY(cacheScaleY);

			// drawAfterText runs after the background and before the label, and drawBeforeText
			// runs after the label.
			drawAfterText(cache, pos);

			GlyphLayout dimen = sharedFont.measure(labelKey);
			// With getTextRatio of 0.5 the label sits midway in the height left over after the
			// text.
			sharedFont.drawText(cache, labelKey, pos.x + getBorderWidth(), pos.y + dimen.height + (getHeight() - dimen.height) * getTextRatio(),
					getTextWidth(), 1, false);

			drawBeforeText(cache, pos);

			MileLiaGame.getTextureCache().endCapture();
			MileLiaGame.getTextureCache().storeCapture(cacheKey,
					pos.x, pos.y,
					getWidth(), getHeight(),
					0, 0, 0, 0);
		}
		catch (Exception e) {
			MileLiaGame.reportError(e, true);
		}
		finally {
			// always restart the batch
			batch.begin();
		}
	}

	/**
	 * Allows additional content to be drawn into the cache after the text is rendered
	 *
	 * @param batchForCache batch used for rendering, set up to draw into the cache
	 * @param pos           position of the panel in the cache
	 */
	public void drawBeforeText(SpriteBatch batchForCache, Vector2 pos) {

	}

	/**
	 * Allows additional content to be drawn into the cache after the background and before the text is rendered
	 *
	 * @param batchForCache batch used for rendering, set up to draw into the cache
	 * @param pos           position of the panel in the cache
	 */
	public void drawAfterText(SpriteBatch batchForCache, Vector2 pos) {

	}

	/** The width of the text region, the control width less the borders */
	public final float getTextWidth() {
		return getWidth() - getBorderWidth()*2;
	}

	@Override
	public void remove() {
		if (leftPart != null) {
			leftPart.remove();
		}

		if (rightPart != null) {
			rightPart.remove();
		}
		super.remove();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// send to the children first
		for (InputListener child : children) {
			// The first child that accepts the touch consumes it, and the panel's own tap is
			// skipped.
			if (child.touchDown(screenX, screenY, pointer, button)) {
				return true;
			}
		}

		// if nothing picked it up, handle it here
		onTapAt(screenX, screenY);

		// Touch-down is always consumed, even when only the panel handled it.
		return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		// send to the children first
		for (InputListener child : children) {
			if (child.touchDragged(x, y, pointer)) {
				return true;
			}
		}

		return super.touchDragged(x, y, pointer);
	}

	/** Offer up a touch release to all child controls or process it if no child takes it */
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		// send to the children first
		for (InputListener child : children) {
			if (child.touchUp(x, y, pointer, button)) {
				return true;
			}
		}

		return super.touchUp(x, y, pointer, button);
	}

	@Override
	public boolean longPress(int x, int y, int pointer, int button) {
		for (InputListener child : children) {
			if (child.longPress(x, y, pointer, button)) {
				return true;
			}
		}

		return super.longPress(x, y, pointer, button);
	}

	@Override
	public boolean fling(int x, int y, int pointer, int button) {
		for (InputListener child : children) {
			if (child.fling(x, y, pointer, button)) {
				return true;
			}
		}

		return super.fling(x, y, pointer, button);
	}

	public void onTapAt(final int x, final int y) {
		// give the panel a push away from the tapped point
		velocityX = (x - getX()) / getWidth();
		velocityY = ((LayoutManager.getScreenHeight() - y) - getY()) / getHeight();
		angularVelocity = MathUtils.randomBoolean() ? 1 : -1;
		// play a sound effect
		MileLiaGame.getSounds().playSound(MileLiaGame.getSounds().tapSound);

		// send the panel off the side of the screen
		targetX = gameScreen.getScreenWidth() * 2;

		// destroy the panel once it has moved off the screen
		final SpringMove moveAction = startMoveAction();

		bounds.addMoveListener(new MoveListener() {
			@Override
			public void onMoveFinished(SpringMove b) {
				// Only the exit move's completion removes the panel. Other moves finishing leave
				// it in place.
				if (b == moveAction) {
					// remove the popup
					RotatingPanel.this.remove();
				}
			}
		});
	}

	@Override
	public boolean isWithinBounds(final float deltaTime) {
		// The wobble is applied before the base update so that the spring moves act on top of it.
		updateRotation(deltaTime);
		updateScale(deltaTime);
		applyInertia(deltaTime);
		super.isWithinBounds(deltaTime);

		double radians = Math.toRadians(bounds.rotation);
		float rSin = (float) Math.sin(radians);
		float rCos = (float) Math.cos(radians);

		// distance from the bottom of the panel to where the side parts are attached
		float factor = getHeight() - LayoutManager.toPixels(.05f);

		// left part, rotated with the panel about its scale point
		leftPart.setX(
				getX() -
						factor * rSin +
						getWidth() * scaleX * (1 - rCos) +
						getHeight() * scaleY * rSin);
		// The attach points are rotated about the scale point. At rotation 0 the left part sits at
		// (x, y + factor) and the right part's right edge at x + its width + the panel width.
		leftPart.setY(getY() +
				factor * rCos -
				getWidth() * scaleX * rSin +
				(getHeight() * scaleY * (1 - rCos)));
		leftPart.setRootAngle(bounds.rotation);

		// right part, mirrored on the other edge of the panel
		rightPart.setRight(getX() + rightPart.getWidth() - factor * rSin +
				getWidth() * rCos +
				getWidth() * scaleX * (1 - rCos) +
				getHeight() * scaleY * rSin);
		rightPart.setY(getY() + factor * rCos + getWidth() * rSin -
				getWidth() * scaleX * rSin +
				getHeight() * scaleY * (1 - rCos));
		// Negated because the right part's skeleton is flipped in X.
		rightPart.setRootAngle(-bounds.rotation);
		return true;
	}

}

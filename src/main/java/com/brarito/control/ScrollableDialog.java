/*
 * Lets a dialog's content be dragged to scroll, with momentum and an eased return to the limits.
 * Touches are shifted by the scroll offset and passed to the children until the finger moves past
 * a threshold. After that the children's touch is cancelled and the drag scrolls instead.
 * drawContent moves the screen camera by the offset and pushes a scissor clip, which drawOverlay
 * pops before it restores the viewport, so these two calls must pair. Each isWithinBounds call
 * applies momentum and then eases the offset toward the limits from computeBounds.
 */
package com.brarito.control;

import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.brarito.milelia.LayoutManager;
import app.control.Measurable;
import app.screens.DialogScreen;
import app.screens.ScrollableScreen;

public class ScrollableDialog extends Dialog implements Measurable {
	/**
	 * Friction is a per-second decay rate for the momentum, and snapSpeed is how far per second
	 * the offset eases back toward its limits.
	 */
	public float offsetX, offsetY, friction = 10f;
	public float snapSpeed = LayoutManager.getUnitSize() * 4;
	public float maxOffsetX, maxOffsetY, minOffsetX, minOffsetY, insetX, insetY, insetWidth, insetHeight;
	public boolean pressed, scrollX, scrollY;
	public float velocityX, velocityY, lastX, lastY;
	public Rectangle scissorBounds = new Rectangle(), clipBounds = new Rectangle();
	public boolean dragStarted;
	public int pressX, pressY;
	public boolean forwarding;
	public ScrollableDialog(DialogScreen screen, NinePatchControl.DialogStyle style, float width, float height) {
		super(screen, style, width, height);
		setAttached(false);
	}

	/**
	 * The scale getters return the scroll offsets, which containsPoint subtracts from hit points.
	 */
	@Override
	public float getWidthScale () {
		return offsetX;
	}

	@Override
	public float getHeightScale () {
		return offsetY;
	}

	/** How far the content is scrolled up. */
	public float getScrollY () {
		return offsetY;
	}

	@Override
	public CloseDirection getCloseDirection () {
		return CloseDirection.NONE;
	}

	@Override
	public boolean containsPoint (float screenX, float screenY) {
		return super.containsPoint(screenX - getWidthScale(), screenY - getHeightScale());
	}

	@Override
	public void drawContent (SpriteBatch batch, float stateTime) {
		drawDialog(batch, stateTime);
		positionContent();
		pushClip(batch);
		drawScrolledContent(batch, stateTime);
	}

	public final void positionContent () {
		float sx = 0, sy = 0;
		if (screen instanceof ScrollableScreen) {
			sx = ((ScrollableScreen)screen).getScrollX();
			sy = ((ScrollableScreen)screen).getScrollY();

		}
		// The camera centers on the screen middle, plus any scroll of a ScrollableScreen, plus
		// this dialog's own offset.
		screen.camera.position.set(sx + LayoutManager.getWidth() * 0.5f + offsetX,
				sy + LayoutManager.getHeight() * 0.5f + offsetY, 0);
		screen.camera.update();
		// The shape renderer takes the same moved projection as the batch camera.
		screen.renderer.setProjectionMatrix(screen.camera.combined);

	}

	public void drawDialog (SpriteBatch batch, float stateTime) {
		drawDialogBase(batch, stateTime);
	}

	public void drawDialogBase (SpriteBatch batch, float stateTime) {
		super.drawContent(batch, stateTime);
	}

	public void drawScrolledContent (SpriteBatch batch, float stateTime) {

	}


	@Override
	public boolean isWithinBounds (float stateTime) {
		boolean changed = applyMomentum(stateTime);
		changed |= clampToBounds(stateTime);
		return super.isWithinBounds(stateTime) | changed;
	}

	public final boolean applyMomentum (float stateTime) {
		boolean changed = false;
		if (!pressed) {
			if (velocityX != 0 && scrollX) {
				offsetX += velocityX;
				// The velocity shrinks by friction × frame time. For example, friction 10 and
				// 0.016 s keep 84% of the velocity each frame.
				velocityX *= (1 - friction * stateTime);
				changed = true;
			}
			if (velocityY != 0 && scrollY) {
				offsetY += velocityY;
				velocityY *= (1 - friction * stateTime);
				changed = true;
			}
			// Both velocities are zeroed only once both are below 1.
			if ((Math.abs(velocityX) < 1) && (Math.abs(velocityY) < 1)) {
				velocityX = 0;
				velocityY = 0;
			}
		}
		return changed;
	}

	public boolean clampToBounds (float stateTime) {
		boolean changed = false;
		if (scrollX) {
			// The offset is kept between maxOffset (lower) and minOffset (upper), because
			// computeBounds never leaves max above min. For example, with a range from 0 to 300
			// and an offset of 350, the second branch lowers the offset by snapSpeed × frame time
			// until it reaches 300. Easing happens only when the finger is up, and it stops any
			// momentum.
			if (offsetX < maxOffsetX && !pressed) {
				offsetX = Math.min(offsetX + snapSpeed * stateTime, maxOffsetX);
				velocityX = 0;
				changed = true;
			}
			if (offsetX > minOffsetX && !pressed) {
				offsetX = Math.max(offsetX - snapSpeed * stateTime, minOffsetX);
				velocityX = 0;
				changed = true;
			}
		}
		if (scrollY) {
			if (offsetY < maxOffsetY && !pressed) {
				offsetY = Math.min(offsetY + snapSpeed * stateTime, maxOffsetY);
				velocityY = 0;
				changed = true;
			}
			if (offsetY > minOffsetY && !pressed) {
				offsetY = Math.max(offsetY - snapSpeed * stateTime, minOffsetY);
				velocityY = 0;
				changed = true;
			}
		}
		return changed;
	}

	public final boolean pushClip (SpriteBatch batch) {
		batch.flush();
		// The clip rectangle is shifted by the offset so it matches the moved camera, and the
		// padding insets shrink it.
		clipBounds.set(offsetX + bounds.viewport.x + insetX, offsetY + bounds.viewport.y + insetY,
				bounds.viewport.width - insetX - insetWidth, bounds.viewport.height - insetY - insetHeight);
		ScissorStack.calculateScissors(screen.getCamera(), batch.getTransformMatrix(), clipBounds, scissorBounds);
		// ScissorStack.pushScissors returns false when the clip area is empty.
		return ScissorStack.pushScissors(scissorBounds);
	}

	public final void endClip (SpriteBatch batch) {
		batch.flush();
		try {
			ScissorStack.popScissors();
		} catch (Exception e) {}
	}

	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		// Children get the touch shifted by the offset, x + offsetX and y − offsetY. Only pointer
		// 0 stops the momentum and starts a press.
		super.touchDown((int)(x + offsetX), (int)(y - offsetY), pointer, button);
		if (pointer == 0) {
			velocityX = 0;
			velocityY = 0;
			recordPress(x, y);
		}
		return true;
	}

	@Override
	public boolean touchDragged (int x, int y, int pointer) {
		if (!pressed) {
			recordPress(x, y);
		}
		if (pointer == 0 && pressed) {
			// Each new velocity averages the old velocity with the latest finger movement. For
			// example, an old velocity of 0 and a 20 px move give 10. Dragging down or left raises
			// the offset.
			velocityX = (velocityX + lastX - x) * 0.5f;
			velocityY = (velocityY + y - lastY) * 0.5f;
			if (scrollX) {
				offsetX += velocityX;
			}
			if (scrollY) {
				offsetY += velocityY;
			}
			lastX = x;
			lastY = y;
			beginDrag(x, y, pointer);
		} else
			super.touchDragged((int)(x + offsetX), (int)(y - offsetY), pointer);
		return true;
	}

	// Once the finger has moved far enough, the touch is taken from the child controls and used for scrolling.
	public final void beginDrag (int x, int y, int pointer) {
		if (!dragStarted) {
			float dx = pressX - x;
			float dy = pressY - y;
			// The drag threshold is LayoutManager.scale(0.05f) measured from the press point.
			if ((float)Math.sqrt(dx * dx + dy * dy) > LayoutManager.scale(0.05f)) {
				getContainer().cancelTouch(x, y, pointer);
				// forwarding keeps fling from clearing pressed while the children's gesture is
				// ended. The container then stays untouchable until the next fling.
				forwarding = true;
				fling(x, y, pointer, getContainer().getButton(pointer));
				forwarding = false;
				getContainer().setTouchable(false);
				dragStarted = true;
			}
		}
	}

	public final void recordPress (int x, int y) {
		pressX = x;
		pressY = y;
		lastX = x;
		lastY = y;
		pressed = true;
		dragStarted = false;
		forwarding = false;
	}

	@Override
	public boolean longPress (int x, int y, int pointer, int button) {
		// The long press first ends the press state through fling, then reaches the children
		// shifted by the offset.
		fling(x, y, pointer, button);
		super.longPress((int)(x + offsetX), (int)(y - offsetY), pointer, button);
		return true;
	}

	@Override
	public boolean fling (int x, int y, int pointer, int button) {
		if (!getContainer().isTouchable())
			getContainer().setTouchable(true);
		x = (int)(x + offsetX);
		y = (int)(y - offsetY);
		if (!forwarding)
			pressed = false;
		super.fling(x, y, pointer, button);
		return true;
	}

	@Override
	public void drawOverlay (SpriteBatch batch, float stateTime) {
		endClip(batch);
		screen.applyViewport();
		super.drawOverlay(batch, stateTime);
	}

	/**
	 * Sets maxOffsetY to the lowest value of (child bottom − dialog bottom − marginY) and
	 * minOffsetY to the highest value of (child top − dialog top + marginY) over the visible
	 * children. For example, with the dialog at 0 height 500, margin 10 and children from −300 to
	 * 480, the range is −310 to −10. With no visible children, or with scrollX set, the limits
	 * fall back to zero.
	 */
	public void computeBounds (float marginY) {
		if (scrollX) {
			minOffsetX = maxOffsetX = Integer.MAX_VALUE;
		}
		if (scrollY) {
			maxOffsetY = Integer.MAX_VALUE;
			minOffsetY = -Integer.MAX_VALUE;
			for (BaseControl control : getContainer().getChildren()) {
				if (control.isVisible()) {
					maxOffsetY = Math.min(control.getY() - getY() - marginY, maxOffsetY);
					minOffsetY = Math.max(control.getTop() - getY() - getHeight() + marginY, minOffsetY);
				}
			}
		}

		if (maxOffsetX == Integer.MAX_VALUE) {
			maxOffsetX = 0;
			minOffsetX = 0;
		} else if (maxOffsetX > minOffsetX)
			maxOffsetX = minOffsetX;
		if (maxOffsetY == Integer.MAX_VALUE) {
			maxOffsetY = 0;
			minOffsetY = 0;
		} else if (maxOffsetY > minOffsetY)
			maxOffsetY = minOffsetY;
	}

	/**
	 * The insets are read only by pushClip, where they shrink the clip rectangle.
	 */
	public void setPadding (float insetX, float insetY, float insetWidth, float insetHeight) {
		this.insetX = insetX;
		this.insetY = insetY;
		this.insetWidth = insetWidth;
		this.insetHeight = insetHeight;
	}

	/**
	 * The owner sets this dialog's position, so centring does nothing.
	 */
	@Override
	public void centerOnScreen () {

	}
}

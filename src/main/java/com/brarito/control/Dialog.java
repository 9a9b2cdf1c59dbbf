/*
 * Base for modal dialogs that slide or fade on and off a DialogScreen and pass input to a
 * ControlContainer of child controls. Construction runs layout(), which sets the resting position,
 * puts the dialog at its entry edge and starts the entry motion. requestClose disables the dialog
 * and starts slideOut. isWithinBounds, called with a time delta, drives the fade and calls
 * finishClose once the exit motion or fade has ended. finishClose removes the dialog from its
 * parent, clears the screen's current-dialog slot and notifies the close listeners.
 */
package com.brarito.control;

import app.control.DialogFilter;
import app.screens.DialogScreen;
import app.text.OutlinedFont;
import app.text.TintedBatch;
import motion.MotionParams;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.screens.BaseScreen;
import ui.stage.ControlContainer;
import ui.stage.NestedControl;

public abstract class Dialog extends NinePatchControl implements NestedControl
{
	/**
	 * Slide tuning values in layout units; slideToPosition and slideOut pass each one through
	 * LayoutManager.toMinPixels before the bounds animation uses it, and slideDamping is used only
	 * when sliding in.
	 */
	public float slideSpeed = 5;
	public float slideAcceleration = 2;
	public float slideDamping = 0.5f;
	/**
	 * NONE means no fade is running; while it is IN or OUT, isWithinBounds moves alpha by twice
	 * the delta on each call.
	 */
	public FadeState fadeState;
	public float alpha = 1;
	public boolean pinned;
	public final DialogScreen dialogScreen;
	/**
	 * Nothing in this class resets closing or closed: requestClose or closeNow set closing, and
	 * finishClose sets closed once.
	 */
	public volatile boolean closed;
	public volatile boolean closing;
	public final ControlContainer container;
	/**
	 * Filters called with this dialog from onClosed, in the order they were added; their return
	 * values are ignored.
	 */
	public Array<DialogFilter> closeListeners;

	public boolean attachOnOpen = true;

	/**
	 * Resting position the dialog slides to; centerOnScreen fills it before each slide-in.
	 */
	public float posX;
	public float posY;

	/**
	 * Opacity of the black layer that drawBackdrop lays over the whole screen; it starts at 0, so
	 * the layer is invisible unless something raises it.
	 */
	public float dimAlpha = 0;
	public boolean dimBackground = true;

	/**
	 * Set by the first playOpenSound, so later slide-ins stay silent.
	 */
	public boolean openSoundPlayed;

	public boolean hideBackdrop = false;
	public boolean isDimBackground()
	{
		return dimBackground;
	}

	/**
	 * Inset on each side of the content area, also used by IconDialog's layout; it is a fixed
	 * fraction run through LayoutManager.toMinPixels.
	 */
	public static float getMargin()
	{
		return LayoutManager.toMinPixels(0.03f);
	}

	public enum CloseDirection
	{
		UP, DOWN, LEFT, RIGHT, FADE, NONE
	}

	public enum FadeState
	{
		NONE, IN, OUT
	}

	/**
	 * Decides both the edge the dialog enters from in placeByDirection and the edge it leaves by
	 * in slideOut; FADE fades instead of moving, and NONE skips both animations.
	 */
	public CloseDirection getCloseDirection()
	{
		return CloseDirection.RIGHT;
	}

	/**
	 * Order matters: the container, the listener list and dialogScreen must be set before
	 * layout(), which calls overridable methods such as centerOnScreen and getCloseDirection from
	 * inside this constructor.
	 */
	public Dialog(DialogScreen screen, NinePatchControl.DialogStyle skin, float width, float height)
	{
		super(screen, width, height, skin);
		container = new ControlContainer(this);
		closeListeners = new Array<DialogFilter>();
		fadeState = FadeState.NONE;
		this.modal = true;
		dialogScreen = screen;
		setAttached(shouldAttach());
		layout();
		// A title, when a subclass provides one, is written to the crash reporter's log.
		if (getTitle() != null)
		{
			MileLiaGame.getCrashReporter().log(getTitle());
		}
	}

	public String getTitle()
	{
		return null;
	}

	/**
	 * Covers the screen rectangle from the screen origin with the white region tinted black at
	 * dimAlpha, then resets the batch colour to white so later draws are not darkened.
	 */
	public void drawBackdrop(SpriteBatch batch, float parentAlpha)
	{
		if (!dimBackground)
		{
			return;
		}
		batch.setColor(0, 0, 0, dimAlpha);
		batch.draw(BaseControl.regions.white, screen.getOriginX(), screen.getOriginY(),
				LayoutManager.getWidth(), LayoutManager.getHeight());
		batch.setColor(com.badlogic.gdx.graphics.Color.WHITE);
	}

	public final float getContentX()
	{
		return bounds.rect.x + getMargin();
	}

	public final float getContentWidth()
	{
		return bounds.rect.width - (getMargin() * 2);
	}

	/**
	 * Places the dialog a fraction of the way across the free horizontal space: with a screen 800
	 * wide, a dialog 400 wide and percent 0.5, the result is origin x plus 200, which centres it.
	 */
	public final float getAnchorX(float percent)
	{
		return screen.getOriginX()
				+ ((LayoutManager.getWidth() - getWidth()) * percent);
	}

	public final float getAnchorY(float percent)
	{
		return screen.getOriginY()
				+ ((LayoutManager.getHeight() - getHeight()) * percent);
	}

	/**
	 * Shrinks the font's X scale when the text is wider than maxWidth times the content width.
	 * With content 500 and maxWidth 0.8 the limit is 400, so a 500-wide line gets its scale
	 * multiplied by 0.8. The changed scale stays on the font after the call, and the text is drawn
	 * across the full content width.
	 */
	public final GlyphLayout drawScaledText(SpriteBatch batch,
			OutlinedFont font, String text, float y, float maxWidth, int align)
	{
		GlyphLayout layout = font.getBounds(text);
		float unscaledMax = getContentWidth() * maxWidth;
		if (layout.width > unscaledMax)
		{
			font.bitmapFont.getData().setScale(
					(font.bitmapFont.getScaleX() * (unscaledMax / layout.width)),
					font.bitmapFont.getScaleY());
		}
		return font.draw(batch, text, getContentX(), y,
				getContentWidth(), align);
	}

	/**
	 * Same fitting as drawScaledText, with the limit fixed at the whole content width.
	 */
	public final GlyphLayout drawFittedText(SpriteBatch batch,
			OutlinedFont font, String text, float y, int align)
	{
		GlyphLayout layout = font.getBounds(text);
		float unscaledMax = getContentWidth();
		if (layout.width > unscaledMax)
		{
			font.bitmapFont.getData().setScale(
					(font.bitmapFont.getScaleX() * (unscaledMax / layout.width)),
					font.bitmapFont.getScaleY());
		}
		return font.draw(batch, text, getContentX(), y,
				getContentWidth(), align);
	}

	/**
	 * Wraps the text within the content area instead of scaling it.
	 */
	public final GlyphLayout drawText(SpriteBatch batch,
			OutlinedFont font, String text, float y, int align)
	{
		return font.drawWrapped(batch, text, getContentX(), y,
				getContentWidth(), align);
	}

	public TextureRegion background;

	public final boolean isClosed()
	{
		return closed;
	}

	public final boolean isClosing()
	{
		return closing;
	}

	public void startFadeOut()
	{
		fadeState = FadeState.OUT;
	}

	public boolean isPinned()
	{
		return pinned;
	}

	public DialogScreen getScreen()
	{
		return dialogScreen;
	}

	public void playOpenSound()
	{
		if (openSoundPlayed)
		{
			return;
		}
		MileLiaGame.getSounds().openSound
				.play(0.5f, 1.2f, 0);
		openSoundPlayed = true;
	}

	public void playCloseSound()
	{
		MileLiaGame.getSounds().closeSound.play(0.5f, 1.2f, 0);
	}

	public boolean shouldAttach()
	{
		return attachOnOpen;
	}

	/**
	 * Starts the entry motion toward posX and posY, and does nothing while closing or with
	 * direction NONE. A non-smooth call on a FADE dialog only resets alpha to 0 and starts the
	 * fade-in. Any other non-smooth call also plays the open sound, while smooth calls, used when
	 * repositioning, move silently.
	 */
	public final void slideToPosition(boolean smooth)
	{
		if (isClosing())
		{
			return;
		}
		if (getCloseDirection() == CloseDirection.NONE)
		{
			return;
		}
		if (getCloseDirection() == CloseDirection.FADE && !smooth)
		{
			alpha = 0f;
			fadeState = FadeState.IN;
			return;
		}
		if (!smooth)
		{
			playOpenSound();
		}
		MotionParams params = bounds.newParams();
		params.position.x = posX;
		params.position.y = posY;
		params.speed = LayoutManager.toMinPixels(slideSpeed);
		params.acceleration = LayoutManager
				.toMinPixels(slideAcceleration);
		params.damping = LayoutManager.toMinPixels(slideDamping);
		bounds.animate(params);
	}

	/**
	 * Sends the dialog just past the screen edge named by getCloseDirection and keeps the other
	 * coordinate; for example, UP targets y equal to the screen height plus origin y, so the
	 * dialog's bottom clears the top. FADE dialogs start fading out instead, damping is 0 unlike
	 * the entry slide, and the close sound plays only while the dialog is visible.
	 */
	public final void slideOut()
	{
		if (getCloseDirection() == CloseDirection.NONE)
		{
			return;
		}
		if (getCloseDirection() == CloseDirection.FADE)
		{
			startFadeOut();
			return;
		}
		if (isVisible())
		{
			playCloseSound();
		}
		MotionParams params = bounds.newParams();
		switch (getCloseDirection())
		{
		case UP:
			params.position.x = getX();
			params.position.y = LayoutManager.getHeight()
					+ screen.getOriginY();
			break;
		case DOWN:
			params.position.x = getX();
			params.position.y = (-getHeight() + screen.getOriginY());
			break;
		case LEFT:
			params.position.x = -getWidth() + screen.getOriginX();
			params.position.y = getY();
			break;
		case RIGHT:
			params.position.x = LayoutManager.getWidth()
					+ screen.getOriginX();
			params.position.y = getY();
			break;
		default:
			break;

		}
		params.speed = LayoutManager.toMinPixels(slideSpeed);
		params.acceleration = LayoutManager
				.toMinPixels(slideAcceleration);
		params.damping = 0f;
		bounds.animate(params);
	}

	public final void addCloseListener(DialogFilter closeListener)
	{
		closeListeners.add(closeListener);
	}

	public void pin()
	{
		pinned = true;
	}

	/**
	 * Records the flag read by shouldAttach and isBlocking; detaching a dialog that already has a
	 * parent also moves it to the top of that parent's container.
	 */
	public final void setAttached(boolean attached)
	{
		attachOnOpen = attached;
		if (parent == null)
		{
			return;
		}
		if (!attached)
		{
			parent.getContainer().moveToTop(this);
		}
	}

	/**
	 * Runs from the constructor and again from IconDialog.relayout, so every re-layout puts the
	 * dialog back at its entry edge and replays the entry slide.
	 */
	public final void layout()
	{
		centerOnScreen();
		placeByDirection();
		slideToPosition(false);
	}

	/**
	 * Puts the dialog at its starting edge for the close direction before slideToPosition moves it
	 * in; FADE and NONE dialogs start at their resting position.
	 */
	public final void placeByDirection()
	{
		switch (getCloseDirection())
		{
		case UP:
			setX(posX + screen.getOriginX());
			setY(screen.getTopEdge());
			break;
		case RIGHT:
			setX(screen.getRightEdge());
			setY(posY);
			break;
		case LEFT:
			setX(screen.getOriginX() - getWidth());
			setY(posY);
			break;
		case DOWN:
			setX(posX + screen.getOriginX());
			setY(screen.getOriginY() - getHeight());
			break;
		case FADE:
		case NONE:
			setX(posX);
			setY(posY);
			break;
		default:
			break;
		}
	}

	public void centerOnScreen()
	{
		posX = this.getAnchorX(0.5f);
		posY = this.getAnchorY(0.5f);
	}

	/**
	 * Walks the control tree depth first: each dialog is recentred and slid smoothly to its new
	 * place, and the children of every nested control, dialogs included, are handled the same way.
	 */
	public static void repositionDialogs(Array<BaseControl> controls)
	{
		for (int i = 0; i < controls.size; i++)
		{
			BaseControl control = controls.get(i);
			if (control instanceof Dialog)
			{
				Dialog dialog = (Dialog) control;
				dialog.centerOnScreen();
				dialog.slideToPosition(true);
			}
			if (control instanceof NestedControl)
			{
				Dialog.repositionDialogs(((NestedControl) control)
						.getContainer().getControls());
			}
		}
	}

	/**
	 * Only the direct children of ui are asked to close, not dialogs nested deeper.
	 */
	public static void closeDialogsIn(NestedControl ui)
	{
		for (BaseControl control : ui.getContainer().getControls())
		{
			if (control instanceof Dialog)
			{
				((Dialog) control).requestClose();
			}
		}
	}

	@Override
	public final ControlContainer getContainer()
	{
		return container;
	}

	@Override
	public final NestedControl getParent()
	{
		return parent;
	}

	/**
	 * Runs from finishClose after closed is set and the dialog has been removed from its parent.
	 */
	public void onClosed()
	{
		for (DialogFilter listener : closeListeners)
		{
			listener.accepts(this);
		}
		parent.getContainer().remove(this);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		// Every press is consumed here even when no child handles it, so controls under an open
		// dialog never receive it.
		container.touchDown(screenX, screenY, pointer, button);
		return true;
	}

	/** The release reaches the children through fling. */
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button)
	{
		return true;
	}

	/**
	 * Children get their release from here, as touchUp on the container.
	 */
	@Override
	public boolean fling(int screenX, int screenY, int pointer, int button)
	{
		container.touchUp(screenX, screenY, pointer, button);
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		return container.touchMoved(screenX, screenY, pointer);
	}

	@Override
	public boolean keyDown(int keycode)
	{
		return container.keyDown(keycode);
	}

	@Override
	public boolean keyTyped(char character)
	{
		return container.keyTyped(character);
	}

	/** Neither closing nor closed. */
	public boolean isOpen()
	{
		return !closing && !closed;
	}

	/** An attached dialog takes the input from everything beneath it. */
	public boolean isBlocking()
	{
		return shouldAttach();
	}

	/** How far this dialog dims what lies beneath it. */
	public float getOverlayAlpha()
	{
		return dimAlpha;
	}

	public void drawBehindBackground(SpriteBatch batch, float parentAlpha)
	{

	}

	public void refresh()
	{
		this.centerOnScreen();
		this.slideToPosition(true);
	}

	/**
	 * The first dialog that draws while not closing becomes dialogScreen.dialog, and finishClose clears
	 * it. The tint is applied only while fading; drawOverlay resets it afterwards.
	 */
	@Override
	public void drawContent(SpriteBatch batch, float parentAlpha)
	{
		// A fade needs the batch to be a TintedBatch, or this cast fails.
		if (fadeState != FadeState.NONE)
		{
			((TintedBatch) batch).setTint(1, 1, 1, alpha, true);
		}
		// Claims the screen's single current-dialog slot when it is free.
		if (!isClosing() && dialogScreen.dialog == null)
		{
			dialogScreen.dialog = this;
		}
		if (!hideBackdrop)
		{
			drawBackdrop(batch, parentAlpha);
		}
		this.drawBehindBackground(batch, parentAlpha);
		// A background texture takes the place of the nine-patch the superclass draws.
		if (background != null)
		{
			batch.draw(background,
					bounds.rect.x, bounds.rect.y,
					bounds.rect.width, bounds.rect.height);
		}
		else
		{
			super.drawContent(batch, parentAlpha);
		}
	}

	/**
	 * Returns true while anything is still moving, and finishes a closing dialog whose exit has
	 * stopped (canClose false). Each fade moves alpha by 2 per unit of delta, so going from 1 to 0
	 * or 0 to 1 takes a delta total of 0.5, about 32 calls at 0.016. A fade-out that reaches 0
	 * also calls finishClose.
	 */
	@Override
	public boolean isWithinBounds(float delta)
	{
		boolean inTransition = super.isWithinBounds(delta);
		if (isClosing() && !canClose())
		{
			finishClose();
			inTransition |= true;
		}
		if (!isClosed())
		{
			if (fadeState == FadeState.IN)
			{
				if ((alpha += (delta * 2)) >= 1)
				{
					alpha = 1;
					fadeState = FadeState.NONE;
				}
				inTransition |= true;
			}
			else if (fadeState == FadeState.OUT)
			{
				if ((alpha -= (delta * 2)) <= 0)
				{
					alpha = 0;
					fadeState = FadeState.NONE;
					finishClose();
				}
				inTransition |= true;
			}
		}
		return inTransition;
	}

	/**
	 * True while the exit is still running, meaning the bounds animation is active or a FADE
	 * dialog is still visible; isWithinBounds finishes the close once this turns false.
	 */
	public boolean canClose()
	{
		return bounds.isAnimating() || getCloseDirection() == CloseDirection.FADE && alpha > 0;
	}

	@Override
	public void drawOverlay(SpriteBatch batch, float parentAlpha)
	{
		((TintedBatch) batch).setTint(1, 1, 1, 1, false);
	}

	/**
	 * Does nothing while closing or after closing; the dialog is disabled at once so it ignores
	 * input during the exit.
	 */
	public void requestClose()
	{
		if (!closing && !closed)
		{
			closing = true;
			enabled = false;
			slideOut();
		}
	}

	/**
	 * Screen elapsed time as a fraction of 0.66; for example, 0.33 gives 0.5. The result is not
	 * clamped, is 0 when the current screen has no dialog, and needs the current screen to be a
	 * BaseScreen.
	 */
	public static float getElapsedFraction()
	{
		BaseScreen scr = (BaseScreen) MileLiaGame.instance.getScreen();
		if (scr.dialog == null)
		{
			return 0f;
		}
		return scr.elapsed / 0.66f;
	}

	/**
	 * Skips the exit animation and the close sound; closing is set first so the state matches a
	 * normal close.
	 */
	public void closeNow()
	{
		closing = true;
		finishClose();
	}

	/**
	 * The body runs once, and later calls return at the closed check. It needs a parent, since it
	 * removes the dialog from the parent's container.
	 */
	public final void finishClose()
	{
		if (closed)
		{
			return;
		}
		parent.getContainer().remove(this);
		closed = true;
		if (dialogScreen.dialog == this)
		{
			dialogScreen.dialog = null;
		}
		onClosed();
	}
}

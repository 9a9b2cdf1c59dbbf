package app.screens;

import com.brarito.control.BaseControl;
import com.brarito.control.Dialog;
import com.brarito.milelia.LayoutManager;

import app.control.AnimatedButton;
import app.text.GdxUtils;

import java.util.HashSet;

/**
 * A screen with no specific layout that handles scrolling/flinging.
 */
public abstract class ScrollableScreen extends DialogScreen
{
	public float panY = 0;
	public float panX = 0;
	
	public float friction = 10;
	
	/**
	 * Set of controls that should be fixed and not move relative to the screen as the screen scrolls.
	 */
	public HashSet<BaseControl> fixedControls;
	
	/**
	 * The margin on the left of the scrollable area.
	 */
	public float leftMargin = LayoutManager.scaledSize(0.1f);
	
	/**
	 * The margin on the top of the scrollable area.
	 */
	public float topMargin = LayoutManager.scaledSize(0.1f);
	
	/**
	 * The margin on the right of the scrollable area.
	 */
	public float rightMargin = LayoutManager.scaledSize(0.1f);
	
	/**
	 * The margin on the bottom of the scrollable area.
	 */
	public float bottomMargin = LayoutManager.scaledSize(0.1f);
	
	public float minPanX;
	public float maxPanX;
	
	public float minPanY;
	public float maxPanY;
	
	/**
	 * Return the scroll coordinate in the x axis.
	 */
	public float getScrollX()
	{
		return panX;
	}
	
	/**
	 * Return the scroll coordinate in the y axis.
	 */
	public float getScrollY()
	{
		return panY;
	}
	
	public float getBaseY()
	{
		return getScrollY();
	}
	
	/**
	 * The speed at which elastic snap happens if the user flings around past the edges of the screen.
	 */
	public float scrollSpeed = LayoutManager.getUnitSize() * 4;
	
	/**
	 * True if scrolling is allowed in the x axis.
	 */
	public boolean scrollableX = true;
	
	/**
	 * True if scrolling is allowed in the y axis.
	 */
	public boolean scrollableY = true;
	
	/**
	 * Create the scrollable screen.
	 */
	public ScrollableScreen()
	{
		friction = 10;
		panX = 0;
		panY = 0;
		scrollSpeed = LayoutManager.getUnitSize() * 4;
		bottomMargin = LayoutManager.scaledSize(0.1f);
		topMargin = LayoutManager.scaledSize(0.1f);
		leftMargin = LayoutManager.scaledSize(0.1f);
		rightMargin = LayoutManager.scaledSize(0.1f);
		pressed = false;
		fixedControls = new HashSet<BaseControl>();
	}
	
	@Override
	public void preProcess(float delta)
	{
		super.preProcess(delta);
	}
	
	/**
	 * Centre the camera on the scrolled area and apply it to the renderer.
	 */
	@Override
	public void applyViewport()
	{
		// With zero pan the camera centres on the unscrolled screen area.
		camera.position.set(LayoutManager.getWidth() * 0.5f + panX, LayoutManager.getHeight() * 0.5f + panY, 0);
		camera.update();
		renderer.setProjectionMatrix(camera.combined);
	}
	
	@Override
	public boolean update(float delta)
	{
		boolean requestRendering = applyMomentum(delta);
		requestRendering |= snapToBounds(delta);
		
		applyViewport();
		
		if (requestRendering)
		{
			clearDialogs();
		}
		
		// Non-short-circuit or, so super.update runs even when this frame already needs rendering.
		return super.update(delta) | requestRendering;
	}
	
	/**
	 * @see #freezeLayout()
	 */
	public boolean layoutFrozen = false;
	
	/**
	 * Add a child control that should be fixed to the screen and not move with scrolling.
	 */
	public void addFixedControl(BaseControl control)
	{
		if (control == null)
		{
			return;
		}
		
		// Only marks the control as fixed; it is not added to the container here.
		fixedControls.add(control);
		
		if (!layoutFrozen)
		{
			updateBounds();
		}
	}
	
	/**
	 * Remove a control from the list of fixed controls.
	 */
	public void removeFixedControl(BaseControl control)
	{
		if (control == null)
		{
			return;
		}
		
		fixedControls.remove(control);
		
		if (!layoutFrozen)
		{
			updateBounds();
		}
	}
	
	/**
	 * Freeze the layout so that the list of scrollable controls is kept unchanged while running application specific code.
	 * Updating the bounds on every new control added is an expensive operation if many controls are used.
	 */
	public void freezeLayout()
	{
		layoutFrozen = true;
	}
	
	/**
	 * Unfreeze the layout and resume updating the scrollable bounds. 
	 */
	public void unfreezeLayout(boolean updateBounds)
	{
		layoutFrozen = false;
		
		if (updateBounds)
		{
			updateBounds();
		}
	}
	
	public void addScrollableControl(BaseControl control)
	{
		getContainer().addControl(control);
		
		if (!layoutFrozen)
		{
			updateBounds();
		}
	}
	
	public float velocityY;
	public float velocityX;
	public float lastTouchX;
	public float lastTouchY;
	public float downX;
	public float downY;
	public boolean snapped;
	public boolean childDragged;
	
	/**
	 * Keeps tracking if the user is currently holding the screen.
	 */
	public boolean pressed = false;
	
	public final boolean applyMomentum(float delta)
	{
		if (pressed)
		{
			return false;
		}
		else
		{
			boolean requestRendering = false;
			
			if (velocityX != 0 && scrollableX)
			{
				panX += velocityX;
				
				// Velocity is in units per frame and is scaled by 1 - friction*delta each frame.
				// At friction 10 and delta 0.016 it keeps 84%. The factor stays positive only
				// while delta is under 1/friction.
				velocityX *= 1 - (friction * delta);
				
				requestRendering = true;
			}
			
			if (velocityY != 0 && scrollableY)
			{
				panY += velocityY;
				
				velocityY *= 1 - (delta * friction);
				
				requestRendering = true;
			}
			
			// Both axes stop together only once each is below 1 per frame. A slow axis keeps
			// drifting while the other is still fast.
			if (Math.abs(velocityX) < 1 && Math.abs(velocityY) < 1)
			{
				velocityX = 0;
				velocityY = 0;
			}
			
			return requestRendering;
		}
	}
	
	public boolean snapToBounds(float delta)
	{
		boolean requestRendering = false;
		
		if (scrollableX)
		{
			// Skipped while pressed so the finger keeps control. Velocity is cleared so momentum
			// does not work against the snap.
			if (panX < maxPanX && !pressed)
			{
				panX = Math.min(panX + scrollSpeed * delta, maxPanX);
				velocityX = 0;
				requestRendering = true;
			}
			
			if (panX > minPanX && !pressed)
			{
				panX = Math.max(panX - scrollSpeed * delta, minPanX);
				velocityX = 0;
				requestRendering = true;
			}
		}
		
		if (scrollableY)
		{
			if (panY < maxPanY && !pressed)
			{
				panY = Math.min(panY + scrollSpeed * delta, maxPanY);
				velocityY = 0;
				requestRendering = true;
			}
			
			if (panY > minPanY && !pressed)
			{
				panY = Math.max(panY - scrollSpeed * delta, minPanY);
				velocityY = 0;
				requestRendering = true;
			}
		}
		
		return requestRendering;
	}
	
	/**
	 * True if a tap is being forwarded to a child control.
	 */
	public boolean forwardingTap;
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button)
	{
		int scrolledX = (int) (screenX + panX);
		// Touch y grows downward while panY moves the camera up, so the pan is subtracted for y
		// but added for x.
		int scrolledY = (int) (screenY - panY);
		
		super.touchDown(scrolledX, scrolledY, pointer, button);
		
		// Only the first pointer starts a pan, and not while an attached dialog is in the
		// container.
		if (pointer == 0 && !isDialogShown())
		{
			velocityX = 0;
			velocityY = 0;
			downX = screenX;
			downY = screenY;
			lastTouchX = screenX;
			lastTouchY = screenY;
			pressed = true;
			snapped = false;
			childDragged = false;
			forwardingTap = false;
		}
		return true;
	}
	
	public boolean isDialogShown()
	{
		for (BaseControl control : getContainer().getControls())
		{
			if (control instanceof Dialog)
			{
				if (((Dialog) control).shouldAttach())
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	@Override
	public boolean touchUp(int screenX, int y, int pointer, int button)
	{
		int screenY = y;
		
		screenX = (int) (screenX + panX);
		screenY = (int) (screenY - panY);
		
		// A forwarded touchUp comes from sendTapIfStill during a drag. pressed stays true so the
		// drag keeps scrolling, and the focused button is deselected.
		if (!forwardingTap)
		{
			pressed = false;
		}
		else
		{
			BaseControl focusedControl = getFocusedControl();
			
			if (focusedControl instanceof AnimatedButton)
			{
				((AnimatedButton) focusedControl).setSelected(false);
			}
		}
		
		return super.touchUp(screenX, screenY, pointer, button);
	}
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		int scrolledX = (int) (screenX + panX);
		int scrolledY = (int) (screenY - panY);
		
		// Once childDragged is set, super is skipped, so children stop getting the drag and it
		// only scrolls the screen.
		if (childDragged || !super.touchDragged(scrolledX, scrolledY, pointer))
		{
			if (pointer == 0)
			{
				if (pressed)
				{
					// Averages the last velocity with the newest finger step, so a previous 10 and
					// a step of 20 give 15. X is last minus current and y is current minus last
					// because touch y grows downward.
					velocityX = (velocityX + lastTouchX - screenX) * 0.5f;
					velocityY = (velocityY + screenY - lastTouchY) * 0.5f;
					
					if (scrollableX)
					{
						panX += velocityX;
					}
					
					if (scrollableY)
					{
						panY += velocityY;
					}
					
					lastTouchX = screenX;
					lastTouchY = screenY;
					
					sendTapIfStill(screenX, screenY, pointer);
				}
			}
			
			return true;
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Called every time the scrollable area is resized.
	 */
	@Override
	public void onResize(int width, int height)
	{
		super.onResize(width, height);
		
		if (!layoutFrozen)
		{
			updateBounds();
		}
	}
	
	@Override
	public void drawBackground()
	{
		renderer.setColor(0, 0, 0, fadeAlpha);
		renderer.draw(Assets.backgroundImage, panX, panY, LayoutManager.getWidth(), LayoutManager.getHeight());
		renderer.setTint(1f, 1f, 1f, 1f, false);

		GdxUtils.requestRendering();
	}
	
	@Override
	public float getOriginY()
	{
		return panY;
	}
	
	@Override
	public float getOriginX()
	{
		return panX;
	}
	
	/**
	 * Once the user has dragged far enough from the touch down point, release the touch on the child controls
	 * so that the drag scrolls the screen instead.
	 */
	public final void sendTapIfStill(int screenX, int screenY, int pointer)
	{
		if (!snapped)
		{
			float dx = downX - screenX;
			float dy = downY - screenY;
			
			float dist = (float) Math.sqrt(dx * dx + dy * dy);
			
			if (dist > LayoutManager.scaledSize(0.05f))
			{
				getContainer().cancelTouch(screenX, screenY, pointer);
				forwardingTap = true;
				
				// Passes raw screen coordinates, because touchUp adds the pan itself.
				touchUp(screenX, screenY, pointer, getContainer().getButton(pointer));
				
				forwardingTap = false;
				
				snapped = true;
				childDragged = true;
			}
		}
	}
	
	public void updateLayout()
	{
		updateBounds();
	}
	
	public void updateBounds()
	{
		// Callers also check this, but a direct call while frozen leaves the bounds stale until
		// unfreezeLayout(true).
		if (layoutFrozen)
			return;
		
		// With no scrollable controls these stay at plus or minus Float.MAX_VALUE, and the pan
		// limits are derived from those extremes.
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		
		for (BaseControl control : getContainer().getControls())
		{
			if (!fixedControls.contains(control) && !(control instanceof Dialog))
			{
				minX = Math.min(control.getX(), minX);
				minY = Math.min(control.getY(), minY);
				
				maxX = Math.max(control.getRight(), maxX);
				maxY = Math.max(control.getTop(), maxY);
			}
		}
		
		// Example: controls spanning y 0 to 1500, screen height 800 and margins 10 give minPanY
		// 710 and maxPanY -10.
		minPanX = maxX - LayoutManager.getWidth() + rightMargin;
		minPanY = maxY - LayoutManager.getHeight() + bottomMargin;
		
		maxPanX = minX - leftMargin;
		maxPanY = minY - topMargin;
	}
}

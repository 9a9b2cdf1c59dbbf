package ui.stage;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.brarito.control.BaseControl;
import com.brarito.control.Dialog;
import com.brarito.milelia.LayoutManager;

import app.control.AnimatedButton;
import app.text.Renderable;

/**
 * The child controls of one NestedControl (a screen or a dialog), bottom first. It updates and
 * draws them in order and hands touches and keys on: to the top attached dialog and what lies
 * above it, else to the control under the finger. Touch coordinates arrive as screen pixels
 * (y down); hit tests use the flipped y, and the controls get the coordinates unchanged.
 */
public class ControlContainer
{
	public final NestedControl owner;
	private final Array<BaseControl> controls = new Array<BaseControl>();
	/** Set when the order of the controls was changed from outside. */
	public boolean dirty;
	private boolean touchable = true;
	private BaseControl focusedControl;
	private final IntMap<BaseControl> pressed = new IntMap<BaseControl>();
	private final IntMap<Integer> buttons = new IntMap<Integer>();

	public ControlContainer(NestedControl owner)
	{
		this.owner = owner;
	}

	// ---------------------------------------------------------------- list

	/** The live list, bottom first. */
	public Array<BaseControl> getControls()
	{
		return controls;
	}

	public Array<BaseControl> getChildren() { return controls; }

	public Array<BaseControl> getItems() { return controls; }

	/** Adds c on top, but below the floating controls (popups) already there. */
	public void add(BaseControl c)
	{
		if (controls.contains(c, true))
			return;
		int index = controls.size;
		if (!c.floating)
			while (index > 0 && controls.get(index - 1).floating)
				index--;
		controls.insert(index, c);
		dirty = true;
	}

	public void addControl(BaseControl c) { add(c); }

	public void addToBottom(BaseControl c)
	{
		controls.removeValue(c, true);
		controls.insert(0, c);
		dirty = true;
	}

	public void remove(BaseControl c)
	{
		if (controls.removeValue(c, true))
			dirty = true;
		if (focusedControl == c)
			focusedControl = null;
		for (IntMap.Entry<BaseControl> e : pressed.entries())
			if (e.value == c)
				pressed.remove(e.key);
	}

	public void removeControl(BaseControl c) { remove(c); }

	public boolean contains(BaseControl c)
	{
		return controls.contains(c, true);
	}

	// ---------------------------------------------------------------- order

	public void bringToFront(BaseControl c)
	{
		if (controls.removeValue(c, true))
		{
			controls.add(c);
			dirty = true;
		}
	}

	public void moveToTop(BaseControl c) { bringToFront(c); }

	public void sendToBack(BaseControl c)
	{
		if (controls.removeValue(c, true))
		{
			controls.insert(0, c);
			dirty = true;
		}
	}

	/** Lifts c out of the layout order onto the top of the container. */
	public void detach(BaseControl c)
	{
		bringToFront(c);
	}

	/** Lifts every dialog that is not attached back on top, keeping their order. */
	public void detachAll()
	{
		for (Dialog d : getDialogs())
			if (!d.shouldAttach())
				bringToFront(d);
	}

	// ---------------------------------------------------------------- dialogs

	/** The dialogs among the controls, bottom first, in a new array. */
	public Array<Dialog> getDialogs()
	{
		Array<Dialog> dialogs = new Array<Dialog>();
		for (BaseControl c : controls)
			if (c instanceof Dialog)
				dialogs.add((Dialog)c);
		return dialogs;
	}

	/** The topmost attached dialog that is not closing, or null. It takes the input. */
	public Dialog getTopDialog()
	{
		for (int i = controls.size - 1; i >= 0; i--)
		{
			BaseControl c = controls.get(i);
			if (c instanceof Dialog && ((Dialog)c).shouldAttach() && !((Dialog)c).isClosing())
				return (Dialog)c;
		}
		return null;
	}

	public Dialog getActiveDialog() { return getTopDialog(); }

	public Dialog l() { return getTopDialog(); }

	/** The topmost attached dialog even while it closes, or null. */
	public Dialog getTopOpenDialog()
	{
		for (int i = controls.size - 1; i >= 0; i--)
		{
			BaseControl c = controls.get(i);
			if (c instanceof Dialog && ((Dialog)c).shouldAttach() && !((Dialog)c).isClosed())
				return (Dialog)c;
		}
		return null;
	}

	public int getDialogCount()
	{
		return getDialogs().size;
	}

	// ---------------------------------------------------------------- focus and search

	public BaseControl getFocusedControl()
	{
		return focusedControl;
	}

	/** Gives c the focus; the control losing it and c are both told through onFocus. */
	public void setFocusedControl(BaseControl c)
	{
		if (c == focusedControl)
			return;
		BaseControl old = focusedControl;
		focusedControl = c;
		if (old != null)
		{
			old.focused = false;
			old.onFocus();
		}
		if (c != null)
		{
			c.focused = true;
			c.onFocus();
		}
	}

	/** The first control with this name, searching nested dialogs too. */
	public BaseControl find(String name)
	{
		for (BaseControl c : controls)
		{
			if (name.equals(c.getName()))
				return c;
			if (c instanceof NestedControl)
			{
				BaseControl found = ((NestedControl)c).getContainer().find(name);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- frame

	/** Runs every control's per-frame update (isWithinBounds); true while any is busy. */
	public boolean update(float delta)
	{
		boolean busy = false;
		for (BaseControl c : copy())
		{
			busy |= c.isWithinBounds(delta);
			if (c instanceof NestedControl)
				busy |= ((NestedControl)c).getContainer().update(delta);
		}
		return busy;
	}

	/** Draws the visible controls bottom first: content, second pass, children, overlay. */
	public void draw(SpriteBatch batch, float parentAlpha)
	{
		for (BaseControl c : copy())
		{
			if (!c.isVisible())
				continue;
			c.draw(batch, parentAlpha);
			if (c instanceof Renderable)
				((Renderable)c).renderWithAlpha(batch, parentAlpha);
			if (c instanceof NestedControl && !(c instanceof ui.ParentControl))
				((NestedControl)c).getContainer().draw(batch, parentAlpha);
			c.drawOverlay(batch, parentAlpha);
		}
	}

	/** A copy to walk, so that controls may add or remove controls meanwhile. */
	private Array<BaseControl> copy()
	{
		return new Array<BaseControl>(controls);
	}

	// ---------------------------------------------------------------- input

	public boolean isTouchable()
	{
		return touchable;
	}

	public void setTouchable(boolean touchable)
	{
		this.touchable = touchable;
	}

	/** The mouse button that started the touch of this pointer. */
	public int getButton(int pointer)
	{
		Integer b = buttons.get(pointer);
		return b == null ? 0 : b;
	}

	/** Forgets the control pressed by this pointer, so its release goes nowhere. */
	public void cancelTouch(int x, int y, int pointer)
	{
		pressed.remove(pointer);
	}

	public boolean touchDown(int x, int y, int pointer, int button)
	{
		buttons.put(pointer, button);
		if (!touchable)
			return false;
		float hitY = LayoutManager.getHeight() - y;
		Dialog top = getTopDialog();
		for (int i = controls.size - 1; i >= 0; i--)
		{
			if (i >= controls.size)
				continue;
			BaseControl c = controls.get(i);
			if (!c.passThrough && c.containsPointForInput(x, hitY))
			{
				if (c.touchDown(x, y, pointer, button))
				{
					pressed.put(pointer, c);
					setFocusedControl(c);
					return true;
				}
				// a modal control keeps the touch from what lies beneath it
				if (c.modal)
					return true;
			}
			// nothing below an attached dialog takes the touch
			if (c == top)
				return true;
		}
		return false;
	}

	/**
	 * The release goes to the control this pointer pressed: touchUp, touchUpAt when the finger is
	 * still on it (or it captures input), then fling, which ends the press. A button left by the finger is deselected
	 * first, so it does not fire.
	 */
	public boolean touchUp(int x, int y, int pointer, int button)
	{
		BaseControl c = pressed.remove(pointer);
		if (c == null)
			return getTopDialog() != null;
		boolean inside = c.containsPointForInput(x, LayoutManager.getHeight() - y);
		boolean handled = c.touchUp(x, y, pointer, button);
		if (inside || c.capturesInput)
			handled |= c.touchUpAt(x, y, pointer, button);
		else if (c instanceof AnimatedButton)
			((AnimatedButton)c).setSelected(false);
		handled |= c.fling(x, y, pointer, button);
		if (c instanceof AnimatedButton)
			((AnimatedButton)c).setSelected(false);
		return handled || inside;
	}

	public boolean touchMoved(int x, int y, int pointer)
	{
		BaseControl c = pressed.get(pointer);
		if (c != null)
			return c.touchDragged(x, y, pointer);
		return getTopDialog() != null;
	}

	public boolean touchDragged(int x, int y, int pointer) { return touchMoved(x, y, pointer); }

	/** Keys go to the top dialog, else to the focused control. */
	public boolean keyDown(int keycode)
	{
		Dialog top = getTopDialog();
		if (top != null)
			return top.keyDown(keycode);
		return focusedControl != null && focusedControl.keyDown(keycode);
	}

	public boolean keyTyped(char character)
	{
		Dialog top = getTopDialog();
		if (top != null)
			return top.keyTyped(character);
		return focusedControl != null && focusedControl.keyTyped(character);
	}
}

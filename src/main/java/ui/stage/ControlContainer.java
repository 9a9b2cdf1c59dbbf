package ui.stage;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.SnapshotArray;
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
	private final SnapshotArray<BaseControl> controls = new SnapshotArray<BaseControl>(BaseControl.class);
	/** Set whenever the controls or their order change. */
	public boolean dirty;
	private boolean touchable = true;
	private BaseControl focusedControl;
	private final IntMap<Array<BaseControl>> pressed = new IntMap<Array<BaseControl>>();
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
		for (Array<BaseControl> list : pressed.values())
			list.removeValue(c, true);
	}

	/** Takes the focus from c, which stays in the container (a menu closing itself after a pick). */
	public void removeControl(BaseControl c) { if (focusedControl == c) setFocusedControl(null); }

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

	/**
	 * Lifts every dialog that is not attached over the plain controls above it, keeping the
	 * order: it stays under the dialogs opened after it and under the popups.
	 */
	public void detachAll()
	{
		for (Dialog d : getDialogs())
			for (int i = controls.indexOf(d, true); !d.shouldAttach() && i + 1 < controls.size
					&& !(controls.get(i + 1) instanceof Dialog) && !controls.get(i + 1).floating; i++)
			{
				controls.swap(i, i + 1);
				dirty = true;
			}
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

	/** The topmost visible attached dialog that is not closing, or null. It takes the input. */
	public Dialog getTopDialog()
	{
		for (int i = controls.size - 1; i >= 0; i--)
		{
			BaseControl c = controls.get(i);
			if (c instanceof Dialog && c.isVisible() && ((Dialog)c).shouldAttach() && !((Dialog)c).isClosing())
				return (Dialog)c;
		}
		return null;
	}

	public Dialog getActiveDialog() { return getTopDialog(); }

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
		BaseControl[] items = controls.begin();
		for (int i = 0, n = controls.size; i < n; i++)
		{
			BaseControl c = items[i];
			busy |= c.isWithinBounds(delta);
			if (c instanceof NestedControl)
				busy |= ((NestedControl)c).getContainer().update(delta);
		}
		controls.end();
		return busy;
	}

	/** Draws the visible controls bottom first: content, second pass, children, overlay. */
	public void draw(SpriteBatch batch, float parentAlpha)
	{
		BaseControl[] items = controls.begin();
		for (int i = 0, n = controls.size; i < n; i++)
		{
			BaseControl c = items[i];
			if (!c.isVisible())
				continue;
			c.draw(batch, parentAlpha);
			if (c instanceof Renderable)
				((Renderable)c).renderWithAlpha(batch, parentAlpha);
			if (c instanceof NestedControl && !(c instanceof ui.ParentControl))
				((NestedControl)c).getContainer().draw(batch, parentAlpha);
			c.drawOverlay(batch, parentAlpha);
		}
		controls.end();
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

	/** Forgets the controls this pointer pressed, so the release goes nowhere. */
	public void cancelTouch(int x, int y, int pointer)
	{
		Array<BaseControl> list = pressed.remove(pointer);
		if (list != null)
			for (BaseControl c : list)
				if (c instanceof AnimatedButton)
					((AnimatedButton)c).setSelected(false);
	}

	/**
	 * Offers the touch to the controls under it, top first, until one takes it (returns true).
	 * Every control offered the touch gets its release. Nothing beneath the top attached dialog
	 * or a modal control is offered the touch; that dialog is offered it wherever it falls.
	 */
	public boolean touchDown(int x, int y, int pointer, int button)
	{
		buttons.put(pointer, button);
		if (!touchable)
			return false;
		float hitY = LayoutManager.getHeight() - y;
		Dialog top = getTopDialog();
		Array<BaseControl> touched = new Array<BaseControl>();
		pressed.put(pointer, touched);
		for (int i = controls.size - 1; i >= 0; i--)
		{
			if (i >= controls.size)
				continue;
			BaseControl c = controls.get(i);
			// The top dialog is offered every touch: its buttons may stand out over its edge.
			if (!c.passThrough && (c.containsPointForInput(x, hitY) || c == top))
			{
				touched.add(c);
				if (c.touchDown(x, y, pointer, button))
				{
					setFocusedControl(c);
					return true;
				}
				if (c.modal)
					return true;
			}
			if (c == top)
				return true;
		}
		if (touched.size > 0)
			setFocusedControl(touched.first());
		return false;
	}

	/**
	 * The release goes to the controls this pointer pressed: touchUp, touchUpAt when the finger
	 * is still on the control (or it captures input), then fling, which ends the press. A button
	 * the finger has left is deselected first, so it does not fire.
	 */
	public boolean touchUp(int x, int y, int pointer, int button)
	{
		Array<BaseControl> list = pressed.remove(pointer);
		if (list == null || list.size == 0)
			return getTopDialog() != null;
		boolean handled = false;
		for (BaseControl c : list)
		{
			boolean inside = c.containsPointForInput(x, LayoutManager.getHeight() - y);
			handled |= c.touchUp(x, y, pointer, button);
			if (inside || c.capturesInput)
				handled |= c.touchUpAt(x, y, pointer, button);
			else if (c instanceof AnimatedButton)
				((AnimatedButton)c).setSelected(false);
			handled |= c.fling(x, y, pointer, button);
			if (c instanceof AnimatedButton)
				((AnimatedButton)c).setSelected(false);
			handled |= inside;
		}
		return handled;
	}

	/** A drag goes to the controls this pointer pressed, top first, until one takes it. */
	public boolean touchMoved(int x, int y, int pointer)
	{
		Array<BaseControl> list = pressed.get(pointer);
		if (list != null)
			for (BaseControl c : list)
				if (c.touchDragged(x, y, pointer))
					return true;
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

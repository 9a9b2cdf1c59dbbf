/*
 * Base for on-screen controls: it keeps a rectangle, visibility, enabled and input-mode flags, and
 * membership in a parent container whose item order the move methods change. The constructor
 * copies the shared assets into their alias fields, adds the control to its parent's container,
 * finds the owning screen, and only then calls the overridable init. Input hit tests combine the
 * rectangle with canReceiveInput. draw paints the content and then, for parent controls, the
 * children. Most ordering methods reach through parent.getContainer() and so need a non-null
 * parent.
 */
package com.brarito.control;

import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.screens.BaseScreen;

import assets.Assets;
import app.control.TapListener;
import ui.stage.NestedControl;
import state.ControlState;
import app.text.OutlinedFont;
import ui.ParentControl;

public abstract class BaseControl
{
	public String name;

	/**
	 * Null by default; when set, remove calls onTap on each listener with this control.
	 */
	public Array<TapListener> listeners;

	/**
	 * Filled in by the constructor with the nearest BaseScreen ancestor, or null when there is
	 * none.
	 */
	public BaseScreen screen = null;
	/**
	 * The rectangle's x,y is the bottom-left corner: getRight adds the width and getTop adds the
	 * height.
	 */
	public ControlState bounds = new ControlState();

    public boolean focused = false;

	public NestedControl parent = null;
	public boolean enabled = true;
	public boolean visible = true;
	public BaseControl.ReceivesInput receivesInput = BaseControl.ReceivesInput.WHEN_VISIBLE;

	public static enum ReceivesInput {
		NEVER, WHEN_VISIBLE, ALWAYS;
	}

    /**
     * Static, so every control shares one font and one assets holder.
     */
    public static OutlinedFont font;
    public static Assets assets;

	/** Other names the controls use for the assets holder and the shared text renderer. */
	public static Assets view, session, skin, resources, regions, textures;
	public static OutlinedFont outlinedFont, smallFont, textRenderer, sharedFont;
	public static app.text.GradientLabel titleFont;

	/** A popup floating over the layout: new controls are added below it. */
	public boolean floating = false;
	/** Touches pass through to the controls beneath. */
	public boolean passThrough = false;
	/** Keeps a touch it took to the end, even when the finger leaves it. */
	public boolean capturesInput = false;
	/** Vertical placement within the owner, as a fraction of its height. */
	public float originY = 0;
	/** A modal control blocks the input of the controls beneath it. */
	public boolean modal = false;
	/** Left out when its owner lays out its controls. */
	public boolean ignoreLayout = false;

	/** Copies the assets holder and shared fonts that Assets sets into their other names. */
	public static void shareAssets()
	{
		// The aliases follow assets on every call. outlinedFont and font are filled only while
		// still null, so values set earlier are kept; the other three font aliases always follow
		// outlinedFont.
		view = session = skin = resources = regions = textures = assets;
		if (outlinedFont == null && assets != null)
			outlinedFont = assets.textStyles;
		if (font == null)
			font = outlinedFont;
		smallFont = textRenderer = sharedFont = outlinedFont;
		titleFont = assets != null ? assets.labelStyles : null;
	}

	public final BaseScreen findScreen()
	{
		NestedControl c = this.parent;
		// Checks at most 101 ancestors before giving up with null, so a parent chain that loops
		// cannot spin forever.
		int depth = 100;

		while(c != null)
		{
			if(c instanceof BaseScreen)
				return (BaseScreen)c;

			c = c.getParent();

			if(depth-- <= 0)
			{
				break;
			}
		}

		return null;
	}

	public BaseControl(NestedControl parent)
	{
		// parent may be null
		if(view != assets)
			shareAssets();
		// The parent must be set before findScreen, which starts its walk from this.parent.
		this.setParent(parent);
		screen = findScreen();

		if(parent instanceof BaseScreen)
		{
			screen = (BaseScreen)parent;
		}

		// Runs from the base constructor, so a subclass's own field initializers have not run yet
		// when its init override executes.
		this.init();
	}

	public void init()
	{

	}


	public void drawOverlay(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha)
	{
	}

	/** Draws the control itself; controls that draw everything in draw() leave it empty. */
	public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha)
	{
	}

	public float getX()
	{
		return this.bounds.rect.x;
	}

	public String getName()
	{
		return name;
	}

	public float getRight()
	{
		return this.bounds.rect.x + this.bounds.rect.width;
	}

    public NestedControl getParent() { return parent; }


	public void setHeightWithLayout(float height, com.badlogic.gdx.graphics.g2d.TextureRegion bg, boolean updateLayout)
	{
		this.setHeight(height);

		// The width is derived from the new height through LayoutManager.scaleHeight with the
		// given region.
		if(updateLayout)
			this.bounds.rect.setWidth(LayoutManager.scaleHeight(height, bg));
	}

	public void setHeight(float height)
	{
		this.bounds.rect.height = height;
	}

	public float getTop()
	{
		return this.bounds.rect.y + this.bounds.rect.height;
	}

    public float getWidth()
	{
		return this.bounds.rect.width;
	}

	public boolean isInParent()
	{
		// Needs a parent; the check is membership in the parent's container.
		return this.parent.getContainer().contains(this);
	}

    public final boolean isEnabled()
	{
		return this.enabled;
	}

	public void setReceivesInput(BaseControl.ReceivesInput receivesInput)
	{
		this.receivesInput = receivesInput;
	}

	public final boolean isVisible()
	{
		return this.visible;
	}

	public void onFocus()
	{
	}

	public boolean hasFocus()
	{
		return focused;
	}

	public void disable()
	{
		setEnabled(false);
	}

	/**
	 * Hit test used for input. Override containsPoint(float x, float y) instead.
	 */
	public final boolean containsPointForInput(float x, float y)
	{
		// Edges count as inside. With x=10 and width=20, both x=10 and x=30 hit and 30.01 misses.
		// A hidden control set to ALWAYS still hits.
		if( !this.canReceiveInput() )
			return false;

		if(x < this.bounds.rect.x || y < this.bounds.rect.y)
			return false;

		if(x > this.getRight() || y > this.getTop())
			return false;

		return true;
	}

	/**
	 * Used for hit detection
	 */
	public boolean containsPoint(float x, float y)
	{
		// Considers visibility only, ignoring enabled and receivesInput.
		if( !this.isVisible() )
			return false;

		if(x < this.bounds.rect.x || y < this.bounds.rect.y)
			return false;

		if(x > this.getRight() || y > this.getTop())
			return false;

		return true;
	}

	public boolean canReceiveInput()
	{
		// Disabled never receives input. ALWAYS ignores visibility, WHEN_VISIBLE needs the control
		// visible, and NEVER always gives false.
		if(!this.enabled) {
			return false;
		}
		else if(this.receivesInput == BaseControl.ReceivesInput.ALWAYS) {
			return true;
		}
		else if(this.visible && this.receivesInput == BaseControl.ReceivesInput.WHEN_VISIBLE) {
			return true;
		}
		else {
			return false;
		}
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public void moveToFront()
	{
		this.parent.getContainer().bringToFront(this);
	}

	public void moveBefore(BaseControl r)
	{
		// The dirty flag is set even when r is not in the container and nothing moves.
		this.parent.getContainer().dirty = true;
		int rIndex = this.parent.getContainer().getItems().indexOf(r, true);
		int currentIndex = this.parent.getContainer().getItems().indexOf(this, true);

		if(rIndex <= -1)
		{
			return;
		}

		// Items [A,B,C,D], D before B: 3 > 1, so D goes to index 1, giving [A,D,B,C]. A before C:
		// removing A shifts C to 1, so A is inserted at 1, giving [B,A,C,D].
		if(currentIndex > rIndex)
		{
			this.parent.getContainer().getItems().removeValue(this, true);
			this.parent.getContainer().getItems().insert(rIndex, this);
		}
		else if(currentIndex != rIndex - 1)
		{
			this.parent.getContainer().getItems().removeValue(this, true);
			this.parent.getContainer().getItems().insert(rIndex - 1, this);
		}
	}

	public void moveAfter(BaseControl r)
	{
		this.parent.getContainer().dirty = true;
		int rIndex = this.parent.getContainer().getItems().indexOf(r, true);
		int currentIndex = this.parent.getContainer().getItems().indexOf(this, true);

		if(rIndex <= -1)
		{
			return;
		}

		// Items [A,B,C,D], A after C: removing A shifts C to 1, and inserting at 2 gives
		// [B,C,A,D]. D after A: 3 > 1, so D goes to 1, giving [A,D,B,C].
		if(currentIndex < rIndex)
		{
			this.parent.getContainer().getItems().removeValue(this, true);
			this.parent.getContainer().getItems().insert(rIndex, this);
		}
		else if(currentIndex > rIndex + 1)
		{
			this.parent.getContainer().getItems().removeValue(this, true);
			this.parent.getContainer().getItems().insert(rIndex + 1, this);
		}
	}

	public void moveToBack()
	{
		this.parent.getContainer().sendToBack(this);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setParent(NestedControl parent)
	{
		// Leaving the old container first means this method never leaves the control listed in two
		// parents; passing null just detaches it.
		if(this.parent != null)
		{
			this.parent.getContainer().remove(this);
		}

		if(parent != null)
		{
			parent.getContainer().add(this);
		}

		this.parent = parent;
	}

	public void setPosition(float x, float y)
	{
		this.setX(x);
		this.setY(y);
	}

	public void setRight(float right)
	{
		// Keeps the width and moves x so the right edge lands on the given value.
		this.setX(right - this.bounds.rect.width);
	}

	public void setTop(float top)
	{
		this.setY(top - this.bounds.rect.height);
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public void setWidth(float width)
	{
		this.bounds.rect.width = width;
	}

	public void setWidthWithLayout(float width, com.badlogic.gdx.graphics.g2d.TextureRegion bg, boolean updateLayout)
	{
		this.setWidth(width);

		if(updateLayout)
			this.bounds.rect.setHeight(LayoutManager.scaleWidth(width, bg));
	}

	public void setX(float x)
	{
		this.bounds.rect.x = x;
	}

	public void setY(float y)
	{
		this.bounds.rect.y = y;
	}

	public float getY()
	{
		return this.bounds.rect.y;
	}

	public float getHeight()
	{
		return this.bounds.rect.height;
	}

	public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha)
	{
		this.drawContent(batch, parentAlpha);

		if( this instanceof ParentControl) {
			((ParentControl)this).drawChildren(batch, parentAlpha);
			// Resets the batch to its default shader after the children draw.
			batch.setShader( null );
		}
	}

	/** Removes this control from its parent and notifies the listeners. */
	public void remove()
	{
		// The parent field itself is left set after removal.
		if(this.parent != null)
		{
			this.parent.getContainer().remove(this);
		}

		if(this.listeners != null)
		{
			for(TapListener listener : this.listeners)
			{
				listener.onTap(this);
			}
		}
	}

	public boolean longPress(int x, int y, int r, int b) {
		return false;
	}

	public boolean fling(int x, int y, int r, int b) {
		return false;
	}

	public boolean isWithinBounds(float x) {
		return this.bounds.isWithinBounds(x);
	}

	public boolean keyDown(int keycode)
	{
		return false;
	}
	
	public boolean keyTyped(char character)
	{
		return false;
	}


	public void detach() {
		this.parent.getContainer().detach(this);
	}

	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	public boolean touchUpAt(int screenX, int screenY, int pointer, int button)
	{
		return false;
	}
	
	public boolean touchDragged(int screenX, int screenY, int pointer)
	{
		return false;
	}
	
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	public void moveToEnd() {
        // Re-appends this control as the last item of its parent's list.
        this.parent.getContainer().getItems().removeValue(this, true);
        this.parent.getContainer().getItems().add(this);
	}

	/** Centers this control horizontally on the given control. */
	public void centerHorizontally (BaseControl parent) {
		// Example: parent x=100 and width=200, this width=50 gives x = 100 + 75 = 175.
		setX(parent.getX() + (parent.getWidth() - getWidth()) / 2);
	}

	public void centerVertically (BaseControl parent) {
		setY(parent.getY() + (parent.getHeight() - getHeight()) / 2);
	}

    public void dispose() { }

}

/*
 * Dialog that shows an optional icon, a title and a wrapped message, and sets its own height from
 * the measured text and the chosen icon arrangement. layoutContent measures the icon, message and
 * title into four rectangles, sets the height, then reruns the Dialog layout, so the dialog slides
 * in again from the top. drawContent and renderWithAlpha draw from those rectangles relative to
 * the dialog's position. Each setter re-lays out and then calls fitToScreen, which widens the
 * dialog while it is too tall. An optional OK button closes the dialog and follows its bottom
 * edge.
 */
package com.brarito.control;

import app.assets.UiStyles;
import app.control.ControlListener;
import app.control.DialogFilter;
import app.control.TextButton;
import app.screens.DialogScreen;
import app.screens.GameScreen;
import app.screens.ScrollableScreen;
import app.text.OutlinedFont;
import app.text.Renderable;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

public class IconDialog extends Dialog implements Renderable
{
	public TextureRegion icon;
	public String title;
	public String message;
	/**
	 * Filled by layoutContent relative to getX and getY: bodyBounds is the icon area, iconBounds
	 * the icon inside it, and textRegion the area that holds the message.
	 */
	public final Rectangle bodyBounds = new Rectangle();
	public final Rectangle iconBounds = new Rectangle();
	public final Rectangle textRegion = new Rectangle();

	public IconLayout layout;
	public TextButton okButton;
	/**
	 * Vertical room reserved for the OK button: its height when there is one, otherwise twice the
	 * gap, set on the first layout.
	 */
	public float spacing;

	public OutlinedFont font = MileLiaGame.getAssets().messageFont;
	public final Rectangle messageBounds = new Rectangle();
	/**
	 * True when the title has no space or line break, so it is drawn on one line and scaled to fit
	 * instead of wrapped.
	 */
	public boolean singleLine;

	@Override
	public CloseDirection getCloseDirection()
	{
		return CloseDirection.UP;
	}

	/**
	 * Centres posX and posY in the visible area: offset by the scroll position on a
	 * ScrollableScreen, within the grid when the parent is a GameScreen, and otherwise on the full
	 * layout size.
	 */
	public void centerInParent()
	{
		if (MileLiaGame.instance.getScreen() instanceof ScrollableScreen)
		{
			ScrollableScreen scr = (ScrollableScreen) MileLiaGame.instance.getScreen();
			posX = ((LayoutManager.getWidth() - getWidth()) * 0.5f)
					+ scr.getScrollX();
			posY = ((LayoutManager.getHeight() - getHeight()) * 0.5f)
					+ scr.getScrollY();
			return;
		}
		if (parent instanceof GameScreen)
		{
			BaseControl grid = ((GameScreen) parent).getGrid();
			posX = grid.getX()
					+ ((grid.getWidth() - getWidth()) * 0.5f);
			posY = grid.getY()
					+ ((grid.getHeight() - getHeight()) * 0.5f);
			return;
		}
		posX = (LayoutManager.getWidth() - getWidth()) * 0.5f;
		posY = (LayoutManager.getHeight() - getHeight()) * 0.5f;
	}

	/**
	 * Height starts equal to width and is replaced by relayout. oneLiner creates the OK button
	 * before the first relayout so that its height is reserved in spacing, while withOk only sets
	 * attachment.
	 */
	public IconDialog(DialogScreen screen,
			float width, TextureRegion icon, String title, String message,
			IconLayout layout, boolean withOk, boolean oneLiner)
	{
		super(screen, MileLiaGame.getAssets().dialogSkin, width, width);
		this.icon = icon;
		this.title = title;
		this.message = message;
		this.layout = layout;
		spacing = 0f;
		if (oneLiner)
		{
			okButton = new TextButton(this, BaseControl.regions.button,
					MileLiaGame.translate("Ok"), 0.3f);
			okButton.setFontScaleFactor(1.75f);
			okButton.setTextColor(UiStyles.buttonStyleBlue);
			okButton.addListener(new ControlListener()
			{
				@Override
				public boolean onRelease(BaseControl c)
				{
					requestClose();
					return true;
				}
			});
			spacing = okButton.getHeight();
		}
		this.relayout();
		this.setAttached(withOk);
		fitToScreen();
	}

	public enum IconLayout
	{
		NONE, BOTTOM, LEFT, TOP
	}

	/**
	 * noCancel fills the constructor's withOk slot, which decides attachment, and modal fills the
	 * oneLiner slot, which decides whether an OK button is made. The current screen must be a
	 * DialogScreen.
	 */
	public static IconDialog create(TextureRegion icon, String title,
			String summary, IconLayout layout, float width, boolean noCancel,
			boolean modal)
	{
		return new IconDialog((DialogScreen) MileLiaGame.instance
				.getScreen(), width, icon, title,
				summary, layout, noCancel, modal);
	}

	public static void show(TextureRegion icon, String title,
			String summary, IconLayout layout, float width, boolean noCancel,
			boolean modal)
	{
		IconDialog.postShow(icon, title,
				summary, layout, width, noCancel, modal, null);
	}

	/**
	 * The dialog is built later on the application thread through Gdx.app.postRunnable, and the
	 * optional close filter is added once the dialog exists.
	 */
	public static void postShow(final TextureRegion icon,
			final String title, final String summary, final IconLayout layout,
			final float width, final boolean noCancel, final boolean modal,
			final DialogFilter cls)
	{
		Gdx.app.postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				Dialog dg = IconDialog.create(icon, title, summary,
						layout, width, noCancel, modal);
				if (cls != null)
				{
					dg.addCloseListener(cls);
				}
			}
		});
	}

	/**
	 * Every key is consumed and none is passed on to child controls.
	 */
	@Override
	public boolean keyDown(int keycode)
	{
		// back key or left key
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.DPAD_LEFT)
		{
			requestClose();
		}
		return true;
	}

	public boolean showIcon = true;

	/**
	 * The icon's position is the dialog position plus the body offset plus the icon offset inside
	 * the body.
	 */
	@Override
	public void drawContent(SpriteBatch batch, float parentAlpha)
	{
		super.drawContent(batch, parentAlpha);
		if (icon == null || !showIcon)
		{
			return;
		}
		float iconX = getX() + bodyBounds.x
				+ iconBounds.x;
		float iconY = getY()
				+ bodyBounds.y;
		batch.draw(icon,
				iconX,
				iconBounds.y + iconY,
				iconBounds.width, iconBounds.height);
	}

	public float getTopPadding()
	{
		return 0;
	}

	/**
	 * Leaves posX and posY alone while closing; otherwise places the dialog by anchorXRatio and
	 * anchorYRatio, so 0.5 and 0.5 centre it.
	 */
	@Override
	public void centerOnScreen()
	{
		if (this.isClosing())
		{
			return;
		}
		posX = this.getAnchorX(this.anchorXRatio);
		posY = this.getAnchorY(this.anchorYRatio);
	}

	public float getTextWidthRatio()
	{
		return 1;
	}

	public float getIconAlignment()
	{
		return 0.5f;
	}

	/**
	 * Keeps the OK button centred horizontally and straddling the bottom edge, half its height
	 * below getY(), so it follows the dialog as it slides.
	 */
	@Override
	public boolean isWithinBounds(float delta)
	{
		boolean changed = super.isWithinBounds(delta);
		if (okButton != null)
		{
			okButton.setX(getX()
					+ ((getWidth() - okButton.getWidth()) * 0.5f));
			okButton.setY(getY() - (okButton.getHeight() * 0.5f));
		}
		return changed;
	}

	public String getMessage()
	{
		return message;
	}

	public float getMessageOffset()
	{
		return 0;
	}

	public float getIconRatio()
	{
		return 0.2f;
	}

	/**
	 * While the dialog is taller than 95% of the screen height, it widens by toMinPixels(0.025)
	 * and re-lays out, since wider text wraps into fewer lines. Widening stops once the width
	 * reaches toMinPixels(0.95), and if the dialog is still too tall the icon is dropped by
	 * switching to IconLayout.NONE.
	 */
	public void fitToScreen()
	{
		do
		{
			if (getHeight() > LayoutManager.getHeight() * 0.95)
			{
				setWidth(getWidth()
						+ LayoutManager.toMinPixels(0.025f));
				this.relayout();
			}
			else
			{
				return;
			}
		}
		while (!(getWidth() >= LayoutManager.toMinPixels(0.95f)));
		if (getHeight() > LayoutManager.getHeight() * 0.95)
		{
			layout = IconLayout.NONE;
			this.relayout();
		}
	}

	public void setIcon(TextureRegion icon)
	{
		this.icon = icon;
		this.relayout();
		fitToScreen();
	}

	public void setMessage(String message)
	{
		this.message = message;
		this.relayout();
		fitToScreen();
	}

	public OutlinedFont.Style fontStyle = UiStyles.wideTileStyle;

	public void setFontStyle(OutlinedFont.Style uiStyle)
	{
		this.fontStyle = uiStyle;
		this.relayout();
		fitToScreen();
	}

	public void relayout()
	{
		layoutContent(true);
	}

	/**
	 * The boolean parameter shadows the layout field: this.layout is the icon arrangement, and the
	 * parameter only decides whether Dialog.layout() runs at the end to reposition the dialog and
	 * replay the slide-in.
	 */
	public void layoutContent(boolean layout)
	{
		switch (this.layout)
		{
		case NONE:
			iconBounds.height = iconBounds.width = 0;
			break;
		// Top and bottom icons are sized by height and left icons by width, in each case the
		// smaller of toMinPixels(getIconRatio()) and that fraction of the dialog width; the other
		// side comes from the icon through LayoutManager's convert methods.
		case BOTTOM:
		case TOP:
			iconBounds.height = Math.min(
					LayoutManager.toMinPixels(getIconRatio()),
					getWidth() * getIconRatio());
			iconBounds.width = LayoutManager
					.convertHeight(iconBounds.height, icon);
			break;
		default:
			iconBounds.width = Math.min(
					LayoutManager.toMinPixels(getIconRatio()),
					getWidth() * getIconRatio());
			iconBounds.height = LayoutManager
					.convertWidth(iconBounds.width, icon);
			break;
		}
		// Same value as Dialog.getMargin.
		float gap = LayoutManager.toMinPixels(0.03f);
		if (spacing == 0f)
		{
			spacing = gap * 2;
		}
		switch (this.layout)
		{
		case NONE:
			bodyBounds.x = bodyBounds.y = bodyBounds.width = bodyBounds.height = 0;
			iconBounds.x = iconBounds.y = 0;
			textRegion.x = 0;
			textRegion.width = getWidth();
			break;
		// A column as wide as the icon plus the gap holds the icon inset by the gap, and the text
		// takes the rest of the width, raised above half the spacing.
		case LEFT:
			bodyBounds.x = 0;
			bodyBounds.y = 0;
			bodyBounds.width = iconBounds.width
					+ gap;
			iconBounds.x = gap;
			textRegion.x = bodyBounds.width;
			textRegion.y = (spacing * 0.5f)
					+ gap;
			textRegion.width = getWidth() - bodyBounds.width;
			break;
		case TOP:
			bodyBounds.x = 0;
			bodyBounds.y = (spacing * 0.5f)
					+ gap;
			bodyBounds.width = getWidth();
			iconBounds.x = (bodyBounds.width - iconBounds.width) * 0.5f;
			textRegion.x = 0;
			textRegion.width = getWidth();
			bodyBounds.height = iconBounds.height + gap;
			break;
		// The icon is centred across the width above half the spacing, and the text region starts
		// just above the icon body.
		case BOTTOM:
			bodyBounds.x = 0;
			bodyBounds.y = (spacing * 0.5f)
					+ gap;
			bodyBounds.width = getWidth();
			iconBounds.x = (bodyBounds.width - iconBounds.width) * 0.5f;
			textRegion.x = 0;
			textRegion.width = getWidth();
			bodyBounds.height = iconBounds.height + gap;
			textRegion.y = bodyBounds.y + bodyBounds.height;
			break;

		default:
			break;
		}
		font.setStyle(fontStyle);
		messageBounds.width = textRegion.width
				- (2 * gap);
		messageBounds.x = gap;
		// With a null message, the earlier messageBounds height is kept.
		if (message != null)
		{
			messageBounds.height = font.getWrappedBounds(message,
					messageBounds.width).height;
		}
		textRegion.height = messageBounds.height + (2 * gap);
		singleLine = false;

		font.setStyle(UiStyles.outlineStyle);
		float titleHeight = 0;
		if (title != null)
		{
			// Other titles are wrapped at the message width scaled by getTextWidthRatio.
			if (title.indexOf(' ') == -1
					&& title.indexOf('\r') == -1 && title.indexOf('\n') == -1)
			{
				titleHeight = font.getLineBounds(title).height + gap;
				singleLine = true;
			}
			else
			{
				titleHeight = font.getWrappedBounds(title,
						messageBounds.width * getTextWidthRatio()).height + gap;
			}
		}
		float bh;
		// The height is the sum of the stacked parts; for example, in TOP layout a title of 40,
		// text 100, body 80, spacing 40 and padding 0 give 260. TOP and NONE then place the body
		// under the title and the text below the body, measured down from the top.
		switch (this.layout)
		{
		case TOP:
		case NONE:
			bh = titleHeight + textRegion.getHeight()
					+ bodyBounds.height + spacing
					+ getTopPadding();
			this.setHeight(bh);
			bodyBounds.y = getHeight() - titleHeight - bodyBounds.getHeight() - Dialog.getMargin();
			textRegion.y = bodyBounds.y - textRegion.getHeight() + Dialog.getMargin();
			break;
		case BOTTOM:
			bh = titleHeight + textRegion.getHeight()
					+ bodyBounds.y + bodyBounds.height
					+ getTopPadding();
			this.setHeight(bh);
			break;
		case LEFT:
			bh = titleHeight + textRegion.getHeight()
					+ textRegion.y
					+ getTopPadding();
			this.setHeight(bh);
			// With a height of 300, an icon of 60 and alignment 0.5, the icon sits at 120,
			// centred.
			iconBounds.y = (getHeight() - iconBounds.height) * this.getIconAlignment();
			break;
		}
		if (layout)
		{
			this.layout();
		}
	}

	public void setTitle(String title)
	{
		this.title = title;
		this.relayout();
		fitToScreen();
	}

	public float anchorXRatio = 0.5f;
	public float anchorYRatio = 0.5f;

	/**
	 * The title is offset by half the width that getTextWidthRatio trims; for example, a message
	 * width of 400 and a ratio of 0.8 give 320-wide text starting 40 in. Its top sits
	 * toMinPixels(0.04) below the dialog top, and the message is drawn from the top of its bounds,
	 * raised by getMessageOffset.
	 */
	@Override
	public void renderWithAlpha(SpriteBatch batch, float parentAlpha)
	{
		float messageWidth = messageBounds.width * this.getTextWidthRatio();
		float mx = (messageBounds.width - messageWidth) * 0.5f;
		if (title != null)
		{
			float tx = getX() + textRegion.x + messageBounds.x + mx;
			float ty = getTop() - LayoutManager.toMinPixels(0.04f);
			// Title and message use the same font styles that layoutContent measured them with.
			font.setStyle(UiStyles.outlineStyle);
			if (singleLine)
			{
				font.scaleToWidth(title, messageWidth);
				font.draw(batch, title, tx, ty, messageWidth, 1);
			}
			else
			{
				font.drawWrapped(batch, title, tx, ty, messageWidth, 1);
			}
		}
		font.setStyle(fontStyle);
		font.drawWrapped(batch,
				this.getMessage(), getX() + textRegion.x
						+ messageBounds.x, getY()
						+ textRegion.y
						+ messageBounds.y
						+ messageBounds.getHeight()
						+ this.getMessageOffset(), messageBounds.width, 1);
	}
}

/*
 * A panel that lists choice buttons, each with a text label, under an optional title and draws
 * divider strips between the rows. addItem creates a full-width extra button for each item that
 * forwards its release to the item's own button, then calls updateLayout and fitHeight.
 * updateLayout sizes the panel to the screen height and computes headerHeight and itemSpacing.
 * isWithinBounds then positions the item rows and places the back and filler buttons in the header
 * band. Releasing the back or filler button, or pressing BACK or DPAD_LEFT, closes the dialog.
 */
package com.brarito.control;

import app.assets.UiStyles;
import app.control.AnimatedButton;
import app.control.ControlListener;
import app.screens.DialogScreen;
import app.text.Renderable;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.LayoutManager;

public class ChoiceListDialog extends Dialog implements Renderable
{
	/**
	 * One row of the list: the label drawn beside the button, plus a wider, texture-less button
	 * covering the label area that relays taps to the main button.
	 */
	public static class ChoiceItem
	{
		public String label;

		public AnimatedButton button;

		public AnimatedButton extraButton;
	}
	
	/**
	 * Shared by the back and filler buttons, so tapping either one closes the dialog.
	 */
	public final ControlListener clickListener = new ControlListener()
	{
		@Override
		public boolean onRelease(BaseControl caller)
		{
			requestClose();
			return true;
		}
	};

	public static final float ITEM_GAP = LayoutManager.toMinPixels(0.0074f);
	
	public Array<ChoiceItem> items;
	public float headerHeight;
	public float itemSpacing;
	
	public String title;

	public final AnimatedButton backButton;
	public final AnimatedButton fillerButton;

	public ChoiceListDialog(
		DialogScreen screen, NinePatchControl.DialogStyle skin, float width
	)
	{
		super(screen, skin, width, 1.0f);
		// An ordered array, so rows keep the order in which they were added.
		items = new Array<ChoiceItem>(true, 16);

		backButton = new AnimatedButton(this, textures.backButtonTexture, 0.13f);
		backButton.addListener(clickListener);

		fillerButton = new AnimatedButton(this, null, 0.1f);
		fillerButton.addListener(clickListener);

		// The margins depend on the close direction, which is why they are set here before any
		// layout runs.
		applyAlignment();
	}

	@Override
	public boolean keyDown(int code)
	{
		// Keys other than BACK and DPAD_LEFT are swallowed too, because the method always returns
		// true.
		switch (code)
		{
			case Keys.BACK:
			case Keys.DPAD_LEFT:
			{
				requestClose();
				break;
			}
		}
		return true;
	}

	@Override
	public void drawContent(SpriteBatch batch, float parentAlpha)
	{
		super.drawContent(batch, parentAlpha);
		for (int i = 0; i < items.size; ++i)
		{
			ChoiceItem item = items.get(i);
			// The divider sits midway in the gap below each button. For example, with spacing 100,
			// button height 80 and gap 4: sepY = y - (100 - 80 + 4) * 0.5 = y - 12.
			float sepY = item.button.getY() - (itemSpacing - item.button.getHeight() + ITEM_GAP) * 0.5f;
			// The first row also gets a divider one spacing above, so the list is closed off on
			// both sides.
			if (i == 0)
			{
				batch.draw(
					textures.dividerTexture, getX(), sepY + itemSpacing, getWidth(), ITEM_GAP
				);
			}
			batch.draw(textures.dividerTexture, getX(), sepY, getWidth(), ITEM_GAP);
		}
	}

	@Override
	public void init()
	{
		super.init();

		// Layout is recomputed on each init because the screen height may have changed.
		updateLayout();
	}

	@Override
	public void centerOnScreen()
	{
		switch (getCloseDirection())
		{
			case RIGHT:
			{
				// A dialog that closes to the right sits flush against the right edge of the
				// screen. Every other direction puts it at the origin.
				posX = LayoutManager.getWidth() - getWidth();
				posY = 0f;
				break;
			}
			case UP:
			case LEFT:
			case DOWN:
			default:
			{
				posX = 0f;
				posY = 0f;
			}
		}
	}

	public ChoiceItem addItem(String label, AnimatedButton button)
	{
		final ChoiceItem item = new ChoiceItem();
		item.label = label;
		item.button = button;
		items.add(item);
		// The extra button is created after the item is added, so the listener captures the
		// finished item.
		item.extraButton = new AnimatedButton(this, null, 1.0f);
		item.extraButton.addListener(new ControlListener()
		{
			@Override
			public boolean onRelease(BaseControl caller)
			{
				item.button.fireRelease();
				return true;
			}
		});
		// updateLayout runs before fitHeight because fitHeight reads getItemInset, which depends
		// on the button sizes that updateLayout may shrink.
		updateLayout();
		fitHeight();
		return item;
	}

	@Override
	public void renderWithAlpha(SpriteBatch batch, float parentAlpha)
	{
		if (title != null)
		{
			font.setStyle(UiStyles.outlineStyleAlt);
			font.layoutFitted(
				title, getWidth() - getItemInset() - getMargin()
			);
			font.drawCached(
				batch, title, getX() + getItemInset(),
					getHeight() - LayoutManager.toMinPixels(0.04f),
					getWidth(), Align.left, false, false
			);
		}

		for (int i = 0; i < items.size; ++i)
		{
			ChoiceItem item = items.get(i);
			float inset = getItemInset();
			font.setStyle(UiStyles.wideTileStyle);
			GlyphLayout layout = font.layoutFitted(
				item.label, getWidth() - inset - getMargin()
			);
			font.drawCached(
				batch, item.label, getX() + inset,
				item.button.getTop() - 0.4f * (item.button.getHeight() - layout.height),
				getWidth(), Align.left, false, true
			);
		}
	}
	
	public final float getItemInset()
	{
		// With no items there is no button column, so labels start at the margin. Otherwise they
		// start past both margins and the width of the first button.
		return (items == null || items.size == 0) ?
			getMargin() :
			getMargin() + Dialog.getMargin() + items.get(0).button.getWidth()
		;
	}

	public void layoutItems()
	{
		float y = getHeight() - headerHeight;
		for (int i = 0; i < items.size; ++i)
		{
			ChoiceItem item = items.get(i);
			item.button.setX(getX() + getMargin());
			item.extraButton.setX(item.button.getRight());
			// The extra button covers everything from the end of the button column to the right
			// edge, so the whole row area receives taps.
			item.extraButton.setWidth(getWidth() - getItemInset());
			item.extraButton.setY(item.button.getY());
			item.extraButton.setHeight(item.button.getHeight());
			// Rows stack downward from just below the header, one itemSpacing apart.
			y -= itemSpacing;
			item.button.setY(y);
		}
	}
	
	public final void updateLayout()
	{
		// The panel always spans the full screen height. Only its width varies.
		setHeight(LayoutManager.getHeight());

		if (title != null)
		{
			font.setStyle(UiStyles.outlineStyleAlt);
			headerHeight = font.layoutText(title).height + LayoutManager.toMinPixels(0.04f);
			headerHeight += getMargin();
		}
		else
		{
			headerHeight = 0f;
		}

		headerHeight += getMargin();

		if (items != null && items.size > 0)
		{
			itemSpacing = 1.0f * items.get(0).button.getHeight();

			// If the rows don't fit, the spacing is shrunk. For example, with height 1000, margin
			// 20, header 100 and 12 buttons of 80: 960 + 100 > 960, so the spacing becomes (1000 -
			// 100 - 40) / 12 ≈ 71.7.
			if (items.size * itemSpacing + headerHeight > getHeight() - getMargin() * 2)
			{
				itemSpacing = (getHeight() - headerHeight - 2 * getMargin()) / items.size;

				final float scale = itemSpacing / 1.0f;

				for (ChoiceItem item : items)
				{
					item.button.setHeightWithLayout(scale, item.button.icon, true);
				}
			}
			
			// The back button is matched to the height of the first row's button, so the header
			// row looks like a list row.
			backButton.setHeightWithLayout(items.get(0).button.getHeight(), backButton.icon, true);
		}
	}

	public final void applyAlignment()
	{
		// Margins are zeroed on the side the panel closes toward and on the two sides next to it,
		// so the panel sits against that screen edge. Only the opposite side keeps its margin.
		switch (getCloseDirection())
		{
			case RIGHT:
			{
				rightMargin = 0f;

				topMargin = 0f;
				bottomMargin = 0f;
				break;
			}
			case UP:
			{
				topMargin = 0f;
				leftMargin = 0f;
				rightMargin = 0f;
				break;
			}
			case LEFT:
			{
				leftMargin = 0f;

				topMargin = 0f;
				bottomMargin = 0f;
				break;
			}
			case DOWN:
			{
				bottomMargin = 0f;
				leftMargin = 0f;
				rightMargin = 0f;
				break;
			}
			default:
				break;
		}

		applyMargins();
	}

	public final void fitHeight()
	{
		float itemAreaWidth = getItemInset();

		font.setStyle(UiStyles.outlineStyleAlt);
		GlyphLayout layout = font.layoutText(title);
		float desiredWidth = itemAreaWidth + layout.width + Dialog.getMargin();

		for (int i = 0; i < items.size; ++i)
		{
			ChoiceItem item = items.get(i);
			font.setStyle(UiStyles.wideTileStyle);
			layout = font.layoutText(item.label);

			desiredWidth = Math.max(
				desiredWidth, itemAreaWidth + layout.width + Dialog.getMargin()
			);
		}

		// This only ever widens the panel. A longer label widens it, but removing text never
		// narrows it.
		if (getWidth() < desiredWidth)
		{
			setWidth(desiredWidth);
		}
		layout();
	}

	public void setItemLabel(AnimatedButton button, String label)
	{
		for (ChoiceItem item : items)
		{
			// Rows are matched by button identity, and only the first match is relabelled.
			if (item.button == button)
			{
				item.label = label;
				break;
			}
		}
	}

	@Override
	public boolean isWithinBounds(float screenHeight)
	{
		boolean result = super.isWithinBounds(screenHeight);

		// Item positions depend on getX and getHeight, which the superclass call may have just
		// updated.
		layoutItems();

		backButton.setX(
			getX() + Dialog.getMargin() * 0.75f
		);
		// Centres the back button vertically within the header band.
		backButton.setTop(
			getHeight() - (headerHeight - backButton.getHeight()) * 0.5f
		);

		fillerButton.setX(backButton.getRight());
		fillerButton.setWidth(getWidth() - getItemInset());
		fillerButton.setY(backButton.getY());
		fillerButton.setHeight(backButton.getHeight());

		return result;
	}
}

/*
 * A dialog that shows the localized "loading dictionary" text, centred in its box. It is placed
 * over the game grid when the screen is a GameScreen that has one, and otherwise in the middle of
 * the screen. It always reports itself as within bounds, so it stays up until something else
 * closes it.
 */
package com.brarito.control;

import app.assets.UiStyles;
import app.screens.DialogScreen;
import app.screens.GameScreen;
import app.text.Renderable;
import com.badlogic.gdx.utils.Align;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

public class LoadingDialog extends Dialog implements Renderable {

	public LoadingDialog(DialogScreen gameScreen) {
		super(gameScreen, MileLiaGame.getAssets().dialogStyle, 0.85f, 0.425f);
	}

	@Override
	public String getTitle() {
		return "Loading Dialog";
	}

	@Override
	public void centerOnScreen() {
		// Centring on the grid keeps the dialog over the board even when the board is not in the
		// middle of the screen.
		if (screen instanceof GameScreen) {
			GameScreen page = (GameScreen) screen;
			BaseControl popupOwner = page.getGrid();

			if (popupOwner != null) {
				float x = popupOwner.getX() + (popupOwner.getWidth() - getWidth()) * 0.5f;
				float y = popupOwner.getY() + (popupOwner.getHeight() - getHeight()) * 0.5f;
				posX = x;
				posY = y;
				return;
			}
		}

		// No grid to center on, so center on the whole screen
		float x = (LayoutManager.getWidth() - getWidth()) * 0.5f;
		float y = (LayoutManager.getHeight() - getHeight()) * 0.5f;
		posX = x;
		posY = y;
	}

	@Override
	public void renderWithAlpha(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
		
		BaseControl.assets.outlinedFont.setStyle(UiStyles.outlineStyle);
		String text = MileLiaGame.getString("Loading_Dictionary");
		// The text wraps within the dialog width minus a margin on each side. The measured height
		// is used to centre the wrapped block vertically.
		com.badlogic.gdx.graphics.g2d.GlyphLayout layoutCache = BaseControl.assets.outlinedFont.measureWrapped(text, getWidth() - getMargin() * 2);
		// The font draws downward from its top line, so the block's height is added back. For
		// example, a height of 200 and a text height of 40 give y = getY() + 80 + 40 = getY() +
		// 120.
		float y = getY() + (getHeight() - layoutCache.height) * 0.5f + layoutCache.height;
		BaseControl.assets.outlinedFont.drawCachedAligned(batch, text, getX() + getMargin(), y, getWidth() - getMargin() * 2, Align.center);
	}

	@Override
	public boolean isWithinBounds(float delta) {
		// The base update is still run for its side effects, but its result is ignored.
		super.isWithinBounds(delta);

		return true;
	}
}

/*
 * An icon dialog that shows a word and its score, centred over the game grid. The constructor
 * normalizes the word once through the language manager. Rendering then centres that normalized
 * form in the header style just above the body, with the score in the tile style slightly lower.
 * When the word is null, only the base dialog is drawn.
 */
package com.brarito.control;

import app.assets.UiStyles;
import app.screens.DialogScreen;
import app.screens.GameScreen;
import app.text.OutlinedText;
import com.badlogic.gdx.utils.Align;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

public class WordScoreDialog extends IconDialog {

	public String word;
	public int score;
	public final OutlinedText label;
	public final String normalizedWord;
			
	public WordScoreDialog(DialogScreen parent, float relativeWidth, com.badlogic.gdx.graphics.g2d.TextureRegion icon, String title, String message, IconLayout iconLayout, boolean autoLayoutIcon, boolean autoCloseOnTouch, String word, int score) {
		super (parent, relativeWidth, icon, title, message, iconLayout, autoLayoutIcon, autoCloseOnTouch);
		this.word = word;
		this.score = score;
		// A null word is normalized as an empty string, so normalizedWord is never built from
		// null.
		String wordToTranslate = word == null ? "" : word;
		this.normalizedWord = MileLiaGame.getLanguageManager().normalizeWord(wordToTranslate, false);
		
		label = new OutlinedText(UiStyles.wideTileStyle.getColor());
	}

	@Override
	public float getTopPadding() {
		return LayoutManager.toMinPixels(0.2f);
	}
	
	@Override
	public void renderWithAlpha(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
		super.renderWithAlpha(batch, parentAlpha);
		if (word != null) {
			// The header style must be set before measuring normalizedWord so the measurement matches the
			// drawn text.
			BaseControl.assets.outlinedFont.setStyle(UiStyles.headerStyle);
	
			com.badlogic.gdx.graphics.g2d.GlyphLayout layout = BaseControl.assets.outlinedFont.measure(normalizedWord);
			// Both the raw word and its normalized form go to the outlined text, while centring
			// uses the normalized width. The word sits 0.1 min-units above the top of the body,
			// and the score 0.02 above it.
			label.drawOutlinedText(batch, word, normalizedWord, BaseControl.assets.outlinedFont, getX() + (getWidth() - layout.width) * 0.5f, getY() + bodyBounds.y + bodyBounds.getHeight() + LayoutManager.toMinPixels(0.1f));
	
			BaseControl.assets.outlinedFont.setStyle(UiStyles.tileStyle);
			BaseControl.assets.outlinedFont.drawCachedStyled(batch, Integer.toString(score), bounds.viewport.x + Dialog.getMargin(), getY() + bodyBounds.y + bodyBounds.getHeight() + LayoutManager.toMinPixels(0.02f),
					getContentWidth(), Align.center, false);
		}		
	}	
	
	@Override
	public void centerOnScreen() {
		// The screen must be a GameScreen with a non-null grid. Otherwise the cast or the grid
		// access fails.
		BaseControl popupOwner = ((GameScreen) screen).getGrid();

		float x = popupOwner.getX() + (popupOwner.getWidth() - getWidth()) * 0.5f;
		float y = popupOwner.getY() + (popupOwner.getHeight() - getHeight()) * 0.5f;

		posX = x;
		posY = y;
	}
}

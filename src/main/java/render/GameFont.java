package render;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.brarito.control.BaseControl;

import app.text.TextLabel;

/**
 * A bitmap font with one reusable layout, for text drawn over the grid every frame
 * (the selected word and the combo score).
 */
public class GameFont {
	public final BitmapFont bitmapFont;
	private final GlyphLayout layout = new GlyphLayout();
	private static GameFont score;

	public GameFont(BitmapFont bitmapFont) {
		this.bitmapFont = bitmapFont;
	}

	/** The score font: TitanOne's pages with glyph data (and so a scale) of its own, at its own size for each caller. */
	public static GameFont score() {
		BitmapFont titan = BaseControl.skin.titanFont;
		if (score == null || score.bitmapFont.getRegion() != titan.getRegion())
			score = new GameFont(new BitmapFont(new BitmapFont.BitmapFontData(titan.getData().fontFile, false), titan.getRegions(), false));
		score.bitmapFont.getData().setScale(1f);
		return score;
	}

	public void setColor(Color color) {
		bitmapFont.setColor(color);
	}

	/** Takes the style's colour. */
	public void setColor(TextLabel.TextStyle style) {
		bitmapFont.setColor(style.getColor());
	}

	public void setColor(float r, float g, float b, float a) {
		bitmapFont.setColor(r, g, b, a);
	}

	/** Lays the text out at the current scale; the layout is reused by the next call. */
	public GlyphLayout getLayout(String text) {
		layout.setText(bitmapFont, text);
		return layout;
	}

	public void draw(SpriteBatch batch, String text, float x, float y, boolean wrap) {
		bitmapFont.draw(batch, text, x, y, 0, Align.left, wrap);
	}
}

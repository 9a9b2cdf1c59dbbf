package achievements;

import assets.Assets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.MileLiaGame;

import app.control.BubbleControl;
import app.text.OutlinedFont;

/**
 * A panel rendering which draws a word with a label beneath it.
 */
public class WordLabelPanel extends AchievementRenderer {

	/** The style of the word text */
	public OutlinedFont.Style wordStyle;
	/** The style of the label text */
	public OutlinedFont.Style labelStyle;

	/** The word to show. */
	public String word;
	/** The label shown beneath the word. */
	public String wordLabel;

	/**
	 * Creates a word label renderer, initialized with a particular word.
	 * 
	 * @param boardI		the region handed to the base renderer
	 * @param word			the word to be shown
	 */
	public WordLabelPanel(final TextureRegion boardI, final String word) {
		super(boardI);

		wordStyle = OutlinedFont.createStyle(Assets.displayFont, 0.13f, new Color(0xfff100ff),
				Color.CLEAR, 0.15f, new Color(0x2b3990ff));
		labelStyle = OutlinedFont.createStyle(Assets.captionFont, 0.055f, new Color(0x2b3990ff),
				Color.CLEAR, 0.0f, Color.CLEAR);

		this.word = word;
		// The label is looked up once, at construction, from the string table key as written.
		this.wordLabel = MileLiaGame.getString("Letter_nl_Word");
	}

	@Override
	public void render(final SpriteBatch g, final BubbleControl bubbleControl, 
			final float x, final float y, final float w, final float h, final Achievement entry) {
		super.render(g, bubbleControl, x, y, w, h, entry);

		final float scale = bubbleControl.getScale();

		// Draw the text
		Assets.outlinedFont.setStyle(wordStyle);
		Assets.outlinedFont.setScale(scale);
		// Word at 1.15h above the label at 0.61h; with h = 100 that is y+115 and y+61.
		Assets.outlinedFont.drawUncachedFlag(g, word, x, y + h * 1.15f, w, 1, bubbleControl.isBoardAttached());

		Assets.outlinedFont.setStyle(labelStyle);
		Assets.outlinedFont.setScale(scale);
		Assets.outlinedFont.font.getData().setScale(Assets.outlinedFont.font.getScaleX(), Assets.outlinedFont.font.getScaleY() * 0.9f);
		// Only the label is fitted, to 85% of w; the word gets no fitToWidth call.
		Assets.outlinedFont.fitToWidth(wordLabel, 0.85f * w);
		Assets.outlinedFont.drawUncachedFlag(g, wordLabel, x, y + h * 0.61f, w, 1, 
				bubbleControl.isBoardAttached());
	}

}

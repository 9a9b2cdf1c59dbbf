package achievements;

import assets.Assets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.MileLiaGame;

import app.control.BubbleControl;
import app.text.OutlinedFont;

/**
 * A level completion panel. This draws a "Level" label, the level text and a "Completed" label
 * on top of the base panel.
 */
public class LevelCompletePanel extends AchievementRenderer {

	/** The color style for the level number */
	public OutlinedFont.Style valueStyle;
	/** The color style for the level label */
	public OutlinedFont.Style labelStyle;
	/** The color style for the completed label */
	public OutlinedFont.Style statusStyle;

	/** The level text string. */
	public String levelText;
	/** The level label text string. */
	public String levelLabel;
	/** The completed label text string. */
	public String completedLabel;

	/**
	 * Creates a level complete renderer, initialized with a particular level text.
	 * 
	 * @param boardI		the region handed to the base renderer
	 * @param levelText		the initial text for the level text
	 */
	public LevelCompletePanel(final TextureRegion boardI, final String levelText) {
		// The base renderer receives boardI; this panel adds only the three text lines drawn over
		// it.
		super(boardI);

		// Build the styles
		valueStyle = OutlinedFont.createStyle(Assets.displayFont, 0.1f, new Color(0xfff100ff),
				Color.CLEAR, 0.15f, new Color(0x009354ff));
		labelStyle = OutlinedFont.createStyle(Assets.displayFont, 0.05f, new Color(0xffffffff),
				Color.CLEAR, 0.26f, new Color(0x009354ff));
		statusStyle = OutlinedFont.createStyle(Assets.captionFont, 0.055f, new Color(0x009354ff), Color.CLEAR, 0.0f, Color.CLEAR);

		this.levelText = levelText;
		// Labels are fetched once here, so a later language change reaches this panel only if
		// these fields are reassigned.
		this.levelLabel = MileLiaGame.getString("Level");
		this.completedLabel = MileLiaGame.getString("Completed");
	}

	@Override
	public void render(final SpriteBatch g, final BubbleControl bubbleControl, 
			final float x, final float y, final float w, final float h, final Achievement entry) {
		// The base panel is drawn first so the text lands on top of it.
		super.render(g, bubbleControl, x, y, w, h, entry);

		final float scale = bubbleControl.getScale();

		// Draw the level text
		Assets.outlinedFont.setStyle(labelStyle);
		// The font is shared through Assets, so each label sets its own style and then its scale,
		// never relying on what the previous label left.
		Assets.outlinedFont.setScale(scale);
		// Offsets are fractions of h: label 1.1h, value 0.86h, status 0.43h; with h = 100 they sit
		// at y+110, y+86 and y+43.
		Assets.outlinedFont.drawUncachedFlag(g, levelLabel, x, y + h * 1.1f, w, 1, bubbleControl.isBoardAttached());

		Assets.outlinedFont.setStyle(valueStyle);
		Assets.outlinedFont.setScale(scale);
		Assets.outlinedFont.drawUncachedFlag(g, levelText, x, y + h * 0.86f,
				w, 1, bubbleControl.isBoardAttached());

		Assets.outlinedFont.setStyle(statusStyle);
		Assets.outlinedFont.setScale(scale);
		// Only the status line is fitted, to 90% of w, e.g. 180 on a 200-wide panel; the other two
		// get no fitToWidth call.
		Assets.outlinedFont.fitToWidth(completedLabel,0.9f * w);
		Assets.outlinedFont.drawUncachedFlag(g, completedLabel, x, y + h * 0.43f,
				w, 1, bubbleControl.isBoardAttached());
	}

}

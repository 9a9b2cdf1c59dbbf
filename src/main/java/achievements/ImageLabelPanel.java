package achievements;

import assets.Assets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.LayoutManager;

import app.control.BubbleControl;
import app.text.OutlinedFont;

/**
 * A panel rendering which draws an image on the top of the panel and a caption centered
 * below it.
 */
public class ImageLabelPanel extends AchievementRenderer {

	/** The width of the image region, preserving aspect ratio */
	public float w;
	/** The height of the image region, preserving aspect ratio */
	public float h;

	/** The style of the caption */
	public OutlinedFont.Style textStyle;
	/** The image drawn by the panel */
	public final TextureRegion image;
	/** The caption to be printed by the panel */
	public final String caption;

	/**
	 * Creates an image label renderer.
	 * 
	 * @param boardI		the region handed to the base renderer
	 * @param image			the image to be used for the panel
	 * @param caption		the caption to show with the panel
	 */
	public ImageLabelPanel(final TextureRegion boardI, final TextureRegion image, final String caption) {
		super(boardI);
		this.textStyle = OutlinedFont.createStyle(Assets.captionFont, 0.055f, new Color(0x92278fff),
				Color.CLEAR, 0.2f, Color.WHITE);
		this.image = image;
		this.caption = caption;

		// With a null image, w and h keep their default of 0.
		if (image != null) {
			// Width is getRegionWidth() times the short side over 2000, times the layout scale: getRegionWidth() = 400 with
			// a short side of 1000 gives 200 before the layout scale.
			w = image.getRegionWidth() * LayoutManager.getShortSide() / 2000.0f * LayoutManager.getScale();
			// Height is derived from the scaled width and the image, so it follows any change to
			// the width formula.
			h = LayoutManager.convertWidth(w, image);
		}
	}

	@Override
	public void render(final SpriteBatch g, final BubbleControl bubbleControl,
			final float x, final float y, final float pw, final float ph, final Achievement entry) {
		super.render(g, bubbleControl, x, y, pw, ph, entry);

		final float scale = bubbleControl.getScale();
		// Centered across the panel: pw = 300 and w*scale = 100 give x + 100; the vertical
		// position subtracts 0.65 of the scaled height from y + ph.
		g.draw(image, (pw - w * scale) * 0.5f + x, y + ph - 0.65f * h * scale, w * scale, h * scale);

		// Draw the text
		Assets.outlinedFont.setStyle(textStyle);
		// Style then scale, as in the other panels, because Assets.outlinedFont is shared.
		Assets.outlinedFont.setScale(scale);
		Assets.outlinedFont.font.getData().setScale(Assets.outlinedFont.font.getScaleX(), Assets.outlinedFont.font.getScaleY() * 0.9f);
		// The caption is fitted to 85% of the panel width, e.g. 255 on a 300-wide panel.
		Assets.outlinedFont.fitToWidth(caption, 0.85f * pw);
		Assets.outlinedFont.drawUncachedFlag(g, caption, x, y + ph * 0.63f, pw, 1, 
				bubbleControl.isBoardAttached());
	}

}

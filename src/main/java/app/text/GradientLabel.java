package app.text;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.j_2;
import com.brarito.milelia.MileLiaGame;

/**
 * An OutlinedFont subclass that applies a top-to-bottom gradient over the
 * glyphs it draws.
 */
public class GradientLabel extends OutlinedFont {

	public GradientLabel(BitmapFont font) {
		super(font);
	}

	public static class GradientStyle extends Style {
		public Color topColor = new Color(-1);
		public Color bottomColor = new Color(-1);
	}

	public static GradientStyle createStyle(BitmapFont font, float fontSize, Color topColor,
			Color bottomColor, Color shadowColor,
			float boldness, Color outlineColor) {
		GradientStyle style = new GradientStyle();
		style.font = font;
		style.size = fontSize;
		style.topColor.i(topColor);
		style.bottomColor.i(bottomColor);
		style.shadowColor.i(shadowColor);
		style.boldness = boldness;
		style.outlineColor.i(outlineColor);
		return style;
	}

	@Override
	public void flushBatch(j_2 batch) {
		batch.Q(MileLiaGame.getNotificationManager().getDistanceFieldGradientShader());
		// All four values come from savedColor.d, which drawWithShader copies from the font color.
		font.H(savedColor.d, savedColor.d, savedColor.d, savedColor.d);
		// Smoothing is inverse to font.E(), e.g. E() of 2 gives 0.025.
		MileLiaGame.getNotificationManager().getDistanceFieldGradientShader().setFloat("u_smoothing", 0.05f/font.E());
		// Only a, b and c of each gradient color reach the shader; d is ignored.
		MileLiaGame.getNotificationManager().getDistanceFieldGradientShader().setVec3("u_topColor", topColor.a, topColor.b, topColor.c);
		MileLiaGame.getNotificationManager().getDistanceFieldGradientShader().setVec3("u_bottomColor", bottomColor.a, bottomColor.b, bottomColor.c);
	}

	public Color topColor = new Color(Color.k);
	public Color bottomColor = new Color(Color.k);

	/**
	 * The parent style is applied first. The font color is then reset to 1, 1, 1 and keeps
	 * style.color.d.
	 */
	public void applyStyle(GradientStyle style) {
		super.setStyle(style);
		bottomColor.i(style.bottomColor);
		topColor.i(style.topColor);
		setColorRgba(1.0f, 1.0f, 1.0f, style.color.d);
	}

	@Override
	public void drawShadow() {
		// Grays both gradient colors in place; they stay gray until applyStyle sets them again.
		ColorUtils.toGrayscale(topColor);
		ColorUtils.toGrayscale(bottomColor);
		super.drawShadow();
	}

	@Override
	public void drawWithShader(j_2 batch) {
		super.drawWithShader(batch);
	}
}

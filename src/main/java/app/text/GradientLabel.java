package app.text;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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
		style.topColor.set(topColor);
		style.bottomColor.set(bottomColor);
		style.shadowColor.set(shadowColor);
		style.boldness = boldness;
		style.outlineColor.set(outlineColor);
		return style;
	}

	@Override
	public void flushBatch(SpriteBatch batch) {
		batch.setShader(MileLiaGame.getShaders().getDistanceFieldGradientShader());
		// All four values come from savedColor.a, which drawWithShader copies from the font color.
		font.setColor(savedColor.a, savedColor.a, savedColor.a, savedColor.a);
		// Smoothing is inverse to font.getScaleY(), e.g. getScaleY() of 2 gives 0.025.
		MileLiaGame.getShaders().getDistanceFieldGradientShader().setUniformf("u_smoothing", 0.05f/font.getScaleY());
		// Only r, g and b of each gradient color reach the shader; a is ignored.
		MileLiaGame.getShaders().getDistanceFieldGradientShader().setUniformf("u_topColor", topColor.r, topColor.g, topColor.b);
		MileLiaGame.getShaders().getDistanceFieldGradientShader().setUniformf("u_bottomColor", bottomColor.r, bottomColor.g, bottomColor.b);
	}

	public Color topColor = new Color(Color.CLEAR);
	public Color bottomColor = new Color(Color.CLEAR);

	/**
	 * The parent style is applied first. The font color is then reset to 1, 1, 1 and keeps
	 * style.color.a.
	 */
	public void applyStyle(GradientStyle style) {
		super.setStyle(style);
		bottomColor.set(style.bottomColor);
		topColor.set(style.topColor);
		setColorRgba(1.0f, 1.0f, 1.0f, style.color.a);
	}

	@Override
	public void drawShadow() {
		// Grays both gradient colors in place; they stay gray until applyStyle sets them again.
		ColorUtils.toGrayscale(topColor);
		ColorUtils.toGrayscale(bottomColor);
		super.drawShadow();
	}

	@Override
	public void drawWithShader(SpriteBatch batch) {
		super.drawWithShader(batch);
	}

	/** Takes the colours and gradient of a style. */
	public void setGradient(GradientStyle style) {
		applyStyle(style);
	}

	/** As createStyle(BitmapFont, ...), with the label's font. */
	public static GradientStyle createStyle(TextLabel font, float fontSize, Color topColor,
			Color bottomColor, Color shadowColor,
			float boldness, Color outlineColor) {
		return createStyle(font.bitmapFont, fontSize, topColor, bottomColor, shadowColor, boldness, outlineColor);
	}
}

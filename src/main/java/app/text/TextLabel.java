/*
 * Wraps a BitmapFont with one reused GlyphLayout, shadow settings and a saved color, and sizes the
 * font against the screen's short side. Each layout method overwrites the same layout field, so a
 * returned GlyphLayout changes on the next call. Scaling and line height changes write to the
 * font's data, so they persist on the font and are seen by any holder of the same BitmapFont.
 * computeScale must run before resetLineHeight or scaleLineHeight, and the constructor must see a
 * font whose data already has its line height.
 */
package app.text;

import assets.Assets;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

public class TextLabel {
    /**
     * OutlinedText multiplies this by the font's cap height, so the shadow moves by -0.06 cap
     * heights in y.
     */
    public Vector2 shadowOffset = new Vector2(0, -0.06f);
    /**
     * Holds the absolute line height of the font data at construction, and setFontSizeScaled
     * divides by it.
     */
    public final float descent;
    public BitmapFont font;
    /** The same font under the name many controls use. */
    public BitmapFont bitmapFont;
    public BitmapFont.BitmapFontData fontData;
    /**
     * Color(int) reads rgba8888, so 255 is opaque black.
     */
    public Color shadowColor = new Color(255);
    public float lineHeight;
    public GlyphLayout layout = new GlyphLayout();
    /**
     * drawWithShader fills this from the font color, and GradientLabel reads its alpha.
     */
    public Color savedColor = new Color();
    public Color savedShadowColor = new Color();

    public Assets theme;

    public TextLabel(BitmapFont font) {
        theme = MileLiaGame.getAssets();
        // setFont runs first because the next line reads fontData.
        setFont(font);
        descent = Math.abs(fontData.lineHeight);
    }

    public GlyphLayout layoutText(String text) {
        layout.setText(font, text);
        return layout;
    }

    public GlyphLayout layoutCentered(String text) {
        // A target width of 0 with align 8, which is Align.left in libGDX, and no wrapping.
        layout.setText(font, text, Color.WHITE, 0, 8, false);
        return layout;
    }


    public Vector2 getShadowOffset() {
        return shadowOffset;
    }

    public GlyphLayout layoutWrapped(String text, float wrapWidth) {
        layout.setText(font, text, Color.WHITE, wrapWidth, 8, true);
        return layout;
    }

    /**
     * Grays both a copy of the font color and shadowColor in place, then draws with the gray copy.
     * shadowColor stays gray afterwards.
     */
    public void drawShadow() {
        savedShadowColor.set(font.getColor());

        ColorUtils.toGrayscale(savedShadowColor);
        ColorUtils.toGrayscale(shadowColor);

        setColor(savedShadowColor);
    }

    /**
     * Both axes take X times fontScale, e.g. X 2, Y 3 and a factor of 0.5 give 1 on both axes.
     */
    public void setFontScale(float fontScale) {
        font.getData().setScale(font.getScaleX() * fontScale);
    }

    /**
     * The factor compounds with the current scale, and a zero factor is ignored so the font never
     * collapses.
     */
    public void setScaleX(float scaleX) {
        if (scaleX == 0) {
            return;
        }
        font.getData().setScale(font.getScaleX() * scaleX, font.getScaleY());
    }

    public void setScaleY(float scaleY) {
        if (scaleY == 0) {
            return;
        }
        font.getData().setScale(font.getScaleX(), font.getScaleY() * scaleY);
    }

    public ShaderProgram getShader() {
        throw new NullPointerException();
    }

    /**
     * The color is saved before getShader is called.
     */
    public void drawWithShader(SpriteBatch batch) {
        // remember the font color before switching to this label's shader
        savedColor.set(font.getColor());
        batch.setShader(getShader());
    }

    public void resetLineHeight() {
        font.getData().setLineHeight(lineHeight);
    }

    /**
     * Scales from the unscaled height kept by computeScale, e.g. 30 times 1.5 gives 45.
     */
    public void scaleLineHeight(float scale) {
        font.getData().setLineHeight(lineHeight * scale);
    }

    public void computeScale() {
        // lineHeight stays 0 until this runs, and resetLineHeight and scaleLineHeight pass it
        // straight to setLineHeight(). Call this before either of them.
        lineHeight = font.getData().lineHeight / font.getScaleY();
    }

    public void setColorRgba(float r, float g, float b, float a) {
        font.setColor(r, g, b, a);
    }

    public void setColor(Color color) {
        font.setColor(color);
    }

    public void setColour(Color color) {
        setColor(color);
    }

    public void setShadowColor(Color shadowColor) {
        this.shadowColor.set(shadowColor);
    }

    public void setFont(BitmapFont font) {
        this.font = font;
        this.bitmapFont = font;
        this.fontData = font.getData();
    }

    /**
     * Measures with this label. If the text is too wide, the first argument is scaled by
     * maxWidth / width, e.g. 200 wide with maxWidth 150 gives 0.75. The text is then laid out
     * again. The change stays on fontData after return.
     */
    public GlyphLayout layoutFitted(String text, float maxWidth) {
        GlyphLayout layout = layoutCentered(text);
        if (layout.width > maxWidth) {
            fontData.setScale(font.getScaleX() * (maxWidth / layout.width), font.getScaleY());
            layout = layoutCentered(text);
        }
        return layout;
    }

    public final void setAlignment(int alignment) {
	}

    /**
     * setFont comes before setColor and setFontSizeScaled, because both of these act on the newly
     * set font and its data. The font must not be null, since setFont reads its data.
     */
    public void applyStyle(TextStyle style) {
        setAlignment(10);
        setFont(style.getFont());
        setColor(style.getColor());
        setShadowColor(style.shadowColor);
        setFontSizeScaled(fontSize = style.getSize());
    }

    public float fontSize;
    /**
     * Defaults are size 0.1, white text and a clear shadow. font stays null until it is set.
     */
    public static class TextStyle {
        public BitmapFont font;
        public float size = 0.1f;
        public Color color = new Color(Color.WHITE);
        public Color shadowColor = new Color(Color.CLEAR);

        public Color getColor() {
            return color;
        }

        public BitmapFont getFont() {
            return font;
        }

        public float getSize() {
            return size;
        }

        public float getFontSize() {
            return getSize();
        }
    }

    /**
     * For example, size 0.1 with a short side of 720 and a descent of 60 gives a scale of 0.1 ×
     * 720 / 60 = 1.2.
     */
    public void setFontSizeScaled(float size) {
        // font sizes are relative to the screen's short side
        float worldUnitsPerPixel = LayoutManager.getShortSide();
        fontData.setScale(size * worldUnitsPerPixel / descent);
    }

    /** The font data under the name older callers use: fontCache.getFont().scale(amount). */
    public final FontHandle fontCache = new FontHandle();

    /**
     * Returns the label's current fontData on each call, so it follows later setFont calls.
     */
    public class FontHandle {
        public BitmapFont.BitmapFontData getFont() {
            return fontData;
        }
    }
}

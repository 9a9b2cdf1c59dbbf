/*
 * Button with a number label near its lower right corner. isWithinBounds sizes the label on each
 * update from the scaled button height. drawContent draws the label texture, and optionally a
 * darkened copy of the icon. renderWithAlpha then writes the number onto the label through the
 * shared outlined font. The label position comes from getScaledX, getScaledY and getScaledWidth,
 * so it follows the press and pulse scaling.
 */
package app.control;

import app.assets.UiStyles;
import app.text.OutlinedFont;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.brarito.milelia.LayoutManager;
import ui.stage.NestedControl;

public class NumberBadge extends TextButton {

    public String numberText;
    public TextureRegion labelTexture;

    public float labelWidth, labelHeight, labelOffset;

    public boolean labelHidden;
    public boolean showShadow;

    public OutlinedFont.Style font;
    /** The label style used while font is null. */
    public OutlinedFont.Style defaultStyle = UiStyles.buttonStyleOrange;

    public NumberBadge(NestedControl screen, TextureRegion buttonIcon, TextureRegion labelTexture, OutlinedFont.Style textStyle,
                       OutlinedFont.Style fontStyle, String text, int number, float width) {
        super(screen, buttonIcon, text, width);

        labelHidden = false;

        labelOffset = 0.2f;

        this.labelTexture = labelTexture == null ? assets.badgeLabel : labelTexture;

        showShadow = false;

        // When a textStyle is given, fontStyle becomes the number's font; when textStyle is null,
        // the orange button style is used instead.
        font = textStyle == null ? UiStyles.buttonStyleOrange : fontStyle;

        this.numberText = Integer.toString(number);
    }

    @Override
    public float getTextScale() {
        return 0.65f;
    }

    @Override
    public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
        super.drawContent(batch, parentAlpha);

        if (showShadow) drawTintedIcon(batch);

        // A selected badge darkens its label by the same factor as the pressed icon.
        if (selected) batch.setColor(scale, scale, scale, 1f);

        if (!labelHidden) drawLabel(batch);


        //  Reset batch color:
        batch.setColor(Color.WHITE);

    }

    public final void drawLabel(Batch batch) {
        //  Draw label:
        batch.draw(labelTexture, getLabelX(), getLabelY(), labelWidth, labelHeight);
    }

    /**
     * The current tint is copied with cpy() and put back after drawing, so the caller's color
     * survives the 0.7 darkening.
     */
    public final void drawTintedIcon(Batch batch) {
        //  Draw darkened icon:
        Color oldTint = batch.getColor().cpy();
        batch.setColor(0.7f, 0.7f, 0.7f, 1f);

        batch.draw(icon, getX(), getY(), getWidth() * iconScaleX, getHeight() * iconScaleY, getWidth(), getHeight(), scale * pulseScaleX, scale * pulseScaleY, 0);

        batch.setColor(oldTint);
    }

    /**
     * The label hangs below the scaled icon by a share of its own height. With labelHeight 120 and
     * labelOffset 0.2, it starts 120 × 0.08 = 9.6 units under getScaledY.
     */
    public final float getLabelY() {
        return getScaledY() - labelHeight * (labelOffset * 0.4f);
    }

    /**
     * The label's left edge sits 70% of its width to the left of the icon's right edge, so 30% of
     * the label extends past that edge.
     */
    public float getLabelX() {
        return getScaledX() + getScaledWidth() - labelWidth * (0.7f);
    }

    public void setLabelOffset(float labelOffset) {
        this.labelOffset = labelOffset;
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
    }

    public void setNumber(int number) {
        this.numberText = Integer.toString(number);
    }

    public void setFont(OutlinedFont.Style font) {
        this.font = font;
    }

    public void setLabelHidden(boolean labelHidden) {
        this.labelHidden = labelHidden;
    }

    @Override
    public void renderWithAlpha(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
        // Pulsing is turned off on every render, so isWithinBounds stops advancing the pulse for
        // this badge.
        setPulse(0);
        //  Render button:
        super.renderWithAlpha(batch, parentAlpha);

        // Nothing to fit the number into before the label is sized.
        if (labelHidden || labelWidth <= 0) return;

        //  Draw label:
        if (scale < 1) {
            // While the button is pressed, both the font color and the batch color are multiplied
            // by scale, so the number darkens along with the icon.
            Color original = assets.outlinedFont.bitmapFont.getColor();

            assets.outlinedFont.bitmapFont.setColor(original.r * scale, original.g * scale, original.b * scale, original.a);
            batch.setColor(scale, scale, scale, 1f);
        }


        assets.outlinedFont.setStyle(font == null ? defaultStyle : font);
        // The current font scale is multiplied by the press and pulse scale before fitting, so the
        // number shrinks with the button.
        assets.outlinedFont.bitmapFont.getData().setScale(
                assets.outlinedFont.bitmapFont.getScaleX() * pulseScaleX * scale, assets.outlinedFont.bitmapFont.getScaleY() * pulseScaleY * scale);

        // The number is fitted into 60% of the label width.
        GlyphLayout layout = assets.outlinedFont.fitToWidth(numberText, labelWidth * 0.6f);

        // For example, labelHeight 120 and a text height of 40 give a y of getLabelY() + 40 + 80 ×
        // 0.55 = getLabelY() + 84. The text is centred across labelWidth.
        assets.outlinedFont.drawUncached(batch, numberText, getLabelX(), getLabelY() + layout.height + (labelHeight - layout.height) * 0.55f, labelWidth, Align.center);

        batch.setColor(Color.WHITE);
    }

    @Override
    public boolean isWithinBounds(float delta) {
        boolean active = super.isWithinBounds(delta);

        // The label size is worked out here on each update: a scaled height of 100 with
        // labelOffset 0.2 gives labelHeight 120, and the width comes from
        // LayoutManager.convertHeight with labelTexture. Until the first update, labelWidth stays
        // 0 and renderWithAlpha skips drawing the number.
        labelHeight = getScaledHeight() * (1f + labelOffset);

        labelWidth = LayoutManager.convertHeight(labelHeight, labelTexture);

        return active;
    }

}

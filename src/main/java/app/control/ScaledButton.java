/*
 * A number badge that places and sizes its text by fractions of its scaled bounds, which setScales
 * stores. layoutText measures the text and takes the main factors when it lays out as one run or
 * the alternative ones when it wraps. It then rescales the shared outlined font so the text
 * reaches the target height, and fits it into the span left of the label, or into the whole span
 * when the label is hidden.
 */
package app.control;

import app.text.OutlinedFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.control.BaseControl;
import ui.stage.NestedControl;

public class ScaledButton extends NumberBadge {
    public float maxScale = 1.0F;
    public float minScale = 1.0F;
    public float ascendOffset = 1.0F;
    public float descendOffset = 1.0F;
    public float altScale = 1.0F;
    public float altOffset = 1.0F;

    public ScaledButton(NestedControl parent, TextureRegion lTexture, TextureRegion aTexture, OutlinedFont.Style lStyle, OutlinedFont.Style sStyle, String text, int style, float lSize, float alignY, float offset, float ascend, float descend, float aSize, float aOffset) {
        super(parent, lTexture, aTexture, lStyle, sStyle, text, style, lSize);
        setScales(alignY, offset, ascend, descend, aSize, aOffset);
        // Style 0 hides the label.
        setLabelHidden(style == 0);
    }

    public ScaledButton(NestedControl parent, TextureRegion texture, OutlinedFont.Style style, String text, float lSize, float alignY, float offset, float ascend, float descend, float aSize, float aOffset) {
        // This form passes style 0 and no second texture, and it always hides the label.
        super(parent, texture, null, style, null, text, 0, lSize);
        textColor = style;
        setScales(alignY, offset, ascend, descend, aSize, aOffset);
        setLabelHidden(true);
    }

    @Override
    public void layoutText() {
        GlyphLayout layout = BaseControl.outlinedFont.layoutText(getText());
        // The text span runs from (1 - ascendOffset) to descendOffset of the scaled width; with
        // both at their default of 1 it is the full width, starting at the left edge.
        float centreX = getScaledX() + getScaledWidth() * (1 - ascendOffset);
        float fontWidth = getScaledX() + getScaledWidth() * descendOffset - centreX;
        float fontHeight = getScaledHeight();
        // single-line text uses the main scales, wrapped text the alternative ones
        float scale = fontHeight * (layout.runs.size == 1 ? ((maxScale - 1) + minScale) : ((altScale - 1) + altOffset));
        // The font scale is multiplied by target over measured height, so a measured 20 and a
        // target 30 scale it by 1.5. This changes the shared font for later callers.
        BaseControl.outlinedFont.setScale(BaseControl.outlinedFont.font.getScaleX() * (scale / layout.height));
        this.textX = getScaledY() + getScaledHeight() * (layout.runs.size == 1 ? maxScale : altScale);
        float labelWidth = labelHidden ? fontWidth : getLabelX() - centreX;
        BaseControl.outlinedFont.layoutFitted(getText(), labelWidth);
        // The text is placed alignX of the way across the free space, plus half of extraSpacing
        // times the span.
        this.textY = centreX + (labelWidth - layout.width) * alignX + labelWidth * extraSpacing * 0.5f;
        textWidth = layout.width;
        textHeight = layout.height;
    }

    /**
     * The arguments map in order to maxScale, minScale, ascendOffset, descendOffset, altScale and
     * altOffset; final so that a subclass cannot override it while the constructors call it.
     */
    public final void setScales(float s, float m, float x, float y, float aS, float aO) {
        this.maxScale = s;
        this.minScale = m;
        ascendOffset = x;
        descendOffset = y;
        altScale = aS;
        altOffset = aO;
    }
}

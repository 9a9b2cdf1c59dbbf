package app.control;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.control.BaseControl;
import com.brarito.milelia.LayoutManager;
import app.text.Renderable;
import app.text.OutlinedFont;
import app.assets.UiStyles;
import ui.stage.NestedControl;

/**
 * Control that renders a bitmap-font label with optional title, subtitle, and footer text.
 */
public class LabelControl extends BaseControl implements Renderable {

    public TextureRegion background;
    public OutlinedFont font = assets.font;
    public String text;
    public float wrapWidth;
    public String title;
    public String subtitle;
    public float aspectRatio;
    public String footer;

    /**
     * Creates a centered label control with the supplied background and text.
     */
    public LabelControl(NestedControl parentControl, TextureRegion background, String text) {
        super(parentControl);
        this.text = text;
        enabled = false;
        this.background = background;
        setWidthWithLayout(LayoutManager.toMinPixels(0.2667f), background, true);
        // wrapWidth is fixed from the construction width; later width changes do not update it.
        wrapWidth = getWidth() * 0.84f;
        // Both resize helpers use this as height per unit of width, so setWidthKeepRatio and
        // setHeight2 are inverses.
        aspectRatio = background.getRegionHeight() / (float)background.getRegionWidth();

    }

    /**
     * Sets the desired width and derives the matching height from the background ratio.
     */
    public void setWidthKeepRatio(float width) {
        setWidth(width);
        setHeight(width * aspectRatio);
    }

    /**
     * Sets the subtitle text, shown instead of the title when set.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Sets the title text.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Draws nothing; drawing is done in {@link #draw}.
     */
    @Override
    public void drawContent(SpriteBatch b, float parentAlpha) {

    }

    /**
     * The empty drawContent is bypassed: draw paints the background and main text itself, then
     * the container's renderWithAlpha pass adds the title, subtitle and footer.
     */
    @Override
    public void draw(SpriteBatch b, float parentAlpha) {
        drawBackground(b);
        drawCaption(b);
    }

    /**
     * Draws the title or subtitle and the footer when a caption is set.
     */
    @Override
    public void renderWithAlpha(SpriteBatch b, float parentAlpha) {
        // A null text also hides the title, subtitle and footer.
        if (text == null) {
            return;
        }
        font.setStyle(UiStyles.hintStyleAlt);
        if (title != null || subtitle != null) {
            // A non-null subtitle is shown instead of the title.
            String t = subtitle == null ? title : subtitle;
            font.setStyle(UiStyles.hintStyleAlt);
            font.layoutFitted(t, wrapWidth);
            font.drawCached(b, t, getX(), getY() + getHeight() * 0.7f, getWidth(), 1, false);
        }
        if (footer != null) {
            font.setStyle(UiStyles.noteStyle);
            font.font.getData().setScale(font.font.getScaleX() * 0.85f);
            font.layoutFitted(footer, wrapWidth);
            font.drawCached(b, footer, getX(), getY() + getHeight() * 0.2f, getWidth(), 1, false);
        }
    }

    /**
     * Returns the current text.
     */
    public String getText() {
        return text;
    }

    /**
     * Draws the background and caption when a caption is set.
     */
    public void renderAll(SpriteBatch b) {
        if (text == null) {
            return;
        }
        // drawContent does nothing and renderWithAlpha is not called here, so the title and footer
        // are not drawn by renderAll.
        drawContent(b, 0);
        drawBackground(b);
        drawCaption(b);
        b.setShader(null);
    }

    /**
     * Draws the label background image.
     */
    public final void drawBackground(SpriteBatch b) {
        b.draw(background, getX(), getY(), getWidth(), getHeight());
    }

    /**
     * Draws the main caption with the active font and caption style.
     */
    public final void drawCaption(SpriteBatch b) {
        if (text != null) {
            font.setStyle(UiStyles.hintStyleAlt);
            font.layoutFitted(text, wrapWidth);
            // The main text sits at 1.1 of the height, above the background; the title is at 0.7
            // and the footer at 0.2.
            font.drawCached(b, text, getX(), getY() + getHeight() * 1.1f, getWidth(), 1, false);
        }
    }

    /**
     * Sets optional footer text rendered below the main label.
     */
    public void setFooter(String footer) {
        this.footer = footer;
    }

    /**
     * Restores the default width.
     */
    public void resetFont() {
        // Only the width is reset; height and wrapWidth stay as they are.
        setWidth(LayoutManager.toMinPixels(0.2667f));
    }

    /**
     * Sets the caption text.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Sets the desired height and derives the matching width from the background ratio.
     */
    public void setHeight2(float height) {
        setHeight(height);
        // With aspectRatio 0.5 and height 40, the width becomes 80.
        setWidth(height / aspectRatio);
    }

    /** Sets the value, drawn inside the background as the title (the text stays its label above it). */
    public void setValue(String value) {
        setTitle(value);
    }

    /** As setHeight2: the height, with the width from the background ratio. */
    public void setSizeByHeight(float height) {
        setHeight2(height);
    }
}

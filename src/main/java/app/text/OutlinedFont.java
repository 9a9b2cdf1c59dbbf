package app.text;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import app.textcache.CachedRegion;
import app.textcache.DynamicTextureCache;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.util.Iterator;

/**
 * Label that draws text in up to three passes (shadow, outline, fill) and can keep the result in a
 * shared texture cache keyed by text and colors.
 */
public class OutlinedFont extends TextLabel {
    public float boldness;
    public com.badlogic.gdx.graphics.Color outlineColor;
    /**
     * Cleared for good after any exception on the cached path; after that, every draw of this
     * label goes through the direct shader path.
     */
    public boolean cacheEnabled;
    /**
     * Reused and returned by measureBounds, so callers share one instance and each new measure
     * overwrites the last result.
     */
    public Rectangle bounds;

    /**
     * Creates a label that draws the given font with an outline.
     * */
    public OutlinedFont(com.badlogic.gdx.graphics.g2d.BitmapFont font) {
        super(font);
        this.outlineColor = new com.badlogic.gdx.graphics.Color(com.badlogic.gdx.graphics.Color.CLEAR);
        this.cacheEnabled = true;
        this.bounds = new Rectangle();
    }


    /**
     * This generates a basic text style
     *
     * @return a basic style for creating font
     * */
    public static OutlinedFont.Style createStyle(com.badlogic.gdx.graphics.g2d.BitmapFont font, float size,
                                                 com.badlogic.gdx.graphics.Color color,
                                                 com.badlogic.gdx.graphics.Color shadow, float boldness,
                                                 com.badlogic.gdx.graphics.Color outline) {
        OutlinedFont.Style style = new OutlinedFont.Style();
        style.font = font;
        style.size = size;
        style.color.set(color);
        style.shadowColor.set(shadow);
        style.boldness = boldness;
        style.outlineColor.set(outline);
        return style;
    }

    public final com.badlogic.gdx.graphics.g2d.GlyphLayout drawGlyphs (float x, float y, CharSequence text, float wrapWidth, int halign, boolean wrap, com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        com.badlogic.gdx.graphics.Color tempColor = savedColor;
        // Fade factor for the shadow and outline passes: the saved color's d cubed, so 0.5 gives
        // 0.125 and those passes fade faster than the fill.
        float alpha = tempColor.a * tempColor.a * tempColor.a;
        if (shadowColor.a > 0) {
            font.setColor(shadowColor.r * alpha, shadowColor.g * alpha, shadowColor.b * alpha, shadowColor.a * alpha);
            font.draw(batch, text, x + font.getCapHeight() * shadowOffset.x, y + font.getCapHeight() * shadowOffset.y, wrapWidth, halign, wrap);
            // Restores savedColor so the later passes do not draw in the shadow color.
            font.setColor(savedColor);
        }

        if (boldness != 0) {
            font.setColor(outlineColor.r * alpha, outlineColor.g * alpha, outlineColor.b * alpha, outlineColor.a * alpha);
            font.draw(batch, text, x, y,wrapWidth, halign, wrap);
            // The outline is flushed before applyBoldness sets u_boldness, so the uniform changes
            // between the outline pass and the fill pass.
            BatchUtils.flush(batch);
            this.applyBoldness(batch.getShader());
        }
        flushBatch(batch);
        // The fill pass's return value becomes the layout the callers hand back.
        return font.draw(batch, text, x, y, wrapWidth, halign, wrap);
    }

    /**
     * draw the text with automatic layout and self-applied shader
     * @param batch is the draw batch
     * @param text is a single text or multi-line text
     * */
    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawAligned(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y) {
        return drawCached(batch, text, x, y, LayoutManager.getLongSide(), Align.left, false, true);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawCached (com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, float wrapWidth, int halign, boolean wrap,
                           boolean useCache) {
        // Null or empty text resets layout to an empty string and draws nothing.
        if (text == null || text.length() == 0) {
            layout.setText(font, "");
            return layout;
        }
        // When hasRoom is false, this falls through to a direct draw and the cache stays enabled.
        if (useCache && cacheEnabled) {
            try {
                layout.setText(this.font, text, font.getColor(), wrapWidth, halign, wrap);
                Rectangle bounds = this.measureBounds(this.layout);
                DynamicTextureCache pixmapPacker = MileLiaGame.getTextureCache();
                if (pixmapPacker.hasRoom(layout.width, bounds.height, fontData.padLeft, fontData.padTop, fontData.padBottom, fontData.padRight)) {
                    String cacheKey = this.cacheKey(text, halign);
                    CachedRegion glyph = MileLiaGame.getTextureCache().getRegion(cacheKey);
                    if (glyph == null) {
                        glyph = createGlyphEntry(batch, text, wrapWidth, halign, wrap, bounds, cacheKey);
                    }
                    // placeGlyph subtracts the height again, so y is first moved up by the
                    // measured bounds and fontData.ascent and fontData.padBottom.
                    y = y + bounds.y + bounds.height + fontData.ascent + fontData.padBottom;
                    this.placeGlyph(batch, x, y, bounds.width, bounds.height, wrapWidth, halign, glyph);
                    return layout;
                }
            } catch (Exception e) {
                MileLiaGame.reportError(e, true);
                try {
                    // A failure while clearing is ignored so that the fallback draw still runs.
                    MileLiaGame.getTextureCache().clear();
                } catch (Exception ignore) {}
                this.cacheEnabled = false;
                if (!batch.isDrawing()) {
                    batch.begin();
                }
            }
        }
        this.drawWithShader(batch);
        this.layout = this.drawGlyphs(x, y, text, wrapWidth, halign, wrap, batch);
        // Resets the batch shader to null after each direct draw.
        batch.setShader(null);
        return this.layout;
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawMaybeCached (com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, boolean useCache) {
        return this.drawCached(batch, text, x, y, LayoutManager.getLongSide(), Align.left, false, useCache);
    }


    /**
     * Draws text into a newly reserved region of the shared cache and registers it under cacheKey.
     * The caller's batch gets end() before the cache frame and begin() after it.
     */
    public final CachedRegion createGlyphEntry (com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float wrapWidth, int halign, boolean wrap,
                                                  Rectangle bounds, String cacheKey) {
        Vector2 pos = MileLiaGame.getTextureCache().reserve(
                bounds.width, bounds.height,
                fontData.padLeft, fontData.padTop,
                fontData.padBottom, fontData.padRight
        );

        batch.end();
        com.badlogic.gdx.graphics.g2d.SpriteBatch base = MileLiaGame.getTextureCache().beginFrame();
        this.drawWithShader(base);
        // GL_ONE, GL_ONE_MINUS_SRC_ALPHA
        base.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // Region width minus wrapWidth. For example, width 80, fontData.padLeft 2, fontData.padRight 2 and
        // wrapWidth 200 give -116, so centering adds -58 to pos.x.
        float slack = bounds.width + fontData.padLeft + fontData.padRight - wrapWidth;
        float py = pos.y - bounds.y - fontData.ascent;

        if (halign == Align.center) {
            // horizontal centering
            layout = this.drawGlyphs(pos.x + slack * 0.5f, py, text, wrapWidth, halign, wrap, base);
        } else if (halign == Align.right) {
            // right alignment
            layout = this.drawGlyphs(pos.x - fontData.padRight + slack, py, text, wrapWidth, halign, wrap, base);
        } else {
            // left alignment
            layout = this.drawGlyphs(pos.x + fontData.padLeft, py, text, wrapWidth, halign, wrap, base);
        }
        // The frame is ended before the region is registered under cacheKey.
        MileLiaGame.getTextureCache().endFrame();
        CachedRegion glyph = MileLiaGame.getTextureCache().addRegion(
                cacheKey,
                pos.x,
                pos.y,
                bounds.width,
                bounds.height,
                fontData.padLeft,
                fontData.padTop,
                fontData.padBottom,
                fontData.padRight
        );

        batch.begin();
        return glyph;
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawCachedAligned (com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, float maxWidth, int alignment) {
        return drawCached(batch, text, x, y, maxWidth, alignment, true, true);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawCachedStyled (com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, float maxWidth, int alignment, boolean useCache) {
        return drawCached(batch, text, x, y, maxWidth, alignment, true, useCache);
    }

    /**
     * Returns a cached region holding the rendered text, creating it when it is missing.
     */
    public TextureRegion getCachedGlyph(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float wrapWidth, int halign, boolean wrap) {
        // Layout and bounds are refreshed here because createGlyphEntry sizes the region from
        // them.
        layout.setText(this.font, text, font.getColor(), wrapWidth, halign, wrap);
        Rectangle bounds = this.measureBounds(this.layout);
        String cacheKey = this.cacheKey(text, halign);
        CachedRegion glyph = MileLiaGame.getTextureCache().getRegion(cacheKey);

        return (glyph != null) ? glyph:createGlyphEntry(batch, text, wrapWidth, halign, wrap, bounds, cacheKey);
    }


    public Rectangle measureBounds (com.badlogic.gdx.graphics.g2d.GlyphLayout layout){
        // Starts at -font.getLineHeight() and is raised to the tallest glyph on the first line.
        float height = -this.font.getLineHeight(); // The offset we earlier applied to the actual rendering offset.
        float startY = 0;
        float endY = 0;

        // Measure the extents of the descenders of the top and bottom lines.
        if (layout.runs.size > 0) {
            Iterator<com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph> glyphIterator = layout.runs.get(0).glyphs.iterator();
            while (glyphIterator.hasNext()){
                com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph glyph = glyphIterator.next();
                height = Math.max(height, (float)(glyph.yoffset + glyph.height) * font.getScaleY());
            }

            glyphIterator = layout.runs.get(layout.runs.size - 1).glyphs.iterator();
            while (glyphIterator.hasNext()){
                com.badlogic.gdx.graphics.g2d.BitmapFont.Glyph glyph = glyphIterator.next();
                // endY keeps the lowest glyph yoffset on the last line and never rises above 0.
                endY = Math.min(endY, (float)glyph.yoffset * font.getScaleY());
            }

            // Empty layouts skip this block, leaving endY 0 and height -font.getLineHeight().
            endY += layout.runs.get(layout.runs.size - 1).y; // Offset by the position of the bottom line.

        }

        height -= endY; // The height is reduced by the descent of the bottom-line (which will be negative).
        // fontData.padTop and fontData.padBottom are taken off here, and placeGlyph adds them back when sizing
        // the drawn quad.
        height -= this.fontData.padTop;
        height -= this.fontData.padBottom;
        this.bounds.height = height;
        this.bounds.width = layout.width;
        // x is always 0 and y is the bottom offset.
        this.bounds.x = startY;
        this.bounds.y = endY;
        return this.bounds;
    }

    /**Sets the shader's boldness according to the font scale**/
    public void applyBoldness(ShaderProgram shader){
        // Scales below 0.3 get a fixed 0.015; all others get 0.
        if(this.font.getScaleY() < .3F){
            shader.setUniformf("u_boldness", 0.015F);
        } else {
            shader.setUniformf("u_boldness", 0.0F);
        }
    }

    public void setScale(float size){
        font.getData().setScale(size, size);
    }

    public void setStyle(Style style) {
        super.applyStyle(style);
        this.boldness = style.boldness;
        this.outlineColor.set(style.outlineColor);
    }

    /**
     * Set the color of the outline.
     * */
    public void setOutlineRgba(float r, float g, float b, float a){
        this.outlineColor.set(r, g, b, a);
    }

    /**
     * Set the outline color
     * */
    public void setOutline(com.badlogic.gdx.graphics.Color color){
        this.outlineColor.set(color);
    }


    /**
     * Restores the font's saved color.
     * */
    public void flushBatch(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        font.setColor(savedColor);
    }


    /**
     * Get the default shader for fonts
     *
     * @return shader shader
     * */
    @Override
    public ShaderProgram getShader(){
        return MileLiaGame.getShaders().getFontShader();
    }


    @Override
    public void drawShadow() {
        super.drawShadow();
    }


    /**
     * Draw the font with shader. Set the shader with the setShader method.
     *
     * @param batch the active renderer
     * */
    @Override
    public void drawWithShader(com.badlogic.gdx.graphics.g2d.SpriteBatch batch) {
        super.drawWithShader(batch);
        getShader().setUniformf("u_boldness", boldness);
        // Smoothing is inverse to scale: 0.1 at scale 0.5 and 0.025 at scale 2.
        getShader().setUniformf("u_smoothing", 0.05F / font.getScaleY());
    }

    /**
     * Create a key cached element
     * */
    public final String cacheKey (CharSequence text){
        // Each drawing setting followed by '|', with the text last.
        return this.fontSize + "|" + this.boldness + "|" + colorKey(this.outlineColor) + colorKey(font.getColor())
                + colorKey(shadowColor) + shadowOffset.x + "|" + shadowOffset.y + "|"
                + String.valueOf(text);
    }

    private String cacheKey(CharSequence text, int halign) {
        // The layout's line breaks, as glyphs per line, decide what the region holds. The wrap
        // width alone does not, and it changes every frame on a pulsing button.
        StringBuilder lines = new StringBuilder();
        for (com.badlogic.gdx.graphics.g2d.GlyphLayout.GlyphRun run : layout.runs) {
            lines.append(run.glyphs.size).append('|');
        }
        return lines.toString() + halign + "|" + cacheKey(text);
    }

    private static String colorKey(com.badlogic.gdx.graphics.Color c) {
        return c.r + "|" + c.g + "|" + c.b + "|" + c.a + "|";
    }

    /**
     * Position a cached glyph that was previously returned by getCachedGlyph.
     *
     */
    public void placeGlyph(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float x, float y, float width, float height, float wrapWidth,
                                   int halign, CachedRegion glyph) {
        // Every branch draws a quad widened by fontData.padLeft + fontData.padRight and heightened by
        // fontData.padTop + fontData.padBottom.
        if (halign == Align.center) {
            // horizontal centering
            x += (wrapWidth - width) * 0.5f;
            x -= fontData.padLeft;
            y = y - height - fontData.padBottom;
            batch.draw(glyph, x, y, width + fontData.padLeft + fontData.padRight,
                    height + fontData.padTop + fontData.padBottom);
        } else if (halign == Align.right) {
            // right alignment
            x = x + wrapWidth - width;
            x -= fontData.padLeft;
            y = y - height - fontData.padBottom;
            batch.draw(glyph, x, y, width + fontData.padLeft + fontData.padRight,
                    height + fontData.padTop + fontData.padBottom);
        } else {
            // left alignment
            x -= glyph.offsetX;
            y = y - height - glyph.padBottom;
            batch.draw(glyph, x, y, width + fontData.padLeft + fontData.padRight,
                    height + fontData.padTop + fontData.padBottom);
        }
    }


    /**
     * Draw text without wrapping using the specified batch.
     * @return the text's layout.
     */
    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawUncached (com.badlogic.gdx.graphics.g2d.SpriteBatch
                                                batch,
                                                CharSequence text, float x, float y, float wrapWidth, int halign){
        return drawCached(batch, text, x, y, wrapWidth, halign, false, true);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawUncachedFlag (com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, float wrapWidth, int halign, boolean useCache){
        return drawCached(batch, text, x, y, wrapWidth, halign, false, useCache);
    }

    /**A style that adds boldness and an outline color****/
    public static class Style extends TextStyle {
        /**
         * Defaults used when a style is built without createStyle.
         */
        public float boldness = .18F;
        public com.badlogic.gdx.graphics.Color outlineColor =  new com.badlogic.gdx.graphics.Color(0xffffffff);
    }


    // ------------------------------------------------------------------------------------------
    // Other names the controls use for the measuring and drawing calls above.

    public void setOutlineColor(com.badlogic.gdx.graphics.Color color) {
        setOutline(color);
    }

    /** Lays out one line of text. */
    public com.badlogic.gdx.graphics.g2d.GlyphLayout measure(String text) {
        return layoutText(text);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout layout(String text) {
        return layoutText(text);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout getBounds(String text) {
        return layoutText(text);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout getLineBounds(String text) {
        return layoutText(text);
    }

    /** Lays out text wrapped at wrapWidth. */
    public com.badlogic.gdx.graphics.g2d.GlyphLayout measure(String text, float wrapWidth) {
        return layoutWrapped(text, wrapWidth);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout measureWrapped(String text, float wrapWidth) {
        return layoutWrapped(text, wrapWidth);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout getWrappedBounds(String text, float wrapWidth) {
        return layoutWrapped(text, wrapWidth);
    }

    public Rectangle getTextBounds(com.badlogic.gdx.graphics.g2d.GlyphLayout layout) {
        return measureBounds(layout);
    }

    /** Shrinks the font until the text fits maxWidth, as layoutFitted. */
    public com.badlogic.gdx.graphics.g2d.GlyphLayout fitToWidth(String text, float maxWidth) {
        return layoutFitted(text, maxWidth);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout fitText(String text, float maxWidth) {
        return layoutFitted(text, maxWidth);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout fitWidth(String text, float maxWidth) {
        return layoutFitted(text, maxWidth);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout scaleToFit(String text, float maxWidth) {
        return layoutFitted(text, maxWidth);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout scaleToWidth(String text, float maxWidth) {
        return layoutFitted(text, maxWidth);
    }

    /** One unwrapped line at x, y. */
    public com.badlogic.gdx.graphics.g2d.GlyphLayout draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y) {
        return drawAligned(batch, text, x, y);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawText(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y) {
        return drawAligned(batch, text, x, y);
    }

    /** One unwrapped line aligned within width. */
    public com.badlogic.gdx.graphics.g2d.GlyphLayout draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, float width, int halign) {
        return drawUncached(batch, text, x, y, width, halign);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawText(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, float width, int halign) {
        return drawUncached(batch, text, x, y, width, halign);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawSingleLine(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, float width, int halign) {
        return drawUncached(batch, text, x, y, width, halign);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawHeading(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, float width, int halign) {
        return drawUncached(batch, text, x, y, width, halign);
    }

    /** Text wrapped at width. */
    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawWrapped(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, float width, int halign) {
        return drawCachedAligned(batch, text, x, y, width, halign);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawWrapped(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, float width, int halign, boolean useCache) {
        return drawCachedStyled(batch, text, x, y, width, halign, useCache);
    }

    /** As drawCached, wrapping when wrap is set. */
    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawText(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, float width, int halign, boolean wrap) {
        return drawCached(batch, text, x, y, width, halign, wrap, true);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawText(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, float width, int halign, boolean wrap, boolean useCache) {
        return drawCached(batch, text, x, y, width, halign, wrap, useCache);
    }

    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawCachedExtended(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, float width, int halign, boolean wrap, boolean useCache) {
        return drawCached(batch, text, x, y, width, halign, wrap, useCache);
    }

    /** One unwrapped line at x, y, drawn through the cache only when useCache is set. */
    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawText(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, boolean useCache) {
        return drawMaybeCached(batch, text, x, y, useCache);
    }

    /** As drawCached, through the cache. */
    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawCached(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, float width, int halign, boolean wrap) {
        return drawCached(batch, text, x, y, width, halign, wrap, true);
    }

    /** Takes the colours of a style, as setStyle. */
    public void setColor(Style style) {
        setStyle(style);
    }

    /** Multiplies the current scale by factor. */
    public void scaleBy(float factor) {
        setFontScale(factor);
    }

    /** Sets the size as a fraction of the screen's short side, as a style does. */
    public void setFontSize(float size) {
        setFontSizeScaled(fontSize = size);
    }

    /** As drawCached, wrapping when wrap is set. */
    public com.badlogic.gdx.graphics.g2d.GlyphLayout drawWrapped(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, CharSequence text, float x, float y, float width, int halign, boolean wrap, boolean useCache) {
        return drawCached(batch, text, x, y, width, halign, wrap, useCache);
    }

    /** As createStyle(BitmapFont, ...), with the label's font. */
    public static OutlinedFont.Style createStyle(TextLabel font, float size,
                                                 com.badlogic.gdx.graphics.Color color,
                                                 com.badlogic.gdx.graphics.Color shadow, float boldness,
                                                 com.badlogic.gdx.graphics.Color outline) {
        return createStyle(font.bitmapFont, size, color, shadow, boldness, outline);
    }
}

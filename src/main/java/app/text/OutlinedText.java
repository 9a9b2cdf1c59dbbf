package app.text;

import com.badlogic.gdx.Gdx;
import app.textcache.CachedRegion;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

/**
 * For each character, passText decides which pass draws it and glyphText supplies the glyph. The result
 * is cached as a region and reused.
 */
public class OutlinedText {

    public GlyphLayout drawOutlinedText(SpriteBatch batch, String passText, String glyphText, OutlinedFont label, float x, float y) {
        if (passText.equals(glyphText)) {
            // draw the text normally
            label.font.setColor(baseColor);
            return label.drawText(batch, glyphText, x, y);
        } else {
            measureLayout.setText(label.font, glyphText);
            float resolvedHeight = label.getTextBounds(measureLayout).height;
            // Only passText and outlineColor.r form the key. Labels that differ in glyphText or other
            // style values still share one cached region.
            String cacheKey = "#cw#" + passText + label.outlineColor.r;
            CachedRegion region = MileLiaGame.getTextureCache().findRegion(cacheKey);
            if (region == null) {
                // render the text once into the cache
                BitmapFont.BitmapFontData fd = label.font.getData();
                Vector2 size = MileLiaGame.getTextureCache().allocateRegion(measureLayout.width, resolvedHeight, fd.padLeft, fd.padTop, fd.padBottom, fd.padRight);
                // The cache render sits between batch.end() and batch.begin(). The caller's batch is
                // used again only after begin().
                batch.end();
                SpriteBatch painter = MileLiaGame.getTextureCache().beginBatch();
                label.drawWithShader(painter);
                painter.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
                // Outlined characters are drawn first, then the rest, both offset by the padding
                // plus resolvedHeight.
                drawBoldPass(painter, passText, glyphText, true, label, size.x + fd.padLeft, size.y + resolvedHeight + fd.padBottom);
                drawBoldPass(painter, passText, glyphText, false, label, size.x + fd.padLeft, size.y + resolvedHeight + fd.padBottom);
                // outlineColor is only used as scratch here, to restore the font to baseColor.
                outlineColor.set(baseColor);
                label.font.setColor(outlineColor);
                MileLiaGame.getTextureCache().endBatch();
                region = MileLiaGame.getTextureCache().addRegion(cacheKey, size.x, size.y, measureLayout.width, resolvedHeight, fd.padLeft, fd.padTop, fd.padBottom, fd.padRight);
                batch.begin();
            }
            label.placeGlyph(batch, x, y, measureLayout.width, resolvedHeight, LayoutManager.getWidth(), 8, region);
            return measureLayout;
        }
    }

    public final void drawBoldPass(SpriteBatch batch, String passText, String glyphText, boolean outlined, OutlinedFont label, float textWidth, float textHeight) {
        BatchHelper.resetGlState(batch);
        MileLiaGame.getShaders().getDistanceFieldShader().setUniformf("u_boldness", label.boldness);
        label.font.setColor(label.outlineColor);
        // bold pass: once nudged along the shadow offset, once in place
        float nudge = label.font.getCapHeight();
        drawGlyphs(batch, passText, glyphText, outlined, label, textWidth + nudge * label.getShadowOffset().x, textHeight + nudge * label.getShadowOffset().y, outlined ? 0.125f : 1f);
        drawGlyphs(batch, passText, glyphText, outlined, label, textWidth, textHeight, outlined ? 0.125f : 1f);
        // regular pass on top
        BatchHelper.resetGlState(batch);
        // u_boldness goes back to 0 so the top layer is not drawn bold.
        MileLiaGame.getShaders().getDistanceFieldShader().setUniformf("u_boldness", 0f);
        label.font.setColor(baseColor);
        drawGlyphs(batch, passText, glyphText, outlined, label, textWidth, textHeight, outlined ? 0.75f : 1f);
    }

    /**
     * passText and glyphText are read index by index, so glyphText must be at least as long as passText.
     * Characters the language manager rejects go to the outlined pass, the rest to the regular
     * pass. The advance is added even for skipped characters, so both passes line up.
     */
    public final void drawGlyphs(SpriteBatch batch, String passText, String glyphText, boolean outlined, OutlinedFont label, float textWidth, float textHeight, float alpha) {
        runLayout.width = 0;
        runLayout.height = 0;
        FloatArray rl = measureLayout.runs.get(0).xAdvances;
        for (int i = 0; i < passText.length(); ++i) {
            boolean outlinedChar = !MileLiaGame.getLanguageManager().hasLetter(passText.charAt(i));
            if (outlinedChar && outlined || !outlinedChar && !outlined) {
                charColor.set(label.font.getColor());
                // The font color is scaled by alpha for this glyph and restored right after it.
                label.font.setColor(charColor.r * alpha, charColor.g * alpha, charColor.b * alpha, charColor.a * alpha);
                label.font.draw(batch, String.valueOf(glyphText.charAt(i)), textWidth, textHeight);
                label.setColor(charColor);
            }
            float d;
            // Advances come from the first run of measureLayout at index i + 1. If that index is
            // missing, the advance is 0 and a warning is logged.
            if (i + 1 < rl.size) {
                d = rl.get(i + 1);
            } else {
                Gdx.app.debug("Warning", "Weird Word Detected - we shouldn't ever be here!");
                d = 0;
            }
            textWidth += d;
            runLayout.width += d;
        }

    }

    public Color baseColor = new Color();
    public Color outlineColor = new Color();

    public GlyphLayout runLayout = new GlyphLayout();
    public Color charColor = new Color();

    public OutlinedText(Color baseColor ) {
        this.baseColor.set(baseColor);
    }

    public GlyphLayout measureLayout = new GlyphLayout();

    /** As drawOutlinedText. */
    public GlyphLayout draw(SpriteBatch batch, String passText, String glyphText, OutlinedFont label, float x, float y) {
        return drawOutlinedText(batch, passText, glyphText, label, x, y);
    }
}

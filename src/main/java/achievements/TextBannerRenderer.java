/*
 * Draws a banner with two caller-supplied text lines over the base tile. An accent colour is used
 * as the outline of the top line and as the fill of the bottom line. Both lines go through the
 * inherited textDrawer, so each style is applied first and the accent is set afterwards to
 * override the style's own colour.
 */
package achievements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;

import app.control.BubbleControl;
import app.text.OutlinedFont;

public class TextBannerRenderer extends AchievementRenderer {
    public OutlinedFont.Style labelStyle = OutlinedFont.createStyle(assets.titleFont, 0.09f, new Color(0xfff100ff), Color.CLEAR, 0.15f, new Color(0xbd1e2cff));
    public OutlinedFont.Style valueStyle = OutlinedFont.createStyle(assets.skinnyFont, 0.055f, new Color(0xbd1e2cff), Color.CLEAR, 0f, Color.CLEAR);

    public final String topText;
    public final String bottomText;
    /**
     * Public and non-final, so the accent can be changed between frames while the texts stay
     * fixed.
     */
    public Color accentColour;

    public TextBannerRenderer(com.badlogic.gdx.graphics.g2d.TextureRegion background, String topText, String bottomText, Color accentColour){
        super(background);
        this.topText = topText;
        this.bottomText = bottomText;
        this.accentColour = accentColour;
    }


    @Override
    public void render(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, BubbleControl skin, float screenX, float screenY, float width, float height, Achievement achievement){
        // Draw the Background
        super.render(batch, skin, screenX, screenY, width, height, achievement);


        // Draw our other stuff
        float scale = skin.getScale();

        // Draw the top text
        textDrawer.setStyle(labelStyle);
        // Set after setStyle so the accent replaces labelStyle's own outline colour.
        textDrawer.setOutline(accentColour);
        textDrawer.setScale(scale);

        // The top line may spread to 110% of the width, wider than the tile, and is drawn just
        // above it at 1.05 of the height.
        textDrawer.scaleToFit(topText, 1.1f * width);
        textDrawer.drawUncachedFlag(batch, topText, screenX, screenY + (height * 1.05f), width, Align.center, skin.isBoardAttached());


        // Draw the bottom text
        textDrawer.setStyle(valueStyle);
        textDrawer.setScale(scale);
        // Set after the style so the bottom line is filled with the accent instead of valueStyle's
        // colour.
        textDrawer.setColour(accentColour);
        // Keeps the current horizontal scale and squeezes the vertical scale to 90%, before the
        // fit to 85% of the width.
        textDrawer.font.getData().setScale(assets.textStyles.font.getScaleX(), assets.textStyles.font.getScaleY() * 0.9f);
        textDrawer.scaleToFit(this.bottomText, width * 0.85f);
        // The bottom line is drawn at 0.63 of the tile's height.
        textDrawer.drawUncachedFlag(batch, this.bottomText, screenX, screenY + (height * 0.63f), width, Align.center, skin.isBoardAttached());
    }
}

/*
 * Draws the shared part of every achievement tile: the background region stretched over the given
 * rectangle, then the achievement's point value as centred text in one fixed style, so that
 * subclasses can call it first and layer more text over it.
 */
package achievements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.brarito.milelia.MileLiaGame;

import assets.Assets;
import app.control.BubbleControl;
import app.text.OutlinedFont;

/**
 * Basic Achievement Renderer for Custom Behaviour
 */
public class AchievementRenderer {
    public com.badlogic.gdx.graphics.g2d.TextureRegion background;
    public OutlinedFont.Style style;
    public OutlinedFont textDrawer = MileLiaGame.getAssets().textStyles;
    public Assets assets = MileLiaGame.getAssets();


    public AchievementRenderer(com.badlogic.gdx.graphics.g2d.TextureRegion background){
        // One style for every tile: titanFont at a base size of 0.035, white fill, no outline
        // width and clear outline colour.
        style = OutlinedFont.createStyle(MileLiaGame.getAssets().titanFont, 0.035f, Color.WHITE, Color.CLEAR, 0f, Color.CLEAR);

        this.background = background;
    }

    public void render(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, BubbleControl skin, float screenX, float screenY, float width, float height, Achievement achievement){
        // Draw our background
        batch.draw(background, screenX, screenY, width, height);


        // Draw our text
        assets.textStyles.setStyle(style);
        // The skin's scale is applied after the style so the point text follows the tile's zoom.
        assets.textStyles.setScale(skin.getScale());
        // add the Points to the tile
        textDrawer.drawUncachedFlag(batch, Integer.toString(achievement.getPoints()), screenX, screenY + (0.17f * height), width, Align.center, skin.isBoardAttached());
    }
}

/*
 * Draws a colour achievement banner with the same three-line layout as the animal banner: found
 * text above the tile, the given title, and a colour caption fitted to the width. It uses its own
 * fill and outline colours, and the last line sits slightly higher. Text is drawn through the
 * shared assets drawer, so style and scale are set again before each line.
 */
package achievements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.brarito.milelia.MileLiaGame;

import app.control.BubbleControl;
import app.text.OutlinedFont;

public class ColourBannerRenderer extends AchievementRenderer {
    public String title;
    /**
     * The title has its own fill colour, the other two lines a shared fill, and all three share
     * one outline colour.
     */
    public OutlinedFont.Style titleStyle = OutlinedFont.createStyle(assets.titleFont, 0.1f, new Color(0xffe335ff), Color.CLEAR, 0.2f, new Color(0x662d91ff));
    public OutlinedFont.Style letterStyle = OutlinedFont.createStyle(assets.skinnyFont, 0.06f, new Color(0xffffffff), Color.CLEAR, 0.2f, new Color(0x662d91ff));
    public OutlinedFont.Style foundStyle = OutlinedFont.createStyle(assets.skinnyFont, 0.05f, new Color(0xffffffff), Color.CLEAR, 0.25f, new Color(0x662d91ff));

    public String foundText;
    public String colourText;

    public ColourBannerRenderer(com.badlogic.gdx.graphics.g2d.TextureRegion background, String title){
        super(background);

        this.title = title;
        this.foundText = MileLiaGame.getString("Found_The");
        // The colour caption is looked up once, when the banner is built, and reused on every
        // frame.
        this.colourText = MileLiaGame.getString("Letter_Colour");
    }


    @Override
    public void render(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, BubbleControl skin, float screenX, float screenY, float width, float height, Achievement achievement){
        // Draw the Background
        super.render(batch, skin, screenX, screenY, width, height, achievement);


        // Draw our other stuff
        float scale = skin.getScale();

        // The found caption is drawn with letterStyle at 1.1 times the height, which places it
        // above the tile.
        assets.textStyles.setStyle(letterStyle);
        assets.textStyles.setScale(scale);
        assets.textStyles.drawUncachedFlag(batch, foundText, screenX, screenY + (height * 1.1f), width, Align.center, skin.isBoardAttached());


        assets.textStyles.setStyle(titleStyle);
        assets.textStyles.setScale(scale);
        // The title is drawn at 0.86 of the height, the same position the animal banner uses.
        assets.textStyles.drawUncachedFlag(batch, title, screenX, screenY + (height * 0.86f), width, Align.center, skin.isBoardAttached());

        assets.textStyles.setStyle(foundStyle);
        assets.textStyles.setScale(scale);
        // The caption is fitted to 90% of the width after scaling, then drawn at 0.45 of the
        // height.
        assets.textStyles.scaleToFit(this.colourText, width * 0.9f);
        assets.textStyles.drawUncachedFlag(batch, this.colourText, screenX, screenY + (height * 0.45f), width, Align.center, skin.isBoardAttached());
    }
}

/*
 * Draws an achievement banner for an animal. It first draws the base tile and its points, then
 * three centred lines in three styles: the found text above the tile, the given title lower down,
 * and the animal letter text scaled to fit the banner. All three lines go through the shared text
 * drawer from assets, so each block sets its style and scale again before drawing.
 */
package achievements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.brarito.milelia.MileLiaGame;

import app.control.BubbleControl;
import app.text.OutlinedFont;

public class AnimalBannerRenderer extends AchievementRenderer {
    public String title;

    /**
     * The title style has the largest base size, 0.1, against 0.06 and 0.05 for the other two, and
     * all three share one outline colour.
     */
    public OutlinedFont.Style titleStyle = OutlinedFont.createStyle(assets.titleFont, 0.1f, new Color(0xffffffff), Color.CLEAR, 0.2f, new Color(0x4a281bff));
    public OutlinedFont.Style letterStyle = OutlinedFont.createStyle(assets.skinnyFont, 0.06f, new Color(0xf7941eff), Color.CLEAR, 0.2f, new Color(0x4a281bff));
    public OutlinedFont.Style foundStyle = OutlinedFont.createStyle(assets.skinnyFont, 0.05f, new Color(0xf8941eff), Color.CLEAR, 0.25f, new Color(0x4a281bff));

    public String foundText;
    public String letterText;

    public AnimalBannerRenderer(com.badlogic.gdx.graphics.g2d.TextureRegion background, String title){
        super(background);

        this.title = title;
        // Both captions are looked up once, when the banner is built.
        this.foundText = MileLiaGame.getString("Found_The");
        this.letterText = MileLiaGame.getString("Letter_Animal");
    }


    @Override
    public void render(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, BubbleControl skin, float screenX, float screenY, float width, float height, Achievement achievement){
        // Draw the Background
        super.render(batch, skin, screenX, screenY, width, height, achievement);

        // Draw our other stuff
        float scale = skin.getScale();

        // The found caption uses letterStyle and sits above the tile at 1.1 times its height.
        assets.textStyles.setStyle(letterStyle);
        assets.textStyles.setScale(scale);
        assets.textStyles.drawUncachedFlag(batch, foundText, screenX, screenY + (height * 1.1f), width, Align.center, skin.isBoardAttached());


        assets.textStyles.setStyle(titleStyle);
        assets.textStyles.setScale(scale);
        // The title sits at 0.86 of the tile's height from its bottom edge.
        assets.textStyles.drawUncachedFlag(batch, title, screenX, screenY + (height * 0.86f), width, Align.center, skin.isBoardAttached());

        assets.textStyles.setStyle(foundStyle);
        assets.textStyles.setScale(scale);
        // After scaling by the skin, the caption is shrunk to fit within 90% of the width, so a
        // long localized string stays inside the banner. It is drawn at 0.43 of the height.
        assets.textStyles.scaleToFit(letterText, width * 0.9f);
        assets.textStyles.drawUncachedFlag(batch, letterText, screenX, screenY + (height * 0.43f), width, Align.center, skin.isBoardAttached());
    }
}

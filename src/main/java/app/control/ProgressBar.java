package app.control;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.control.BaseControl;
import com.brarito.milelia.MileLiaGame;
import ui.stage.NestedControl;

/**
 * Simple progress bar drawn from an end-cap texture and a middle texture: a faded, masked background, then the filled part
 * with its end caps cut to fit.
 */
public class ProgressBar extends BaseControl {

    /**
     * Texture for the ends of the bar
     */
    public TextureRegion endCapTexture;
    /**
     * Texture for the middle of the bar
     */
    public TextureRegion middleTexture;
    /**
     * Current fill ratio, clamped to at most 1 when drawn.
     */
    public float fillRatio = 0;

    /**
     * Create a new progress bar supplying the end-cap and middle textures.
     *
     * @param parent        parent container
     * @param endCapTexture texture for the ends of the bar
     * @param middleTexture texture for the middle of the bar
     */
    public ProgressBar(NestedControl parent, TextureRegion endCapTexture, TextureRegion middleTexture) {
        super(parent);

        this.endCapTexture = endCapTexture;
        this.middleTexture = middleTexture;

        MileLiaGame.getShaders().prepare();
    }

    @Override
    public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
        // The fill is clamped to 1 and the clamped value is stored back. A ratio at or below 0
        // draws only the background.
        fillRatio = Math.min(1, fillRatio);

        float fillWidth = getWidth() * fillRatio;

        //  Draw faded background, flipping the end cap for the right end:
        batch.setColor(1, 1, 1, 0.5f);
        // The background is drawn at half alpha through the mask shader; each end cap is a square
        // of the bar height.
        batch.setShader(MileLiaGame.getShaders().getMaskShader());
        batch.draw(endCapTexture, getX(), getY(), getHeight(), getHeight());
        // flip changes the shared region, so the second flip restores it. Skipping it leaves the
        // region mirrored for every other draw.
        endCapTexture.flip(true, false);
        batch.draw(endCapTexture, getRight() - getHeight(), getY(), getHeight(), getHeight());
        endCapTexture.flip(true, false);
        batch.draw(middleTexture, getX() + getHeight(), getY(), getWidth() - getHeight() * 2f, getHeight());
        batch.setColor(Color.WHITE);
        batch.setShader(null);

        //  Draw completion bar:
        if (fillRatio > 0) {
            int sourceX = endCapTexture.getRegionX();
            int sourceY = endCapTexture.getRegionY();
            int sourceWidth = endCapTexture.getRegionWidth();
            int sourceHeight = endCapTexture.getRegionHeight();
            // Each cap is at most the bar height and at most half the fill, so both caps fit. The
            // source is cropped in proportion: with a height of 20 and a fill of 30, each cap is
            // 15 wide using 75% of the source.
            float procWidth = Math.min(getHeight(), fillWidth * .5f);
            batch.draw(endCapTexture.getTexture(), getX(), getY(), procWidth, getHeight(), sourceX, sourceY, (int) (sourceWidth * (procWidth / getHeight())), sourceHeight,
                              false, false);
            batch.draw(endCapTexture.getTexture(), getX() + fillWidth - procWidth, getY(), procWidth, getHeight(), sourceX, sourceY, (int) (sourceWidth * (procWidth / getHeight())),
                              sourceHeight, true, false);
            // The middle gets what the caps leave. It is skipped when nothing remains.
            fillWidth = fillWidth - procWidth - procWidth;
            if (fillWidth > 0) {
                batch.draw(middleTexture, getX() + getHeight(), getY(), fillWidth, getHeight());
            }
        }
    }


}

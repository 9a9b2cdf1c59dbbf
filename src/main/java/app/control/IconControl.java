/*
 * Square check box that draws its frame at full size and, over it, a checked or unchecked mark
 * that shrinks with the press scale.
 */
package app.control;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brarito.milelia.MileLiaGame;
import ui.stage.NestedControl;

/**
 * A simple toggle button with a check icon
 */
public class IconControl extends ToggleButton {

    public boolean showIcon;

    public IconControl(NestedControl parent, float size) {
        super(parent, MileLiaGame.getAssets().checkBox, MileLiaGame.getAssets().checkBox, size);

        showIcon = true;

        // Copying the width into the height makes the box square.
        setHeight(getWidth());
    }


    @Override
    public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
        //  Draw icon:
        batch.draw(icon, getX(), getY(), getWidth() * iconScaleX, getHeight() * iconScaleY, getWidth(), getHeight(), 1f, 1f, 0);

        // Same as isToggled() || showIcon: the checked mark always shows, and clearing showIcon
        // hides only the unchecked mark.
        if (isToggled() || (!isToggled() && showIcon)) {
            //  Draw check:
            TextureRegion icon = isToggled() ? assets.checkedIcon : assets.uncheckedIcon;
            // The mark is drawn at 80% of the box and also takes the press scale, so at scale 0.85
            // it is drawn at 0.68.
            batch.draw(icon, getX(), getY(), getWidth() * iconScaleX, getHeight() * iconScaleY, getWidth(), getHeight(), scale * 0.8f, scale * 0.8f, 0);
        }
    }
}

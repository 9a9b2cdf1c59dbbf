/*
 * A control that draws nothing and counts as within bounds on every update; the no-argument form
 * attaches it to whatever game screen is current when it is built.
 */
package app.control;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.control.BaseControl;
import com.brarito.milelia.MileLiaGame;
import ui.stage.NestedControl;

public class BlankControl extends BaseControl {

    public BlankControl() {
        this(MileLiaGame.getCurrentGameScreen());
    }

    public BlankControl(NestedControl parent) {
        super(parent);
    }

    @Override
    public void drawContent(SpriteBatch batch, float parentAlpha) {
        return;
    }

    @Override
    public boolean isWithinBounds(float delta) {
        return true;
    }

}

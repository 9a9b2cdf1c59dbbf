/*
 * A text entry field that draws a search icon inside its right end, on top of the usual frame.
 */
package app.control;

import app.text.OutlinedFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.control.BaseControl;
import com.brarito.control.TextEntryControl;
import com.brarito.milelia.LayoutManager;
import ui.stage.NestedControl;

public class IconPanel extends TextEntryControl {
    public final float iconSize;
    public final float iconHeight;

    public IconPanel(NestedControl parent, OutlinedFont.Style style) {
        super(parent, style);
        // The icon width is a fraction of the screen's smaller side, and its height is derived
        // from that width through the search image's region.
        iconSize = LayoutManager.toMinPixels(0.055f);
        iconHeight = LayoutManager.convertWidth(iconSize, BaseControl.view.search);
    }

    @Override
    public void drawFrame(SpriteBatch batch, float x, float y, float width, float height) {
        super.drawFrame(batch, x, y, width, height);
        // The icon's left edge lies 1.2 icon widths in from the right edge, leaving a 0.2-width
        // gap on its right, and it is raised by a fifth of its own height.
        batch.draw(BaseControl.view.search, getRight() - iconSize * 1.2f, getY() + 0.2f * iconHeight, iconSize, iconHeight);
    }
}

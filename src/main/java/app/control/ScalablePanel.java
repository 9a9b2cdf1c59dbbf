/*
 * A resizable panel that frames a power-up bar and takes its size from the owner's button count.
 * setLarge swaps between a normal and a large set of vertical textures and recomputes the ratios.
 * drawPanel passes the inner area, less its margins, to the owner, which lays out its buttons
 * there.
 */
package app.control;

import com.brarito.control.BaseControl;
import com.brarito.control.PowerUpControl;
import com.brarito.control.ResizablePanelBase;
import ui.stage.NestedControl;

public class ScalablePanel extends ResizablePanelBase {
    public PowerUpControl owner;
    public boolean large;

    public ScalablePanel(NestedControl stage, PowerUpControl owner) {
        super(stage, BaseControl.view.pUpsPanelVMid, BaseControl.view.pUpsPanelVTop, BaseControl.view.pUpsPanelVBot, BaseControl.view.pUpsPanelHMid, BaseControl.view.pUpsPanelHEdge, null, true);
        this.owner = owner;
        large = false;
    }

    public void setLarge(boolean large) {
        this.large = large;
        if (large) {
            middleTexture = BaseControl.view.pUpsPanelVMid2;
            // In both sets the VTop image goes to bottomTexture and the VBot image to topTexture.
            bottomTexture = BaseControl.view.pUpsPanelVTop2;
            topTexture = BaseControl.view.pUpsPanelVBot2;
        } else {
            middleTexture = BaseControl.view.pUpsPanelVMid;
            bottomTexture = BaseControl.view.pUpsPanelVTop;
            topTexture = BaseControl.view.pUpsPanelVBot;
        }
        // Must follow the texture swap so the slice proportions match the images just set.
        updateRatios();
    }

    public void resizeToFraction(float factor) {
        setHeight(owner.buttonCount() * factor);
    }

    public void resizeForCount(float factor) {
        // One to three buttons use one line each, four use two lines, and five or more use three;
        // four buttons therefore give a height of 3 times the fitted row height.
        int lines = (owner.buttonCount() <= 3) ? owner.buttonCount() : (owner.buttonCount() == 4 ? 2 : 3);
        setHeight((lines + 1) * owner.fitHeightScale(factor, 2));
    }

    public void fitToCount() {
        float w = owner.fitWidthScale(getHeight());
        setWidth(owner.buttonCount() * w);
    }

    public void resizeTo(float width) {
        // The minimum size is 0.8 of the width for a large panel and 1.2 otherwise, so a width of
        // 100 gives 80 or 120.
        setMinSize(width * (large ? 0.8f : 1.2f));
        setWidth(width);
    }

    public void drawPanel(int count, int lines, boolean keepHeight) {
        // With keepHeight the margins come from the slices (40% of verticalSizes[2] at the top,
        // 20% of verticalSizes[0] at the bottom); otherwise both are 5% of the height. The bottom
        // of the area is never below 0.
        float bottomMargin = keepHeight ? verticalSizes[2] * 0.4f : 0.05f * getHeight();
        owner.layoutArea(getX(), getRight(), getTop() - bottomMargin, Math.max(getY() + (keepHeight ? verticalSizes[0] * 0.2f : 0.05f * getHeight()), 0), count, lines);
    }
}

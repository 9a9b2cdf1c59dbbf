/*
 * A resizable panel built from the score panel's slices, with null in one horizontal edge slot,
 * the full edge in the next and false as the flag.
 */
package app.control;

import com.brarito.control.BaseControl;
import com.brarito.control.ResizablePanelBase;
import ui.stage.NestedControl;

public class InfoPanel extends ResizablePanelBase {
    public InfoPanel(NestedControl parent) {
        super(parent, BaseControl.view.scorePanelVMid, BaseControl.view.scorePanelVTop, BaseControl.view.scorePanelVBot, BaseControl.view.scorePanelHMid, null, BaseControl.view.scorePanelHEdgeFull, false);
    }

}

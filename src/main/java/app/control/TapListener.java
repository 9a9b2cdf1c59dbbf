/*
 * Tap callback whose default onTap ignores the tapped control.
 */
package app.control;

import com.brarito.control.BaseControl;

public class TapListener {
    public void onTap(BaseControl control) {
        return;
    }
}

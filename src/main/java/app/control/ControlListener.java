package app.control;

import com.brarito.control.BaseControl;

/**
 * Both callbacks default to doing nothing and returning false, so subclasses override only what
 * they need.
 */
public abstract class ControlListener {

    /**
     * @param control
     * @return false if the event was not consumed
     */
    public boolean onPress(BaseControl control) {
        return false;
    }

    /**
     * @param control
     * @return false if the event was not consumed
     */
    public boolean onRelease(BaseControl control) {
        return false;
    }

}

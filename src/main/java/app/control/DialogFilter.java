/*
 * A test that decides whether a given dialog is accepted.
 */
package app.control;

import com.brarito.control.Dialog;

public interface DialogFilter {
    public boolean accepts(Dialog d);
}

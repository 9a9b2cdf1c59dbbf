package ui.stage;

/**
 * Something that owns a ControlContainer of child controls: a DialogScreen or a Dialog.
 */
public interface NestedControl
{
	ControlContainer getContainer();

	NestedControl getParent();

	/** Vertical scroll offset applied to the children; 0 unless the owner scrolls. */
	default float getOffsetY()
	{
		return 0;
	}
}

package app.control;

/**
 * Reports separate scale factors for width and height.
 */
public interface Measurable {
    public float getWidthScale();

    public float getHeightScale();
}

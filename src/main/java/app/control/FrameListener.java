package app.control;

/**
 * Called once a frame by the screen being drawn.
 */
public interface FrameListener {

    /**
     * Runs this frame's work; true while more frames need drawing.
     */
    boolean update(float delta);
}

package app.control;

/**
 * Input callback with default handlers that leave every event unhandled.
 */
public class InputListener {

    /**
     * Touch-down handler; returns false by default.
     */
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Subclasses override only the callbacks they need; every other event stays reported as
        // unhandled.
        return false;
    }

    /**
     * Touch-up handler; returns false by default.
     */
    public boolean touchUp (int x, int y, int pointer) {
        // Unlike touchDown and touchDragged, this takes no button argument.
        return false;
    }

    /**
     * Drag handler; returns false by default.
     */
    public boolean touchDragged(int x, int y, int pointer, int button) {
        return false;
    }

    /**
     * Touch-up handler in the form the controls pass it on (with the button); returns false by
     * default.
     */
    public boolean touchUp(int x, int y, int pointer, int button) {
        return touchUp(x, y, pointer);
    }

    /**
     * Drag handler in the form the controls pass it on (without a button); returns false by
     * default.
     */
    public boolean touchDragged(int x, int y, int pointer) {
        return touchDragged(x, y, pointer, 0);
    }

    /**
     * Long-press handler; returns false by default.
     */
    public boolean longPress(int x, int y, int pointer, int button) {
        return false;
    }

    /**
     * Release (fling) handler; returns false by default.
     */
    public boolean fling(int x, int y, int pointer, int button) {
        return false;
    }

    /**
     * Mouse-move handler; returns false by default.
     */
    public boolean mouseMoved(int xScreen, int yScreen, int xDelta, int yDelta) {
        return false;
    }

    /**
     * Scroll handler; returns false by default.
     */
    public boolean scrolled(int xScreen, int yScreen, int xDelta, int yDelta) {
        return false;
    }

}

package core;

import com.badlogic.gdx.InputProcessor;

/**
 * A libGDX InputProcessor whose scroll event is called pan.
 */
public interface InputHandler extends InputProcessor {

    boolean pan(float x, float y);

    @Override
    default boolean scrolled(float amountX, float amountY) {
        return pan(amountX, amountY);
    }
}

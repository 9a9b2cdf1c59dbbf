package core;

import com.badlogic.gdx.InputProcessor;

/**
 * The libGDX InputProcessor the screens implement.
 */
public interface InputHandler extends InputProcessor {
}

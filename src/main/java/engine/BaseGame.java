package engine;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.brarito.milelia.screens.BaseScreen;

/**
 * The game base: a libGDX Game whose screens hand over to the next one through dismiss.
 */
public abstract class BaseGame extends Game {

    /** The screen being shown, the same as getScreen. */
    public Screen getActiveScreen() {
        return getScreen();
    }

    /**
     * Ends the current screen and shows the next. The old screen is disposed first, because its
     * dispose clears the input processor that the next screen's show sets again.
     */
    public void dismiss(BaseScreen next) {
        Screen old = getScreen();
        if (old != null) {
            old.hide();
            old.dispose();
        }
        screen = null;
        setScreen(next);
    }
}

/*
 * Enumerates game-over conditions; next() cycles in declaration order, wrapping from WASP_ASSAULT
 * back to NONE, and isTimedType marks TIME and LETTERS.
 */
package json.objects.storage.level;

import java.io.Serializable;

public enum GameOverType implements Serializable {
    NONE,
    LETTERS,
    WORDS,
    TIME,
    WASP_ASSAULT {
        @Override public GameOverType next() { return values()[0];}
    };

    public GameOverType next() {
        return values()[ordinal() + 1];
    }

    public boolean isTimedType() {
        switch (this) {
            case TIME:
            case LETTERS:
                return true;
        }

        return false;
    }
}

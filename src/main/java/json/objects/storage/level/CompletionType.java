/*
 * Enumerates level completion goals; next() steps through declaration order and TIME_TRIAL
 * overrides it to wrap back to NONE, so cycling never runs past the last constant.
 */
package json.objects.storage.level;

import java.io.Serializable;

public enum CompletionType implements Serializable {
    NONE,
    SCORE,
    TARGET_LETTER,
    TARGET_BLOCK,
    TARGET_WORD,
    BLOCKS_TO_BOTTOM,
    WORD_HUNT,
    TIME_TRIAL {
        @Override public CompletionType next() {
            return values()[0];
        }
    };

    public boolean isStaticGrid() {
        return equals(TIME_TRIAL) || equals(WORD_HUNT);
    }

    public CompletionType next() {
        return values()[ordinal() + 1];
    }
}

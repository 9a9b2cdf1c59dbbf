/*
 * Describes one target letter with its position index, forced column and bubble type; sorting a
 * list of them orders it by index, ascending.
 */
package json.objects.storage.level;

import java.io.Serializable;

public class TargetLetter implements Serializable, Comparable<TargetLetter> {
    public String letter;
    public int index;
    public int forcedColumn;
    public BubbleType type;

    public TargetLetter(String letter, int index, int forcedColumn, BubbleType type) {
        this.letter = letter;
        this.index = index;
        this.forcedColumn = forcedColumn;
        this.type = type;
    }

    /**
     * The no-argument constructor lets the JSON reader create an instance before filling in its
     * fields.
     */
    public TargetLetter() {}

    @Override
    public int compareTo(TargetLetter other) {
        return this.index - other.index;
    }
}

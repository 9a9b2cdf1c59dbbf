package players;

/**
 * A word a player made, with its display form and score.
 */
public class PlayedWord {

    public final String word;
    public final String definition;
    public final int score;

    public PlayedWord(String word, String definition, int score) {
        this.word = word;
        this.definition = definition;
        this.score = score;
    }

    public String getWord() {
        return word;
    }

    public String getDefinition() {
        return definition;
    }

    public int getScore() {
        return score;
    }
}

package multiplayerstate;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The letters the opponent has sent in the current game, queued until the local grid drops them.
 */
public class GameSessionState {

    public final ConcurrentLinkedQueue<Character> letters = new ConcurrentLinkedQueue<>();

    public void addLetter(char letter) {
        letters.add(letter);
    }

    /** The next queued letter, or null when none is waiting. */
    public Character pollLetter() {
        return letters.poll();
    }

    /** The queued letters in the order they came. */
    public String getWordSequence() {
        StringBuilder builder = new StringBuilder();
        for (Character letter : letters) {
            builder.append(letter.charValue());
        }
        return builder.toString();
    }

    /** True when a letter is waiting. */
    public boolean isHintAvailable() {
        return !letters.isEmpty();
    }
}

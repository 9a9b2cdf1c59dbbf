package players;

import com.badlogic.gdx.utils.Array;
import com.solvetor.multiplayershared.players.PlayerState;

import app.job.Job;
import multiplayermessages.PlayerUpdateMessage;

/**
 * One player of a two-player game as this client sees it: who they are, their rating, the words
 * they made and the status the server reports (letters on the board, score, state, place).
 */
public class Player {

    /** Letters on a board at the start of a game. */
    public static final int START_LETTER_COUNT = 28;

    public final String id;
    public final String facebookId;
    public final String name;
    public final String language;

    public final Rating rating = new Rating();
    public final Array<Job> messages = new Array<>();
    public PlayedWord bestWord;

    public boolean ready;
    public int score;
    public int rank;
    public int letterCount = START_LETTER_COUNT;
    public PlayerState state = PlayerState.WAITING;

    public Player(String id, String facebookId, String name, String language) {
        this.id = id;
        this.facebookId = facebookId;
        this.name = name;
        this.language = language;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name == null ? id : name;
    }

    /** The avatar is the player's Facebook picture. */
    public String getAvatarId() {
        return facebookId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getLanguage() {
        return language;
    }

    public Integer getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getLetterCount() {
        return letterCount;
    }

    public void setLetterCount(int letterCount) {
        this.letterCount = letterCount;
    }

    public PlayerState getState() {
        return state;
    }

    public void setState(PlayerState state) {
        this.state = state;
    }

    public boolean isReady() {
        return ready;
    }

    public Rating getRating() {
        return rating;
    }

    /** Sets the rating from its stored fraction. */
    public void setRating(double rating) {
        this.rating.set(rating);
    }

    /** Records a word the player made; its score adds to the player's. */
    public void addWord(String word, String display, int wordScore) {
        messages.add(new Job(word, display, wordScore, false, false));
        score += wordScore;
        if (bestWord == null || wordScore > bestWord.getScore()) {
            bestWord = new PlayedWord(word, display, wordScore);
        }
    }

    public PlayedWord getBestWord() {
        return bestWord;
    }

    /** The words made, in order: label = word, path = display form, priority = score. */
    public Array<Job> getMessages() {
        return messages;
    }

    /** Takes a status from the server; a missing one changes nothing. */
    public void applyStatus(PlayerUpdateMessage.PlayerStatusUpdate status) {
        if (status == null) {
            return;
        }
        ready = status.ready;
        letterCount = status.letterCount;
        score = status.score;
        if (status.state != null) {
            state = status.state;
        }
        if (status.rank > 0) {
            rank = status.rank;
        }
    }
}

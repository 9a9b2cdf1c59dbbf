package players;

/**
 * A multiplayer rating as shown: the stored fraction times 20000, truncated.
 */
public class Rating {

    public int points;

    public void set(double rating) {
        points = (int) (rating * 20000.0);
    }

    @Override
    public String toString() {
        return Integer.toString(points);
    }
}

package achievements;

/**
 * Receives the player's progress for an achievement.
 */
public interface ProgressListener {
    /**
     * id names the achievement; the integers carry its progress counts.
     */
    public void report(String id, int steps, int remain, int nTotal, int nSeen);

}

package app.control;

/**
 * Predicate interface for a float value.
 */
public interface FloatPredicate {

    /**
     * Tests the supplied float value.
     */
    boolean accept(float value);
}

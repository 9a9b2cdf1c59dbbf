package app.control;

/**
 * CountdownControl ignores the return value of tick.
 */
public interface CountdownCallback {
  /**
   * Called once the countdown has run out.
   */
  boolean tick();
}

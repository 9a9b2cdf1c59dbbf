/*
 * Runs a callback once after a delay: the constructor starts the countdown, and each
 * isWithinBounds call subtracts its argument from remaining until it reaches zero, then fires the
 * callback and stops.
 */
package app.control;

import com.brarito.control.BaseControl;
import ui.stage.NestedControl;

/** Simple class used for a delayed execution. */
public class CountdownControl extends BaseControl {

  public CountdownCallback callback;
  public float remaining;
  public boolean running = false;
  public boolean finished = false;

  public CountdownControl(NestedControl parent, float delay, CountdownCallback callback) {
    super(parent);
    remaining = delay;
    this.callback = callback;
    start();
  }

  @Override
  public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float alpha) {

  }

  @Override
  public boolean isWithinBounds(float parentAlpha) {
    if(running) {
      remaining -= parentAlpha;
      if(remaining <= 0) {
        if(callback != null) {
          callback.tick();
        }
        running = false;
        finished = true;
      }
    }
    // Once the callback has fired, running is false, so this returns false from then on; it is
    // true only while time remains.
    return running && remaining > 0;
  }

  public final void start() {
    running = true;
  }
}

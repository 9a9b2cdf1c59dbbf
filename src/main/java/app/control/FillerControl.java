/*
 * An empty control with passThrough set and no drawing, usable as a placeholder child of a
 * NestedControl.
 */
package app.control;

import com.brarito.control.BaseControl;
import ui.stage.NestedControl;

/**
 * An empty control that draws nothing.
 *
 */
public class FillerControl extends BaseControl {

  public FillerControl(NestedControl parent) {
    super(parent);
    passThrough = true;
  }

  @Override
  public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float alpha) {}
  
}

/*
 * Repeats a texture region across the control's width at the control's height, clipping the last
 * partial tile with a scissor. setHeight recomputes tileWidth from the region's aspect at the new
 * height.
 */
package app.control;

import com.badlogic.gdx.math.Rectangle;
import com.brarito.control.SpriteControl;
import com.brarito.milelia.LayoutManager;
import ui.stage.NestedControl;

/**
 * A helper class for drawing a repeating image across the
 * control's width, clipped to its bounds.
 *
 */
public class TiledControl extends SpriteControl {
  public float tileWidth;
  public Rectangle clipBounds = new Rectangle();

  public TiledControl(NestedControl parent, com.badlogic.gdx.graphics.g2d.TextureRegion region, float width, float height) {
    super(parent, region, width);
    setHeight(height);
  }

  @Override
  public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float alpha) {
    float x = getX();
    float end = x + getWidth();
    clipBounds.set(x, getY(), getWidth(), getHeight());
    // The flushes before pushing and before popping make the scissor apply only to the tiles; when
    // the clip area is empty, pushScissors returns false and nothing is drawn.
    batch.flush();
    if(com.badlogic.gdx.scenes.scene2d.utils.ScissorStack.pushScissors(clipBounds)) {
      while(x < end) {
        batch.draw(region, x, getY(), tileWidth, getHeight());
        x += tileWidth;
      }
      batch.flush();
      com.badlogic.gdx.scenes.scene2d.utils.ScissorStack.popScissors();
    }
  }

  @Override
  public void setHeight(float height) {
    super.setHeight(height);
    tileWidth = LayoutManager.convertHeight(height, region);
  }
}

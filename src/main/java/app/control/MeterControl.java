/*
 * Draws a vertical meter: the frame, then the bar for the current progress, then a frame overlay
 * on top. setWidthWithLayout, called from the constructor, derives the bar width and the heights
 * of the full, empty and edge textures at that width. drawProgress stacks those pieces, and
 * nothing is drawn for progress at or below zero.
 */
package app.control;

import com.brarito.control.BaseControl;
import com.brarito.milelia.LayoutManager;
import ui.stage.NestedControl;

/**
 * A framed meter that fills according to its progress.
 *
 */
public class MeterControl extends BaseControl {

  public float progress = 0.0f;
  public float barWidth;
  public float fullHeight;
  public float emptyHeight;
  public float edgeHeight;

  public MeterControl(NestedControl parent, float width) {
    super(parent);
    setWidthWithLayout(width, assets.frameTexture, true);
  }

  @Override
  public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float alpha) {
    batch.draw(assets.frameTexture, bounds.rect.x, bounds.rect.y, getWidth(), getHeight());
    drawProgress(batch, progress);
    batch.draw(assets.frameOverlay, bounds.rect.x, bounds.rect.y, getWidth(), getHeight());
  }

  @Override
  public void setWidthWithLayout(float dimension, com.badlogic.gdx.graphics.g2d.TextureRegion texture, boolean min) {
    super.setWidthWithLayout(dimension, texture, min);
    // The bar is 95% of the width, and drawProgress insets it 2.5% from the left, so it is
    // centered.
    barWidth = getWidth() * 0.95f;
    fullHeight = LayoutManager.convertWidth(barWidth, assets.fullTexture);
    emptyHeight = LayoutManager.convertWidth(barWidth, assets.emptyTexture);
    edgeHeight = LayoutManager.convertWidth(barWidth, assets.edgeTexture);
  }
  
  public void drawProgress(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float progress) {
    if(progress >= 1.0f) {
      batch.draw(assets.fullTexture,
          bounds.rect.x + (getWidth() * 0.025f), bounds.rect.y + (getHeight() * 0.06f),
          barWidth, fullHeight);
    } else if(progress > 0.0f) {
      batch.draw(assets.emptyTexture,
          bounds.rect.x + (getWidth() * 0.025f), bounds.rect.y + (getHeight() * 0.06f),
          barWidth, emptyHeight);
      // The fill spans 95% of the full height minus the empty base and the edge; with full 100,
      // empty 10 and edge 5 that is 80, so progress 0.5 draws 40.
      float fillHeight = (fullHeight * 0.95f - emptyHeight - edgeHeight);
      fillHeight *= progress;
      batch.draw(assets.fillTexture,
          bounds.rect.x + (getWidth() * 0.025f), bounds.rect.y + (getHeight() * 0.06f) + emptyHeight,
          barWidth, fillHeight);
      // Shifting down by half the edge height centers the edge on the top of the fill.
      batch.draw(assets.edgeTexture,
          bounds.rect.x + (getWidth() * 0.025f), bounds.rect.y + (getHeight() * 0.06f) +
          emptyHeight + fillHeight - (edgeHeight * 0.5f),
          barWidth, edgeHeight);
    }
  }
}

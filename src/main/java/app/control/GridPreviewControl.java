/*
 * A purchase dialog that, after its normal rendering, also draws a letter grid's level info into
 * its content area; the padding and offset overrides make room for it.
 */
package app.control;

import app.assets.LevelInfoRenderer;
import app.screens.DialogScreen;
import com.brarito.control.Dialog;
import com.brarito.control.PurchaseDialog;
import com.brarito.iap.StoreList;
import com.brarito.letterGrid.LetterGridControl;
import com.brarito.milelia.LayoutManager;

/**
 * A {@linkplain PurchaseDialog} that also draws the level
 * info of a letter grid.
 *
 */
public class GridPreviewControl extends PurchaseDialog {

  public final LetterGridControl grid;

  public GridPreviewControl(DialogScreen parent, LetterGridControl grid, StoreList.StoreItem item) {
    super(parent, item);
    this.grid = grid;
  }

  @Override
  public void renderWithAlpha(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float parentAlpha) {
    super.renderWithAlpha(batch, parentAlpha);
    // Drawn after super so it lies on top, as wide as the content and 2.8 dialog margins below the
    // text region's y.
    LevelInfoRenderer.drawLevelInfo(batch, this, grid, getX(),
        getY() + textRegion.y - Dialog.getMargin() * 2.8f, getContentWidth());
  }

  @Override
  public float getTopPadding() {
    return LayoutManager.toMinPixels(0.35f);
  }

  @Override
  public float getMessageOffset() {
    return -LayoutManager.toMinPixels(0.22f);
  }
}

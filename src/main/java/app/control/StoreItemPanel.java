/*
 * A shop tile for one store item. It paints the shop panel image and, on every update, places its
 * child controls relative to itself: the buy button centred across the bottom edge and the details
 * centred above it. An optional title straddles the top edge, an optional side control sits at the
 * right level with the details, and an optional badge sits in the top right corner.
 */
package app.control;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.brarito.control.BaseControl;
import com.brarito.iap.PurchaseCallback;
import com.brarito.iap.StoreList;
import com.brarito.milelia.LayoutManager;
import ui.stage.NestedControl;

public class StoreItemPanel extends PurchaseControl {

    /** The item this panel sells, as the shops read it. */
    public final StoreList.StoreItem storeItem;
    /** Optional badge (discount, no adverts) shown on the panel's top right corner. */
    public BaseControl badge;

    public StoreItemPanel(NestedControl parent, PurchaseCallback caller, StoreList.StoreItem info) {
        super(parent, caller, info);
        storeItem = info;
    }

    public StoreItemPanel(NestedControl parent, PurchaseCallback caller, StoreList.StoreItem info, int quantity) {
        super(parent, caller, info);
        storeItem = info;
        // The quantity is set only after the base constructor has run.
        setQuantity(quantity);
    }

    @Override
    public void drawContent(SpriteBatch row, float parentAlpha) {
        row.draw(BaseControl.view.shopPanel, getX(), getY(), getWidth(), getHeight());
    }


    @Override
    public boolean isWithinBounds(float delta) {
        // The base update runs first and its result is returned unchanged; the layout below does
        // not affect it.
        boolean working = super.isWithinBounds(delta);
        buyButton.setX(getX() + (getWidth() - buyButton.getWidth()) * 0.5f);
        // Moved down by 45% of its own height, so a button 40 high has its bottom 18 below the
        // panel.
        buyButton.setY(getY() + -0.45f * buyButton.getHeight());
        detailControl.setX(getX() + (getWidth() - detailControl.getWidth()) * 0.5f);
        detailControl.setY(getY() + LayoutManager.toMinPixels(0.163f));
        // The details follow the panel's enabled state on every update.
        detailControl.setEnabled(isEnabled());

        if (titleControl != null) {
            titleControl.setX(getX() + (getWidth() - titleControl.getWidth()) * 0.5f);
            // The title is centred on the top edge, with half its height above the panel.
            titleControl.setY(getTop() - titleControl.getHeight() * 0.5f);
        }
        if (sideControl != null) {
            // The right edge is inset by 1% of the screen's smaller side.
            sideControl.setRight(getRight() - LayoutManager.toMinPixels(0.01f));
            sideControl.setY(detailControl.getY());
        }
        if (badge != null) {
            badge.setRight(getRight());
            badge.setTop(getTop());
        }
        return working;
    }
}

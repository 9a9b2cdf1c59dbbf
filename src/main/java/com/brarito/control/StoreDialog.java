/*
 * Shows a store's products as purchase controls placed side by side, with a title, a close button
 * and a counter in the top corners. setItems builds the controls from StoreList baskets and starts
 * loading prices; each isWithinBounds pass then sizes and places them. As the purchase callback,
 * the dialog hides the purchase controls when onInitialised is called, shows them again if a
 * purchase is aborted, and closes once a purchase is added.
 */
package com.brarito.control;

import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.CounterButton;
import app.control.PurchaseControl;
import app.assets.UiStyles;
import app.screens.DialogScreen;
import app.screens.GameScreen;
import app.screens.ScrollableScreen;
import app.text.Renderable;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brarito.iap.PriceCatalog;
import com.brarito.iap.PurchaseCallback;
import com.brarito.iap.StoreList;
import com.brarito.iap.StoreList.StoreItem;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import collections.ColumnIndexList;

/**
 * A dialog used to show the contents of a store, with a purchase control for each item.
 * @see com.brarito.control
 */
public class StoreDialog extends Dialog implements Renderable, PurchaseCallback {

	public final String title;
	/**
	 * Passing true makes the Array ordered, so items keep the order of setItems and are placed
	 * left to right in that order.
	 */
	public Array<PurchaseControl> items = new Array<PurchaseControl>(true, 16);

    public AnimatedButton closeButton;
    public CounterButton scrim;
    
    public StoreDialog(DialogScreen screen, String title, String[] items, NinePatchControl.DialogStyle ninePatchRegions, float relWidth, float relHeight) {
        super(screen, ninePatchRegions, relWidth, relHeight);
        // In landscape the banner is hidden while the store is open.
        if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
        	MileLiaGame.getAdvertsManager().hideBanner();
        }
        this.title = title;
    	setItems(items);
        closeButton = new AnimatedButton(this, assets.closeBtn, 0.13f);

        closeButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease(BaseControl control) {
				requestClose();
				return true;
			}
		});
        // Counter shown at the top left; it ignores input, so touches on it never reach it.
        scrim = new CounterButton(this, 0.15f);
        scrim.setReceivesInput(ReceivesInput.NEVER);
	}
    
    @Override
	public boolean keyDown(int keycode) {
        if (keycode == Keys.BACK || keycode == Keys.DPAD_LEFT) {
        	requestClose();
        }
        // Returning true for every key stops any key from reaching controls behind the dialog, not
        // only the two that close it.
        return true;
    }

    @Override
    public void onReset() {}
	
	@Override
	public void onPurchaseAdded(StoreItem item) {
		requestClose();
	}

	@Override
	public void onInitialised() {
		for (PurchaseControl button : items) {
	        button.setControlsVisible(false);
		}
	}
	
    @Override
    public void centerOnScreen() {
        float swing, drop;
        if (parent instanceof GameScreen) {
            BaseControl grid = ((GameScreen) parent).getGrid();
            // Center over the grid
            swing = (grid.getWidth() - getWidth()) * 0.5f;
            drop = (grid.getHeight() - getHeight()) * 0.5f;
            posX = grid.getX() + swing;
            posY = grid.getY() + drop;
            return;
        }
        float gapX = 0;
        float gapY = 0;
        if (parent instanceof ScrollableScreen) {
            ScrollableScreen screen = (ScrollableScreen) parent;
            // The scroll offset keeps the dialog centered in the visible part of a scrolled
            // screen; with a layout width of 1000 and dialog width of 600 the dialog sits 200
            // right of the scroll position.
            gapX = screen.getScrollX();
            gapY = screen.getScrollY();
        }
        swing = (LayoutManager.getWidth() - getWidth()) * 0.5f;
        drop = (LayoutManager.getHeight() - getHeight()) * 0.5f;
        posX = gapX + swing;
        posY = gapY + drop;
    }
	
	public PurchaseControl addItem(String productId){
		// The dialog is both the parent and the purchase callback of each control.
		return new PurchaseControl(this, this, StoreList.getItem(productId, true));
	}
	
	@Override
	public void renderWithAlpha(SpriteBatch batch, float parentAlpha) {
		font.setColor(UiStyles.outlineStyle);
        float maxWidth = getWidth() * 0.77f;
        float marginY = Dialog.getMargin();
        font.fitToWidth(title, maxWidth);
        font.drawHeading(batch, title, getX(),
                getHeight() + getY() - marginY, getWidth(), Align.center);
	}
	

	public float itemSpacing(){
		return getTopPadding();
	}
	
	public void setItems(String[] itemNames) {

		// A null list leaves the current controls in place.
		if (itemNames == null) {
			return;
		}
		
		for (PurchaseControl button : items) {
	        button.remove();
		}
		items.clear();
		
    	// One control is made per product; the loop then sets its quantity from each basket entry
    	// and appends it to items on each pass.
    	for (String productId : itemNames) {
			ColumnIndexList basket = StoreList.getItem(productId, false).createBasket();

    		PurchaseControl item = addItem(productId);
            for (int i = 0; i < basket.size; ++i) {
            	item.setQuantity(basket.get(i));
            	items.add(item);           	
            }
    	}
    	
    	// Prices are loaded after the controls exist.
    	PriceCatalog.loadPrices();
	}
	
	@Override
	public void onNeedCoins(){}

	@Override
	public void onPurchaseAborted(StoreItem item) {
		for (PurchaseControl button : items) {
	        button.setControlsVisible(true);
		}
	}

	@Override
	public boolean isWithinBounds(float relX) {
		boolean inside = super.isWithinBounds(relX);
		
		// items must hold at least one control; the first one's current width, before this pass
		// resizes it, sets the horizontal gap.
		PurchaseControl basket = items.get(0); // All basket items should have same dimensions
		
		// Two items fit the width with three margins; with width 600 and margin 20 each item is
		// 270 wide and 351 tall.
		float itemWidth = (getWidth() - getMargin() * 3f) / 2f;
		float itemHeight = itemWidth * 1.30f;
		// Gaps split the space left over by the items, one more gap than items; two 150-wide items
		// in 600 leave gaps of 100.
		float gap = (getWidth() - basket.getWidth() * items.size) / (items.size + 1);
		
		float xPos = getX() + gap;
		
		
        for (BaseControl button : items) {
    		button.setWidth(itemWidth);
    		button.setHeight(itemHeight);
        	button.setX(xPos);
        	// Every item shares this y, so items form a single row; itemSpacing adds
        	// getTopPadding, so a subclass changing it moves the row.
        	button.setY(getTop() - LayoutManager.toMinPixels(0.54f) + itemSpacing());
        	xPos += basket.getWidth() + gap;
        }
        
        // Close button and counter overhang the top corners by a quarter of their size.
        closeButton.setX(getRight() - closeButton.getWidth() * 0.75f);
        closeButton.setY(getTop() - closeButton.getHeight() * 0.75f);
        
        scrim.setX(getX() - scrim.getWidth() * 0.25f);
        scrim.setY(getTop() - scrim.getHeight() * 0.75f);
		return inside;
	}

    /** Offset of the content from the top edge; none here. */
    public float getTopPadding() {
        return 0;
    }
}

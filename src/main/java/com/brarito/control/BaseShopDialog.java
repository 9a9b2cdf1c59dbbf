/*
 * Shows a shop dialog that lists store items as panels inside a separate scrollable dialog, and
 * closes itself when certain purchases complete. The constructor first registers a purchase
 * listener with PurchaseProcessor, then builds the scroll area and fills it with panels from
 * loadProducts. onClosed removes that listener and closes the scroll area. Each layout pass in
 * isWithinBounds fits the scroll area to the content rectangle, places the panels in two columns
 * from the top down, and then recomputes the scroll limits. onInitialised hides the panels'
 * controls and onPurchaseAborted shows them again.
 */
package com.brarito.control;

import app.assets.UiStyles;
import com.brarito.iap.PurchaseListener;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brarito.iap.PriceCatalog;
import com.brarito.iap.PurchaseCallback;
import com.brarito.iap.PurchaseProcessor;
import com.brarito.iap.StoreList;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.CounterButton;
import app.control.DialogFilter;
import app.control.PurchaseControl;
import app.control.StoreItemPanel;
import app.device.RemoteSettingsManager;
import json.objects.storage.InAppProductDetails;
import json.objects.storage.RemoteSettings;
import app.screens.DialogScreen;
import app.text.Renderable;

import java.util.HashMap;

public class BaseShopDialog extends Dialog implements Renderable, PurchaseCallback {
	public PurchaseListener purchaseListener;
	public AnimatedButton closeButton;
	public CounterButton infoLabel;
	public final String title;
	public ScrollableDialog scrollDialog;
	/**
	 * The array is ordered, with a starting capacity of 16, and each panel's index decides its
	 * column and row in isWithinBounds.
	 */
	public Array<StoreItemPanel> items = new Array<>(true, 16);

	public BaseShopDialog(DialogScreen screen, String title, String[] skus, NinePatchControl.DialogStyle style, float width, float height) {
		super(screen, style, width, height);
		// In landscape layout the banner advert is hidden while the shop is built.
		if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE) {
			MileLiaGame.getAdvertsManager().hideBanner();
		}
		// The listener stays registered with PurchaseProcessor until onClosed removes it.
		registerPurchaseListener();
		this.title = title;
		// The scroll area is built on the game's current screen, not on the screen argument, and
		// is sized from this dialog's content width and 80% of its height.
		scrollDialog = new ScrollableDialog((DialogScreen)MileLiaGame.instance.getScreen(),
				MileLiaGame.getAssets().scrollDialogStyle, getContentWidth2(),
				getContentHeight());
		// This must run after scrollDialog is assigned, because every panel is created as a child
		// of it.
		loadProducts(skus);
		closeButton = new AnimatedButton(this, BaseControl.assets.closeButtonRegion, 0.13f);
		closeButton.clickable = false;
		closeButton.addListener(new ControlListener() {
			@Override
			public boolean onRelease (BaseControl control) {
				requestClose();
				return true;
			}

		});
		// Only vertical scrolling is enabled, which is why computeBounds keeps the horizontal
		// limits at zero.
		scrollDialog.scrollY = true;
		scrollDialog.setAttached(false);
		infoLabel = new CounterButton(this, 0.15f);
		// The label only displays and never takes touches.
		infoLabel.setReceivesInput(ReceivesInput.NEVER);
	}

	/**
	 * Opens a shop for a single sku, titled with the item's title plus the localized "Shop". Any
	 * panel for a quantity above 1 gets a badge showing its bulk discount percentage. The dialog
	 * is not returned, so closeFilter is the only hook into its closing.
	 */
	public static void show (DialogScreen screen, String sku, DialogFilter closeFilter) {
		StoreList.StoreItem p = StoreList.getItem(sku, false);
		BaseShopDialog dialog = new BaseShopDialog(screen, p.getTitle() + " " + MileLiaGame.getString("Shop"), new String[] {sku},
				MileLiaGame.getAssets().dialogStyle, 0.9f, 0.9f);
		for (StoreItemPanel purchaser : dialog.items) {
			if (purchaser.getQuantity() > 1) {
				dialog.setBadge(purchaser, purchaser.bulkDiscountPercent());
			}
		}
		dialog.addCloseListener(closeFilter);
	}

	@Override
	public void onClosed () {
		super.onClosed();
		// The scroll area is removed and closed together with this dialog.
		scrollDialog.remove();
		scrollDialog.requestClose();
		if (purchaseListener != null) {
			// Clearing the field makes a second onClosed call skip the removal.
			PurchaseProcessor.removeListener(purchaseListener);
			purchaseListener = null;
		}
	}

	@Override
	public boolean keyDown (int keycode) {
		// Back and d-pad left close the shop, and every key is reported as handled.
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.DPAD_LEFT) {
			requestClose();
		}
		return true;
	}

	@Override
	public void onPurchaseAdded (StoreList.StoreItem item) {
		requestClose();
	}

	@Override
	public void onInitialised () {
		for (PurchaseControl item : items) {
			item.setControlsVisible(false);
		}
	}

	public void updateDiscount (double eachPx, double priceAdd, StoreItemPanel item) {
		double amount = PurchaseProcessor.getCoinAmount(item.getItemId());
		// Compares the catalog price with the nominal price eachPx × coin amount + priceAdd. For
		// example, eachPx 0.01, amount 1000, priceAdd 0 and a catalog price of 7.5 give 1 − 7.5/10
		// = 0.25, which becomes a badge of 25.
		double percentageOff = 1 - (PriceCatalog.getPrice(item.getItemId()).getAmount() / ((eachPx * amount) + priceAdd));
		setBadge(item, (int)Math.round(percentageOff * 100));
	}

	@Override
	public void renderWithAlpha (SpriteBatch batch, float stateTime) {
		BaseControl.font.setStyle(UiStyles.outlineStyle);
		BaseControl.font.fitText(title, getWidth() * 0.73f);
		BaseControl.font.draw(batch, title, getX(), getTop() - LayoutManager.scale(0.04f), getWidth(), Align.center);
	}

	public void setBadge (StoreItemPanel item, int percentage) {
		// Each call makes a new badge control in the scroll area and replaces the panel's previous
		// badge reference.
		item.badge = new SaveProgressControl(scrollDialog, percentage);
	}

	public final void registerPurchaseListener () {
		final BaseShopDialog shop = this;
		purchaseListener = new PurchaseListener() {

			@Override
			public void onItemPurchased (String itemId, int quantity) {
				StoreList.StoreItem p = StoreList.getItem(itemId, false);
				// Only money purchases that are not coin items close the shop, so coin packs can
				// be bought one after another.
				if (p.getType() == StoreList.PurchaseType.MONEY && !p.isCoinsItem()) {
					shop.requestClose();
				}

			}

		};
		PurchaseProcessor.addListener(purchaseListener);
	}

	@Override
	public void onReset () {
	}

	@Override
	public void onNeedCoins () {
	}

	@Override
	public void onPurchaseAborted (StoreList.StoreItem details) {
		for (PurchaseControl item : items) {
			item.setControlsVisible(true);
		}
	}

	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		return super.touchDown(x, y, pointer, button);
	}

	public float getContentTop () {
		return getY() + Dialog.getMargin();
	}

	public float getContentHeight () {
		return getHeight() * 0.8f;
	}

	public float getContentLeft () {
		return getX() + Dialog.getMargin();
	}

	/**
	 * For example, a width of 900 with a margin of 30 leaves 840 for content.
	 */
	public float getContentWidth2 () {
		return getWidth() - 2 * Dialog.getMargin();
	}

	/**
	 * Returns early on a null array and leaves the current panels in place. Otherwise it removes
	 * the old panels, adds the default products to the remote settings if those hold none, and
	 * creates the new panels. A sku with quantity costs gets one panel per quantity, and any other
	 * sku gets a single panel.
	 */
	public void loadProducts (String[] skus) {

		if (skus == null) {
			return;
		}
		for (PurchaseControl item : items) {
			item.remove();
		}
		items.clear();
		if (RemoteSettingsManager.getSettings().products.size() == 0)
			RemoteSettingsManager.getSettings().addProducts(RemoteSettings.getDefaultProducts());
		for (String sku : skus) {
			InAppProductDetails details = RemoteSettingsManager.getSettings().products.get(sku);
			if (details != null && details.getNumberOfQuantities() > 0) {
				HashMap<Integer, Integer> costsByQuantity = details.getItemQuantityCost();
				Array<Integer> quantities = new Array<>();
				for (Integer quantity : costsByQuantity.keySet()) {
					quantities.add(quantity);
				}
				// Sorting ascending puts the smallest pack first, so it lands top-left.
				quantities.sort();
				for (int i = 0; i <= quantities.size - 1; i++) {
					items.add(new StoreItemPanel(scrollDialog, this,
							StoreList.getItem(sku, true), quantities.get(i)));
				}
			} else
				items.add(new StoreItemPanel(scrollDialog, this, StoreList.getItem(sku, true)));
		}
		// Prices are loaded once, after every panel exists.
		PriceCatalog.loadPrices();

	}

	@Override
	public boolean isWithinBounds (float stateTime) {
		// The base result is returned unchanged, but the layout below runs on every call.
		boolean ret = super.isWithinBounds(stateTime);
		scrollDialog.bounds.invalidate();
		scrollDialog.setX(getContentLeft());
		scrollDialog.setY(getContentTop());
		scrollDialog.setWidth(getContentWidth2());
		scrollDialog.setHeight(getContentHeight());

		float margin = Dialog.getMargin();
		// The tile size comes from the storeItemRegion pixel size converted to layout units.
		float width = LayoutManager.fromPixels(BaseControl.assets.storeItemRegion.getRegionWidth());
		float height = LayoutManager.fromPixels(BaseControl.assets.storeItemRegion.getRegionHeight());
		// The row step is the tile height plus a scaled gap.
		float spacing = LayoutManager.scale(0.12f) + height;
		float x1 = scrollDialog.getX() + margin;
		float x2 = scrollDialog.getX() + margin * 2 + width;
		// The first row's top sits 1.5 margins below the top of the scroll area.
		float y = scrollDialog.getY() + scrollDialog.getHeight() - margin * 1.5f;
		boolean left;
		// Items are laid out in two columns, moving down a row after each right-hand item.
		for (int i = 0; i < items.size; i++) {
			left = i % 2 == 0;
			PurchaseControl child = items.get(i);
			child.setWidth(width);
			child.setHeight(height);
			child.setX((left ? x1 : x2) + (width - child.getWidth()) * 0.5f);
			// For example, items 0 and 1 share the first row, and y drops by spacing only after
			// item 1. Item 2 then starts the next row on the left, and an odd count leaves the
			// last row with just a left item.
			child.setY(y - height);
			if (!left) {
				y -= spacing;
			}
		}
		// The limits are computed after the panels are placed, because computeBounds reads the
		// children's positions.
		scrollDialog.computeBounds(LayoutManager.scale(0.1f));
		// The close button overhangs the top-right corner by a quarter of its size, and the info
		// label overhangs the top-left corner in the same way.
		closeButton.setX(getRight() - closeButton.getWidth() * 0.75f);
		closeButton.setY(getTop() - closeButton.getHeight() * 0.75f);

		infoLabel.setX(getX() - infoLabel.getWidth() * 0.25f);
		infoLabel.setY(getTop() - infoLabel.getHeight() * 0.75f);
		return ret;
	}
}

/*
 * Shows a counter badge with how many of a store item the player owns, read again on each getText
 * call; it never takes input.
 */
package com.brarito.control;

import app.assets.UiStyles;
import com.brarito.iap.StoreList;
import app.control.CounterButton;
import ui.stage.NestedControl;

public class ProductButton extends CounterButton {
	public StoreList.StoreItem product;

	public ProductButton(NestedControl parent, float height,
			StoreList.StoreItem item) {
		super(parent, height, BaseControl.assets.counterRegion);
		this.product = item;
		selected = false;
		setTextColor(UiStyles.roundStyle);
		setReceivesInput(ReceivesInput.NEVER);
		setFontScaleFactor(4.5f);
	}
	@Override
	public String getText() {
		return "" + product.getOwnedCount();
	}

}

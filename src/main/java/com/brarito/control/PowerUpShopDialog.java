/*
 * Lists power-up products for a PowerUpControl, turning each product into a PowerUpItemControl
 * inside the scroll dialog. loadProducts replaces any existing entries, falls back to default
 * remote products when none are set, then loads prices. Closing the dialog notifies the owner.
 */
package com.brarito.control;

import com.brarito.iap.PriceCatalog;
import com.brarito.iap.StoreList;

import app.control.PurchaseControl;
import app.device.RemoteSettingsManager;
import json.objects.storage.RemoteSettings;

public class PowerUpShopDialog extends BaseShopDialog {
    public PowerUpControl owner;

    public PowerUpShopDialog(PowerUpControl owner, String title, String[] products, NinePatchControl.DialogStyle style, float aspect, float scale) {
        super(owner.game, title, products, style, aspect, scale);
        this.owner = owner;
        // Called after owner is assigned, because each item panel is built with owner.
        loadProducts(products);
    }

    @Override
    public void onClosed() {
        super.onClosed();
        // The owner is told only after the base close handling has run.
        owner.closeDialog();
    }

    @Override
    public void loadProducts(String[] products) {
        if (products == null) {
            return;
        }

        // remove children
        for (Object pane : items) {
            ((PurchaseControl) pane).remove();
        }
        // Old panes are removed from display before the list is cleared, so a reload does not
        // leave duplicates.
        items.clear();

        if (RemoteSettingsManager.getSettings().products.size() == 0) {
            // fall back to the default products
            RemoteSettingsManager.getSettings().addProducts(RemoteSettings.getDefaultProducts());
        }

        // add store items
        for (String product : products) {
            StoreList.StoreItem item = StoreList.getItem(product, true);
            items.add(new PowerUpItemControl(owner, scrollDialog, this, item));
        }
        PriceCatalog.loadPrices();
    }
}

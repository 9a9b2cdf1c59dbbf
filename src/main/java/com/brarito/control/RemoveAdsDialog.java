/*
 * Shows a coin shop dialog whose offer is advert removal followed by four coin packs.
 * createRemoveAdsDialog builds it on the current screen with a localized title and the product ids
 * from getProductIds.
 */
package com.brarito.control;

import com.brarito.milelia.MileLiaGame;

import java.util.ArrayList;
import java.util.List;

import app.screens.DialogScreen;

/**
 * Shop dialog offering advert removal and coin packs.
 */
public class RemoveAdsDialog extends CoinShopDialog {

    public RemoveAdsDialog(final DialogScreen screen, String title, String[] productIds, NinePatchControl.DialogStyle regions, float width, float height) {
        super(screen, title, productIds,regions, width, height);
    }

    public static RemoveAdsDialog createRemoveAdsDialog() {

        String[] productIds = getProductIds();
        // The current screen must be a DialogScreen, or the cast throws.
        return new RemoveAdsDialog((DialogScreen) MileLiaGame.instance.getScreen(), MileLiaGame.getString("Remove_Adverts"), productIds, MileLiaGame.getNinePatches().dialogBackground, .9f, .9f);
    }

    public static String[] getProductIds() {

        // The ids stay in this order, advert removal first, and are passed to the shop dialog as
        // an array.
        List<String> productIds = new ArrayList<String>();
        productIds.add( "remove_adverts");
        productIds.add( "coins_2");
        productIds.add( "coins_3");
        productIds.add( "coins_4");
        productIds.add( "coins_5");


        String[] items = new String[productIds.size()];
        productIds.toArray(items);
        return items;
    }
}

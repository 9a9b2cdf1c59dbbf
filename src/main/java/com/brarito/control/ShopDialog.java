/*
 * Builds the list of store product ids to offer and opens the shop. A product is left out when the
 * player already has what it gives, as judged by the ad manager, GamePrefs and the profile's
 * purchases. Rewarded video is added only when adverts are enabled. showShop opens nothing for an
 * empty list, uses the shorter StoreDialog for up to three products, and uses this taller dialog
 * for more.
 */
package com.brarito.control;

import app.assets.GamePrefs;
import app.screens.DialogScreen;
import com.brarito.adverts.AdvertsManager;
import com.brarito.milelia.MileLiaGame;

import java.util.ArrayList;

public class ShopDialog extends BaseShopDialog {

	public ShopDialog(DialogScreen parent, String title, String[] products, NinePatchControl.DialogStyle style, float widthRatio, float heightRatio) {
		super(parent, title, products, style, widthRatio, heightRatio);
	}

	public static String[] getShopProducts() {
		ArrayList<String> products = new ArrayList<String>();

		if (!MileLiaGame.getAdvertsManager().isAdsBlocked()) {
			products.add("remove_adverts");
		}

		// The free-play and lives packs are offered only when GamePrefs.updateFreePlayTime(false)
		// returns false. The free_replay check further down uses the same condition.
		if (!GamePrefs.updateFreePlayTime(false)) {
			products.add("free_play_24");
			products.add("ten_lives");
		}

		if (!MileLiaGame.getProfile().getPurchases().hasSplitLevels()) {
			products.add("split_timed_levels");
		}

		if (!MileLiaGame.getProfile().getPurchases().hasFreeReplay() && !GamePrefs.updateFreePlayTime(false)) {
			products.add("free_replay");
		}

		if (AdvertsManager.isEnabledStatic()) {
			products.add("rewarded_video_one_life");
		}

		// The order of the adds is the order in which the products appear in the dialog.
		return products.toArray(new String[products.size()]);
	}

	public static void showShop() {
		String[] prods = getShopProducts();

		if (prods.length == 0) {
			return;
		}

		// A list of up to three products fits in a dialog 0.6 high. Longer lists use 0.9.
		if (prods.length <= 3) {
			new StoreDialog((DialogScreen)MileLiaGame.instance.getActiveScreen(), MileLiaGame.getString("Shop"), prods, MileLiaGame.getAssets().dialogStyle, 0.9f, 0.6f);			
		} else {
			new ShopDialog((DialogScreen)MileLiaGame.instance.getActiveScreen(), MileLiaGame.getString("Shop"), prods, MileLiaGame.getAssets().dialogStyle, 0.9f, 0.9f);
		}
	}	
}

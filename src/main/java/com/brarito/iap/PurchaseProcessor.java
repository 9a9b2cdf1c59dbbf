/*
 * Applies the effects of in-app and coin purchases and confirms them to the player and to
 * analytics. Purchases reach handlePurchase through schedulePurchase, which queues the work on the
 * libGDX render thread. From there a SKU-specific grant changes lives, adverts, coins or profile
 * inventory. Registered listeners are then told, and the money or coin confirmation path runs.
 * Finally the order id is marked processed and the social cache is synced. The listener list,
 * excluded-product set and coin table are static, so all callers share them.
 */
package com.brarito.iap;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.brarito.control.IconDialog;
import com.brarito.milelia.MileLiaGame;

import app.assets.GamePrefs;
import app.assets.Lives;

import analytics.AnalyticsTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import json.objects.request.SyncRequest;
import json.objects.storage.User;
import json.objects.storage.UserPurchase;

import app.screens.GameScreen;

import com.badlogic.gdx.Gdx;

import app.text.GdxUtils;

import game.coins.CoinManager;

import com.brarito.iap.PurchaseListener;

import util.StringUtils;

public class PurchaseProcessor {

	/**
	 * Shared by every caller; handlePurchase notifies each entry after the grant step for every
	 * SKU it processes, including SKUs that matched no grant branch.
	 */
	public static Array<PurchaseListener> listeners = new Array<>();
	/**
	 * SKUs listed here never trigger a thank-you dialog, either in handleMoneyPurchase or in the
	 * non-money, non-coin branch of handlePurchase.
	 */
	public static HashSet<String> excludedProducts = new HashSet<>(
			Arrays.asList("extend_game", "find_best_word")
	);
	/**
	 * Lookup table from coin SKU to coin count, read by getCoinAmount when handlePurchase sees a
	 * SKU starting with "coins_".
	 */
	public static HashMap<String, Integer> coinAmounts = UserPurchase.getCoinAmounts();

	public static void addListener(PurchaseListener listener) {
		Gdx.app.log("Listener added",  listener.toString());
		listeners.add(listener);
	}

	public static void addInventoryItem(String item, int quantity) {
		MileLiaGame.getSocialCache().getProfile().addToInventory(item, quantity);
	}

	public static void disableAdverts() {
		GamePrefs.setAdvertsRemoved(true);
		MileLiaGame.getAdvertsManager().hideAdverts();
	}

	public static void extendGame() {
		if (MileLiaGame.instance.getScreen() instanceof GameScreen) {
			GameScreen gameScreen = (GameScreen) MileLiaGame.instance.getScreen();
			gameScreen.extendGame();
		}
	}

	/**
	 * Unboxes the map value, so a SKU missing from coinAmounts throws NullPointerException.
	 * handlePurchase catches and reports it before the order is marked processed.
	 */
	public static int getCoinAmount(String sku) {
		return coinAmounts.get(sku);
	}

	public static void grantChat(String phrase) {
		addInventoryItem(phrase, 1);
	}

	/**
	 * The advert threshold is inclusive: a 500-coin pack removes adverts, a 499-coin pack does
	 * not. The removal is skipped when the profile already hides adverts.
	 */
	public static void grantCoins(String sku, int amount) {
		CoinManager.addCoins(amount, sku, "IAP");

		// Large coin packs also remove adverts
		if((amount >= 500) && !MileLiaGame.getSocialCache().getProfile().advertsHidden()) {
			disableAdverts();
		}
	}

	public static void grantFindBestWord(int quantity) {
		addInventoryItem("find_best_word", quantity);
	}

	public static void grantFreePlay24() {
		GamePrefs.addFreePlayHours(24);
	}

	public static void grantFreeReplay() {
		MileLiaGame.getSocialCache().getProfile().addToInventory("free_replay", 1);
	}

	public static void grantFreezeWasps(int quantity) {
		addInventoryItem("freeze_wasps", quantity);
	}

	public static void grantLives(int num) {
		Lives.addLives(num);
	}

	public static void grantMakeFlower(int quantity) {
		addInventoryItem("make_flower", quantity);
	}

	public static void grantMakeFlowerStart(int quantity) {
		addInventoryItem("make_flower_start", quantity);
	}

	public static void grantShuffleLetters(int quantity) {
		addInventoryItem("shuffle_letters", quantity);
	}

	public static void grantSkipLevel() {
		MileLiaGame.getSocialCache().getProfile().addToInventory("skip_level", 1);
	}

	public static void grantSlowTimeDuring(int quantity) {
		addInventoryItem("slow_time_during", quantity);
	}

	public static void grantSlowTimeStart(int quantity) {
		addInventoryItem("slow_time_start", quantity);
	}

	public static void grantSmashLetter(int quantity) {
		addInventoryItem("smash_letter", quantity);
	}

	public static void grantSplitTimedLevels() {
		MileLiaGame.getSocialCache().getProfile().addToInventory("split_timed_levels", 1);
	}

	public static void grantSwapLetters(int quantity) {
		addInventoryItem("swap_letters", quantity);
	}
	
	/**
	 * Restored purchases are neither recorded nor logged here. For new ones, the logged coin value
	 * comes from the store item's price for the given quantity.
	 */
	public static void handleCoinPurchase(String orderSku, String sku, int purchaseQuantity, int purchaseType, boolean restoredPurchase) {
		if(!restoredPurchase) {
			recordPurchase(orderSku, sku, purchaseType);

			int coins = StoreList.getItem(sku, false).getCoinPrice(purchaseQuantity);
			
			MileLiaGame.getCrashReporter().logEvent("PURCHASE", sku, null, coins);
		}
	}

	/**
	 * Recording and revenue logging need a catalog price and a non-restored purchase, and the
	 * logging additionally needs a positive amount and a non-null currency. The thanks dialog is
	 * decided separately, so it can still appear when the price is unknown or the purchase is
	 * restored.
	 */
	public static void handleMoneyPurchase(String orderSku, String sku, int purchaseType, boolean restoredPurchase, String signature, String data) {

		PriceCatalog.PriceEntry price = PriceCatalog.getPrice(sku);

		if((price != null) && !restoredPurchase) {
			recordPurchase(orderSku, sku, purchaseType);

			double amount = price.getAmount();
			String currencyCode = price.getCurrency();

			if((amount > 0) && (currencyCode != null)) {

				MileLiaGame.getCrashReporter().logPurchase(
						sku,
						orderSku,
						amount,
						currencyCode
				);

				MileLiaGame.getAnalytics().trackPurchase(
						sku,
						orderSku,
						amount,
						currencyCode,
						signature,
						data
				);

				AnalyticsTracker.trackPurchase(sku, amount, currencyCode);
			}
		}

		// Order ids starting with "redemption" suppress the dialog, as do the excluded SKUs.
		if(!excludedProducts.contains(sku) && !isRedemption(orderSku)) {

			showPurchaseThanks();
		}
	}
	
	/**
	 * Order of steps: reject an already-processed order id, grant by SKU, notify listeners, run
	 * confirmation, then mark the order processed and sync. Any exception jumps to the catch
	 * before purchaseProcessed, so a failed order is not recorded as done and can be handled
	 * again.
	 */
	public static void handlePurchase(String sku, int purchaseQuantity, boolean confirm, String orderId, int purchaseType, boolean restoredPurchase, String signature, String data) {
		Gdx.app.log("Purchases", "Processing");
		
		// Deduplicates by order id so replays from restore or repeated store callbacks grant
		// nothing twice.
		if(MileLiaGame.getSocialCache().getProfile().isOrderAlreadyProcessed(orderId)) {
			return;
		}
		
		try {
			if(sku.equals("ten_lives")) {
				grantLives(10);
			}
			else if(sku.equals("free_play_24")) {
				grantFreePlay24();
			}
			else if(sku.equals("remove_adverts")) {
				disableAdverts();
			}
			else if(sku.equals("extend_game")) {
				extendGame();
			}
			else if(sku.equals("TEN_LIVES_FACEBOOK")) {
				grantLives(10);
			}
			else if(sku.equals("split_timed_levels")) {
				grantSplitTimedLevels();
			}
			else if(sku.equals("free_replay")) {
				grantFreeReplay();
			}
			else if(sku.equals("skip_level")) {
				grantSkipLevel();
			}
			else if(sku.equals("rewarded_video_one_life")) {
				grantLives(1);
			}
			else if(sku.equals("find_best_word")) {
				grantFindBestWord(purchaseQuantity);
			}	
			else if(sku.equals("slow_time_start")) {
				grantSlowTimeStart(purchaseQuantity);
			}
			else if(sku.equals("slow_time_during")) {
				grantSlowTimeDuring(purchaseQuantity);
			}
			else if(sku.equals("shuffle_letters")) {
				grantShuffleLetters(purchaseQuantity);
			}
			else if(sku.equals("swap_letters")) {
				grantSwapLetters(purchaseQuantity);
			}
			else if(sku.equals("smash_letter")) {
				grantSmashLetter(purchaseQuantity);
			}
			else if(sku.equals("freeze_wasps")) {
				grantFreezeWasps(purchaseQuantity);
			}
			else if(sku.equals("make_flower")) {
				grantMakeFlower(purchaseQuantity);
			}
			else if(sku.equals("make_flower_start")) {
				grantMakeFlowerStart(purchaseQuantity);
			}
			else if(sku.indexOf("coins_") == 0) {
				grantCoins(sku, getCoinAmount(sku));
			}
			else if(	(sku.equals("chat_Too_Easy"))
					 || (sku.equals("chat_Better_Luck"))
					 || (sku.equals("chat_Smeg"))
					 || (sku.equals("chat_Best_You_Can_Do"))
					 || (sku.equals("chat_Give_Me_A_Break"))
					 || (sku.equals("chat_Learn_Too_Spell"))
					 || (sku.equals("chat_Did_You_Get_My_Flowers"))){

				grantChat(sku); 
			}

			Gdx.app.log("Purchase listeners",  listeners.size+"");
			for(PurchaseListener listener : listeners) {
				listener.onPurchase(sku, purchaseQuantity);
			}
			
			// A true confirm picks exactly one follow-up by the store item's type. MONEY items go
			// to analytics and thanks, COINS items go to logging, and anything else shows the
			// supporting dialog unless excluded.
			if(confirm) {
				if(isMoneyPurchase(sku)) {
					handleMoneyPurchase(orderId, sku, purchaseType, restoredPurchase, signature, data);
				}
				else if(isCoinPurchase(sku)) {
					handleCoinPurchase(orderId, sku, purchaseQuantity, purchaseType, restoredPurchase);
				}
				else {
					if(!excludedProducts.contains(sku)) {
						showThankYouDialog();
					}
				}
			}

			// Marking happens only after grants and confirmation succeed; the sync then pushes the
			// updated profile.
			MileLiaGame.getSocialCache().getProfile().purchaseProcessed(orderId);
			MileLiaGame.getSocialCache().sync(SyncRequest.SyncOption.ALL);
		}
		catch(Exception e) {
			MileLiaGame.reportError(e, true);
		}
	}
	
	public static boolean isCoinPurchase(String sku) {
		return (StoreList.getItem(sku, false).getPurchaseType() == StoreList.PurchaseType.COINS);
	}

	public static boolean isMoneyPurchase(String purchaseItem){
		return (StoreList.getItem(purchaseItem, false).getPurchaseType() == StoreList.PurchaseType.MONEY);
	}

	/**
	 * The catch turns a null order id, which would throw on startsWith, into false.
	 */
	public static boolean isRedemption(String purchaseItem) {

		try {
			return purchaseItem.startsWith("redemption");
		}
		catch(Exception e) {
			return false;
		}
	}

	public static void restoreAdverts(String sku) {
		if(StringUtils.areEqual(sku, "remove_adverts")) {
			GamePrefs.setAdvertsRemoved(false);
		}
	}

	/**
	 * Only entries with status 1 are replayed; entries written by recordPurchase carry status 0
	 * and are skipped. Each replay is queued rather than run, so the grants happen later on the
	 * render thread, after this returns. The result is true if at least one entry qualified.
	 */
	public static boolean restoreUserPurchases(User gameUser) {
		boolean hasPurchases = false;
		
		for(Map.Entry<String, UserPurchase> entry : gameUser.getPurchases().entrySet()) {
			String orderId = entry.getKey();
			UserPurchase userPurchase = entry.getValue();
			if(userPurchase.status != 1) {
				continue;
			}

			hasPurchases = true;

			String productId = userPurchase.productCode;
			int quantity = userPurchase.quantity;
			// True for every store item whose type is not MONEY; it is passed as
			// schedulePurchase's restoreOnly argument.
			boolean confirm = (StoreList.getItem(productId, false).getPurchaseType() != StoreList.PurchaseType.MONEY);
			int purchaseType = userPurchase.purchaseType;

			schedulePurchase(productId, quantity, true, confirm, orderId, purchaseType, null, null);
		}
		
		return hasPurchases;
	}

	public static void recordPurchase(String purchaseToken, String sku, int purchaseType) {
		UserPurchase purchase = new UserPurchase();
		purchase.productCode = sku;
		purchase.purchaseType = purchaseType;
		purchase.status = 0;
		
		MileLiaGame.getSocialCache().getProfile().updatePurchase(purchaseToken, purchase);
	}

	public static void removeListener(PurchaseListener listener) {
		Gdx.app.log("Listener removed", listener.toString());
		listeners.removeValue(listener, true);
	}

	/**
	 * applyEffects becomes handlePurchase's confirm flag and restoreOnly becomes its
	 * restoredPurchase flag. Running via postRunnable puts profile and UI changes on the render
	 * thread.
	 */
	public static void schedulePurchase(final String productId, final int quantity,
			final boolean applyEffects, final boolean restoreOnly, final String purchaseToken, final int purchaseType, String signature, String data) {
		Gdx.app.log("Purchases", "Scheduling process");
		
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				handlePurchase(productId, quantity, applyEffects, purchaseToken, purchaseType, restoreOnly, signature, data);
			}
		});

		// Asks for a frame so the queued runnable executes even when continuous rendering is off.
		GdxUtils.requestRendering();
	}

	/**
	 * Skips the dialog while a GameScreen is showing, unlike showThankYouDialog, which always
	 * shows.
	 */
	public static void showPurchaseThanks() {
		if(MileLiaGame.getCurrentGameScreen() instanceof GameScreen) {
			return;
		}
		
		TextureRegion icon = new TextureRegion(MileLiaGame.getAssets().icons.get(0));
		// TextureRegion.flip toggles each axis passed as true, so flipping by the current flags
		// resets the copy to unflipped. For example, a region flipped on X only is flipped back on
		// X and left alone on Y.
		icon.flip(icon.isFlipX(), icon.isFlipY());
		
		IconDialog.show(
				icon,
				MileLiaGame.getString("A_big_thank_you"),
				MileLiaGame.getString("Thank_you_for_your_purchase"),
				IconDialog.IconLayout.LEFT,
				0.95f,
				true,
				true
		);
	}

	/**
	 * Shows the same dialog layout as showPurchaseThanks, but with a support message and no screen
	 * check.
	 */
	public static void showThankYouDialog() {
		TextureRegion icon = new TextureRegion(MileLiaGame.getAssets().icons.get(0));
		icon.flip(icon.isFlipX(), icon.isFlipY());
		
		IconDialog.show(
				icon,
				MileLiaGame.getString("A_big_thank_you"),
				MileLiaGame.getString("Thank_you_for_supporting_WordBuzz"),
				IconDialog.IconLayout.LEFT,
				0.95f,
				true,
				true
		);
	}
}

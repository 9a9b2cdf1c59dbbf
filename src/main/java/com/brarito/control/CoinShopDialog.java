/*
 * Builds the coin shop and reports its outcome to one PurchaseObserver. showCoinShop either
 * reports no purchase at once, when purchasing is disabled, or posts a runnable that creates the
 * dialog, registers it as a purchase listener and attaches a close filter. The close filter
 * unregisters the listener and calls onNotPurchased unless the purchased flag was set first. A
 * coin-pack purchase sets that flag, closes the dialog and calls onPurchased. loadProducts marks
 * discounts on the larger packs against the per-coin price of the first pack.
 */
package com.brarito.control;

import app.control.DialogFilter;
import app.control.StoreItemPanel;
import app.assets.GamePrefs;
import app.assets.UiStyles;
import app.screens.DialogScreen;
import com.brarito.iap.PriceCatalog;
import com.brarito.iap.PurchaseProcessor;
import com.brarito.iap.StoreList;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import com.badlogic.gdx.Gdx;
import com.brarito.iap.PurchaseObserver;
import com.brarito.iap.PurchaseListener;
import app.device.PreferenceSettings;

import java.util.ArrayList;

/**
 * Coin shop that reports its outcome to one PurchaseObserver and listens to the purchase processor
 * only while open.
 */
public class CoinShopDialog extends BaseShopDialog implements PurchaseListener {

    /**
     * Static setter that returns the value it assigns, so the posted runnable can attach the
     * observer in one call.
     */
    public static PurchaseObserver setCallback(CoinShopDialog dialog, PurchaseObserver callback) {return dialog.callback = callback;}
    public static boolean isPurchased(CoinShopDialog dialog) {return dialog.purchased;}

    public PurchaseObserver callback;
    public boolean purchased;

    public CoinShopDialog(DialogScreen screen, String title, String[] itemIds, NinePatchControl.DialogStyle style, float width, float height) {
        super(screen, title, itemIds, style, width, height);
    }

    public static String[] getCoinPacks(int coins) {
        return buildCoinPackList(coins);
    }

    /**
     * Adds the pack only when it holds at least the needed coins; for example, with 120 needed, a
     * 100-coin pack is skipped and a 250-coin pack is added.
     */
    public static void addIfAffordable(ArrayList<String> modes, String id, int amount) {
        if (PurchaseProcessor.getCoinAmount(id) >= amount) {
            modes.add(id);
        }
    }

    public static String[] buildCoinPackList(int coins) {
        ArrayList<String> modes = new ArrayList<>();
        // The TWO_PLAYER entry is added only for English and comes before the coin packs; the coin
        // check does not apply to it.
        if (PreferenceSettings.getLanguage().equals("en")) {
            modes.add("TWO_PLAYER");
        }
        // only packs holding at least the needed coins
        addIfAffordable(modes, "coins_1", coins);
        addIfAffordable(modes, "coins_2", coins);
        addIfAffordable(modes, "coins_3", coins);
        addIfAffordable(modes, "coins_4", coins);
        addIfAffordable(modes, "coins_5", coins);
        return modes.toArray(new String[modes.size()]);
    }

    public static void showPlayToEarnDialog() {
        IconDialog message = new IconDialog(MileLiaGame.getCurrentGameScreen(), 0.95f, BaseControl.assets.playToEarnIcon,
                MileLiaGame.getString("Play_To_Earn_Title"),
                MileLiaGame.getString("Play_To_Earn_Text"),
                IconDialog.IconLayout.TOP, true, true);
        message.setFontStyle(UiStyles.narrowTileStyle);
        message.pin();
    }

    /**
     * coins is the number of coins needed. callback is dereferenced on every path, so it must not
     * be null.
     */
    public static void showCoinShop(final int coins, final PurchaseObserver callback) {
        // purchasing unavailable: only explain how to earn coins
        if (MileLiaGame.getSettings().isPurchasingDisabled()) {
            // The play-to-earn explanation appears only when coins are actually needed, but the
            // observer always hears onNotPurchased.
            if (coins > 0) {
                showPlayToEarnDialog();
            }
            callback.onNotPurchased();
            return;
        }

        // The dialog is created later in the posted runnable, so this method returns before the
        // shop exists.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The current screen is cast to DialogScreen, so this fails if another screen type
                // is active.
                final CoinShopDialog shop = new CoinShopDialog((DialogScreen) MileLiaGame.instance.getScreen(),
                        MileLiaGame.getString("Coin_Shop"), getCoinPacks(coins), MileLiaGame.getAssets().shopDialogStyle, 0.9f, 0.9f);
                PurchaseProcessor.addListener(shop);
                setCallback(shop, callback);
                shop.addCloseListener(new DialogFilter() {
                    @Override
                    public boolean accepts(Dialog dialog) {
                        PurchaseProcessor.removeListener(shop);
                        // purchased is read here, so onItemPurchased must set it before
                        // requestClose or the observer would also get onNotPurchased.
                        if (!isPurchased(shop)) {callback.onNotPurchased();}
                        return false;
                    }
                });
            }
        });
    }

    @Override
    public void onReset() {
        if (callback != null) {callback.onClosed();}
    }

    @Override
    public void onItemPurchased(String id, int quantity) {
        // Only coin packs close the shop; other items, or any purchase when no observer is set,
        // leave it open.
        if (StoreList.getItem(id, false).isCoinPack()) {
            if (callback != null) {
                Gdx.app.log("CoinShopDialog", "Coins added to inventory");
                // Unregisters before closing so later purchase events no longer reach this dialog.
                PurchaseProcessor.removeListener(this);
                purchased = true;
                // requestClose notifies onClosed, so the observer receives onClosed before
                // onPurchased.
                requestClose();
                if (callback != null) {callback.onPurchased();}
            }
        }
    }

    @Override
    public void onNeedCoins() {}

    @Override
    public void loadProducts(String[] itemIds) {

        super.loadProducts(itemIds);

        // The per-coin price comes from coins_1's price divided by its coin amount; for example,
        // 0.99 for 100 coins gives 0.0099. With no price entry, unitPrice stays 0 and no pack gets
        // a discount or note.
        PriceCatalog.PriceEntry normPrice = PriceCatalog.getPrice("coins_1");
        double unitPrice = 0;
        if (normPrice != null) {
            unitPrice = normPrice.getAmount() / PurchaseProcessor.getCoinAmount("coins_1");
        }

        for (StoreItemPanel item : items) {
            if (!item.storeItem.isCoinPack()) {continue;}
            // coins_1 is the baseline for the comparison, so it gets no discount.
            if (item.getItemId().equals("coins_1")) {continue;}
            if (unitPrice > 0) {
                updateDiscount(unitPrice, 0, item);
                // The no-ads note is added only while adverts are still shown.
                if (!GamePrefs.areAdsHidden()) {
                    addNoAdsNote(item);
                }
            }
        }
    }

    public final void addNoAdsNote(StoreItemPanel item) {
        item.setLabel(item.getLabel() + "\r\n" + MileLiaGame.getString("and_no_adverts"));
        // The badge is set to ignore layout, so the parent layout does not place it.
        item.badge = new SpriteControl(scrollDialog, BaseControl.assets.noAdsIcon, LayoutManager.toMinPixels(0.12f));
        item.badge.ignoreLayout = true;
    }

    @Override
    public void requestClose() {
        super.requestClose();
        // Runs after the base close, for every close request including one made from
        // onItemPurchased.
        if (callback != null) {callback.onClosed();}
    }

}

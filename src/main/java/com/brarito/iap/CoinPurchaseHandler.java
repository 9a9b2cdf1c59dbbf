/*
 * Drives a single coin-priced purchase of a store item through a small state machine held in
 * state. The constructor registers with PurchaseProcessor and either purchases at once or first
 * tests the network, and a successful test leads to an inventory-only sync that then purchases.
 * isWithinBounds polls the state on each call: it starts the sync when waiting and removes the
 * control once the purchase is processed or handed to the coin shop. A purchase deducts coins and
 * schedules the item with PurchaseProcessor, and the observer callbacks that follow report the
 * result to the PurchaseCallback.
 */
package com.brarito.iap;

import app.control.BlankControl;
import app.http.HttpClient;
import app.http.ResultCallback;
import com.brarito.control.CoinShopDialog;
import com.brarito.social.FacebookSyncManager;
import com.brarito.milelia.MileLiaGame;

import util.StringUtils;

import com.badlogic.gdx.Gdx;

import game.coins.CoinManager;

import json.objects.request.SyncRequest;

import network.NetworkChecker;

import com.brarito.iap.PurchaseListener;
import com.brarito.iap.PurchaseObserver;

public class CoinPurchaseHandler extends BlankControl implements PurchaseObserver, PurchaseListener {
    public StoreList.StoreItem item;
    public PurchaseCallback listener;
    /**
     * Written only through setState, so every change is logged, and read by isWithinBounds to
     * decide the next step.
     */
    public State state;
    public int quantity;
    /**
     * The result object is ignored, so the purchase goes ahead whatever the sync returned.
     */
    public ResultCallback syncCallback = new ResultCallback() {
        @Override
        public void onResult(Object result) {
            setState(State.SYNCED);
            processPurchase();
        }
    };

    public enum State {
        PROCESSING_PURCHASE, NO_NETWORK, TESTING_NETWORK, SYNCING, WAITING_FOR_SYNC, SYNCED, PURCHASE_PROCESSED, NOT_ENOUGH_COINS, INITIALISED, PURCHASE_ABORTED
    }

    /**
     * Success does not purchase directly; it sets WAITING_FOR_SYNC so that the next isWithinBounds
     * call starts the sync.
     */
    public HttpClient.ResultListener networkCallback = new HttpClient.ResultListener() {
        @Override
        public void onResult(boolean result) {
            if (result) {
                setState(State.WAITING_FOR_SYNC);
            }
            else {
                setState(State.NO_NETWORK);
                abortPurchase(MileLiaGame.getString("Connection_failed"));
            }
        }
    };

    /**
     * The handler is registered before the network check because startNetworkCheck may call
     * processPurchase straight away, so the whole coin deduction can happen inside this
     * constructor, after onInitialised has already been sent.
     */
    public CoinPurchaseHandler(StoreList.StoreItem item, int quantity, PurchaseCallback listener) {
        this.listener = listener;
        this.item = item;
        this.quantity = quantity;
        PurchaseProcessor.addListener(this);
        setState(State.INITIALISED);
        listener.onInitialised();
        startNetworkCheck();
    }

    /**
     * Used when the network test fails; the listener receives onPurchaseAborted after the error
     * message is shown.
     */
    public final void abortPurchase(String message) {
        MileLiaGame.showErrorMessage(message);
        setState(State.PURCHASE_ABORTED);
        listener.onPurchaseAborted(item);
    }

    /**
     * If a sync is already running the state stays WAITING_FOR_SYNC, so the next isWithinBounds
     * call tries again.
     */
    public final void requestSync() {
        if (!FacebookSyncManager.isSyncing()) {
            setState(State.SYNCING);
            FacebookSyncManager.sync(syncCallback, SyncRequest.SyncOption.INVENTORY_ONLY);
        }
    }

    /**
     * The comparison is inclusive: a cost of 100 with a balance of 100 counts as enough.
     */
    public final boolean hasEnoughCoins() {
        return item.getCost(quantity) <= CoinManager.getCoinBalance();
    }

    @Override
    public void onReset() {
        listener.onReset();
    }

    @Override
    public void onCancelled() {
        unregisterObserver();
        listener.onPurchaseAborted(item);
    }

    /**
     * Events for other product ids are ignored and leave the handler registered; the quantity
     * argument is not compared.
     */
    @Override
    public void onItemPurchased(String itemId, int quantity) {
        Gdx.app.debug("CoinPurchaseHandler", "Purchase detected");
        if (itemId.equals(item.getProductId())) {
            unregisterObserver();
            Gdx.app.debug("CoinPurchaseHandler", "IAP added to inventory");
            listener.onPurchaseAdded(item);
        }
    }

    /**
     * Reached after a coin shop purchase, because processPurchase passes this handler to the coin
     * shop as its observer. The balance is checked again, so a purchase that is still short
     * returns to the coin shop.
     */
    @Override
    public void onCoinPurchase() {
        Gdx.app.debug("CoinPurchaseHandler", "Processing IAP after coin purchase");
        processPurchase();
    }


    @Override
    public boolean isWithinBounds(float delta) {
        Gdx.app.debug("Purchase Handler State", "" + state);
        switch(state) {
            case WAITING_FOR_SYNC:
                requestSync();
                break;
            // Purchase done or handed over to the coin shop
            case NOT_ENOUGH_COINS:
                remove();
                break;
            case PURCHASE_PROCESSED:
                remove();
                break;
        }
        return true;
    }

    public void showNotEnoughCoins(int coinsNeeded, PurchaseObserver coinShopObserver) {
        listener.onNeedCoins();
        CoinShopDialog.showCoinShop(coinsNeeded, coinShopObserver);
    }

    /**
     * Without a network check the purchase runs at once and no sync is requested.
     */
    public void startNetworkCheck() {
        if (MileLiaGame.getPlayerData().needsNetworkCheck()) {
            setState(State.TESTING_NETWORK);
            NetworkChecker.checkConnection(networkCallback);
        }
        else {
            processPurchase();
        }
    }
    /**
     * Ends in NOT_ENOUGH_COINS or PURCHASE_PROCESSED, and either one makes the next isWithinBounds
     * call remove the control. Coins are deducted before the item is scheduled.
     */
    public final void processPurchase() {
        setState(State.PROCESSING_PURCHASE);
        if (!hasEnoughCoins()) {
            setState(State.NOT_ENOUGH_COINS);
            showNotEnoughCoins(item.getCost(quantity), this);
        }
        else {
            CoinManager.deductCoins(item.getCost(quantity), item.getProductId(), "");
            PurchaseProcessor.schedulePurchase(item.getProductId(), quantity, true, false, StringUtils.generateId(), 6, null, null);
            setState(State.PURCHASE_PROCESSED);
        }
    }

    /**
     * After this the handler no longer receives PurchaseProcessor events; until then, callbacks
     * can arrive even after the control is removed.
     */
    public final void unregisterObserver() {
        PurchaseProcessor.removeListener(this);
    }

    public final void setState(State newState) {
        Gdx.app.debug("Coin Purchase State", newState.toString());
        state = newState;
    }
}

package com.brarito.milelia.desktop;

import com.badlogic.gdx.Gdx;
import com.brarito.control.PurchaseDialog;
import com.brarito.iap.IIapManager;
import com.brarito.iap.PriceCatalog;
import com.brarito.iap.PurchaseProcessor;
import com.brarito.iap.StoreList;
import com.brarito.milelia.MileLiaGame;

/**
 * The desktop has no store. This stand-in takes purchase requests and answers each one unpaid,
 * as a store does when the player cancels, so nothing bought with money is granted. Only a
 * test's own call to {@link #setAnswerPaid(boolean)} makes it answer paid.
 */
public class DesktopIapManager implements IIapManager {
    private static boolean answerPaid;
    private static int orders;

    /** Nothing to connect to: the stand-in is there from the start, as a store the device keeps. */
    private StoreConnectionState state = StoreConnectionState.CONNECTED;

    /** For tests only: whether purchases are answered as paid. */
    static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    /**
     * Lists the game's money products as a store does on connecting. The stand-in has no prices
     * of its own, so each product offers the game's "Buy" (a price already listed stays).
     */
    @Override
    public void connect() {
        state = StoreConnectionState.CONNECTED;
        for (String id : StoreList.getMoneyItemIds()) {
            if (PriceCatalog.getPrice(id) == null) {
                PriceCatalog.addPrice(id, 0, "", MileLiaGame.getString("Buy"));
            }
        }
        PurchaseDialog.refreshOpenDialogs();
    }

    /** There is nothing to restore: the stand-in keeps no purchases. */
    @Override
    public void disconnect() {
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public StoreConnectionState getConnectionState() {
        return state;
    }

    @Override
    public void purchase(String productId, int quantity) {
        Gdx.app.debug("DesktopIapManager", "purchase " + productId);
        if (answerPaid) {
            String orderId = "desktop-" + (++orders);
            PurchaseProcessor.schedulePurchase(productId, 1, true, false, orderId, 0, orderId, null);
            return;
        }
        PurchaseDialog.refreshOpenDialogs();
        MileLiaGame.showErrorMessage(MileLiaGame.getString("Cancelled_by_the_user"));
    }
}

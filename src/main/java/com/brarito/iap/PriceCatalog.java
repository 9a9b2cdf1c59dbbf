/*
 * Keeps the store prices known for product ids in a shared map and offers lookups by id.
 * loadPrices schedules a task that connects the IAP manager, and addPrice stores each entry and
 * asks for a redraw so price labels can update.
 */
package com.brarito.iap;

import com.brarito.milelia.MileLiaGame;

import java.util.concurrent.ConcurrentHashMap;

import app.text.GdxUtils;

public class PriceCatalog {

    /**
     * A concurrent map, because addPrice may be called off the render thread while StoreList reads
     * prices.
     */
    public static ConcurrentHashMap<String, PriceEntry> prices = new ConcurrentHashMap<String, PriceEntry>();

    public static class PriceEntry {
        public String id;
        public String formattedPrice;
        public String currency;
        public double amount;

        public PriceEntry(String id, double amount, String currency, String formattedPrice) {
            this.id = id;
            this.formattedPrice = formattedPrice;
            this.currency = currency;
            this.amount = amount;
        }

        public String getCurrency() {
            return this.currency;
        }

        public double getAmount() {
            return this.amount;
        }

        public String getFormattedPrice() {
            return this.formattedPrice;
        }
    }

    /**
     * Replaces any entry already held for the same id.
     */
    public static PriceEntry addPrice(String productId, double price, String currency, String formattedPrice) {
        PriceEntry priceEntry = new PriceEntry(productId, price, currency, formattedPrice);
        prices.put(productId, priceEntry);
        // A redraw is requested so labels that showed no price can show the new one.
        GdxUtils.requestRendering();
        return priceEntry;
    }

    public static PriceEntry getPrice(String productId) {
        return prices.get(productId);
    }

    public static void loadPrices() {
        MileLiaGame.getPlatform().scheduleTask(new PriceLoader(), "loadPrices", true, false);
    }

    public static class PriceLoader implements Runnable {
        @Override
        public void run() {
            MileLiaGame.getIapManager().connect();
        }
    }
}

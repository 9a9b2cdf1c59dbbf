/*
 * Carries settings fetched from a server: ad provider lists, promotions, the level structure and
 * in-app products keyed by SKU, all persisted by read and write. getDefaultProducts builds a
 * product list from fixed price tables. addProducts merges such a list in without replacing SKUs
 * already present, so products that are already loaded take precedence over the defaults. Each
 * product holds a quantity-to-cost map built by createPriceHash from alternating numbers.
 */
package json.objects.storage;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import json.JsonManager;
import json.JsonWriter;
import json.objects.storage.level.LevelsStructure;

public class RemoteSettings implements Serializable, Json.Serializable {
    /**
     * Provider names in stored order; read replaces this list and the interstitial list as a
     * whole.
     */
    public ArrayList<String> bannerAdProviders;
    public ArrayList<String> interstitialAdProviders;
    public LevelsStructure levels;
    public HashSet<Promotion> promotions;
    /**
     * Keyed by product id, one entry per SKU.
     */
    public HashMap<String, InAppProductDetails> products;

    public RemoteSettings() {
        this.bannerAdProviders = new ArrayList<>();
        this.interstitialAdProviders = new ArrayList<>();
        this.promotions = new HashSet<>();
        this.products = new HashMap<>();
    }

    /**
     * A later call with the same SKU replaces the earlier entry; addProducts avoids that by
     * checking first.
     */
    private void addProduct(String sku, HashMap<Integer, Integer> itemQuantityCost) {
        InAppProductDetails product = new InAppProductDetails(sku);
        product.setQuantityCost(itemQuantityCost);
        this.products.put(sku, product);
    }

    // Builds a quantity -> cost map from alternating quantity/cost values; null if they are not in pairs.
    private static HashMap<Integer, Integer> createPriceHash(int... pairs) {
        // Example: (1, 99, 3, 267) gives {1=99, 3=267}, while an empty or odd-length list such as
        // (1, 99, 3) gives null.
        if (pairs.length > 0 && pairs.length % 2 == 0) {
            HashMap<Integer, Integer> quantityCost = new HashMap<>();
            // The loop stops at length - 2 so that pairs[i + 1] stays in range.
            for (int i = 0; i <= pairs.length - 2; i += 2) {
                quantityCost.put(Integer.valueOf(pairs[i]), Integer.valueOf(pairs[i + 1]));
            }
            return quantityCost;
        }
        return null;
    }

    /**
     * Unlike addProduct, this appends to a list, so the order of the calls below is the order of
     * the result.
     */
    private static void getCostAndAddToArray(ArrayList<InAppProductDetails> products, String sku, HashMap<Integer, Integer> itemQuantityCost) {
        InAppProductDetails product = new InAppProductDetails(sku);
        product.setQuantityCost(itemQuantityCost);
        products.add(product);
    }

    /**
     * Builds the fallback product list on each call. There are three tables: singlePrices offers
     * quantity 1 for 99, unlimited offers quantity 1 for 199, and quantityPrices offers quantities 1, 3, 5
     * and 10 for 99, 267, 396 and 693.
     */
    public static ArrayList<InAppProductDetails> getDefaultProducts() {
        ArrayList<InAppProductDetails> products = new ArrayList<>();
        HashMap<Integer, Integer> singlePrices = createPriceHash(1, 99);
        HashMap<Integer, Integer> quantityPrices = createPriceHash(1, 99, 3, 267, 5, 396, 10, 693);
        HashMap<Integer, Integer> unlimited = createPriceHash(1, 199);
        createPriceHash(1, 39, 3, 105, 5, 156, 10, 273);
        createPriceHash(1, 49, 3, 132, 5, 196, 10, 343);
        createPriceHash(1, 64, 3, 172, 5, 256, 10, 448);

        // These are sold one at a time; free_play_24 uses the 199 table and the rest use the 99
        // table.
        getCostAndAddToArray(products, UserPurchase.PRODUCT_EXTEND_GAME, singlePrices);
        getCostAndAddToArray(products, UserPurchase.PRODUCT_TEN_LIVES, singlePrices);
        getCostAndAddToArray(products, UserPurchase.PRODUCT_FREE_PLAY_24, unlimited);
        getCostAndAddToArray(products, UserPurchase.PRODUCT_SKIP_LEVEL, singlePrices);
        getCostAndAddToArray(products, UserPurchase.PRODUCT_FREE_REPLAY, singlePrices);
        getCostAndAddToArray(products, UserPurchase.PRODUCT_SPLIT_TIMED_LEVELS, singlePrices);

        // These use the quantity table, so they are sold in packs of 1, 3, 5 or 10.
        getCostAndAddToArray(products, UserPurchase.PRODUCT_BEST_WORD, quantityPrices);
        getCostAndAddToArray(products, UserPurchase.PRODUCT_SLOW_TIME_AT_START, quantityPrices);
        getCostAndAddToArray(products, UserPurchase.PRODUCT_SLOW_TIME_IN_GAME, quantityPrices);
        getCostAndAddToArray(products, UserPurchase.PRODUCT_SHUFFLE_LETTERS, quantityPrices);
        getCostAndAddToArray(products, UserPurchase.PRODUCT_SWAP_LETTERS, quantityPrices);
        getCostAndAddToArray(products, UserPurchase.PRODUCT_SMASH_LETTER, quantityPrices);
        getCostAndAddToArray(products, UserPurchase.PRODUCT_MAKE_FLOWER_DURING, quantityPrices);
        getCostAndAddToArray(products, UserPurchase.PRODUCT_MAKE_FLOWER_AT_START, quantityPrices);
        getCostAndAddToArray(products, UserPurchase.PRODUCT_FREEZE_WASPS, quantityPrices);

        // The chat items all use the single-price table.
        getCostAndAddToArray(products, UserPurchase.CHAT_TOO_EASY, singlePrices);
        getCostAndAddToArray(products, UserPurchase.CHAT_BETTER_LUCK, singlePrices);
        getCostAndAddToArray(products, UserPurchase.CHAT_SMEG, singlePrices);
        getCostAndAddToArray(products, UserPurchase.CHAT_THAT_YOUR_BEST, singlePrices);
        getCostAndAddToArray(products, UserPurchase.CHAT_GIVE_ME_BREAK, singlePrices);
        getCostAndAddToArray(products, UserPurchase.CHAT_LEARN_TO_SPEL, singlePrices);
        getCostAndAddToArray(products, UserPurchase.CHAT_GET_MY_FLOWERS, singlePrices);
        return products;
    }

    /**
     * Skips SKUs already in products, so existing entries, for example those from read, are kept.
     * A duplicate id inside the list is added once, from its first occurrence.
     */
    public void addProducts(ArrayList<InAppProductDetails> productDetails) {
        Iterator<InAppProductDetails> iterator = productDetails.iterator();
        while (iterator.hasNext()) {
            InAppProductDetails product = iterator.next();
            if (!this.products.containsKey(product.productId)) {
                addProduct(product.productId, product.itemQuantityCost);
            }
        }
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Element types are passed so the lists come back holding Strings and the set holding
        // Promotion objects read through Promotion.read.
        this.bannerAdProviders = json.readValue("bannerAdProviders", ArrayList.class, String.class, jsonData);
        this.interstitialAdProviders = json.readValue("interstitialAdProviders", ArrayList.class, String.class, jsonData);
        this.promotions = json.readValue("promotions", HashSet.class, Promotion.class, jsonData);
        // If reading products throws, the exception is dropped and products keeps its earlier
        // value; on a fresh object that is the empty map from the constructor.
        try {
            this.products = JsonManager.readToHashMap(InAppProductDetails.class, jsonData.get("products"));
        } catch (Exception e) {
        }
        // Still runs when the products read fails, because that failure is caught above.
        this.levels = json.readValue("levels", LevelsStructure.class, jsonData);
    }

    @Override
    public void write(Json json) {
        JsonWriter jsonWriter = new JsonWriter(json);
        jsonWriter.writeValue("bannerAdProviders", this.bannerAdProviders, ArrayList.class, String.class);
        jsonWriter.writeValue("interstitialAdProviders", this.interstitialAdProviders, ArrayList.class, String.class);
        jsonWriter.writeValue("promotions", this.promotions, HashSet.class, Promotion.class);
        jsonWriter.writeHashMap("products", this.products);
        jsonWriter.writeValue("levels", this.levels);
    }
}

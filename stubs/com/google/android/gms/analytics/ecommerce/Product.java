// Stand-in for Google Analytics v4 for Android's ecommerce Product.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
    private final Map<String, String> map = new HashMap<>();

    public Product setId(String id) {
        map.put("id", id);
        return this;
    }

    public Product setName(String name) {
        map.put("nm", name);
        return this;
    }

    public Product setPrice(double price) {
        map.put("pr", Double.toString(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        map.put("qt", Integer.toString(quantity));
        return this;
    }

    /** The product's parameters under the given hit prefix, e.g. &pr1id. */
    public Map<String, String> build(String prefix) {
        Map<String, String> out = new HashMap<>();
        for (Map.Entry<String, String> e : map.entrySet()) out.put(prefix + e.getKey(), e.getValue());
        return out;
    }
}

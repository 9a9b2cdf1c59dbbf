// Stand-in for the Amazon Appstore IAP SDK's PurchasingService: no Appstore here, so no product is available and purchases fail unless a test sets purchaseStatus.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PurchasingService {
    /** Test hook: the status every purchase request ends with. SUCCESSFUL grants a consumable receipt. */
    public static PurchaseResponse.RequestStatus purchaseStatus = PurchaseResponse.RequestStatus.FAILED;

    private static final UserData USER = new UserData("amzn1.account.stand-in", "US");
    private static final List<Receipt> receipts = new ArrayList<>();
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    /**
     * The Context is ignored. Until a listener is registered, the request methods below throw a
     * NullPointerException.
     */
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        RequestId id = new RequestId();
        // Answers on the caller's thread before returning. The SDK delivers responses through the
        // listener later.
        listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, USER));
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        RequestId id = new RequestId();
        // Reports every requested SKU unavailable with no product data. The SDK reports what the
        // Appstore lists.
        listener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL,
                new HashSet<>(skus), new HashMap<String, Product>()));
        return id;
    }

    public static RequestId purchase(String sku) {
        RequestId id = new RequestId();
        Receipt receipt = null;
        if (purchaseStatus == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            receipt = new Receipt("receipt-" + sku + "-" + id, sku, ProductType.CONSUMABLE, false);
            receipts.add(receipt);
        }
        listener.onPurchaseResponse(new PurchaseResponse(id, purchaseStatus, USER, receipt));
        return id;
    }

    /**
     * The reset flag is ignored: every receipt not yet fulfilled comes back each time.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        RequestId id = new RequestId();
        listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                USER, new ArrayList<>(receipts), false));
        return id;
    }

    /** A fulfilled consumable leaves the purchase updates. */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result != FulfillmentResult.FULFILLED) return;
        for (Receipt receipt : receipts) {
            if (receipt.getReceiptId().equals(receiptId) && receipt.getProductType() == ProductType.CONSUMABLE) {
                receipts.remove(receipt);
                return;
            }
        }
    }
}

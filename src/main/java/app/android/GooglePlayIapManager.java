/*
 * Runs in-app purchases through the Play Billing library. It loads product details and prices,
 * launches purchase flows, and finishes purchases by consuming or acknowledging them before
 * handing them to PurchaseProcessor. One BillingClient is built in the constructor with
 * purchaseListener as its update listener, and connecting starts right away. Once setup succeeds,
 * existing purchases are checked on a background thread that waits for the game to leave its
 * loading screen. connect() fills the productDetails cache asynchronously, and purchase() can only
 * buy a sku found there. New purchases (messages on) and restored ones (messages off) both go
 * through handlePurchase.
 */
package app.android;

import app.screens.LoadingScreen;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.badlogic.gdx.Gdx;
import com.brarito.control.PurchaseDialog;
import com.brarito.iap.IIapManager;
import com.brarito.iap.PriceCatalog;
import com.brarito.iap.PurchaseProcessor;
import com.brarito.iap.StoreList;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.android.AndroidLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * This class handles everything needed for billing through Google Play.
 */
@SuppressWarnings("unused")
public class GooglePlayIapManager implements IIapManager {

    public final AndroidLauncher launcher;

    public final BillingClient billingClient;
    /**
     * User cancellation is ignored without a message. OK passes the purchases on with messages
     * shown. Every other code refreshes open dialogs and shows the mapped error text.
     */
    public final PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            Gdx.app.debug("AndroidIapManager", "onPurchasesUpdated");
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    break;
                case BillingClient.BillingResponseCode.OK:
                    handlePurchases(purchases, true);
                    break;
                default:
                    onPurchaseFailed(getBillingErrorMessage(billingResult.getResponseCode()));
            }
        }
    };
    /**
     * Product id to details. Filled by cacheProductDetails and read by purchase; a reload
     * overwrites entries but never removes them.
     */
    public final HashMap<String, ProductDetails> productDetails = new HashMap<>();

    public GooglePlayIapManager(AndroidLauncher launcher){
        this.launcher = launcher;
        // Pending purchases are enabled, so a purchase can arrive in a state other than 1;
        // consumePurchase and acknowledgePurchase skip such purchases.
        billingClient = BillingClient.newBuilder(launcher)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();

        connectBillingService();
    }

    public void connectBillingService() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On a successful setup this calls disconnect(), which in this class restores
                // purchases and closes nothing. A failed setup does nothing, and
                // onBillingServiceDisconnected is empty. Reconnection then only happens through
                // reconnectIfNeeded.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    disconnect();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public final void reconnectIfNeeded() {
        // Only a CLOSED or DISCONNECTED client is restarted; CONNECTING and CONNECTED clients are
        // left alone. The old connection is ended before a new one is started.
        if (billingClient.getConnectionState() == BillingClient.ConnectionState.CLOSED|| billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED) {
            disconnectBillingService();
            connectBillingService();
        }
    }

    public void disconnectBillingService() {
        Gdx.app.debug("AndroidIapManager", "unbindBillingService");
        if (billingClient != null) {
            try {
                billingClient.endConnection();
            } catch (Exception ex) {
                // Errors from endConnection are reported, not rethrown, so reconnectIfNeeded still
                // goes on to connect.
                MileLiaGame.reportError(ex, false);
            }
        }
    }

    @Override
    public void connect() {
        reconnectIfNeeded();
        Gdx.app.debug("AndroidIapManager", "loadPrices");
        if(billingClient == null) return;
        // Every money item id from StoreList is queried as a one-time (INAPP) product in a single
        // request.
        ArrayList<String> products = new ArrayList<>(StoreList.getMoneyItemIds());
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for(int i = 0; i < products.size(); i++) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(products.get(i))
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // A non-OK response leaves the cache as it was; only an OK response updates it.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                // Process the result.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    cacheProductDetails(list);
            }
        });
    }

    @Override
    public void disconnect(){
        // Here disconnect() reconnects if needed and starts the background purchase check with
        // messages off.
        Gdx.app.debug("AndroidIapManager", "restorePurchases");
        reconnectIfNeeded();
        processConsumables(false);
    }

    @Override
    public boolean isConnected() {
        Gdx.app.debug("AndroidIapManager", "supportInAppPurchase");
        // Always true whatever the client state; getConnectionState reports the real state.
        return true;
    }

    @Override
    public StoreConnectionState getConnectionState() {
        Gdx.app.debug("AndroidIapManager", "getStoreConnectionState");
        // DISCONNECTED and CLOSED both map to CONNECTION_FAILED.
        switch(billingClient.getConnectionState()) {
            case BillingClient.ConnectionState.CONNECTING:
                return StoreConnectionState.CONNECTING;
            case BillingClient.ConnectionState.CONNECTED:
                return StoreConnectionState.CONNECTED;
            default:
                return StoreConnectionState.CONNECTION_FAILED;
        }
    }

    @Override
    public void purchase(String sku, int quantity) {

        reconnectIfNeeded();
        Gdx.app.debug("AndroidIapManager", "buyItem");
        try {
            // quantity is not read; the flow buys one unit. A sku missing from the cache throws
            // here and ends in the catch below, which shows a generic message, reports the error
            // and refreshes dialogs.
            ProductDetails prodDetails = productDetails.get(sku);
            if(prodDetails == null) throw new RuntimeException("Product Not Found");
            BillingFlowParams.ProductDetailsParams.Builder detailsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            detailsBuilder.setProductDetails(prodDetails);
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(detailsBuilder.build()))
                    .build();
            BillingResult result = billingClient.launchBillingFlow(launcher, flowParams);
            // A failed launch is reported at once. A launch that succeeds reports its outcome
            // later through purchaseListener.
            if(result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                onPurchaseFailed(getBillingErrorMessage(result.getResponseCode()));
            }
        } catch (Exception e) {
            MileLiaGame.showErrorMessage(MileLiaGame.getString("An_error_occurred_when_trying_to_purchase_the_item"));
            MileLiaGame.reportError(e, true);
            PurchaseDialog.refreshOpenDialogs();
        }
    }

    public final void cacheProductDetails(List<ProductDetails> productDetailsList) {

        Gdx.app.debug("AndroidIapManager", "handleLoadPricesResponse");
        // Prices come in micros and are divided by 1,000,000, so 990000 becomes 0.99. Products
        // with no one-time offer are still cached, but no price is added for them.
        for (ProductDetails skuDetails : productDetailsList) {
            productDetails.put(skuDetails.getProductId(), skuDetails);
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = skuDetails.getOneTimePurchaseOfferDetails();
            if (oneTimePurchaseOfferDetails == null) continue;
            long price = oneTimePurchaseOfferDetails.getPriceAmountMicros();
            String priceString = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
            PriceCatalog.addPrice(skuDetails.getProductId(), (double)price / 1000000, priceString, oneTimePurchaseOfferDetails.getFormattedPrice());
        }
    }

    public final void handlePurchases(List<Purchase> purchases, boolean showMessages) {
        for (Purchase purchase : purchases) {
            handlePurchase(purchase, showMessages);
        }
    }

    public final void handlePurchase(final Purchase item, final boolean showMessages) {

        // The store item is looked up by the first entry of getProducts(). Only INSTANT items are consumed
        // and NEVER items acknowledged; other types are left as they are.
        StoreList.StoreItem storeItem = StoreList.getItem(item.getProducts().get(0), false);

        if(storeItem.getConsumptionType() == StoreList.ConsumptionType.INSTANT) {
            consumePurchase(item, showMessages);
        }
        else if(storeItem.getConsumptionType() == StoreList.ConsumptionType.NEVER) {
            acknowledgePurchase(item, showMessages);
        }
    }

    /**
     * Delivery happens only inside the consume callback, after an OK response. A failed consume
     * delivers nothing.
     */
    public final void consumePurchase(final Purchase item, final boolean showMessages) {

        // Only a purchase whose getPurchaseState() is 1 (PURCHASED) goes on. Any other value returns without consuming or
        // delivering.
        if (item.getPurchaseState() != 1)  return;

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(item.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    deliverPurchase(item, showMessages);
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    public final void acknowledgePurchase(final Purchase item, final boolean showMessages) {

        // Same purchase-state rule as consumePurchase.
        if (item.getPurchaseState() != 1)  return;

        // An already acknowledged purchase is delivered straight away. Each checkCurrentPurchases
        // run that finds it therefore delivers it again.
        if (!item.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(item.getPurchaseToken())
                .build();
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        deliverPurchase(item, showMessages);
                    }
                }
            };
            billingClient.acknowledgePurchase(acknowledgeParams, listener);
        } else {
            deliverPurchase(item, showMessages);
        }
    }

    /**
     * Called from the consume and acknowledge callbacks and from the acknowledged branch above.
     * The order id fills two argument positions, and the original JSON goes last.
     */
    public final void deliverPurchase(Purchase item, boolean showMessage) {

        List<String> skus = item.getProducts();
        // One scheduled purchase per entry of getProducts(), each with quantity 1.
        for (String sku : skus) {
            PurchaseProcessor.schedulePurchase(sku,
                    1,
                    showMessage,
                    false,
                    item.getOrderId(),
                    0,
                    item.getOrderId(),
                    item.getOriginalJson());
        }
    }

    /**
     * Maps Play Billing response codes to localized text. Any code not listed, such as
     * SERVICE_UNAVAILABLE, gets the generic purchase error.
     */
    public final String getBillingErrorMessage(int responseCode) {

        Gdx.app.debug("AndroidIapManager", "getBillingError");
        switch(responseCode) {
            case BillingClient.BillingResponseCode.OK:
                return MileLiaGame.getString("Ok");
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return MileLiaGame.getString("Cancelled_by_the_user");
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return MileLiaGame.getString("Billing_API_version_not_supported");
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return MileLiaGame.getString("Requested_product_not_available_for_purchase");
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return MileLiaGame.getString("Failure_to_purchase_since_item_is_already_owned");
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return MileLiaGame.getString("Failure_to_consume_since_item_is_not_owned");
            default:
                return MileLiaGame.getString("An_error_occurred_when_trying_to_purchase_the_item");
        }
    }

    /**
     * Queries only one-time (INAPP) purchases. On failure a message appears only when showMessages
     * is true; otherwise the failure is silent.
     */
    public final void checkCurrentPurchases(final boolean showMessages) {

        Gdx.app.debug("AndroidIapManager", "isCurrentPurchase");
        QueryPurchasesParams.Builder queryPurchaseRequest = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP);

        PurchasesResponseListener purchaseResponse = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                Gdx.app.debug("AndroidIapManager", "onQueryPurchasesResponse");
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    handlePurchases(purchases, showMessages);

                else if (showMessages) onPurchaseFailed(getBillingErrorMessage(result.getResponseCode()));
            }
        };

        billingClient.queryPurchasesAsync(queryPurchaseRequest.build(), purchaseResponse);
    }

    public void processConsumables(final boolean showMessages) {

        Gdx.app.debug("AndroidIapManager", "processConsumablesThreaded");
        // Polls once a second on its own thread until the game instance and its screen exist and the screen
        // is not a LoadingScreen. It then checks purchases once and exits.
        new Thread(){
            @Override
            public void run(){
                // The loop has no exit other than the break below. An interrupted sleep is
                // reported and polling goes on.
                while(true) {

                    // Wait until game instance is set
                    if(MileLiaGame.instance != null && MileLiaGame.instance.getScreen() != null) {

                        // Wait until the loading screen is gone
                        if(!(MileLiaGame.instance.getScreen() instanceof LoadingScreen)) {
                            try {
                                // Purchases are checked only once: a RuntimeException is reported,
                                // and the loop still breaks.
                                checkCurrentPurchases(showMessages);

                            } catch(RuntimeException rex) {
                                MileLiaGame.reportError(rex, true);
                            }
                            break;
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        MileLiaGame.reportError(e, false);
                    }
                }
            }
        }.start();
    }

    public final void onPurchaseFailed(String message){
        Gdx.app.debug("AndroidIapManager", "purchaseFailed");
        // Open dialogs are refreshed before the error message is shown.
        PurchaseDialog.refreshOpenDialogs();
        MileLiaGame.showErrorMessage(message);
    }
}

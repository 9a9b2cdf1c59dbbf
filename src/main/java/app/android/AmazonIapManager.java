/*
 * Connects the game's store interface to Amazon's in-app purchasing service. Construction
 * registers this object as the listener, connect asks for product data for the store's money
 * items, and purchase starts a purchase; each result arrives later in one of the response
 * callbacks. Receipts from successful purchases and from purchase updates are each queued onto
 * their own thread. There, cancelled receipts restore adverts, and the rest are checked with the
 * game server, handed to PurchaseProcessor and, for consumables, reported to Amazon as fulfilled.
 * productMap stands for the connection state: it is null until a successful product data response
 * arrives.
 */
package app.android;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.brarito.control.PurchaseDialog;
import com.brarito.iap.IIapManager;
import com.brarito.iap.PriceCatalog;
import com.brarito.iap.PurchaseProcessor;
import com.brarito.iap.StoreList;
import com.brarito.milelia.MileLiaGame;
import com.brarito.milelia.android.AndroidLauncher;

import app.http.HttpClient;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AmazonIapManager implements IIapManager,PurchasingListener
{
	/**
	 * Passed to every follow-up page request in onPurchaseUpdatesResponse; the first request, made
	 * in validateSkus, always passes true.
	 */
	public boolean resetRequested = false;
	/**
	 * Every receipt id ever queued; no method here removes entries, so a receipt that is not
	 * cancelled is processed at most once per instance.
	 */
	public java.util.HashSet<String> processingReceiptIds = new HashSet<String>();

	//A map of the currently available products, keyed by their sku's  
	public Map<String, Product> productMap;
	
	public AmazonIapManager(AndroidLauncher context)
	{
		// Registration has to happen before any other PurchasingService request, or the responses
		// would not reach the callbacks below.
		PurchasingService.registerListener(context.getAppContext(), this);
	}
	@Override
	public void connect()
	{
		// The answer arrives in onProductDataResponse, which fills productMap and the prices in
		// PriceCatalog.
		Set<String> productSkus = new HashSet<String>();
		productSkus.addAll(StoreList.getMoneyItemIds());
		PurchasingService.getProductData(productSkus);
	}

	@Override
	public void disconnect()
	{
	}

	@Override
	public boolean isConnected()
	{
		// Readiness is reported through getConnectionState instead, so this stays true even while
		// product data is pending.
		return true;
	}

	@Override
	public StoreConnectionState getConnectionState()
	{
		if(productMap==null)	//still pending the response
			return StoreConnectionState.CONNECTING;
		return StoreConnectionState.CONNECTED;
	}

	@Override
	public void purchase(String sku, int gold)
	{
		// Only the sku goes to Amazon; the outcome comes back through onPurchaseResponse.
		PurchasingService.purchase(sku); //purchase the item
	}

	
	/**
	 * Runs on the worker thread started by queueReceipt, so the server check is kept off the
	 * listener callback. Any exception in these steps ends with the generic purchase error
	 * message.
	 */
	public void processReceipt(Receipt receipt,UserData data) {
		try
		{
			// canceled receipt, do not check server or fulfill, simply restore previous state
			if (receipt.isCanceled())
			{
				cancelPurchase(receipt);
			}
			// normal purchase receipt, verify receipt with the server and fulfill the purchase
			else
			{
				if (verifyReceiptOnServer(receipt.getReceiptId(),data))
				{
					//go ahead and fulfill the sale.
					if(receipt.getProductType()==ProductType.CONSUMABLE && isPurchased(receipt.getReceiptId()))
					{
						//If this is a consumable that we've already recorded, inform Amazon, then quit.
						PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
						return;
					}
					PurchaseProcessor.schedulePurchase(receipt.getSku(),1,true,false,receipt.getReceiptId(),4,receipt.getReceiptId(),null);	//stash purchase
					// Only consumables are reported as fulfilled; other product types are
					// scheduled without a notifyFulfillment call.
					if(receipt.getProductType()==ProductType.CONSUMABLE)
						PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
				}
				else
				{
					showError(MileLiaGame.getString("An_error_occurred_when_trying_to_purchase_the_item"));
				}
			}
		} catch (Exception e)
		{
			showError(MileLiaGame.getString("An_error_occurred_when_trying_to_purchase_the_item"));
		}
	}

	/**
	 * Requests the user data and all purchase updates from Amazon.
	 */
	public void validateSkus(){
		// The results arrive in onUserDataResponse and onPurchaseUpdatesResponse; passing true
		// asks Amazon for the full purchase history instead of only the changes since the last
		// request.
		PurchasingService.getUserData();
		PurchasingService.getPurchaseUpdates(true);
		Log.d("Amazon", "Validating SKUs with Amazon");
	}
	public final boolean isPurchased(String sku) {
		// A missing or null entry in the local user's purchases map counts as not purchased.
		return MileLiaGame.getSaveData().getLocalUser().getPurchases().get(sku)!=null;
	}

	public final boolean isReceiptPending(String receiptId)
	{
		return processingReceiptIds.contains(receiptId);
	}

	public final void queueReceipt(final UserData data,final Receipt receipt) {
		// A cancelled receipt is queued even when its id was seen before, so a cancellation that
		// follows a purchase still restores the previous state.
		if (!isReceiptPending(receipt.getReceiptId()) || receipt.isCanceled())
		{
			processingReceiptIds.add(receipt.getReceiptId());
			// spawn a thread to handle the receipt processing
			Thread outerThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// process the receipt
					processReceipt(receipt,data);
				}
			}, "amazon_processReceipt");
			outerThread.start();
		}
	}

	public final void cancelPurchase(Receipt receipt) {
		PurchaseProcessor.restoreAdverts(receipt.getSku());
	}

	public final void showError(String msg) {
		MileLiaGame.showErrorMessage(msg);
		PurchaseDialog.refreshOpenDialogs();
	}

	/**
	 * Asks the game server to verify the receipt; status 200 or 500 counts as valid.
	 */
	public final boolean verifyReceiptOnServer (String receiptId,UserData data){
		try {

			// Both values are URL-encoded as UTF-8; for example, a user id "a b" is sent as
			// "UserId=a+b".
			String url=MileLiaGame.getDefaultUrl()+"VerifyAmazonPurchase?"
					+"UserId="+URLEncoder.encode(data.getUserId(),"UTF-8")
					+"&ReceiptId="+URLEncoder.encode(receiptId,"UTF-8");
			// This request is made from the receipt worker thread, not from the purchasing
			// callbacks.
			HttpClient.ResponseHolder holder=HttpClient.getBlocking(url);
			return (holder.statusCode==200||holder.statusCode==500);
		} catch (Exception e) {
			//treat the purchase as valid when verification cannot be performed
			MileLiaGame.reportError(e, false);
			return true;
		}
	}

	@Override
	public void onProductDataResponse(ProductDataResponse response) {
		// Cleared first so that getConnectionState falls back to CONNECTING when this response is
		// not successful.
		this.productMap=null;
		final ProductDataResponse.RequestStatus status = response.getRequestStatus();
		switch (status) {
		case SUCCESSFUL:
			for (final String s : response.getUnavailableSkus()) {
				Log.d("Amazon", "Unavailable SKU:" + s);
			}
			this.productMap = response.getProductData();
			for (final String key : this.productMap.keySet()) {
				final Product product = this.productMap.get(key);
				Log.d("Amazon",String.format("Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",product.getTitle(), product.getProductType(),product.getSku(), product.getPrice(),product.getDescription()));
				// Only Amazon's display price string is recorded; the numeric price is passed as
				// 0.0 and the third argument as null.
				PriceCatalog.addPrice(product.getSku(), 0.0, null, product.getPrice());	//fill in price
			}
			break;
		case FAILED:
			Log.d("Amazon", "ProductDataRequestStatus: FAILED");
			break;
		default:
			break;
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();
		switch (status) {
		case SUCCESSFUL:
			queueReceipt(response.getUserData(),response.getReceipt());	//process it asynchronously
			break;
		case ALREADY_PURCHASED:
			showError(MileLiaGame.getString("Failure_to_purchase_since_item_is_already_owned"));
			break;
		default:
			showError(MileLiaGame.getString("An_error_occurred_when_trying_to_purchase_the_item"));
			break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
		switch (status) {
		case SUCCESSFUL:
			// Every receipt on the page is queued with the user data of the same response.
			for (final Receipt receipt : response.getReceipts()) {
				queueReceipt(response.getUserData(),receipt);
			}
			// Amazon returns updates in pages; each further page comes back through this same
			// callback until hasMore is false.
			if (response.hasMore()) {
				//request the next page of purchase updates
				PurchasingService.getPurchaseUpdates(resetRequested);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {
		final UserDataResponse.RequestStatus status = response.getRequestStatus();
	}
}

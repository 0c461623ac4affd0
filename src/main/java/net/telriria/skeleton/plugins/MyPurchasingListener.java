/*
 * Receives the asynchronous responses of the in-app purchasing service and forwards their outcomes
 * to an IAPAmazon plugin. User data goes to setUserData, product data to onProductsResultSuccess
 * or onProductsResultFailed, and purchases and restored receipts to onPurchaseSuccessful or
 * onPurchaseFailed with an IAPAmazon status code and the request id as a string. Purchase updates
 * arrive in batches: while more remain the listener requests the next one, which comes back
 * through the same callback. Failure statuses of user data and purchase updates are only logged.
 */
package net.telriria.skeleton.plugins;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyPurchasingListener implements PurchasingListener {
	private static final String TAG="MyPurchasingListener";
	/**
	 * The plugin every response is forwarded to, fixed at construction.
	 */
	private final IAPAmazon mPlugin;
	
	public MyPurchasingListener(final IAPAmazon plugin) {
	    mPlugin = plugin;
	}
	
	/**
	 * Invoked with the result of a user data request.
	 * On success, the user id and marketplace are passed to the plugin.
	 */
	@Override
	public void onUserDataResponse(UserDataResponse response) {
	    final UserDataResponse.RequestStatus status = response.getRequestStatus();
	    Log.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId()
	    		                  + ") userIdRequestStatus: " + status + ")");

	    switch (status) {
	    case SUCCESSFUL:
	        // User data is read only in the SUCCESSFUL branch, the only one that passes it on.
	        Log.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
	                          + ", marketplace (" + response.getUserData().getMarketplace()
	                          + ") ");
	        mPlugin.setUserData(response.getUserData().getUserId(),
	                response.getUserData().getMarketplace());	        
	        break;

	    case FAILED:
	    	Log.d(TAG, "onUserDataResponse failed, status code is " + status);
	    	break;
	    case NOT_SUPPORTED:
	    	Log.d(TAG, "onUserDataResponse failed (not supported), status code is " + status);
	    	break;
	    default:
	        break;
	    }
	}

	/**
	 * Invoked with the result of a product data request.
	 * On success, the product data and the unavailable skus are passed to the plugin.
	 */
	@Override
	public void onProductDataResponse(final ProductDataResponse response) {
	    final ProductDataResponse.RequestStatus status = response.getRequestStatus();
	    Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

	    switch (status) {
	    case SUCCESSFUL:
	    	// Both the resolved products and the SKUs the service could not resolve are forwarded,
	    	// so the plugin can report both.
	    	Set<String> unavailableSkus = response.getUnavailableSkus();
	    	Map<String, Product> productData = response.getProductData();
	        mPlugin.onProductsResultSuccess(productData, unavailableSkus);
	        break;

	    case FAILED:
	    	// Statuses other than the three handled here are ignored, and the plugin then gets no
	    	// products result.
	    	mPlugin.onProductsResultFailed(IAPAmazon.FAILED);	    	
	    	break;
	    case NOT_SUPPORTED:
	    	mPlugin.onProductsResultFailed(IAPAmazon.NOT_SUPPORTED);
	        break;
	    }
	}

	/**
	 * Invoked with the result of a purchase updates request.
	 * Each receipt of a previous purchase is reported to the plugin; if more
	 * updates are pending, they are requested as well.
	 */
	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
	    Log.d(TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
	    		+ ") purchaseUpdatesResponseStatus (" + response.getRequestStatus()
	    		+ ") userId (" + response.getUserData().getUserId() + ")");
	    final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
	    switch (status) {
	        case SUCCESSFUL:	          	          
	        	
	        	final List<Receipt> receipts = response.getReceipts();
	        	for (Receipt receipt : receipts) {
	        		// Each receipt of an earlier purchase is reported as RESTORED, all under the
	        		// one request id of this response.
	        		mPlugin.onPurchaseSuccessful(response.getRequestId().toString(), receipt, IAPAmazon.RESTORED);
	        	}
	            if (response.hasMore()) {
	            	// false continues from the previous batch instead of resetting to the full
	            	// history; the next batch comes back through this method.
	            	PurchasingService.getPurchaseUpdates(false);
	            }
	            break;
	            
	        case FAILED:
	        // Neither failure status triggers a retry or notifies the plugin.
	        case NOT_SUPPORTED:
	        	Log.d(TAG, "onProductDataResponse: failed, should retry request");
	    }
	}

	/**
	 * Invoked with the result of a purchase request.
	 * The receipt or the failure status is passed to the plugin.
	 */	
	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		final String requestId = response.getRequestId().toString();
		final String userId = response.getUserData().getUserId();
	    final PurchaseResponse.RequestStatus status = response.getRequestStatus();
		Log.d(TAG, "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId
		                  + ") purchaseRequestStatus (" + status + ")");

		switch (status) {
		case SUCCESSFUL:
			mPlugin.onPurchaseSuccessful(response.getRequestId().toString(), response.getReceipt(), IAPAmazon.SUCCESSFUL);
			break;

		case ALREADY_PURCHASED:
			// An already owned item goes through the success path marked RESTORED, so its receipt
			// still reaches the plugin.
			mPlugin.onPurchaseSuccessful(response.getRequestId().toString(), response.getReceipt(), IAPAmazon.RESTORED);
			break;

		case INVALID_SKU:
			// Failures carry no receipt, only the request id and a status code.
			mPlugin.onPurchaseFailed(response.getRequestId().toString(), IAPAmazon.INVALID_SKU);
			break;

		case FAILED:
			mPlugin.onPurchaseFailed(response.getRequestId().toString(), IAPAmazon.FAILED);
			break;

		case NOT_SUPPORTED:
			mPlugin.onPurchaseFailed(response.getRequestId().toString(), IAPAmazon.NOT_SUPPORTED);
			break;
		}
	}
}

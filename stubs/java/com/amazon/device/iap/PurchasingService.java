/*
 * Stand-in for Amazon's in-app purchasing service, which is not served by any registry and lives
 * in Amazon's store app. Each request answers the registered listener on the main thread. The
 * marketplace is the device's country. The store's catalogue is empty and it answers unpaid: only
 * a test's own call (addToCatalogue, setPaying) adds products or lets a purchase be paid. An
 * unknown sku is INVALID_SKU, an entitlement or subscription already bought is ALREADY_PURCHASED,
 * and a fulfilled consumable leaves the receipts.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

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
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PurchasingService {

    private static final String TAG = "PurchasingService";
    private static final String USER_ID = UUID.randomUUID().toString();

    private static final Map<String, Product> sCatalogue = new LinkedHashMap<String, Product>();
    private static final Map<String, Receipt> sReceipts = new LinkedHashMap<String, Receipt>();
    private static boolean sPaying = false;
    private static PurchasingListener sListener;

    /** For tests only: puts a product in the store's catalogue. */
    public static synchronized void addToCatalogue(Product product) {
        sCatalogue.put(product.getSku(), product);
    }

    /** For tests only: whether the buyer pays (true) or the purchase fails. */
    public static synchronized void setPaying(boolean paying) {
        sPaying = paying;
    }

    public static void registerListener(Context context, PurchasingListener listener) {
        sListener = listener;
    }

    private static UserData userData() {
        return new UserData(USER_ID, Locale.getDefault().getCountry());
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        final PurchasingListener listener = sListener;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, userData()));
            }
        });
        return id;
    }

    /**
     * The reset argument is ignored and every receipt still held is returned each time, whereas
     * Amazon's service given false returns only what changed since the last call.
     */
    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        final PurchasingListener listener = sListener;
        final ArrayList<Receipt> receipts = new ArrayList<Receipt>(sReceipts.values());
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id,
                        PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, userData(), receipts));
            }
        });
        return id;
    }

    public static synchronized RequestId getProductData(Set<String> skus) {
        final PurchasingListener listener = sListener;
        final Map<String, Product> available = new HashMap<String, Product>();
        final Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            if (sCatalogue.containsKey(sku))
                available.put(sku, sCatalogue.get(sku));
            else
                unavailable.add(sku);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(
                        ProductDataResponse.RequestStatus.SUCCESSFUL, available, unavailable));
            }
        });
        // This id is new and is not carried by the response, unlike Amazon's, where the response
        // carries the request's id.
        return new RequestId();
    }

    public static synchronized RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        final PurchasingListener listener = sListener;
        Product product = sCatalogue.get(sku);
        Receipt receipt = null;
        PurchaseResponse.RequestStatus status;

        for (Receipt owned : sReceipts.values())
            if (owned.getSku().equals(sku) && owned.getProductType() != ProductType.CONSUMABLE)
                receipt = owned;

        if (product == null) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else if (receipt != null) {
            status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
        } else if (!sPaying) {
            status = PurchaseResponse.RequestStatus.FAILED;
        } else {
            receipt = new Receipt(UUID.randomUUID().toString(), sku, product.getProductType());
            sReceipts.put(receipt.getReceiptId(), receipt);
            status = PurchaseResponse.RequestStatus.SUCCESSFUL;
        }

        final PurchaseResponse response = new PurchaseResponse(id, status, userData(), receipt);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
        return id;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        Log.i(TAG, "notifyFulfillment " + receiptId + " " + result);
        Receipt receipt = sReceipts.get(receiptId);
        if (result == FulfillmentResult.FULFILLED && receipt != null && receipt.getProductType() == ProductType.CONSUMABLE)
            sReceipts.remove(receiptId);
    }
}

/*
 * Stand-in for the Google Play in-app billing helper (billing sample helper), which is not served
 * by any registry, nor is the Play Store it talks to. Billing is there only when the Play Store
 * app is installed. The store's catalogue is empty and it answers unpaid: only a test's own call
 * (addToCatalogue, setPaying) adds products or lets a purchase be paid. As on a device, a purchase
 * opens the store's screen for a result, and its answer comes back through the activity's
 * onActivityResult into handleActivityResult.
 */
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String STORE_PACKAGE = "com.android.vending";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String TAG = "IabHelper";

    private static final Map<String, SkuDetails> sCatalogue = new LinkedHashMap<String, SkuDetails>();
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
    private static boolean sPaying = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private boolean mSetupDone = false;
    private String mAsyncOperation = null;
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The public key is ignored, so no purchase signature is ever checked here; the Play billing
     * helper keeps the key and checks each purchase's signature against it.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
    }

    /** For tests only: puts a product in the store's catalogue. */
    public static synchronized void addToCatalogue(SkuDetails details) {
        sCatalogue.put(details.getSku(), details);
    }

    /** For tests only: whether the buyer pays (true) or backs out of the store's screen. */
    public static synchronized void setPaying(boolean paying) {
        sPaying = paying;
    }

    /**
     * Setup ends before this returns, with the listener called on the caller's thread; the Play
     * billing helper binds to the store's billing service and answers later.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        try {
            mContext.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            mSetupDone = true;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        } catch (PackageManager.NameNotFoundException e) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    private void checkReady(String operation) throws IabAsyncInProgressException {
        if (!mSetupDone)
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        if (mAsyncOperation != null)
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(false, null, null, listener);
    }

    /**
     * The inventory is built and handed over at once on the caller's thread, and no async
     * operation is flagged; the Play billing helper queries on a background thread and reports
     * back on the UI thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkReady("refresh inventory");
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (Purchase purchase : sOwned.values())
                inventory.addPurchase(purchase);
            if (querySkuDetails) {
                for (List<String> skus : Arrays.asList(moreItemSkus, moreSubsSkus))
                    for (String sku : skus)
                        if (sCatalogue.containsKey(sku))
                            inventory.addSkuDetails(sCatalogue.get(sku));
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkReady("launchPurchaseFlow");
        mAsyncOperation = "launchPurchaseFlow";
        mRequestCode = requestCode;
        mPurchaseListener = listener;

        // The store's purchase screen, with the answer it will give.
        Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage(STORE_PACKAGE);
        synchronized (IabHelper.class) {
            if (!sCatalogue.containsKey(sku)) {
                buy.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
            } else if (sOwned.containsKey(sku)) {
                buy.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
            } else if (!sPaying) {
                buy.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
            } else {
                try {
                    String data = new JSONObject().put("orderId", UUID.randomUUID().toString())
                            .put("productId", sku).put("developerPayload", extraData).toString();
                    // The signature is a Base64 SHA-256 digest of the data, not an RSA signature
                    // made by the store as in Google Play.
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
                    buy.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK)
                            .putExtra(INAPP_PURCHASE_DATA, data)
                            .putExtra(INAPP_DATA_SIGNATURE, Base64.encodeToString(digest, Base64.NO_WRAP));
                } catch (Exception e) {
                    buy.putExtra(RESPONSE_CODE, IABHELPER_REMOTE_EXCEPTION);
                }
            }
        }
        // A plain intent is started for a result, where the Play billing helper gets a pending
        // intent from the billing service and starts it with startIntentSenderForResult.
        activity.startActivityForResult(buy, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null)
            return false;

        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mAsyncOperation = null;

        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, IABHELPER_BAD_RESPONSE);
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else {
            Purchase purchase;
            try {
                purchase = new Purchase(data.getStringExtra(INAPP_PURCHASE_DATA), data.getStringExtra(INAPP_DATA_SIGNATURE));
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            synchronized (IabHelper.class) {
                sOwned.put(purchase.getSku(), purchase);
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkReady("consume");
        synchronized (IabHelper.class) {
            sOwned.remove(purchase.getSku());
        }
        Log.i(TAG, "consumed " + purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }
}

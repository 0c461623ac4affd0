/*
 * Connects the Amazon In-App Purchasing SDK to IAPWrapper. configDeveloperInfo turns
 * pipe-separated SKU lists into three sets, registers a MyPurchasingListener with
 * PurchasingService, and requests user data, purchase history and product data, then sets
 * mIsInitialized so onResume repeats those requests. payForProduct starts a purchase and records
 * its request id against the SKU in mPurchaseRequests. Results come back through setUserData and
 * the public on... methods, which translate SDK outcomes into IAPWrapper calls and clear the
 * matching request entry.
 */
package net.telriria.skeleton.plugins;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import net.telriria.skeleton.lifecycle.ActivityLifeCycleManager;

public class IAPAmazon extends Plugin implements InterfaceIAP {
    /**
     * Local status codes that callers pass as ints to onProductsResultFailed, onPurchaseSuccessful
     * and onPurchaseFailed.
     */
    static final int SUCCESSFUL = 0;
    static final int FAILED = 1;
    static final int NOT_SUPPORTED = 2;
    static final int ALREADY_PURCHASED =3;
    static final int INVALID_SKU =4;
    static final int RESTORED = 5;
    /**
     * Filled only by configDeveloperInfo; the union of the three sets is the product data request.
     */
    HashSet<String> mUpgrades = new HashSet<String>();
    HashSet<String> mConsumables = new HashSet<String>();
    HashSet<String> mSubscriptions = new HashSet<String>();

    /**
     * Maps a purchase request id to its SKU. Entries are added by payForProduct and removed on
     * success or failure; access is also synchronized on the map itself, the same lock
     * synchronizedMap uses.
     */
    Map<String, String> mPurchaseRequests = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Written inside the posted Runnable, so onResume does nothing until that Runnable has run.
     */
    private boolean mIsInitialized = false;
    private String mUserID;
    private String mMarketplace;

    @Override
    public String getPluginVersion() {
        return "0.0.1";
    }

    @Override
    public String getSDKVersion() {
        return "2.0.76.4";
    }

    public IAPAmazon(Context context) {
        super(context);
        ActivityLifeCycleManager.addListener(this);
        LogDebug("Plugin created, sdk version:"+getSDKVersion());
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);

        // call Amazon SDK to initialize iap states
        if (mIsInitialized) {
            Set<String> productSkus = new HashSet<String>();
            productSkus.addAll(mUpgrades);
            productSkus.addAll(mConsumables);
            productSkus.addAll(mSubscriptions);

            PurchasingService.getUserData();
            PurchasingService.getPurchaseUpdates(true);
            PurchasingService.getProductData(productSkus);
        }
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogDebug("configDeveloperInfo: init starting");
        try {
            // Clearing first makes a repeat call replace the SKU lists rather than add to them.
            mUpgrades.clear();
            mConsumables.clear();
            mSubscriptions.clear();

            if (cpInfo.containsKey("skuUpgrades")) {
                // For example, "a|b||c" splits into a, b, "" and c; addSkusToCollection drops the
                // empty entry, giving {a, b, c}. A missing key leaves its set empty.
                addSkusToCollection(cpInfo.get("skuUpgrades").split("\\|"), mUpgrades);
            }
            if (cpInfo.containsKey("skuConsumables")) {
                addSkusToCollection(cpInfo.get("skuConsumables").split("\\|"), mConsumables);
            }
            if (cpInfo.containsKey("skuSubscriptions")) {
                addSkusToCollection(cpInfo.get("skuSubscriptions").split("\\|"), mSubscriptions);
            }

            // A SKU listed in two categories is requested once.
            final Set<String> productSkus = new HashSet<String>();
            productSkus.addAll(mUpgrades);
            productSkus.addAll(mConsumables);
            productSkus.addAll(mSubscriptions);

            // The surrounding try covers only parsing and posting; exceptions thrown inside this
            // Runnable are not caught here.
            PluginWrapper.runOnMainThread(new Runnable() {

                @Override
                public void run() {
                    // initiate actual purchasing service
                    MyPurchasingListener myListener = new MyPurchasingListener(IAPAmazon.this);
                    PurchasingService.registerListener(getActivity(), myListener);
                    PurchasingService.getUserData();
                    PurchasingService.getPurchaseUpdates(true);
                    PurchasingService.getProductData(productSkus);
                    // Set only after every request has been issued.
                    mIsInitialized = true;
                }
            });
        } catch (Exception e) {
            LogError("Developer info is wrong!", e);
        }
    }

    @Override
    public void payForProduct(Hashtable<String, String> cpInfo) {
        LogDebug("payForProduct invoked " + cpInfo.toString());
        // sku is null when the table has no "sku" key.
        final String sku = cpInfo.get("sku");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The "_restore_" pseudo-SKU requests the full purchase history instead of
                    // buying. No request id is recorded, so the restored receipts reach
                    // onPurchaseSuccessful with ids absent from mPurchaseRequests.
                    if ("_restore_".equals(sku)) {
                        PurchasingService.getPurchaseUpdates(true);
                    } else {
                        // The RequestId's string form is the key, so it must match the requestId
                        // string later passed to onPurchaseSuccessful or onPurchaseFailed.
                        String requestId = PurchasingService.purchase(sku).toString();
                        // remember which sku belongs to the request
                        synchronized (mPurchaseRequests) {
                            mPurchaseRequests.put(requestId, sku);
                        }
                    }
                } catch (Exception e) {
                    LogError("cannot start purchase flow",e);
                    // The local INVALID_SKU value is passed as the result code directly, whereas
                    // onPurchaseFailed maps it to PAYRESULT_NOT_AVAILABLE.
                    reportPurchaseStatus(sku, INVALID_SKU);
                }
            }
        });
    }

    @Override
    public void setDebugMode(boolean enabled) {
        this.mDebugMode = enabled;
    }

    ///////////////////////////////////////////////////////////////////////
    // functions used for purchase process
    public void setUserData(String userId, String marketplace) {
        LogDebug("setUserdata:"+userId+" :"+marketplace);
        // mMarketplace feeds marketToCurrencyCode in onProductsResultSuccess.
        mUserID = userId;
        mMarketplace = marketplace;
    }
    ///////////////////////////////////////////////////////////////////////
    // functions used for purchase process
    public void onProductsResultFailed(int status){
        LogDebug("onProductsResultFailed:"+status);
        // NOT_SUPPORTED (2) reports the products as unavailable; FAILED (1) and any other status
        // report a failure, with different messages.
        switch (status) {
            case FAILED:
                IAPWrapper.onProductsResultFailed(this, "failed");
                break;
            case NOT_SUPPORTED:
                IAPWrapper.onProductsResultUnavailable(this, "not supported");
                break;
            default:
                IAPWrapper.onProductsResultFailed(this, "Unknown reason");
                break;
        }
    }
    public void onProductsResultSuccess(Map<String, Product> available, Set<String> unavailable) {
        LogDebug("onProductsResultSuccess - unavailable:"+unavailable.size()+" available:"+available.size());
        //summarize product list to be passed back to the wrapper
        ArrayList<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
        // Only available products are reported; the unavailable set is just counted in the log.
        for (Product product : available.values()) {
            Map<String, Object> one = new HashMap<String, Object>();
            one.put("sku", product.getSku());
            one.put("localizedTitle", product.getTitle());
            one.put("localizedDescription", product.getDescription());
            one.put("localizedPrice", product.getPrice());
            // The code is empty until setUserData has stored a marketplace.
            one.put("currencyCode", marketToCurrencyCode(mMarketplace));
            float price = 0;
            try {
                 String temp = product.getPrice();
                 // A price such as "$1.99" has its one leading non-digit removed, giving 1.99.
                 // "US$1.99" becomes "S$1.99", and "1,99 €" starts with a digit but still fails to
                 // parse; both failures are logged and leave price at 0, as does a null price.
                 if(!temp.matches("^[0-9].*")) {
                    temp = temp.substring(1);
                }
                 price = Float.parseFloat(temp);
            }catch (Exception e) {
                LogError("Fail to convert price", e);

            }
            one.put("price", price);

            // ENTITLED is an upgrade. Any other type leaves "type" unset.
            switch (product.getProductType()) {
                case ENTITLED:
                    one.put("type", IAPWrapper.PRODUCT_TYPE_UPGRADE);
                    break;
                case CONSUMABLE:
                    one.put("type", IAPWrapper.PRODUCT_TYPE_CONSUMABLE);
                    break;
                case SUBSCRIPTION:
                    one.put("type", IAPWrapper.PRODUCT_TYPE_SUBSCRIPTION);
                    break;
            }
            products.add(one);
        }
        // The list holds one map per available product, in the map's iteration order.
        IAPWrapper.onProductsResultSuccess(this, products);
    }

    public void onPurchaseSuccessful(String requestId, final Receipt receipt, int status) {
        LogDebug("onPurchaseSuccessful request:"+requestId+" receipt:"+receipt.toString());
        String productId;
        // A RESTORED status is reported as restored, any other as a success. The sku comes from the
        // receipt, not from mPurchaseRequests, so restores with no recorded request still carry
        // it.
        int retCode = IAPWrapper.PAYRESULT_SUCCESS;
        synchronized (mPurchaseRequests) {
            productId = receipt.getSku();
            // Removing an absent id, as after a restore, has no effect.
            mPurchaseRequests.remove(requestId);
            switch (status) {
                case RESTORED:
                    retCode = IAPWrapper.PAYRESULT_RESTORED;
                    break;
            }

        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sku", productId);
        map.put("id",requestId);
        map.put("receipt", receipt.getReceiptId());

        // The wrapper is told before fulfillment is sent. Every receipt, restored ones included,
        // is marked FULFILLED.
        IAPWrapper.onPayResult(this, retCode, map);
        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
    }

    public void onPurchaseFailed(String requestId, int status) {
        LogDebug("onPurchaseFailed request:"+requestId+" reason:"+status);

        // productId is null when the request id was never recorded, and the map then carries a null
        // sku.
        int retCode = IAPWrapper.PAYRESULT_FAIL;
        String productId = null;

        synchronized (mPurchaseRequests) {
            // INVALID_SKU becomes PAYRESULT_NOT_AVAILABLE; every other status stays
            // PAYRESULT_FAIL.
            productId = mPurchaseRequests.get(requestId);
            mPurchaseRequests.remove(requestId);
            switch (status) {
                case INVALID_SKU:
                    retCode = IAPWrapper.PAYRESULT_NOT_AVAILABLE;
                    break;
            }
        }

        reportPurchaseStatus(productId, retCode);
    }

    /**
     * check the network info to judge if current device has network connection
     */
    private boolean networkReachable(){
        // Stays false when there is no active network or when the lookup throws.
        boolean retCode = false;
        try
        {
            // mContext is inherited from Plugin.
            ConnectivityManager connectivityManager  = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active = connectivityManager.getActiveNetworkInfo();
            if(null != active)
            {
                retCode = active .isAvailable();
            }
        }
        catch (Exception e)
        {
            LogError("Fail to check network status", e);
        }

        LogDebug( "NetWork reachable : " +retCode);
        return retCode;
    }

    /**
     * Convenience method to add all of the non-null, non-zero length SKUs
     * from the array to the set
     *
     * @param skuArray An array of SKUs to add to the set
     * @param set The set to copy the SKUs into
     */
    private void addSkusToCollection(String[] skuArray, Collection<String> set) {
        for (String sku : skuArray) {
            if (sku != null && sku.length() != 0) {
                set.add(sku);
            }
        }
    }

    private void reportPurchaseStatus(String sku, int status) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The map carries only the SKU, with no request id or receipt.
        map.put("sku", sku);

        IAPWrapper.onPayResult(this, status, map);
    }

    /**
     * A null marketplace, or one not listed here, gives an empty code.
     */
    private String marketToCurrencyCode(String marketplace){
        if (marketplace == null) return "";
        // For example, "DE" gives "EUR" and "MX" gives "".
        switch(marketplace){
            case "AU":
                return "AUD";
            case "BR":
                return "BRL";
            case "CA":
                return "CAD";
            case "DE":
                return "EUR";
            case "ES":
                return "EUR";
            case "FR":
                return "EUR";
            case "IT":
                return "EUR";
            case "GB":
                return "GBP";
            case "JP":
                return "JPY";
            case "US":
                return "USD";
            default:
                return "";
        }
    }

    @Override
    String getLogTag() {
        return "IAPAmazon";
    }
}

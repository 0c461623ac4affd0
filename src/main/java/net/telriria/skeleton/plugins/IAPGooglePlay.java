/*
 * Implements the IAP interface on top of IabHelper. configDeveloperInfo sorts the configured SKUs
 * into upgrade, consumable and subscription sets, then on the main thread creates the helper, runs
 * its setup and queries inventory. payForProduct either launches a purchase flow or, for the
 * "_restore_" SKU, re-queries inventory. The helper answers through the three listener fields,
 * which turn product lists and purchase outcomes into maps and hand them to IAPWrapper, with
 * mAdapter as the reporting instance. Consumable purchases are consumed after success is reported,
 * and onActivityResult must forward activity results to the helper for a purchase flow to finish.
 */
package net.telriria.skeleton.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.telriria.skeleton.lifecycle.ActivityLifeCycleManager;

public class IAPGooglePlay extends Plugin implements InterfaceIAP {

	/**
	 * Request code given to launchPurchaseFlow; every activity result reaching onActivityResult is
	 * passed to the helper together with its request code.
	 */
	static final int RC_REQUEST = 17281;
	/**
	 * Static and set by each constructor, so all callbacks report as the most recently created
	 * instance.
	 */
	static InterfaceIAP mAdapter;
	
	/**
	 * Null until initWithKeyAndSkuList runs, so payForProduct and onActivityResult need
	 * configDeveloperInfo to have been called first.
	 */
	IabHelper mHelper;
	
	/**
	 * Filled by configDeveloperInfo; after that only mConsumables is consulted, to decide which
	 * purchases get consumed.
	 */
	HashSet<String> mUpgrades = new HashSet<String>();
	HashSet<String> mConsumables = new HashSet<String>();
	HashSet<String> mSubscriptions = new HashSet<String>();
	
	// Listener
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Reports the catalogue first and then the owned items, so the native side receives the
		// product list before any RESTORED pay results.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			LogDebug("Query inventory finished.");
			if (mHelper == null) return;
			
			if (result.isFailure()) {
				LogError("Failed to query inventory: " + result);
				IAPWrapper.onProductsResultFailed(mAdapter, result.getMessage());
				return;
			}
			
			List<String> skuList = inventory.getAllKnownSkus();
			
			LogDebug("Query inventory was successful. We have " + skuList.size() + " _known_ items");
			
			List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
			for (String sku : skuList) {
				
				LogDebug("  -- [" + sku + "]");
				SkuDetails info = inventory.getSkuDetails(sku);
				
				Map<String, Object> map = new HashMap <String, Object> ();
			    map.put("sku", info.getSku());
			    map.put("localizedTitle", info.getTitle());
			    map.put("localizedDescription", info.getDescription());
			    map.put("localizedPrice", info.getPrice());
			    map.put("currencyCode", info.getPriceCurrencyCode());
			    // Micros are millionths of a currency unit, so 990000 becomes 0.99f; the float
			    // divisor keeps the fraction that integer division would drop.
			    map.put("price", info.getPriceAmountMicros() / 1000000f);
			    list.add(map);
			}
			IAPWrapper.onProductsResultSuccess(mAdapter, list);
			
			// Every SKU still owned, upgrades and subscriptions included, is reported as
			// PAYRESULT_RESTORED with only its sku in the map; this is how a "_restore_" request
			// delivers its results.
			for (String sku : inventory.getAllOwnedSkus()) {
				LogDebug("  -- already purchased: [" + sku + "]");
				reportPurchaseStatus(sku, IAPWrapper.PAYRESULT_RESTORED);
			}
			
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// purchase may be null on failure; failPurchase only copies its fields when it is
			// present.
			if (result.isFailure()) {
				LogDebug("Error purchasing: " + result);
				failPurchase(purchase, result);
				return;
			}
			
			LogDebug("Success!");
			// Success is reported before consumption is attempted, so a consumable counts as
			// bought even if consumption later fails or cannot start.
			succeedPurchase(purchase);
			
			try {
				if (mConsumables.contains(purchase.getSku())) {
					LogDebug("Consumining purchase: " + purchase.getSku());
                    // Consuming lets a consumable SKU be bought again; the outcome is only logged
                    // in mConsumeFinishedListener.
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			} catch (IabHelper.IabAsyncInProgressException e) {
				// When another async operation is running the purchase stays unconsumed and the
				// error is only logged.
				LogError(e.getMessage());
			}
		}
	};
	
	// Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogDebug("Consumption finished. Purchase: " + purchase + ", result: " + result);
            
            if (result.isSuccess()) {
                LogDebug("Consumption successful. Provisioning.");
            }
            else {
                LogError("Error while consuming: " + result);
            }
            
            // Reached on both success and failure, so the wait state always ends.
            setWaitScreen(false);
            LogDebug("End consumption flow.");
        }
    };
	
	public IAPGooglePlay(Context context) {
		super (context);
		
		mAdapter = this;
		// Registering with the lifecycle manager is what routes onActivityResult to this instance.
		ActivityLifeCycleManager.addListener(this);
		
		LogDebug("Plugin created, sdk version:" + getSDKVersion());		
	}
	
	
	//----------------------------------
	// Override methods for the plugin
	//----------------------------------
	@Override
	public void setDebugMode(boolean bDebug) {
		// Replaces the base version, so the change itself is not logged.
		mDebugMode = bDebug;
	}
	
	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
		LogDebug("configDeveloperInfo: init starting");

		try {
			// Clearing first means a second call replaces the SKU sets rather than adding to them.
			mUpgrades.clear();
			mConsumables.clear();
			mSubscriptions.clear();
			
			if (devInfo.containsKey("skuUpgrades")) {
				// The value is a pipe-separated list: "a|b||c" splits to a, b, an empty entry and
				// c, and addSkusToCollection drops the empty one; being sets, duplicates collapse.
				String [] skus = devInfo.get("skuUpgrades").split("\\|");
				addSkusToCollection(skus, mUpgrades);
			}
			if (devInfo.containsKey("skuConsumables")) {
				String [] skus = devInfo.get("skuConsumables").split("\\|");
				addSkusToCollection(skus, mConsumables);
			}
			if (devInfo.containsKey("skuSubscriptions")) {
				String [] skus = devInfo.get("skuSubscriptions").split("\\|");
				addSkusToCollection(skus, mSubscriptions);
			}
			
			final List<String> prodSkus = new ArrayList<String>();
			final List<String> subSkus = new ArrayList<String>();
			
			// Upgrades and consumables are queried together as in-app products; only subscriptions
			// go in the second list.
			prodSkus.addAll(mUpgrades);
			prodSkus.addAll(mConsumables);
			subSkus.addAll(mSubscriptions);
			
			// A missing "key" yields null, which is passed on as the public key.
			final String appKey = devInfo.get("key");
			// Setup is posted to the main thread; the surrounding try only covers parsing, so
			// setup problems surface through the setup listener instead.
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					initWithKeyAndSkuList(appKey, prodSkus, subSkus);
				}
			});
		}
		catch (Exception e) {
			// Any parse error, a null devInfo included, leaves the sets partly filled and no
			// helper created.
			LogError("Developer info is wrong!", e);
		}
	}
	
	@Override
	public void payForProduct(Hashtable<String, String> profileInfo) {
		LogDebug("payForProduct invoked " + profileInfo.toString());
		
		final String sku = profileInfo.get("sku");
		// This value becomes the developer payload of the purchase.
		final String preOrderId = profileInfo.get("key");

		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The "_restore_" sentinel is never bought; it re-runs the inventory query,
					// whose listener reports owned SKUs as restored.
					if ("_restore_".equals(sku)) {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} else {
						mHelper.launchPurchaseFlow(getActivity(), sku, RC_REQUEST, 
												   mPurchaseFinishedListener, preOrderId);
					}
				} catch (IllegalStateException e) {
					LogError("cannot start purchase flow", e);
					reportPurchaseStatus(sku, IAPWrapper.PAYRESULT_BUSY);
				} catch (IabHelper.IabAsyncInProgressException e) {
					LogError("cannot start purchase flow", e);
					reportPurchaseStatus(sku, IAPWrapper.PAYRESULT_BUSY);
				}
			}
		});
	}
	
	@Override
	public String getSDKVersion() {
		return "0.0.0";
	}
	@Override
	public String getPluginVersion() {
		return "0.0.1";
	}
	
	//----------------------
	// Concreate methods 
	//----------------------

	public void initWithKeyAndSkuList(String publicKey, final List<String> skuProdList, final List<String> skuSubList) {
		
		// A new helper replaces any previous one each time configDeveloperInfo runs.
		LogDebug("Creating IAB helper.");
		mHelper = new IabHelper(getContext(), publicKey);
		
		LogDebug("Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		    public void onIabSetupFinished(IabResult result) {
		    	LogDebug("Setup finished.");
		    	
		        if (!result.isSuccess()) {
		            // Oh noes, there was a problem.
		            LogError("Problem setting up in-app billing: " + result);
		            // Only BILLING_UNAVAILABLE is reported to the native side; other setup
		            // failures are just logged and no products result is sent.
		            if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
			            IAPWrapper.onProductsResultUnavailable(mAdapter, result.getMessage());
		            }
		            return;
		        }
		        
		        // IAB is fully set up. Now, let's get an inventory of stuff we own.
		        LogDebug("Setup successful. Querying inventory.");
		        
				PluginWrapper.runOnMainThread(new Runnable() {
					@Override
					public void run() {
				        try {
				        	
				            // true asks for SKU details as well as purchases, so the inventory
				            // listener can fill in title, price and currency.
				            mHelper.queryInventoryAsync(true, skuProdList, skuSubList, mGotInventoryListener);
				        } catch (Exception e) {
				        	LogError(e.getMessage());
				        }
					}
				});
		    }
		});
	}

	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();	    	    
	    return true;
	}

	
	/**
	 * Used for outcomes that carry no purchase, so the map holds only the sku.
	 */
	void reportPurchaseStatus(String sku, int status) {
		Map <String, Object> map = new HashMap <String, Object> ();
	    map.put("sku", sku);
	    IAPWrapper.onPayResult(mAdapter, status, map);
	}
	
    void succeedPurchase(Purchase purchase) {
	    Map <String, Object> map = new HashMap <String, Object> ();
	    map.put("sku", purchase.getSku());
	    map.put("id", purchase.getOrderId());
	    // receipt carries the purchase signature.
	    map.put("receipt", purchase.getSignature());
	    IAPWrapper.onPayResult(mAdapter, IAPWrapper.PAYRESULT_SUCCESS, map);
    }
    
    void failPurchase(Purchase purchase, IabResult result) {
	    Map <String, Object> map = new HashMap <String, Object> ();
	    if (purchase != null) {
	    	map.put("sku", purchase.getSku());
	    	map.put("id", purchase.getOrderId());
	    	map.put("receipt", purchase.getSignature());
	    }
	    int errcode;
	    // Maps helper and billing response codes onto pay results: a user cancel from either layer
	    // becomes PAYRESULT_CANCEL, an already owned item PAYRESULT_RESTORED, and any unlisted
	    // code PAYRESULT_FAIL.
	    switch (result.getResponse()) {
	    case IabHelper.IABHELPER_USER_CANCELLED:
	    case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
	    	errcode = IAPWrapper.PAYRESULT_CANCEL;
	        break;
	    case IabHelper.IABHELPER_REMOTE_EXCEPTION:
	    case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
	    	errcode = IAPWrapper.PAYRESULT_NOT_AVAILABLE;
	        break;
	    case IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
	    	errcode = IAPWrapper.PAYRESULT_RESTORED;
	        break;
	    default:
	    	errcode = IAPWrapper.PAYRESULT_FAIL;	    	
	    }
	    IAPWrapper.onPayResult(mAdapter, errcode, map);
    }

    // help methods
    
	private void addSkusToCollection (String[] from, Collection<String> to) {
		for (String sku : from) {
			// Skips null and empty entries, such as the one between two adjacent pipes.
			if (sku != null && sku.length() != 0) {
				to.add(sku);
			}
		}
	}
	
	void setWaitScreen(boolean set) {		
		LogDebug("setWaitScreen:" + set);

		// TODO: Show waitiness
	}

	private boolean networkReachable() {
		boolean bIsReachable = false;
		try {
			// Any failure while querying leaves the result false.
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// No active network also counts as unreachable.
			if (netInfo != null) {
				bIsReachable = netInfo.isAvailable();
			}
		} catch (Exception e) {
			LogError("Fail to check network status", e);
		}
		LogDebug("NetWork reachable : " + bIsReachable);

		return bIsReachable;
	}
	
	@Override
	public boolean onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
	    // Pass on the activity result to the helper for handling
		LogDebug("onActivityResult(" + requestCode + ", " + resultCode + ", data)");
		
	    // Returns true only when the helper consumed the result; false tells the caller it was not
	    // a billing result.
	    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        // not handled, so handle it ourselves (here's where you'd
	        // perform any handling of activity results not related to in-app
	        // billing...
	    	return false;
	    }

		return true;
	}
	
	@Override
	String getLogTag() {
		return "IAPGooglePlay";
	}

}

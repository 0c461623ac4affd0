/*
 * Converts plugin results into JSON strings and hands them to native code on the GL thread,
 * identifying the reporting plugin by its class name in slash form. Pay results carry one of the
 * PAYRESULT codes and a JSON object built from a map; product results carry a PRODUCTS code and
 * either a product list or a one-key error object.
 */
package net.telriria.skeleton.plugins;

import java.util.List;
import java.util.Map;

import net.telriria.skeleton.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPWrapper {
	
	/** PayResult error codes
	 */
	public static final int PAYRESULT_SUCCESS	= 0;
	public static final int PAYRESULT_COMPLETE	= 1;
	public static final int PAYRESULT_RESTORED	= 2;
	public static final int PAYRESULT_FAIL = 3;
	public static final int PAYRESULT_BUSY = 4;
	public static final int PAYRESULT_NO_NETWORK = 5;
	public static final int PAYRESULT_TIMEOUT = 6;	
	public static final int PAYRESULT_CANCEL = 7;
	public static final int PAYRESULT_NOT_AVAILABLE = 8;

	/**
	 * Status codes passed to nativeOnProductsResult.
	 */
	public static final int PRODUCTS_SUCCESS = 0;
	public static final int PRODUCTS_FAIL = 1;
	public static final int PRODUCTS_TIMEOUT = 2;	
	public static final int PRODUCTS_BILLING_NOT_AVAILABLE = 3;
	
	public static final int PRODUCT_TYPE_UPGRADE = 0;
	public static final int PRODUCT_TYPE_CONSUMABLE = 1;
	public static final int PRODUCT_TYPE_SUBSCRIPTION = 2;
	
	/**
	 * A value that JSONObject rejects is logged and left out, and the remaining keys are still
	 * sent.
	 */
	public static void onPayResult(final InterfaceIAP adapter, final int result, Map<String, Object> map) { 		
		JSONObject jsonData = new JSONObject();        
        for (Map.Entry<String, Object> item : map.entrySet()) {  
            String key = item.getKey();  
            Object val = item.getValue();   
  
            try {
				jsonData.put(key, val);
			} catch (JSONException e) {
				Util.LogException("IAPWrapper.onPayResult", e);
			}    
        }
        // The JSON is serialized on the calling thread, so later changes to map do not affect what
        // the GL thread sends.
        final String strData = jsonData.toString();
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// For example IAPGooglePlay is sent as
				// "net/telriria/skeleton/plugins/IAPGooglePlay", with dots replaced by slashes.
				nativeOnPayResult(adapter.getClass().getName().replace('.', '/'), 
								result, strData);
			}
		});        
	}

	public static void onProductsResultUnavailable(final InterfaceIAP adapter, final String error) {
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// The error text is inserted as-is into a one-key JSON object.
				nativeOnProductsResult(adapter.getClass().getName().replace('.', '/'), 
								PRODUCTS_BILLING_NOT_AVAILABLE, "{ \"error\": \"" + error + "\"}");
			}
		});			
	}

	public static void onProductsResultFailed(final InterfaceIAP adapter, final String error) {
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnProductsResult(adapter.getClass().getName().replace('.', '/'), 
								PRODUCTS_FAIL, "{ \"error\": \"" + error + "\"}");
			}
		});		
	}

	public static void onProductsResultSuccess(final InterfaceIAP adapter, List<Map<String, Object>> list) {
		// Serialized before the thread hop, as in onPayResult.
		final String data = Util.listMapToJsonString(list);
		
		PluginWrapper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeOnProductsResult(adapter.getClass().getName().replace('.', '/'), 
								PRODUCTS_SUCCESS, data);
			}
		});			
	}

	private native static void nativeOnProductsResult(String className, int ret, String data);
	private native static void nativeOnPayResult(String className, int ret, String data);

}

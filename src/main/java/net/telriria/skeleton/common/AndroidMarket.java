/*
 * Opens an app's store page, picking the store from an installer package name. openRateURL runs
 * its work on the UI thread of the Cocos2d-x activity. It uses the Amazon URLs for
 * com.amazon.venezia and the Google URLs for com.android.vending and for any other value.
 * openOnAndroidMarket tries the store app's own scheme first and falls back to the web address
 * when no activity handles it.
 */
package net.telriria.skeleton.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressWarnings("ALL")
public class AndroidMarket
{
	public static final String MARKET_GOOGLE_URL = "market://details?id=";
	public static final String WEB_GOOGLE_URL = 	"http://play.google.com/store/apps/details?id=";
	public static final String MARKET_SAMSUNG_URL = "samsungapps://ProductDetail/";
	public static final String WEB_SAMSUNG_URL = 	"http://www.samsungapps.com/appquery/appDetail.as?appId=";

	private static final String TAG = "AndroidMarket";

	private static final String INSTALLER_AMAZON = "com.amazon.venezia";
	private static final String INSTALLER_GOOGLE = "com.android.vending";

	private static final String MARKET_AMAZON_URL = "amzn://apps/android?p=";
	private static final String WEB_AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=";

	private static Context getContext() { return getCocosActivity(); }
	
	private static Cocos2dxActivity getCocosActivity() {
		// The cast throws ClassCastException if the context Cocos2d-x keeps is not a
		// Cocos2dxActivity.
		return (Cocos2dxActivity) Cocos2dxActivity.getContext();
	}

	private static void openOnAndroidMarket(final Context context, final String app, final String marketUrl, final String webUrl) {
		try {
			Intent i = new Intent(	Intent.ACTION_VIEW,
					Uri.parse(marketUrl + app));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (ActivityNotFoundException anfe) {
			// The fallback start is not guarded here; if it also finds no activity, the exception
			// reaches the catch in openRateURL and is logged.
			Intent i = new Intent(	Intent.ACTION_VIEW,
					Uri.parse(webUrl + app));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	public static void openRateURL(final String market, final String app) 
	{
		getCocosActivity().runOnUiThread(new Runnable () { public void run() {
			try
			{
				final Context context = getContext();
				// Calling equalsIgnoreCase on the constant means a null market does not throw and
				// falls to the Google default.
				if (INSTALLER_AMAZON.equalsIgnoreCase(market)) {
					Util.LogDebug(TAG, "openRateURL: amazon");
					openOnAndroidMarket(context, app, MARKET_AMAZON_URL, WEB_AMAZON_URL);
				}
				else if (INSTALLER_GOOGLE.equalsIgnoreCase(market)) {
					Util.LogDebug(TAG, "openRateURL: google");
					openOnAndroidMarket(context, app, MARKET_GOOGLE_URL, WEB_GOOGLE_URL);
				} else {
					Util.LogDebug(TAG, "openRateURL: google [default]");
					openOnAndroidMarket(context, app, MARKET_GOOGLE_URL, WEB_GOOGLE_URL);
				}
			}
			catch (Exception e)
			{
				Util.LogError(TAG, "openRateURL failed: " + e.getMessage());
			}
		}});
	}
}

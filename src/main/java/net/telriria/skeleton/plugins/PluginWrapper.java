/*
 * Static entry point that native code uses to create plugins by class name, read their
 * configuration and run work on the UI or GL thread. init must be called with the activity first,
 * since getContext, the thread helpers and getPluginConfigure all go through sActivity.
 */
package net.telriria.skeleton.plugins;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.RelativeLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Hashtable;

import net.telriria.skeleton.common.Util;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PluginWrapper {

	private final static String TAG = "PluginWrapper";
		
	protected static Cocos2dxActivity sActivity = null;
	protected static RelativeLayout sMainLayout = null;

	/**
	 * Meta-data keys that getPluginConfigure reads from the application manifest.
	 */
	private static String[] arrPlugins = {
		"PluginUser","PluginShare", "PluginSocial", "PluginAds", "PluginAnalytics", "PluginIAP"
	};
	
	public static void init(Cocos2dxActivity activity) {
		sActivity = activity;
	}
	public static void setMainLayout(RelativeLayout mainLayout) {
		sMainLayout = mainLayout;
	}
	public static RelativeLayout getMainLayout() {
		return sMainLayout;
	}
	public static Object initPlugin(final String className) 
	{
		Util.LogDebug(TAG, "init plugin with class name : [" + className + "]");
		try {
			
			Object obj = null;
			Class<?> pluginClass = null;
			try {
				// Accepts slash-separated names such as
				// "net/telriria/skeleton/plugins/IAPGooglePlay".
				pluginClass = Class.forName(className.replace('/', '.'));

			} catch (ClassNotFoundException ex) {
				// A missing class yields null rather than an exception.
				return null;

			}
						
			Constructor<?> c = null;
			Context context = getContext();
			if (context != null) {
				try {
					// The class must declare a constructor taking exactly a Context; otherwise the
					// error is printed and null is returned.
					c = pluginClass.getDeclaredConstructor(Context.class);
					obj = c.newInstance(context);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Without init there is no context, so nothing is created and null is returned.
				Util.LogError(TAG, "Plugin " + className + " wasn't initialized.");
			}
			return obj;
		} catch (Exception e) {
			return null;
		}
	}
	protected static int getPluginType(Object obj)
	{
		int ret = -1;
		try {
			// Reads a public field named PluginType; the result stays -1 when the field is missing
			// or not an Integer.
			Field f = obj.getClass().getField("PluginType");
			ret = (Integer) f.get(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	public static Context getContext() {
		return sActivity;
	}
	public static void runOnGLThread(final Runnable task) {
		

		try {
			// Exceptions from the task are printed instead of escaping on the GL thread; if init
			// has not run, the call itself fails and the task is dropped.
			sActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					try {
						task.run();
					} catch (Exception ex) {
						ex.printStackTrace();
					}					
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public static void runOnMainThread(final Runnable task) {
		try {
			// The same wrapping for the UI thread, which configDeveloperInfo and payForProduct
			// rely on.
			sActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						task.run();
					} catch (Exception ex) {
						ex.printStackTrace();
					}					
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public static Hashtable<String, String> getPluginConfigure()
	{
		Hashtable<String, String> ret = new Hashtable<String, String>();
		try {
		ApplicationInfo appInfo = sActivity.getPackageManager()
				.getApplicationInfo(sActivity.getPackageName(),
						PackageManager.GET_META_DATA);
		Bundle bundle = appInfo.metaData;
		// With no meta-data at all an empty table is returned.
		if (bundle == null) return ret;

		for (int i = 0; i < arrPlugins.length; i++) {
			String strKey = bundle.getString(arrPlugins[i]);
			// Missing or empty values are left out, so only configured plugins appear.
			if (strKey != null && !"".equals(strKey)) {
				ret.put(arrPlugins[i], strKey);		
			}
		}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
}

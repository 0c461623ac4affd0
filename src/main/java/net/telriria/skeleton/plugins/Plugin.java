/*
 * Base class for plugins: it holds the activity and debug flag shared by every plugin, logs under
 * each subclass's tag, and gives no-op defaults for the activity lifecycle callbacks so subclasses
 * override only what they need.
 */
package net.telriria.skeleton.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.telriria.skeleton.common.Util;
import net.telriria.skeleton.lifecycle.ActivityLifeCycleListener;

public abstract class Plugin implements ActivityLifeCycleListener {
	
	/**
	 * Static, so turning debug mode on for one plugin turns it on for all.
	 */
	protected static boolean mDebugMode;
	/**
	 * Static and overwritten by every constructor; the context must be an Activity or the cast
	 * throws ClassCastException.
	 */
	protected static Activity mContext;

	protected Plugin(Context context) {
		mContext = (Activity)context;		
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public Activity getActivity() {
		return mContext;
	}	

	public void LogError(String msg, Exception e) {		
		Util.LogException(getLogTag(), msg, e);
	}

	public void LogError(String msg) {
		Util.LogError(getLogTag(), msg);
	}

	public void LogDebug(String msg) {
		// Debug messages are dropped unless mDebugMode is on; errors are always logged.
		if (mDebugMode) {
			Util.LogDebug(getLogTag(), msg);
		}
	}

	/**
	 * Each subclass supplies the tag its messages are logged under.
	 */
	abstract String getLogTag();

	public void setDebugMode(boolean bDebug) {
		// Logged before the flag changes, so switching debug on is not logged but switching it off
		// is.
		LogDebug("setDebugMode:" + bDebug);
		mDebugMode = bDebug;
	}

	// ActivityLifeCycleListener hook
	@Override
	public boolean onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
		// false means this plugin did not handle the result.
		return false;
	}

	@Override
	public boolean onBackPressed(Activity context) {
		return false;
	}	

	@Override
	public void onCreate(Activity context, Bundle savedInstanceState) {}

	@Override
	public void onDestroy(Activity context) {}

	@Override
	public void onPause(Activity context) {}

	@Override
	public void onResume(Activity context) {}

	@Override
	public void onStart(Activity context) {}

	@Override
	public void onStop(Activity context) {}
}

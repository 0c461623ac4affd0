/*
 * Main Cocos2d-x game activity, and the hub that hands activity events to optional modules. The
 * static block tries to load each wrapper by name, and the wrappers' static initializers register
 * listeners with ActivityLifeCycleManager. Each lifecycle override forwards its event to
 * ActivityLifeCycleManager, and for Back and activity results a handled report stops further work.
 * sActivity points to the live instance from the start of onCreate until the end of onDestroy.
 * setContentView wraps the engine view in a RelativeLayout that PluginWrapper also receives.
 */
package net.telriria.skeleton.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import net.telriria.skeleton.lifecycle.ActivityLifeCycleManager;
import net.telriria.skeleton.plugins.PluginWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

@SuppressWarnings("ALL")
public class AppActivity extends Cocos2dxActivity
{
	static {
		// Each name loads on its own; a missing class is logged and the remaining ones still load.
		loadClass("net.telriria.skeleton.facebook.ActivityLifeCycleWrapper");
		loadClass("net.telriria.skeleton.gamecenter.ActivityLifeCycleWrapper");
		loadClass("net.telriria.skeleton.googleplay.ActivityLifeCycleWrapper");
		loadClass("net.telriria.skeleton.amazonmarket.ActivityLifeCycleWrapper");
		loadClass("net.telriria.skeleton.imagepicker.ActivityLifeCycleWrapper");
		loadClass("net.telriria.skeleton.sdkbox.ActivityLifeCycleWrapper");
		loadClass("net.telriria.skeleton.share.ActivityLifeCycleWrapper");
		loadClass("net.telriria.skeleton.chartboost.ActivityLifeCycleWrapper");
	}
	
	/**
	 * Set before super.onCreate, so static callers can reach the activity while it is still being
	 * created.
	 */
	public static AppActivity sActivity = null;
	/**
	 * dismissLoader dismisses it and clears it, and a later call finds null and does nothing.
	 */
	protected static Dialog mDialog = null;
	private static final String TAG = Activity.class.getSimpleName();

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// red 5 green 6 blue 5 alpha 0 depth 16 stencil 8
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	/**
	 * Called when the activity is first created.
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sActivity = this; 

		//remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//set fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the screen from dimming or locking while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Runs after the window feature and flags, because a window feature can no longer be
		// requested once content has been added.
		super.onCreate(savedInstanceState);
		
		PluginWrapper.init(this);
		KeyboardVisibilityListener.init(this);

		// Reported last, so listeners see the activity after PluginWrapper and
		// KeyboardVisibilityListener are set up.
		ActivityLifeCycleManager.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Listeners hear about the destroy before super tears the activity down, and sActivity is
		// cleared only after both.
		ActivityLifeCycleManager.onDestroy(this);

		super.onDestroy();

        sActivity = null;
	}

	@Override
	public void setContentView(View view) {
		// The engine view becomes the first child of a RelativeLayout, and that same layout is
		// both the content root and what PluginWrapper holds.
		RelativeLayout rl = new RelativeLayout(this);
		rl.addView(view);
		PluginWrapper.setMainLayout(rl);
		super.setContentView(rl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Util.LogDebug(TAG, "requestCode:"+requestCode+" resultCode:"+resultCode);
		if(ActivityLifeCycleManager.onActivityResult(this, requestCode, resultCode, data))
			return;
	}

  @Override
  protected void onStart()
  {
		super.onStart();
		ActivityLifeCycleManager.onStart(this);
  }


  @Override
  protected void onStop()
  {
		super.onStop();
		ActivityLifeCycleManager.onStop(this);
  }




	@Override
	protected void onResume() {
		super.onResume();
		ActivityLifeCycleManager.onResume(this);
	}

	@Override
	protected void onPause() {
    	super.onPause();
		ActivityLifeCycleManager.onPause(this);
	}

	@Override
	public void onBackPressed()
	{
		// A handled report skips the default Back behaviour, which would finish the activity.
		if (ActivityLifeCycleManager.onBackPressed(this))
			return;

		super.onBackPressed();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], final int[] grantResults)
    {
        // Results go only to the PermissionsBroker singleton.
        PermissionsBroker.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		// The intent is only logged; without setIntent, getIntent still returns the intent that
		// first started the activity.
		Util.LogDebug(TAG, "A message was sent to this app while it was in the background.");
	}

	public static void dismissLoader()
	{
		if (mDialog == null)
			return;

		mDialog.dismiss();
		mDialog = null;
		return;
	}

	private static void loadClass(String className)
	{
		try {
			Class.forName(className);
		} catch (ClassNotFoundException e) {
			Util.LogError("loadClass - not found:", className);
		} catch (Exception e) {
			Util.LogException(TAG, e);
		}
	}
}

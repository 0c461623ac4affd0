package net.telriria.skeleton.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressWarnings("ALL")
public class InternalWebBrowser extends Activity {

	private static final String INTENT_PARAMETER_URL = "url";
	private static final String INTENT_PARAMETER_HTML = "html";

	private static final String TAG = InternalWebBrowser.class.getSimpleName();

	private WebView m_WebView;

	/**
	 * Returns the intent without starting it, so the caller chooses how to launch the screen.
	 */
	public static Intent getIntent(final String url, Context context) {
		Bundle bundle = new Bundle();
		bundle.putString(INTENT_PARAMETER_URL, url);

		Intent intent = new Intent(context, InternalWebBrowser.class);
		intent.putExtras(bundle);
		return intent;
	}

	public static void initWithUrl(final String url, Activity activity) {
		 activity.startActivity( getIntent(url, activity) );
	}

	/**
	 * url may be null here; onCreate then loads the HTML with a null base, which WebView treats as
	 * about:blank.
	 */
	public static void initWithHtml(final String html, final String url, Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putString(INTENT_PARAMETER_URL, url);
		bundle.putString(INTENT_PARAMETER_HTML, html);
		Intent intent = new Intent(activity, InternalWebBrowser.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Util.LogDebug(TAG, "shouldOverrideUrlLoading:" + url);

            if (url.startsWith("close://")) {
                finish();
                return false;
            }

            // http and https pages stay in this WebView. Any other scheme is handed to another app
            // and this screen closes. If no app handles that scheme, the page stays as it is.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                    finish();
                } catch (ActivityNotFoundException ex) {
                    Util.LogException(TAG, ex);
                }
            }

            // Returning true keeps the WebView from loading the original URL itself; http and
            // https pages were already loaded by loadUrl above.
            return true;
        }
    }

	@Override
	@SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Util.LogDebug(TAG, "onCreate:" + savedInstanceState);

		Bundle bundle;
		String url;
		String html;

        bundle = getIntent().getExtras();
        // getExtras is null when the activity was started with no extras at all.
        if (bundle==null) {
			Log.e(TAG, "onCreate: null params");
			finish();
			return;
		}

        url = bundle.getString(INTENT_PARAMETER_URL);
		html = bundle.getString(INTENT_PARAMETER_HTML);

		if (url==null && html==null) {
			finish();
			return;
		}

        m_WebView = new WebView(this);
        m_WebView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = m_WebView.getSettings();
        // JavaScript runs on every page this view loads, whether passed in or reached by links.
        webSettings.setJavaScriptEnabled(true);

		// HTML wins when both extras are present, and the URL then serves only as the base for
		// relative links.
		if (html!=null) {
			m_WebView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
			Util.LogDebug(TAG, "starting with html");
		}
        else if (url!=null){
            m_WebView.loadUrl(url);
            Util.LogDebug(TAG, "starting with url:"+url);
        }
		else {
            Log.e(TAG, "cannot start, missing both url and html");
			finish();
		}

        setContentView(m_WebView);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Util.LogDebug(TAG, "onConfigurationChanged:" + newConfig);

		super.onConfigurationChanged(newConfig);
	}

}

/*
 * Exercises the small helpers: InternalWebBrowser's link handling for URL and HTML pages,
 * AndroidMarket's choice of rating link by installer, and the values from JniUtil and
 * AssetsHelpers. Each test starts the game first, because these helpers start their activities
 * from it or read the running activity's context.
 */
package net.telriria.skeleton.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import net.telriria.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class HelpersTest extends AppTestBase {

    private static InternalWebBrowser open(Intent intent) {
        return Robolectric.buildActivity(InternalWebBrowser.class, intent).setup().get();
    }

    @Test
    public void theWebPageLoadsKeepsWebLinksAndClosesOnOthers() {
        AppActivity game = startGame();
        // initWithUrl starts the page from the game, so the page is built from the game's next
        // started intent.
        InternalWebBrowser.initWithUrl("https://example.org/news", game);
        InternalWebBrowser page = open(shadowOf(game).getNextStartedActivity());
        WebView view = (WebView) shadowOf(page).getContentView();
        ShadowWebView web = shadowOf(view);
        assertEquals("https://example.org/news", web.getLastLoadedUrl());

        // An http link loads in the same view, and the override returns true.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://example.org/more"));
        assertEquals("http://example.org/more", web.getLastLoadedUrl());
        assertFalse(page.isFinishing());
        // A mailto link goes to another app through an intent carrying that data, and the page
        // finishes.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "mailto:help@example.org");
        assertEquals(Uri.parse("mailto:help@example.org"), shadowOf(page).getNextStartedActivity().getData());
        assertTrue(page.isFinishing());

        InternalWebBrowser.initWithHtml("<p>Hi</p>", "https://example.org/", game);
        page = open(shadowOf(game).getNextStartedActivity());
        web = shadowOf((WebView) shadowOf(page).getContentView());
        assertEquals("https://example.org/", web.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p>Hi</p>", web.getLastLoadDataWithBaseURL().data);
        // A link that no app opens leaves the page as it is.
        shadowOf(game.getApplication()).checkActivities(true);
        // tel:123 has no handler, so the page stays open. The null view shows that these schemes
        // are handled without one.
        web.getWebViewClient().shouldOverrideUrlLoading(null, "tel:123");
        assertFalse(page.isFinishing());
        web.getWebViewClient().shouldOverrideUrlLoading(null, "close://");
        assertTrue(page.isFinishing());

        // Without a URL or HTML in the extras, the page finishes at once.
        assertTrue(open(new Intent(game, InternalWebBrowser.class)).isFinishing());
        assertTrue(open(new Intent(game, InternalWebBrowser.class).putExtras(new Bundle())).isFinishing());
    }

    @Test
    public void theRatingLinkOpensTheInstallersStoreOrTheWeb() {
        AppActivity game = startGame();
        // Each case pairs an installer package with the expected link. The com.amazon.venezia
        // installer gets the amzn scheme; any other installer, or none, gets market.
        String[][] cases = {{"com.amazon.venezia", "amzn://apps/android?p=app.id"},
                {"com.android.vending", "market://details?id=app.id"}, {"org.other.store", "market://details?id=app.id"},
                {null, "market://details?id=app.id"}};
        for (String[] rate : cases) {
            AndroidMarket.openRateURL(rate[0], "app.id");
            // Runs queued main-thread work before the started intent is read.
            idle();
            assertEquals(rate[1], shadowOf(game).getNextStartedActivity().getDataString());
        }

        // With no store app, only the web address has an app that opens it.
        shadowOf(game.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=app.id"));
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // The amzn link resolves to nothing, so the web address is the one started.
        AndroidMarket.openRateURL("com.amazon.venezia", "app.id");
        idle();
        assertEquals(web.getData(), shadowOf(game).getNextStartedActivity().getData());
    }

    @Test
    public void helpersGiveTheAppsAndDevicesValues() {
        AppActivity game = startGame();
        // Clears the static uuid so jniGetUUID must make and store a new one.
        DeviceUuidFactory.uuid = null;
        game.getPackageManager().setInstallerPackageName(game.getPackageName(), "com.amazon.venezia");

        assertEquals(game.getCacheDir().getAbsolutePath(), AssetsHelpers.getCachePath());
        String uuid = JniUtil.jniGetUUID();
        assertEquals(game.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", null), uuid);
        assertEquals("com.amazon.venezia", JniUtil.jniGetInstallerPackageName());
        assertEquals("Game", JniUtil.jniGetAppName());

        assertNull(AppActivity.mDialog);
        // Dismissing when no dialog is shown must not throw.
        AppActivity.dismissLoader();
    }
}

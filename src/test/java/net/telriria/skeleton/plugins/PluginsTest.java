/*
 * Checks the plugin layer: the plugins named in the app's manifest metadata, how initPlugin
 * creates them and attaches them to the running activity, and how tasks run on the main and GL
 * queues. The analytics plugin is checked through the Firebase calls it logs. Every event, error,
 * screen and Amazon purchase is sent, while bad input is logged and not sent.
 */
package net.telriria.skeleton.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.telriria.AppTestBase;
import net.telriria.skeleton.common.AppActivity;

import org.json.JSONObject;
import org.junit.Test;

public class PluginsTest extends AppTestBase {

    @Test
    public void theGameCreatesThePluginsTheManifestNames() {
        AppActivity game = startGame();

        Hashtable<String, String> plugins = PluginWrapper.getPluginConfigure();
        // Hashtable's toString order depends on the keys' hashes, so this string also pins the
        // order of the two entries.
        assertEquals("{PluginIAP=net.telriria.skeleton.plugins.IAPGooglePlay, "
                + "PluginAnalytics=net.telriria.skeleton.plugins.FirebaseAnalyticsPlugin}", plugins.toString());
        Plugin analytics = (Plugin) PluginWrapper.initPlugin("net/telriria/skeleton/plugins/FirebaseAnalyticsPlugin");
        // A created plugin keeps the activity that started the game.
        assertSame(game, analytics.getActivity());
        assertTrue(PluginWrapper.initPlugin(plugins.get("PluginIAP")) instanceof IAPGooglePlay);
        // An unknown class name gives null rather than an exception.
        assertNull(PluginWrapper.initPlugin("net.telriria.skeleton.plugins.NoSuchPlugin"));

        final List<String> ran = new ArrayList<>();
        // A task that throws must not stop the tasks queued after it on either queue.
        Runnable fails = () -> { throw new IllegalStateException("task failed"); };
        PluginWrapper.runOnMainThread(fails);
        PluginWrapper.runOnMainThread(() -> ran.add("main"));
        PluginWrapper.runOnGLThread(fails);
        PluginWrapper.runOnGLThread(() -> ran.add("gl"));
        // Neither queue runs until the looper is idled, so nothing has run before this line.
        idle();
        assertEquals("[main, gl]", ran.toString());

        // With no manifest metadata at all, the configuration is empty rather than an error.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = null;
        assertTrue(PluginWrapper.getPluginConfigure().isEmpty());
    }

    @Test
    public void analyticsSendsEventsScreensAndAmazonPurchases() throws Exception {
        AppActivity game = startGame();
        AnalyticsInterface analytics = (AnalyticsInterface) PluginWrapper.initPlugin("net.telriria.skeleton.plugins.FirebaseAnalyticsPlugin");

        analytics.logEvent("level_up", info("level", "3"));
        analytics.logError("E42", "out of lives");
        // A null error id makes logError fail; the failure is only logged, as the last assertion
        // shows.
        analytics.logError(null, "no id");
        analytics.trackScreen("menu");
        analytics.trackPurchase(new JSONObject("{plugin:IAPAmazon, sku:az.gems, tid:t1, currency:USD, total:199}"));
        // Only Amazon purchases are sent, so this one adds nothing to the Firebase log.
        analytics.trackPurchase(new JSONObject("{plugin:IAPGooglePlay, sku:gp.coins, tid:t2, currency:USD, total:99}"));
        // Without tid, org.json's getString throws "No value for tid", and the purchase is
        // dropped.
        analytics.trackPurchase(new JSONObject("{plugin:IAPAmazon, sku:az.gems, currency:USD, total:199}"));
        // startSession sends nothing, so four calls reach Firebase in all.
        analytics.startSession("key");

        List<String> sent = logs("FirebaseAnalytics");
        assertEquals(4, sent.size());
        assertEquals("logEvent level_up Bundle[{level=3}]", sent.get(0));
        // Bundle order is not fixed, so both orders of the two keys are accepted.
        assertTrue(sent.get(1).matches("logEvent ERROR Bundle\\[\\{(id=E42, message=out of lives|message=out of lives, id=E42)}]"));
        assertEquals("setCurrentScreen menu on AppActivity", sent.get(2));
        // The total is in cents: 199 gives a price and value of 1.99.
        for (String value : new String[] {"in_app_purchase", "price=1.99", "value=1.99", "currency=USD", "product_id=az.gems",
                "quantity=1", "app_version=1.0.0"})
            assertTrue(value, sent.get(3).contains(value));
        assertEquals("[logError failed:null, trackPurchase failed:No value for tid]", logs("FirebaseAnalyticsPlugin").toString());
    }
}

/*
 * Drives the Google Play purchase plugin against the IabHelper stub. The store package is
 * installed, products are put in the catalogue, and each purchase screen is answered through the
 * activity result. The game's side is read from the native log lines, and the tests check the
 * product fields and each payment outcome. They also check that billing is reported as unavailable
 * without the store app, and that a second purchase started while one is open is refused as busy.
 */
package net.telriria.skeleton.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.SkuDetails;

import net.telriria.AppTestBase;
import net.telriria.skeleton.common.AppActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class IAPGooglePlayTest extends AppTestBase {

    /**
     * The plugin's class path as it appears in each line sent to the game, just before the status
     * code.
     */
    private static final String GAME = "net/telriria/skeleton/plugins/IAPGooglePlay ";

    private AppActivity mGame;
    private InterfaceIAP mPlugin;

    @Before
    public void createPlugin() {
        mGame = startGame();
        // initPlugin takes the slash form of the class name here, while other tests pass the
        // dotted form.
        mPlugin = (InterfaceIAP) PluginWrapper.initPlugin("net/telriria/skeleton/plugins/IAPGooglePlay");
    }

    /**
     * Billing is reported as unavailable unless a package with the store's name is installed on
     * the shadow device.
     */
    private void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = IabHelper.STORE_PACKAGE;
        shadowOf(mGame.getPackageManager()).installPackage(store);
    }

    /** Plays the store's purchase screen: its answer comes back as the activity result. */
    private String buy(String sku) {
        mPlugin.payForProduct(info("sku", sku));
        idle();
        // The plugin starts the store's screen for a result; taking that intent and handing it
        // back with RESULT_OK plays the user's answer.
        Intent screen = shadowOf(mGame).getNextStartedActivityForResult().intent;
        shadowOf(mGame).receiveResult(screen, Activity.RESULT_OK, screen);
        return lastGameLine();
    }

    @Test
    public void productsPurchasesAndRestoresReachTheGame() throws Exception {
        installPlayStore();
        IabHelper.addToCatalogue(new SkuDetails("gp.coins", "Coins", "A bag of coins", "$0.99", "USD", 990000));
        IabHelper.addToCatalogue(new SkuDetails("gp.noads", "No ads", "Plays without ads", "$2.49", "USD", 2490000));
        // The empty entries of "gp.coins||" are ignored, so two products come back.
        mPlugin.configDeveloperInfo(info("key", "PUBLIC-KEY", "skuConsumables", "gp.coins||", "skuUpgrades", "gp.noads"));

        String products = logs("native").get(0);
        assertEquals("nativeOnProductsResult " + GAME + "0 ", products.substring(0, products.indexOf('[')));
        JSONArray list = new JSONArray(products.substring(products.indexOf('[')));
        // The list order is not fixed, so the coins entry is picked by its sku.
        JSONObject coins = list.getJSONObject(0).getString("sku").equals("gp.coins") ? list.getJSONObject(0) : list.getJSONObject(1);
        assertEquals(2, list.length());
        // The price comes from the micro amount: 990000 / 1000000 gives 0.99.
        assertFields(coins, "sku", "gp.coins", "localizedTitle", "Coins", "localizedDescription", "A bag of coins",
                "localizedPrice", "$0.99", "currencyCode", "USD", "price", "0.99");

        IabHelper.setPaying(false);
        // A declined purchase gives code 7 with an empty JSON object.
        assertEquals("nativeOnPayResult " + GAME + "7 {}", buy("gp.coins"));

        IabHelper.setPaying(true);
        JSONObject paid = new JSONObject(buy("gp.coins").substring(("nativeOnPayResult " + GAME + "0 ").length()));
        assertFields(paid, "sku", "gp.coins");
        assertFalse(paid.getString("id").isEmpty() || paid.getString("receipt").isEmpty());
        // The paid consumable is consumed at once, and that is the only store call logged.
        assertEquals("[consumed gp.coins]", logs("IabHelper").toString());

        buy("gp.noads");
        mPlugin.payForProduct(info("sku", "_restore_"));
        // A restore gives code 2 for the owned upgrade only. The consumed coins are no longer
        // owned, so they are not reported.
        assertEquals("nativeOnPayResult " + GAME + "2 {\"sku\":\"gp.noads\"}", lastGameLine());
    }

    @Test
    public void billingUnavailableAndABusyStoreAreReported() {
        mPlugin.configDeveloperInfo(info("key", "PUBLIC-KEY", "skuUpgrades", "gp.gold"));
        // Without the store package, the product query fails with code 3 and this fixed error
        // JSON.
        assertEquals("nativeOnProductsResult " + GAME + "3 { \"error\": \"Billing service unavailable on device.\"}", lastGameLine());

        installPlayStore();
        IabHelper.addToCatalogue(new SkuDetails("gp.gold", "Gold", "Gold bars", "$9.99", "USD", 9990000));
        mPlugin.configDeveloperInfo(info("key", "PUBLIC-KEY", "skuUpgrades", "gp.gold"));
        mPlugin.payForProduct(info("sku", "gp.gold"));
        // The first purchase screen is never answered, so this second purchase finds the store
        // busy and gets code 4.
        mPlugin.payForProduct(info("sku", "gp.gold"));
        assertEquals("nativeOnPayResult " + GAME + "4 {\"sku\":\"gp.gold\"}", lastGameLine());
    }
}

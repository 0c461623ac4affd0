/*
 * Drives the Amazon purchase plugin against the PurchasingService stub and reads what reaches the
 * game from the log lines tagged native. Each such line holds the callback name, the plugin's
 * class path, a status code and a JSON value. The tests cover the product list built from the
 * configured skus and each payment outcome, from an unknown sku to a restore. They also check that
 * products are queried again when the activity resumes, and the second test calls the listener
 * methods directly to show where the currency comes from.
 */
package net.telriria.skeleton.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;

import java.util.Collections;
import java.util.Map;

import net.telriria.AppTestBase;
import net.telriria.skeleton.common.AppActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class IAPAmazonTest extends AppTestBase {

    /**
     * A pay result line is this prefix followed by the status code and the JSON; the codes seen
     * below are 0 paid, 2 already owned, 3 failed and 8 unknown sku.
     */
    private static final String PAID = "nativeOnPayResult net/telriria/skeleton/plugins/IAPAmazon ";

    private InterfaceIAP mPlugin;

    private String pay(String sku) {
        mPlugin.payForProduct(info("sku", sku));
        // Returns the last line that the plugin sent to the game, which is the answer to this
        // purchase.
        return lastGameLine();
    }

    @Test
    public void productsAndPurchasesReachTheGame() throws Exception {
        // setup() takes the activity through create, start and resume, so the game is running
        // before the plugin is created.
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        mPlugin = (InterfaceIAP) PluginWrapper.initPlugin("net.telriria.skeleton.plugins.IAPAmazon");
        PurchasingService.addToCatalogue(new Product("az.gems", ProductType.CONSUMABLE, "Gems", "A pile of gems", "$1.99"));
        PurchasingService.addToCatalogue(new Product("az.premium", ProductType.ENTITLED, "Premium", "All levels", "1.99"));
        PurchasingService.addToCatalogue(new Product("az.pass", ProductType.SUBSCRIPTION, "Pass", "A month", "$4.99"));
        // The trailing "|" leaves an empty entry, which is ignored, because only three products
        // come back.
        mPlugin.configDeveloperInfo(info("skuConsumables", "az.gems|", "skuUpgrades", "az.premium", "skuSubscriptions", "az.pass"));

        // The product list is the first line the game receives after configDeveloperInfo.
        String products = logs("native").get(0);
        assertTrue(products.startsWith("nativeOnProductsResult net/telriria/skeleton/plugins/IAPAmazon 0 ["));
        JSONArray list = new JSONArray(products.substring(products.indexOf('[')));
        assertEquals(3, list.length());
        for (int i = 0; i < list.length(); i++) {
            JSONObject product = list.getJSONObject(i);
            String sku = product.getString("sku");
            // "$1.99" and "1.99" both give 1.99
            String[] expected = sku.equals("az.gems") ? new String[] {"1.99", "1"}
                    : sku.equals("az.premium") ? new String[] {"1.99", "0"} : new String[] {"4.99", "2"};
            assertFields(product, "price", expected[0], "type", expected[1], "currencyCode", "USD");
        }

        assertEquals(PAID + "8 {\"sku\":\"az.unknown\"}", pay("az.unknown"));
        PurchasingService.setPaying(false);
        assertEquals(PAID + "3 {\"sku\":\"az.gems\"}", pay("az.gems"));

        PurchasingService.setPaying(true);
        JSONObject paid = new JSONObject(pay("az.gems").substring((PAID + "0 ").length()));
        assertFields(paid, "sku", "az.gems");
        // The paid consumable's receipt is fulfilled exactly once, and that is the only call the
        // plugin makes on the service here.
        assertEquals("[notifyFulfillment " + paid.getString("receipt") + " FULFILLED]", logs("PurchasingService").toString());

        assertTrue(pay("az.premium").startsWith(PAID + "0 "));
        // Buying the entitlement again gives code 2, because the stub keeps its receipt and
        // answers ALREADY_PURCHASED.
        assertTrue(pay("az.premium").startsWith(PAID + "2 "));
        ShadowLog.clear();
        // A restore reports the owned entitlement with code 2. The gems receipt was removed when
        // it was fulfilled, so only one line reaches the game.
        assertTrue(pay("_restore_").matches(PAID + "2 .*az.premium.*"));
        assertEquals(1, logs("native").size());

        ShadowLog.clear();
        // Pausing and resuming the activity must make the plugin query the products again.
        game.pause().resume();
        assertTrue(logs("native").stream().anyMatch(line -> line.startsWith("nativeOnProductsResult")));
    }

    @Test
    public void productsBeforeTheUserDataHaveNoCurrencyAndCanadaPaysInDollars() {
        startGame();
        IAPAmazon plugin = (IAPAmazon) PluginWrapper.initPlugin("net.telriria.skeleton.plugins.IAPAmazon");
        Map<String, Product> gems = Collections.singletonMap("az.gems", new Product("az.gems", ProductType.CONSUMABLE, "Gems", "", "$1.99"));
        // Products that arrive before any user data have an empty currency code; once the
        // marketplace is "CA", the same product is priced in CAD.
        plugin.onProductsResultSuccess(gems, Collections.emptySet());
        plugin.setUserData("user", "CA");
        plugin.onProductsResultSuccess(gems, Collections.emptySet());
        assertTrue(logs("native").get(0).contains("\"currencyCode\":\"\""));
        assertTrue(lastGameLine().contains("\"currencyCode\":\"CAD\""));
    }
}

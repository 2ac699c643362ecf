/*
 * Checks ZStoreBridge against the InAppBillingStore billing service under Robolectric. Each test
 * builds a ZeniaActivity and, if asked, registers the store as the service that answers the
 * billing bind intent. It then creates the bridge and drains the main looper so the bind
 * completes. A subclass records the engine callbacks the bridge fires as strings. The tests
 * compare that list, the started intent-sender request and the pending-transaction queue with what
 * the store was set up to hold.
 */
package com.evvetor.hoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ZStoreBridgeTest {
    /** The engine's side of ZStoreBridge: its callbacks are recorded. */
    static class EngineStore extends ZStoreBridge {
        /**
         * Entries are appended in call order, so tests compare whole sequences. A query result is
         * written as its error message (the text null when there is none) followed by the array's
         * toString.
         */
        final List<String> calls = new ArrayList<>();

        EngineStore(Activity activity) {
            super(activity);
        }

        public void onServiceConnected() {
            calls.add("connected");
        }

        public void queryProductsResult(String errorMessage, Object[] responses) {
            calls.add(errorMessage + " " + Arrays.toString(responses));
        }

        public void purchaseComplete(int responseCode) {
            calls.add("purchaseComplete " + responseCode);
        }
    }

    /**
     * The controller is built but not set up; makeBridge runs setup on it, so each test calls
     * makeBridge exactly once.
     */
    private final ActivityController<ZeniaActivity> screen = Robolectric.buildActivity(ZeniaActivity.class);
    private InAppBillingStore store;

    /**
     * With storeBound false nothing answers the billing bind, so the bridge stays unconnected.
     * With true it binds a store selling gems100 and coins and keeps that store in the field, so
     * tests can add purchases to it.
     */
    private EngineStore makeBridge(boolean storeBound) {
        if (storeBound) {
            store = new InAppBillingStore(screen.get(), "gems100", "100 Gems", "$0.99", "coins", "Coins", "$1.99");
            // Makes the store the binder returned for a bind to the billing intent in the
            // com.android.vending package. This must come before bridge.onCreate, which is
            // expected to do the binding.
            shadowOf(screen.get().getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", "InAppBillingService"), store);
        }
        screen.setup();
        EngineStore bridge = new EngineStore(screen.get());
        bridge.onCreate();
        // Robolectric delivers onServiceConnected through the main looper. Without this idle the
        // bridge would not yet be connected and "connected" would not be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        return bridge;
    }

    @Test
    public void onCreateBindsBillingService() {
        EngineStore bridge = makeBridge(true);
        assertTrue(bridge.isServiceConnected());
        assertEquals(Arrays.asList("connected"), bridge.calls);
        // A bridge whose onCreate was never called is not connected, even though the service is
        // available.
        assertFalse(new ZStoreBridge(screen.get()).isServiceConnected());
    }

    @Test
    public void queryGivesSoldProductsUnderEngineIds() throws Exception {
        EngineStore bridge = makeBridge(true);
        // Sword is not in the catalogue and is left out. The two sold products come back under the
        // store's ids gems100 and coins, each with an id field carrying the name the engine asked
        // for.
        bridge.queryForProducts(new String[]{"Gems100", "Coins", "Sword"});
        assertEquals(Arrays.asList("connected", "null ["
                + "{\"productId\":\"gems100\",\"type\":\"inapp\",\"title\":\"100 Gems\",\"price\":\"$0.99\",\"id\":\"Gems100\"}, "
                + "{\"productId\":\"coins\",\"type\":\"inapp\",\"title\":\"Coins\",\"price\":\"$1.99\",\"id\":\"Coins\"}]"),
                bridge.calls);
    }

    @Test
    public void purchaseStartsBuyIntentAndItsResultReachesEngine() {
        EngineStore bridge = makeBridge(true);
        bridge.purchaseProduct("Gems100");
        // 1001 is the request code the bridge gives the buy intent; the same code is fed back
        // below.
        assertEquals(1001, shadowOf(screen.get()).getLastIntentSenderRequest().requestCode);
        // Launching the purchase screen must raise the activity's suppressUserLeave flag.
        assertTrue(screen.get().getSuppressUserLeave());

        // The result is delivered by calling onActivityResult directly. The RESPONSE_CODE 1
        // reaches the engine unchanged, even though the result code is RESULT_CANCELED.
        screen.get().onActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals(Arrays.asList("connected", "purchaseComplete 1"), bridge.calls);
    }

    @Test
    public void withoutServiceQueryAndPurchaseReportErrors() {
        EngineStore bridge = makeBridge(false);
        assertFalse(bridge.isServiceConnected());
        bridge.queryForProducts(new String[]{"Gems100"});
        bridge.purchaseProduct("Gems100");
        // Without a service, the query reports its error text with a null array and the purchase
        // reports -2. Only the last two calls are compared.
        assertEquals(Arrays.asList("Error in SKU query. mService is not defined. null", "purchaseComplete -2"),
                bridge.calls.subList(bridge.calls.size() - 2, bridge.calls.size()));
    }

    @Test
    public void pendingPurchaseIsReportedAndFinishedOnce() throws Exception {
        EngineStore bridge = makeBridge(true);
        // Added before the query, because the pending queue is filled during queryForProducts.
        store.addPurchase("gems100", "token-1");
        bridge.queryForProducts(new String[]{"Gems100"});
        assertEquals(1, bridge.pendingTransactionsCount());

        // Each pending transaction is a JSON string. Its receipt is the store's purchase data in
        // Base64, and the signature key is present even though the store signs nothing.
        JSONObject transaction = new JSONObject((String) bridge.getPendingTransactions()[0]);
        assertEquals("google", transaction.getString("vendor"));
        assertEquals("token-1", transaction.getString("transactionId"));
        assertEquals("Gems100", transaction.getString("productId"));
        assertTrue(transaction.has("signature"));
        assertEquals("{\"productId\":\"gems100\",\"purchaseToken\":\"token-1\"}",
                new String(Base64.decode(transaction.getString("receipt"), Base64.DEFAULT)));

        // Finishing goes by purchase token. The second call, with nothing left pending, must
        // return false.
        assertTrue(bridge.finishTransaction("token-1"));
        assertEquals(0, bridge.pendingTransactionsCount());
        assertFalse(bridge.finishTransaction("token-1"));
    }

    @Test
    public void destroyUnbindsService() {
        EngineStore bridge = makeBridge(true);
        screen.pause().stop().destroy();
        // Nothing is called on the bridge here: destroying the activity alone must unbind
        // mServiceConn.
        assertTrue(shadowOf(screen.get().getApplication()).getUnboundServiceConnections().contains(bridge.mServiceConn));
    }

    @Test
    public void unreadableProductJsonIsHandedBackAsItCame() {
        EngineStore bridge = makeBridge(true);
        // Both inputs come back unchanged and gain no id field: the first is not JSON, and the
        // second has no productId.
        assertEquals("not json", bridge.processProductJSON("not json"));
        assertEquals("{\"title\":\"x\"}", bridge.processProductJSON("{\"title\":\"x\"}"));
    }
}

// Stand-in for the Play Store's billing service. It sells its catalogue, answers unpaid (the
// purchase screen is not here: the host gives its result), and owns only the purchases that a
// test's own call adds.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingStore extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_NOT_OWNED = 8;
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private final Context context;
    private final Map<String, String[]> catalogue = new LinkedHashMap<String, String[]>();
    /** purchase token to purchase data */
    private final Map<String, String> purchases = new LinkedHashMap<String, String>();

    /** catalogue: product id, title and price, for each product sold. */
    public InAppBillingStore(Context context, String... catalogue) {
        this.context = context;
        for (int i = 0; i + 2 < catalogue.length; i += 3) {
            this.catalogue.put(catalogue[i], new String[]{catalogue[i + 1], catalogue[i + 2]});
        }
    }

    /** For tests only: the user owns productId, bought under purchaseToken. */
    public void addPurchase(String productId, String purchaseToken) throws JSONException {
        purchases.put(purchaseToken, new JSONObject().put("productId", productId)
                .put("purchaseToken", purchaseToken).toString());
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] product = catalogue.get(sku);
            if (product != null) {
                try {
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("title", product[0]).put("price", product[1]).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /**
     * Gives RESULT_OK and a buy intent for any sku, owned or not, and ignores the developer
     * payload; the Play Store service answers an owned item with ITEM_ALREADY_OWNED.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Intent purchase = new Intent(ACTION_PURCHASE).putExtra("productId", sku);
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase,
                PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return purchases.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    /**
     * Returns every added purchase whatever the type, without the INAPP_PURCHASE_ITEM_LIST and
     * continuation token that the Play Store service's answer carries.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
                               String continuationToken) {
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < purchases.size(); i++) {
            // The stand-in signs nothing.
            signatures.add("");
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases.values()));
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }
}

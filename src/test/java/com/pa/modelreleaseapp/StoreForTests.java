/*
 * Plays the host's Play billing service for Robolectric tests, so the app's billing code talks to
 * this object instead of a store. install() must run before the app binds: it makes the package
 * manager resolve the bind intent and makes bindService hand back this object. getSkuDetails
 * prices every requested product the same way. getPurchases reports the products a test has put
 * into owned. Every other call answers with response code 0 and no data.
 */
package com.pa.modelreleaseapp;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's Play store billing service, played by the tests: it lists the app's products and
 * reports the ones a test says are owned. Only tests use it; the app itself has no store here.
 */
class StoreForTests extends IInAppBillingService.Stub {
    /**
     * Products reported as bought by getPurchases for the "inapp" type. It is read on each call,
     * so products a test adds after install still show up on the next query.
     */
    final List<String> owned = new ArrayList<>();

    /**
     * Both registrations are needed: the resolve info lets a query for the bind intent find a
     * service, and the binding makes bindService connect to this store rather than to nothing.
     */
    static StoreForTests install() {
        StoreForTests store = new StoreForTests();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), store);
        return store;
    }

    /**
     * A response code of 0 is the billing API's OK result, which the other calls return as well.
     */
    private static Bundle ok() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        return bundle;
    }

    /**
     * Billing is reported as supported for any API version and product type.
     */
    @Override public int isBillingSupported(int version, String packageName, String type) { return 0; }

    @Override
    public Bundle getSkuDetails(int version, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        // A bundle without ITEM_ID_LIST gives a null list here, and the loop then throws
        // NullPointerException.
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            try {
                // Every product gets the same price: "$1.99" as text and 1990000 micros, which is
                // 1.99 × 1,000,000, in USD.
                details.add(new JSONObject().put("productId", sku).put("type", "inapp")
                        .put("title", sku + " (Model Releaser)").put("description", sku)
                        .put("price", "$1.99").put("price_amount_micros", 1990000).put("price_currency_code", "USD").toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle bundle = ok();
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getPurchases(int version, String packageName, String type, String token) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // Only "inapp" queries get purchase data and signatures; for any other type both lists
        // stay empty.
        if ("inapp".equals(type)) {
            for (String sku : owned) {
                try {
                    data.add(new JSONObject().put("productId", sku).put("orderId", "order-" + sku)
                            .put("purchaseToken", "token-" + sku).put("purchaseState", 0).put("purchaseTime", 0).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                // One empty signature for each purchase keeps the signature list the same length
                // as the data list, so entry i of each belongs to the same product.
                signatures.add("");
            }
        }
        Bundle bundle = ok();
        // The bundle gets a copy, so it does not share the owned list with this store.
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /**
     * The buy, consume and history calls all succeed without data; the bundle from a buy call
     * carries no purchase intent.
     */
    @Override public Bundle getBuyIntent(int v, String p, String sku, String type, String payload) { return ok(); }
    @Override public int consumePurchase(int v, String p, String token) { return 0; }
    @Override public int stub(int v, String p, String type) { return 0; }
    @Override public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> old, String sku, String type, String payload) { return ok(); }
    @Override public Bundle getBuyIntentExtraParams(int v, String p, String sku, String type, String payload, Bundle extra) { return ok(); }
    @Override public Bundle getPurchaseHistory(int v, String p, String type, String token, Bundle extra) { return ok(); }
    @Override public int isBillingSupportedExtraParams(int v, String p, String type, Bundle extra) { return 0; }
}

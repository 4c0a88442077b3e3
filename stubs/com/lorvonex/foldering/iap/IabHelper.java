/*
 * Stand-in for the in-app billing helper and the store behind it: the billing service is not
 * rebuilt. It answers unpaid: setup succeeds, the inventory holds no purchase and a purchase flow
 * ends with a failure result and no purchase. Only a test's own call to setOwnedByTest makes a SKU
 * owned; then the inventory holds it and a purchase of it succeeds.
 */
package com.lorvonex.foldering.iap;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final Map<String, Purchase> ownedByTest = new HashMap<String, Purchase>();

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new Inventory(new HashMap<String, Purchase>(ownedByTest)));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        Purchase purchase = ownedByTest.get(sku);
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "No store here: nothing was bought."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
    }

    /** For tests only: makes the SKU owned (bought now, not auto-renewing) or not owned. */
    public static void setOwnedByTest(String sku, boolean owned) {
        if (owned) {
            ownedByTest.put(sku, new Purchase(System.currentTimeMillis(), false));
        } else {
            ownedByTest.remove(sku);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
    }
}

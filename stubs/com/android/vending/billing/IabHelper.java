package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Google Play billing helper: Google Play is not here. Set-up succeeds, and it
 * answers unpaid: a purchase flow fails (the player cancelled, unless a test's own call gave
 * another response) and the inventory is empty, unless a test's own call has recorded a
 * purchase. A recorded purchase completes its flow and stays owned until it is consumed.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final String TAG = "IabHelper";

    private static final Inventory store = new Inventory();
    private static int unpaidResponse = BILLING_RESPONSE_RESULT_USER_CANCELED;

    private final Context context;
    private boolean debugLog;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
    }

    /** A test's own call: the player has paid for this item. */
    public static synchronized void recordPurchase(Purchase purchase, SkuDetails details) {
        store.purchases.put(purchase.getSku(), purchase);
        store.skuDetails.put(purchase.getSku(), details);
    }

    /** A test's own call: the response that an unpaid purchase flow ends with. */
    public static synchronized void setUnpaidResponse(int response) {
        unpaidResponse = response;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup for " + context.getPackageName());
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        Purchase purchase;
        int response;
        synchronized (IabHelper.class) {
            purchase = store.getPurchase(sku);
            response = unpaidResponse;
        }
        logDebug("Purchase flow for " + sku + ": " + (purchase == null ? "unpaid" : "paid"));
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase of " + sku + " was not paid"), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // No Play purchase screen is ever started, so no result belongs to this helper.
        return false;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            inventory.purchases.putAll(store.purchases);
            inventory.skuDetails.putAll(store.skuDetails);
        }
        logDebug("Inventory holds " + inventory.purchases.keySet());
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean owned;
        synchronized (IabHelper.class) {
            owned = store.purchases.remove(purchase.getSku()) != null;
        }
        listener.onConsumeFinished(purchase, owned
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku())
                : new IabResult(8, "Item not owned: " + purchase.getSku()));
    }

    public void flagEndAsync() {
        logDebug("Ending async operation");
    }

    public void dispose() {
        logDebug("Disposing.");
    }
}

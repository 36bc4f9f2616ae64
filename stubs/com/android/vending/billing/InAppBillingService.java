// Stand-in for Google Play's in-app billing service (version 3), which the Play Store app serves on a
// device. It is not rebuilt: it owns nothing and a purchase flow ends unpaid (no payment can be made
// here, so the buy request comes back as cancelled). Only a test's own call to setOwned marks a product
// owned; the app never calls it.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

    private static final Set<String> owned = new LinkedHashSet<>();

    private InAppBillingService() {
    }

    /** Only version 3 and one-time products ("inapp") are served. */
    public static int isBillingSupported(int apiVersion, String packageName, String type) {
        // Subscriptions ("subs") answer billing unavailable in this stub; the Play billing service
        // supports them in version 3.
        return apiVersion == 3 && "inapp".equals(type)
                ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    /** The owned products of this package, each with its purchase data (purchaseState 0 = purchased). */
    public static synchronized Bundle getPurchases(int apiVersion, String packageName, String type) {
        Bundle bundle = new Bundle();
        int response = isBillingSupported(apiVersion, packageName, type);
        bundle.putInt(RESPONSE_CODE, response);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return bundle;
        }
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        for (String sku : owned) {
            try {
                JSONObject json = new JSONObject();
                json.put("packageName", packageName);
                json.put("productId", sku);
                json.put("purchaseState", 0);
                skus.add(sku);
                data.add(json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The Play service also returns a list of purchase signatures, which this stub leaves out.
        // Each purchase record here holds only packageName, productId and purchaseState, with no
        // purchaseToken or purchaseTime.
        bundle.putStringArrayList(INAPP_PURCHASE_ITEM_LIST, skus);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        return bundle;
    }

    /**
     * No payment can be made here: an owned product answers "already owned", any other comes back
     * cancelled, so the flow ends unpaid.
     */
    public static synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type) {
        Bundle bundle = new Bundle();
        int response = isBillingSupported(apiVersion, packageName, type);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            response = owned.contains(sku)
                    ? BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED : BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
        bundle.putInt(RESPONSE_CODE, response);
        return bundle;
    }

    /** For tests only: marks a product owned (or not) as if it had been bought on this account. */
    public static synchronized void setOwned(String sku, boolean isOwned) {
        if (isOwned) {
            owned.add(sku);
        } else {
            owned.remove(sku);
        }
    }
}

/*
 * A singleton that answers whether one-time ("inapp") products can be bought, by asking the
 * billing service about this package.
 */
package billing;

import android.content.Context;

import com.android.vending.billing.InAppBillingService;

/**
 * Whether the Play billing service can sell one-time products to this app.
 */
public class BillingAvailability {
    private static final BillingAvailability instance = new BillingAvailability();

    private BillingAvailability() {
    }

    public static BillingAvailability getInstance() {
        return instance;
    }

    public boolean isAvailable(Context context) {
        // Only a result of 0 counts as available; every other code reads as not available.
        return InAppBillingService.isBillingSupported(3, context.getPackageName(), "inapp") == 0;
    }
}

/*
 * Wraps InAppBillingService in a small state machine: startSetup has to succeed first, because
 * queryInventoryAsync and launchPurchaseFlow throw otherwise. Results pass through deliver, which
 * posts them to the main looper and drops them once dispose has run. A purchase spans two calls.
 * launchPurchaseFlow stores the request code and the listener. handleActivityResult then matches
 * the returned activity result against them and builds an IabResult, parsing an IabPurchase from
 * the purchase JSON on success. It clears the listener, so each flow reports only once.
 */
package hydration.watertracker.waterreminder.exception;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to the Play in-app billing service (version 3) about one-time products: set up, read the
 * owned purchases, run the buy flow. Listeners are called on the main thread; after dispose() no
 * listener is called any more.
 */
public class IabHelper {
  // The helper's own response codes; the service's codes are 0 and up.
  public static final int IABHELPER_BAD_RESPONSE = -1002;
  /**
   * The send failure and the cancel and unknown cases below all come from launchPurchaseFlow and
   * handleActivityResult, not from the service.
   */
  public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
  public static final int IABHELPER_USER_CANCELLED = -1005;
  public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, IabInventory inv);
  }

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, IabPurchase info);
  }

  private static final String TAG = "IabHelper";
  private final Context context;
  // The app's Play licence key (base64 RSA). The project holds none; it is kept for the service.
  private final String signatureBase64;
  /**
   * Bound to the main looper, so every delivered result runs on the main thread, whatever thread
   * made the call.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * True only after the billing support check answered 0; dispose resets it.
   */
  private boolean setupDone;
  private boolean disposed;
  /**
   * Kept from the last launched flow; handleActivityResult refuses a result that carries a
   * different code.
   */
  private int requestCode;
  /**
   * Set just before the buy screen starts, and cleared when its result is handled, when the send
   * fails, or when dispose runs.
   */
  private OnIabPurchaseFinishedListener purchaseListener;

  public IabHelper(Context ctx, String base64PublicKey) {
    // Keeps the application context, so the helper holds no activity.
    context = ctx.getApplicationContext();
    signatureBase64 = base64PublicKey;
  }

  public void startSetup(final OnIabSetupFinishedListener listener) {
    if (disposed) {
      throw new IllegalStateException("IabHelper was disposed of.");
    }
    int response = InAppBillingService.isBillingSupported(3, context.getPackageName(), "inapp");
    // Any nonzero answer leaves setup undone, so later operations throw.
    setupDone = response == 0;
    final IabResult result = setupDone ? new IabResult(0, "Setup successful.")
        : new IabResult(response, "Error checking for billing v3 support.");
    // The check ran synchronously, yet the listener hears the result on a later main-loop turn and
    // never from inside startSetup.
    deliver(() -> listener.onIabSetupFinished(result));
  }

  /**
   * Reads the owned purchases and reports them on the main thread.
   */
  public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
    checkSetupDone("queryInventory");
    // The service calls run inside the posted task, so they run on the main thread and not in the
    // background.
    deliver(() -> {
      IabInventory inv = new IabInventory();
      IabResult result;
      Bundle owned = InAppBillingService.getPurchases(3, context.getPackageName(), "inapp");
      // A bundle with no code counts as a bad response (-1002).
      int response = owned.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
      ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
      if (response != 0) {
        result = new IabResult(response, "Error refreshing inventory (querying owned items).");
      } else if (data == null) {
        result = new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
      } else {
        result = new IabResult(0, "Inventory refresh successful.");
        try {
          // A repeated product id replaces the earlier purchase in the inventory.
          for (String purchaseData : data) {
            inv.addPurchase(new IabPurchase(purchaseData));
          }
        } catch (JSONException e) {
          // Purchases parsed before the bad entry stay in the inventory that is passed to the
          // listener.
          result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
      }
      listener.onQueryInventoryFinished(result, inv);
    });
  }

  /**
   * Asks the service to buy sku. A refusal (e.g. 7, already owned) is reported at once; otherwise
   * the service's buy screen opens and the host activity must pass its result to
   * handleActivityResult.
   */
  public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
    checkSetupDone("launchPurchaseFlow");
    Bundle buyIntentBundle = InAppBillingService.getBuyIntent(3, context.getPackageName(), sku, "inapp");
    int response = buyIntentBundle.getInt("RESPONSE_CODE", IABHELPER_BAD_RESPONSE);
    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
    // A code of 0 with no buy intent is still a failure, reported as -1002.
    if (response != 0 || pendingIntent == null) {
      Log.e(TAG, "Unable to buy item, Error response: " + response);
      final IabResult result = new IabResult(response != 0 ? response : IABHELPER_BAD_RESPONSE, "Unable to buy item");
      deliver(() -> listener.onIabPurchaseFinished(result, null));
      return;
    }
    // Stored before the buy screen starts, because handleActivityResult compares against both.
    this.requestCode = requestCode;
    purchaseListener = listener;
    try {
      act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    } catch (IntentSender.SendIntentException e) {
      // The screen never opened, so no result will come; clearing the listener makes
      // handleActivityResult refuse any later result with this code.
      purchaseListener = null;
      final IabResult result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
      deliver(() -> listener.onIabPurchaseFinished(result, null));
    }
  }

  /**
   * Finishes a purchase flow started by launchPurchaseFlow. Returns false when the result is not
   * the flow's.
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    // Also returns false after dispose or once the flow has already reported, since both leave the
    // listener null.
    if (requestCode != this.requestCode || purchaseListener == null) {
      return false;
    }
    OnIabPurchaseFinishedListener listener = purchaseListener;
    // Cleared before the callback runs, so a second result for the same flow is refused.
    purchaseListener = null;
    IabResult result;
    IabPurchase purchase = null;
    if (data == null) {
      result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
    } else {
      // A missing code is read as 0, meaning success.
      int response = data.getIntExtra("RESPONSE_CODE", 0);
      String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
      // Example: RESULT_OK with code 0 but no purchase data falls to the last branch and reports
      // -1006, while RESULT_OK with code 7 reports 7.
      if (resultCode == Activity.RESULT_OK && response == 0 && purchaseData != null) {
        try {
          purchase = new IabPurchase(purchaseData);
          result = new IabResult(0, "Success");
        } catch (JSONException e) {
          result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
        }
      } else if (resultCode == Activity.RESULT_CANCELED) {
        result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
      } else {
        result = new IabResult(response != 0 ? response : IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Problem purchasing item.");
      }
    }
    // Called directly rather than through deliver, so it runs on the caller's thread before this
    // method returns true.
    listener.onIabPurchaseFinished(result, purchase);
    return true;
  }

  public void dispose() {
    // Posted results are not removed; deliver checks this flag when each one runs.
    disposed = true;
    setupDone = false;
    purchaseListener = null;
  }

  private void checkSetupDone(String operation) {
    if (!setupDone) {
      throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }
  }

  /**
   * The disposed check happens when the task runs, so results posted before dispose are dropped as
   * well.
   */
  private void deliver(final Runnable call) {
    handler.post(() -> {
      if (!disposed) {
        call.run();
      }
    });
  }
}

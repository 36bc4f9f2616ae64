/*
 * Checks and buys one in-app product through IabHelper, turning each outcome into a local
 * broadcast and the stored remove-ads flag. checkPurchase and purchase each drop any current
 * helper, create a new one lazily and run its asynchronous setup. Follow-up work is posted to a
 * handler on the activity's main looper. A buy that reports the item already owned falls through
 * to checkPurchase, and a failed buy shows a retry dialog that calls purchase again. setListener
 * turns the broadcasts back into Listener calls until release is called.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.editors;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.exception.IabHelper;
import hydration.watertracker.waterreminder.exception.IabPurchase;

/**
 * Wraps IabHelper for checking and buying a single product. Results are sent to listeners as a
 * local "IAB_ACTION" broadcast whose "IAB_STATUS" extra is 0 for bought, 1 for owned, 2 for not
 * owned and 3 for a failed check or purchase.
 */
public class IabPurchaseManager {
    private Activity activity;
    private LogUtils logger;
    /**
     * Tag passed with LogUtils debug messages.
     */
    private final String tag = "IabManager";
    /**
     * Bound to the activity's main looper, so posted inventory queries, purchase flows and failure
     * dialogs run on the UI thread.
     */
    private final MainHandler handler;
    /**
     * Created on demand by getHelper and set back to null by dispose, so each check or purchase
     * starts with a new helper.
     */
    private IabHelper helper;
    private String publicKey;
    /**
     * The receiver registered by setListener; null when none is registered.
     */
    private BroadcastReceiver statusReceiver;

    public interface Listener {
        void onPurchaseSuccess();

        void onPurchaseFailed();

        void onNotPurchased();

        void onAlreadyPurchased();
    }

    public IabPurchaseManager(Activity activity,
                              String publicKey) {
        this.activity = activity;
        this.publicKey = publicKey;
        handler = new MainHandler(activity.getMainLooper());
        logger = LogUtils.getInstance(activity);

    }

    /**
     * Lazily builds the helper from the activity and public key; after dispose, the next call
     * builds a new one.
     */
    private IabHelper getHelper() {
        if (helper == null) {
            helper = new IabHelper(activity, publicKey);
        }
        return helper;
    }

    /**
     * Result path: a failed setup sends 3, and a failed or throwing inventory query sends 3. A
     * purchase found with state 0 sets remove-ads and sends 1; otherwise remove-ads is cleared and
     * 2 is sent. The remove-ads flag changes only when the query succeeds.
     */
    public void checkPurchase(final String productId) {
        // Disposes any earlier helper first, so a check never reuses one left from an earlier
        // setup or purchase.
        dispose();
        Log.e("iab", System.currentTimeMillis() + " start setup");
        try {
            getHelper().startSetup(result -> {
                Log.e("iab setup result", result.getMessage() + "");
                if (result.isSuccess()) {
                    logger.debug(tag, "IAB connected.");
                    // The inventory query is posted to the main handler instead of running inside
                    // the setup callback.
                    handler.post(() -> {
                        try {
                            getHelper().queryInventoryAsync(
                                    (result1, inv) -> {
                                        if (result1.isSuccess()) {
                                            IabPurchase purchase = inv.getPurchase(productId);
                                            // A null purchase means the product is not in the
                                            // inventory; only purchase state 0 counts as bought.
                                            boolean isPurchased = (purchase != null &&
                                                    purchase.getPurchaseState() == 0);
                                            if (isPurchased) {
                                                AppPreferences.getInstance(activity).setRemoveAds(true);
                                                Intent intent = new Intent("IAB_ACTION");
                                                intent.putExtra("IAB_STATUS", 1);
                                                LocalBroadcastManager.getInstance(activity)
                                                        .sendBroadcast(intent);
                                            } else {
                                                AppPreferences.getInstance(activity).setRemoveAds(false);
                                                Intent intent = new Intent("IAB_ACTION");
                                                intent.putExtra("IAB_STATUS", 2);
                                                LocalBroadcastManager.getInstance(activity)
                                                        .sendBroadcast(intent);
                                            }
                                        } else {
                                            Intent intent = new Intent("IAB_ACTION");
                                            intent.putExtra("IAB_STATUS", 3);
                                            LocalBroadcastManager.getInstance(activity)
                                                    .sendBroadcast(intent);
                                        }
                                        // The helper is disposed once the query result has been
                                        // broadcast.
                                        dispose();
                                    });
                        } catch (Throwable e) {
                            ThrowableExtension.printStackTrace(e);
                            logger.debug(tag, "query purchases failed:" + e.getLocalizedMessage());
                            Intent intent = new Intent("IAB_ACTION");
                            intent.putExtra("IAB_STATUS", 3);
                            LocalBroadcastManager.getInstance(activity)
                                    .sendBroadcast(intent);
                            dispose();
                        }
                    });

                } else {
                    logger.debug(tag, "Check purchase result:" +
                            "Check failed:" + result.getMessage());
                    Log.e("iab", System.currentTimeMillis() + " setup failed:" + result.getMessage());
                    Intent intent = new Intent("IAB_ACTION");
                    intent.putExtra("IAB_STATUS", 3);
                    LocalBroadcastManager.getInstance(activity)
                            .sendBroadcast(intent);
                    dispose();
                }
            });
        } catch (Throwable e) {
            // If startSetup throws, the exception goes to Crashlytics and status 3 is still
            // broadcast, so listeners are not left waiting.
            Crashlytics.logException(e);
            logger.debug(tag, "Iab startSetup failed:" + e.getMessage());
            Intent intent = new Intent("IAB_ACTION");
            intent.putExtra("IAB_STATUS", 3);
            LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(intent);
        }
    }

    /**
     * Releases and forgets the helper. Exceptions from its dispose are printed and swallowed, so
     * calling it with no helper, or twice, does nothing more.
     */
    public void dispose() {
        try {
            if (helper != null) {
                helper.dispose();
                helper = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Starts a new helper. On successful setup it posts the purchase flow to the main handler; a
     * failed setup posts the failure dialog instead. An exception from startSetup is only printed
     * and logged to Crashlytics, with no broadcast.
     */
    public void purchase(String productId) {
        dispose();
        try {
            getHelper().startSetup(result -> {
                Log.e("iab", "iab setup success");
                if (result.isSuccess()) {
                    handler.post(() -> launchPurchaseFlow(productId));
                } else {
                    handler.post(() -> showPurchaseFailed(productId));
                }
            });
        } catch (Throwable t) {
            ThrowableExtension.printStackTrace(t);
            Crashlytics.getInstance();
            Crashlytics.logException(t);
        }
    }


    protected void showPurchaseFailed(String productId) {
        // Those waiting on the purchase (the settings tab's progress, the hub's listener) hear it
        // failed.
        Intent failed = new Intent("IAB_ACTION");
        failed.putExtra("IAB_STATUS", 3);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(failed);
        // A BadTokenException, thrown when the activity window can no longer show a dialog, is
        // caught and printed; the failure broadcast above has already gone out.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.purchase_failed_tile);
            builder.setMessage(R.string.purchase_failed);
            // OK retries the whole purchase, including a new helper setup; Cancel only closes the
            // dialog.
            builder.setPositiveButton(R.string.btnOK,
                    (dialog, which) -> purchase(productId));

            builder.setNegativeButton(R.string.btnCancel,
                    (dialog, which) -> {
                    });
            builder.create();
            builder.show();
        } catch (WindowManager.BadTokenException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    protected void launchPurchaseFlow(String productId) {
        try {
            // Request code 2 identifies this flow; the activity's result has to be forwarded
            // through handleActivityResult for this callback to run.
            getHelper().launchPurchaseFlow(activity, productId,
                    2, (result, info) -> {
                        if (result.isSuccess()) {
                            Log.e("iab", "Purchase success");
                            AppPreferences.getInstance(activity).setRemoveAds(true);
                            Intent intent = new Intent("IAB_ACTION");
                            intent.putExtra("IAB_STATUS", 0);
                            LocalBroadcastManager.getInstance(activity)
                                    .sendBroadcast(intent);
                        } else {
                            int responseCode = result.getResponse();
                            // 7: the item is already owned, so the owned purchase is read from the inventory
                            if (responseCode == 7) {
                                handler.post(() -> checkPurchase(productId));
                            } else {
                                Log.e("iab", "Purchase failed");
                                handler.post(() -> showPurchaseFailed(
                                        productId));
                            }
                        }
                    });
        } catch (Exception e) {
            // An exception while launching the flow ends in the same failure dialog and status 3
            // broadcast as a rejected purchase.
            ThrowableExtension.printStackTrace(e);
            Log.e("iab", "Purchase failed");
            handler.post(() -> showPurchaseFailed
                    (productId));
        }
    }

    /**
     * The listener hears the same "IAB_ACTION" results as every other receiver: 0 bought, 1 owned,
     * 2 not owned, 3 failed. release() stops it.
     */
    public void setListener(final Listener listener) {
        // Unregisters any earlier receiver, so this manager holds at most one registration.
        release();
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra reads as 3 and, like any unknown value, reaches
                // onPurchaseFailed.
                switch (intent.getIntExtra("IAB_STATUS", 3)) {
                    case 0:
                        listener.onPurchaseSuccess();
                        break;
                    case 1:
                        listener.onAlreadyPurchased();
                        break;
                    case 2:
                        listener.onNotPurchased();
                        break;
                    default:
                        listener.onPurchaseFailed();
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(statusReceiver, new IntentFilter("IAB_ACTION"));
    }

    /**
     * Does nothing when no receiver is registered; otherwise it unregisters the receiver and
     * clears the field so setListener can register again.
     */
    public void release() {
        if (statusReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
    }

    /**
     * Passes the result to the current helper, creating one if dispose has cleared it; the
     * returned boolean is the helper's answer.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return getHelper().handleActivityResult(requestCode, resultCode, data);
    }


    /**
     * A plain Handler on a given looper whose handleMessage adds nothing; it is used only for
     * post.
     */
    private static class MainHandler extends Handler {

        public MainHandler() {

        }

        public MainHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    }
}

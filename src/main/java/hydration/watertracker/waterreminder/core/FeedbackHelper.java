/*
 * Starts outbound intents from one activity. share sends a text containing the app's store web
 * link, and submit opens an e-mail to the feedback address with logs attached by SyncManager. Both
 * go through a chooser, and start turns a missing handler into a toast instead of a crash.
 */
package hydration.watertracker.waterreminder.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.sync.SyncManager;

/**
 * Shares the app, and writes feedback to its makers by e-mail with the app's logs attached.
 */
public class FeedbackHelper {
    private final Activity activity;

    public FeedbackHelper(Activity activity) {
        this.activity = activity;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The share_text resource is formatted with the web store link for this package.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        start(Intent.createChooser(intent, activity.getString(R.string.share_with)));
    }

    public void show() {
        // Opens the feedback e-mail with an empty body.
        submit("");
    }

    public void submit(String suggestion) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // The message/rfc822 type narrows the chooser to e-mail apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.feedback_email)});
        // The subject is the app name, the version name and the feedback word. If the version
        // lookup fails, the subject has two spaces in a row.
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " "
                + AppUtils.getVersionName(activity) + " " + activity.getString(R.string.feedback));
        intent.putExtra(Intent.EXTRA_TEXT, suggestion);
        // SyncManager adds the log attachments to the intent. ACTION_SEND_MULTIPLE lets more than
        // one attachment travel with it.
        SyncManager.attachLogs(intent, activity);
        start(Intent.createChooser(intent, activity.getString(R.string.feedback)));
    }

    private void start(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(activity, activity.getString(R.string.no_app_to_open));
        }
    }
}

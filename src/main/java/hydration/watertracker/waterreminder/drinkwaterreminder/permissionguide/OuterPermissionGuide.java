/*
 * Runs the permission guide screen: onCreate shows the layout it was given and wires up three
 * buttons, which go to the setting, decline, or play an optional tutorial video. Every exit passes
 * through finishWithResult, which sends the outcome broadcast at most once and then closes the
 * screen. openSetting tries the vendor screen first and the app details screen second, and it
 * reports a non-cancel result whether or not either one opened.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.permissionguide;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import hydration.watertracker.waterreminder.drinkwaterreminder.BaseActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;

/**
 * Full-screen guide to a vendor setting that keeps reminders alive. NoReminderHelper starts it with
 * the guide layout to show, an optional tutorial video and the vendor screen to open; the outcome
 * goes back as the local broadcast "...action.permission_guide", whose "Cancel" extra is true when
 * the user leaves without going to the setting.
 */
public class OuterPermissionGuide extends BaseActivity {

    private Intent settingIntent;
    /**
     * Set by the first finishWithResult; later calls only finish, so a click on the setting
     * followed by back still sends a single broadcast.
     */
    private boolean resultSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getIntent().getIntExtra("hydration.watertracker.waterreminder.drinkwaterreminder.extra_permission_layout", 0);
        // Without a layout there is nothing to show, so the guide reports a cancel and closes
        // before any view lookup.
        if (layoutId == 0) {
            finishWithResult(true);
            return;
        }
        setContentView(layoutId);
        // When the base activity flags that the content could not be set, onCreate stops before
        // the view lookups below.
        if (contentFailed) return;

        // May be null; openSetting then falls back to the app details screen.
        settingIntent = getIntent().getParcelableExtra("hydration.watertracker.waterreminder.drinkwaterreminder.exter_permission_intent");
        final String videoUrl = getIntent().getStringExtra("hydration.watertracker.waterreminder.drinkwaterreminder.exter_permission_video_uri");

        findViewById(R.id.positive_cover).setOnClickListener(v -> openSetting());
        findViewById(R.id.negative_layout).setOnClickListener(v -> finishWithResult(true));
        View tutorialButton = findViewById(R.id.tutorial_btn);
        // Without a video link the tutorial button is removed.
        if (videoUrl == null) {
            tutorialButton.setVisibility(View.GONE);
        } else {
            tutorialButton.setOnClickListener(v -> {
                // A failed start, such as no app for the link, is only logged, and the guide stays
                // open.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Opens the vendor screen, or the app's system details screen when none was given or it
     * fails to start, and reports the guide as done.
     */
    private void openSetting() {
        try {
            // Throwing here sends a missing vendor screen down the same fallback path as a failed
            // start.
            if (settingIntent == null) {
                throw new IllegalStateException("No vendor setting screen");
            }
            startActivity(settingIntent);
        } catch (Exception e) {
            try {
                Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(details);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Reached even when both screens failed to open, so the caller still receives Cancel
        // false.
        finishWithResult(false);
    }

    @Override
    public void onBackPressed() {
        // Back counts as declining.
        finishWithResult(true);
    }

    private void finishWithResult(boolean cancel) {
        if (!resultSent) {
            resultSent = true;
            Intent result = new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.action.permission_guide");
            result.putExtra("Cancel", cancel);
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        }
        finish();
    }
}

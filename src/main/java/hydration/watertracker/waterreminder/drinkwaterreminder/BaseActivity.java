package hydration.watertracker.waterreminder.drinkwaterreminder;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.a.a.a.a.a.a;

import hydration.watertracker.waterreminder.core.DialogHost;
import hydration.watertracker.waterreminder.core.ErrorDialog;
import hydration.watertracker.waterreminder.core.LocaleHelper;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

/**
 * Base for screens that wrap their context in the saved language and pause or resume the ad dialog
 * host; once the layout fails, both lifecycle hooks stop touching that host.
 */
public class BaseActivity extends AppCompatActivity {
    protected boolean contentFailed;
    protected LogUtils reminderStore;
    protected DialogHost adLifecycle;
    protected AppPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reminderStore = LogUtils.getInstance(getBaseContext());
        adLifecycle = new DialogHost();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so settings is the first field set and is usable by any subclass
        // from onCreate on.
        settings = AppPreferences.getInstance(newBase);
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, settings.getLanguage()));
    }

    protected void onAdsSetup() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a failed setContentView the screen only shows the error dialog, so the ad host is
        // left alone.
        if (contentFailed) {
            return;
        }
        adLifecycle.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contentFailed) {
            return;
        }
        adLifecycle.pause();
    }

    @Override
    public void setContentView(int layoutResID) {
        try {
            super.setContentView(layoutResID);
        } catch (Exception e) {
            // Layout could not be inflated: remember it and show the error dialog instead
            a.a(e);
            contentFailed = true;
            new ErrorDialog(this).show();
        }
    }

    protected void presentDialog(Dialog dialog) {
        adLifecycle.show(dialog);
    }
}

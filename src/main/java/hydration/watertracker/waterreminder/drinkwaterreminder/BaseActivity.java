package hydration.watertracker.waterreminder.drinkwaterreminder;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.core.DialogHost;
import hydration.watertracker.waterreminder.core.ErrorDialog;
import hydration.watertracker.waterreminder.core.LocaleHelper;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.ads.InterstitialAdManager;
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
    // The same preferences, under the name the hub and the start screen use.
    protected AppPreferences appSettings;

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
        appSettings = settings;
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, settings.getLanguage()));
    }

    protected void onAdsSetup() {
    }

    /**
     * True only for the hub (MainActivity).
     */
    protected boolean isMainActivity() {
        return false;
    }

    /**
     * Whether ads are kept off this screen: by default once ads are removed. The start screen
     * overrides it.
     */
    protected boolean isAdBlocked() {
        return settings.isRemoveAds();
    }

    /**
     * Called after a purchase or a restore has removed ads: a loaded interstitial is dropped so it
     * can no longer show (the manager keeps this screen as its activity).
     */
    protected void onPremiumStateChanged() {
        InterstitialAdManager.getInstance().release();
        InterstitialAdManager.getInstance().setActivity(this);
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
            ThrowableExtension.printStackTrace(e);
            contentFailed = true;
            new ErrorDialog(this).show();
        }
    }

    protected void presentDialog(Dialog dialog) {
        adLifecycle.show(dialog);
    }
}

/*
 * Hosts the three-page home screen (chart, water, settings) in a pager kept in step with a tab
 * bar. It also routes launch intents, purchase results, startup dialogs, touches and the back key.
 * onCreate sets the layout and handles the launch intent, then setupMain builds the tabs,
 * reschedules reminders, runs the resume-time checks and starts firstLaunchSetup. firstLaunchSetup
 * checks purchases at most once a day and runs daily tasks on an io thread. Tab and open-source
 * state lives in state.AppState: it is written here and read back when the pager is built and when
 * back or touch events are routed. The static instance field points at the most recently
 * constructed activity and is cleared on exit.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder;

import hydration.watertracker.waterreminder.drinkwaterreminder.chart.ChartFragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import android.support.design.widget.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import hydration.watertracker.waterreminder.drinkwaterreminder.settings.SettingFragment;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import common.LinkHandler;
import hydration.watertracker.waterreminder.core.AppUtils;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.core.ToastUtils;

import hydration.watertracker.waterreminder.drinkwaterreminder.fragments.water.WaterFragment;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DailyTaskUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.ads.InterstitialAdManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.editors.IabPurchaseManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.TabStyleUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.IntentUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.LaunchUtils;
import hydration.watertracker.waterreminder.widget.NoScrollViewPager;
import hydration.watertracker.waterreminder.widget.PetImageSelector;

import hydration.watertracker.waterreminder.drinkwaterreminder.adapter.MainViewPagerAdapter;

import java.lang.ref.WeakReference;

import manager.LifecycleMonitor;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

public final class MainActivity extends BaseActivity {
    /**
     * Holds the activity only weakly, so a delayed message cannot keep a destroyed activity
     * reachable; a message arriving after it is gone is dropped. Message 1 runs setupMain. Message
     * 5, posted by handleIntent 500 ms after a widget buy click, tracks the click and starts the
     * vip purchase.
     */
    private static class MainHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    activity.setupMain();
                    break;
                case 5:
                    AnalyticsTracker.trackEvent(activity, "clickPro", "", "");
                    activity.getIabHelper().purchase("hydration.watertracker.waterreminder.drinkwaterreminder.vip");
                    break;
            }
        }
    }

    ;

    private MainHandler uiHandler;
    private IabPurchaseManager iabHelper;
    /**
     * Set in onCreate when saved state exists; the next onResumeCheck consumes it once, skipping
     * the permission check and startup dialogs for that run.
     */
    private boolean restored = false;
    /**
     * Holds the position of the tab most recently left, written in onTabUnselected, not the
     * current one; onPageScrolled compares it with the current selection.
     */
    private int selectedTab = 1;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Back-press state for dispatchKeyEvent: a count of presses that fell within two seconds of
     * each other, and the times of the last two presses.
     */
    private int backPressCount;
    private long previousBackTime;
    private long lastBackTime;
    private View animateView;
    private int screenWidth;
    public static MainActivity instance;

    public MainActivity() {
        instance = this;
    }

    private void checkIab() {
        // Allows at most one check per 24 hours (86,400,000 ms). A stored 0 means no check yet:
        // the difference is then the whole current epoch time, so the check runs. Math.abs also
        // makes a clock moved back by more than a day count as elapsed.
        if (Math.abs(System.currentTimeMillis() - appSettings.getLong("IabCheckTime", 0L)) < 24 * 3600 * 1000) {
            reminderStore.debug("MainActivity", "Check iab, too short time.");
            return;
        }
        // The time is stored before billing availability is tested, so a device without billing
        // also waits a full day before the next attempt.
        appSettings.setLong("IabCheckTime", System.currentTimeMillis());
        if (billing.BillingAvailability.getInstance().isAvailable(this)) {
            reminderStore.debug("MainActivity", "Check iab");
            getIabHelper().checkPurchase("hydration.watertracker.waterreminder.drinkwaterreminder.vip");
        }
    }

    private void cancelNotifications() {
        try {
            // Clears every notification this app has posted; onResume calls this, so reminders
            // already on screen disappear once the home screen is shown.
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IabPurchaseManager getIabHelper() {
        // Created once and reused until onDestroy disposes and nulls it. Success, failure and
        // already-purchased callbacks are re-posted to the main looper before touching toasts,
        // premium state or broadcasts; not-purchased only logs.
        if (iabHelper == null) {
            // The project holds no Play licence key, and none is made.
            iabHelper = new IabPurchaseManager(this, null);
            iabHelper.setListener(new IabPurchaseManager.Listener() {
                @Override
                public void onPurchaseSuccess() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        handlePurchaseSuccess();
                    });
                }

                @Override
                public void onPurchaseFailed() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        handlePurchaseFailed();
                    });
                }

                @Override
                public void onNotPurchased() {
                    Log.e("iab", "remove ads not purchased");
                }

                @Override
                public void onAlreadyPurchased() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        handleAlreadyPurchased();
                    });
                }

                private void handlePurchaseFailed() {
                    IntentUtils.sendAppWidgetUiUpdate(MainActivity.this);
                }

                // The already-purchased and fresh-purchase paths both refresh premium state and
                // widgets and post the two remove-ad event keys; only a fresh purchase also shows
                // a toast.
                private void handleAlreadyPurchased() {
                    Log.e("iab", "remove ads purchased succeed");
                    MainActivity.this.onPremiumStateChanged();
                    IntentUtils.sendAppWidgetUiUpdate(MainActivity.this);
                    events.AppEvents.getInstance(MainActivity.this).post("SETTINGFRAGMENT_REMOVEAD_EVENT");
                    events.AppEvents.getInstance(MainActivity.this).post("WATERFRAGMENT_REMOVEAD_EVENT");
                }

                private void handlePurchaseSuccess() {
                    Log.e("iab", "Purchase success");
                    MainActivity.this.onPremiumStateChanged();
                    ToastUtils.showToast(MainActivity.this, getString(2131755427));
                    IntentUtils.sendAppWidgetUiUpdate(MainActivity.this);
                    events.AppEvents.getInstance(MainActivity.this).post("SETTINGFRAGMENT_REMOVEAD_EVENT");
                    events.AppEvents.getInstance(MainActivity.this).post("WATERFRAGMENT_REMOVEAD_EVENT");
                }
            });
        }

        return iabHelper;
    }

    private void exitApp() {
        // The static reference is dropped and ads released before finishing; a failing finish is
        // swallowed so the running flag is still reset.
        instance = null;
        InterstitialAdManager.getInstance().release();
        try {
            finish();
        } catch (Exception e) {
        }
        appSettings.setRunning(false);
    }

    private void firstLaunchSetup() {
        if (isFinishing()) {
            return;
        }

        try {
            reminderStore.debug("MainActivity", "First launch setup");
            checkIab();

            MainActivity activity = this;
            // setupDailyTasks runs on an io thread and errors come back on the main thread to
            // onSetupError; success does nothing. scheduleIfNeeded is called both here on the main
            // thread and inside setupDailyTasks.
            disposables.add(Completable.fromAction(() -> activity.setupDailyTasks())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> noOp(),
                            e -> activity.onSetupError(e)));
            ReminderScheduler2.scheduleIfNeeded(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isGuideFinished() {
        Intent intent = getIntent();
        // Reads the GuideFinish extra, answering false when there is no intent or no such extra.
        if (intent != null && intent.hasExtra("GuideFinish")) {
            return intent.getBooleanExtra("GuideFinish", false);
        }
        return false;
    }

    private MainHandler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new MainHandler(this);
        }
        return uiHandler;
    }

    /**
     * Returns true only for ACTION_VIEW, where the link handler takes over. A handled link then
     * calls setupMain when it came from onCreate, or sends the update broadcasts for onNewIntent.
     * Cancel, failure or error finishes the activity. Every other intent returns false after its
     * open source is recorded.
     */
    private boolean handleIntent(Intent intent, boolean fromCreate) {
        if (intent == null) {
            return false;
        }
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
            LinkHandler share = new LinkHandler(MainActivity.this, new LinkHandler.Callback() {
                @Override
                public void onHandled() {
                    if (fromCreate) {
                        setupMain();
                    } else {
                        sendUpdateBroadcasts();
                    }
                }

                @Override
                public void onCancelled() {
                    finish();
                }

                @Override
                public void onFailed() {
                    finish();
                }

                @Override
                public void onError() {
                    finish();
                }
            });
            share.handle(intent.getData());
            return true;
        } else if (intent.getAction() != null && intent.getAction().equals("hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.buyProclick")) {
            state.AppState.openSource = state.AppState.OpenSource.Widget;

            // A widget buy click defers the purchase by 500 ms through message 5 rather than
            // starting it inline.
            getUiHandler().sendEmptyMessageDelayed(5, 500);
        } else {
            // A drink=true intent records its source as Notification when FromNotification is
            // true. It records Widget when FromNotification is false but widgetType is present;
            // otherwise openSource is left as it was. Any intent without drink=true counts as an
            // AppIcon open.
            if (intent.getBooleanExtra("drink", false)) {
                appSettings.setOpenedToDrink(true);
                // A hub still being built opens on the tab kept in AppState.
                state.AppState.currentTab = 1;
                // Only set when the pager already exists, as in onNewIntent; on first launch
                // setupViewPager reads currentTab instead.
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
                if (intent.hasExtra("FromNotification")) {
                    if (intent.getBooleanExtra("FromNotification", false)) {
                        reminderStore.info("MainActivity", "From notification");
                        state.AppState.openSource = state.AppState.OpenSource.Notification;
                    } else if (intent.hasExtra("widgetType")) {
                        state.AppState.openSource = state.AppState.OpenSource.Widget;
                        String type = intent.getStringExtra("widgetType");
                        reminderStore.info("MainActivity", "From widget:" + type);
                        AnalyticsTracker.trackWidget(this, "Click", type);
                    }
                }
            } else {
                state.AppState.openSource = state.AppState.OpenSource.AppIcon;
            }

            // AppOpen is tracked only when a source is known, so a drink intent with no
            // FromNotification extra and a prior source of None goes untracked.
            if (state.AppState.openSource != state.AppState.OpenSource.None) {
                AnalyticsTracker.trackEvent(this, "AppOpen", state.AppState.openSource.getLabel(), "");
            }
        }

        return false;
    }

    /**
     * Views come first so the tabs exist. setupReminderScheduler also runs onResumeCheck, then
     * firstLaunchSetup starts the purchase check and daily tasks.
     */
    private void setupMain() {
        initViews();
        setupReminderScheduler();
        firstLaunchSetup();
    }

    private void onResumeCheck() {
        if (restored) {
            restored = false;
        } else {
            // When the permission check returns true, the startup dialogs are skipped for this
            // run.
            if (checkStartupPermissions()) {
                return;
            }

            if (!appSettings.skipStartupDialogs()) {
                MainActivity activity = this;
                // The 200 ms delay lets the activity close in between, which is why
                // showStartupDialogs checks isFinishing again.
                new Handler().postDelayed(()-> activity.showStartupDialogs(), 200);
            }
        }
    }

    private void setupTabs(){
        tabLayout = findViewById(R.id.main_tab);
        TabStyleUtils.apply(tabLayout, TabStyleUtils.getStyle(this));
        viewPager = findViewById(R.id.main_viewpager);
        // The adapter must be set before setupWithViewPager, which fills the tabs from it;
        // setupTabIcons then styles those tabs, so this order is required.
        setupViewPager();
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int newTab = tabLayout.getSelectedTabPosition();
                // The height animation runs only while the settings page (2) is selected or was
                // the tab just left; scrolling between chart and water skips it.
                if (selectedTab != 2 && newTab!=2) {
                    return;
                }

                updateAnimateViewHeight(tabLayout.getSelectedTabPosition());
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // An interstitial may be shown on every page change, but only when the entry page
                // is main or splash.
                if(("main".equals(appSettings.getEntryPage())||"splash".equals(appSettings.getEntryPage()))){
                    InterstitialAdManager.getInstance().showInterstitial(false);
                }
            }

            private Unit onPageDialogResult(Boolean enabled) {
                return null;
            }
        });

        // The ViewPagerOnTabSelectedListener super calls keep tab taps moving the pager. Selected
        // tabs get alpha 255 and unselected ones 128. Tab 1 carries a custom pet view, so its pet
        // ImageView is dimmed instead of an icon.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                // currentTab is what dispatchKeyEvent, dispatchTouchEvent and the next
                // setupViewPager read.
                state.AppState.currentTab = tab.getPosition();
                if (state.AppState.currentTab == 1) {
                    ImageView petView = tab.getCustomView().findViewById(R.id.pet);
                    if (petView != null) {
                        petView.setAlpha(255);
                    }
                    return;
                }

                Drawable icon = tab.getIcon();
                if (null == icon) {
                    return;
                }

                icon.setAlpha(255);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);

                selectedTab = tab.getPosition();
                if (selectedTab == 1) {
                    ImageView petView = tab.getCustomView().findViewById(R.id.pet);
                    if (petView != null) {
                        petView.setAlpha(128);
                    }
                    return;
                }

                Drawable icon = tab.getIcon();
                if (null == icon) {
                    return;
                }

                icon.setAlpha(128);
            }
        });
    }

    private void initViews() {
        animateView = findViewById(R.id.animate_view);
        // Cached for the position-to-height math in updateAnimateViewHeight.
        screenWidth = DisplayUtils.getScreenWidth(this);
        setupTabs();
    }

    private void setupDailyTasks() {
        // Runs on an io thread, started from firstLaunchSetup.
        DailyTaskUtils.run(this);
        FirebaseMessaging.getInstance().subscribeToTopic("hydration.watertracker.waterreminder.drinkwaterreminder_daychange");
        ReminderScheduler2.scheduleIfNeeded(this);
    }

    private void onSetupError(Throwable e) {
        e.printStackTrace();
        LogUtils.reportThrowable(this, e, true);
    }

    private static void noOp() {
    }

    private void showStartupDialogs() {
        if (isFinishing()) {
            return;
        }

        // Shows nothing when the guide-finished extra is true. A shown what's-new dialog takes
        // priority, and then the rating count is not advanced for that run.
        if (isGuideFinished()) {
            return;
        }

        if (showWhatsNewDialog()) {
            return;
        }

        maybeShowRateDialog();
    }

    private Unit onPermissionResult(Boolean cameraGranted, Boolean notificationGranted) {
        // PermissionSetup is applied only when both camera and notification permissions are
        // granted.
        if (cameraGranted && notificationGranted) {
            permission.PermissionSetup.INSTANCE.apply(this);
        }
        return null;
    }

    private static void onDialogConfirm(DialogInterface dialogInterface, int i) {
    }

    private boolean showWhatsNewDialog() {
        AppPreferences prefs = AppPreferences.getInstance(this);
        // The flag defaults to true and is cleared before the dialog is built, so the dialog
        // appears at most once, even if showing it fails.
        if (!prefs.getBoolean("feature_new_cups", true)) {
            return false;
        }

        prefs.setBoolean("feature_new_cups", false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        FrameLayout layout = new FrameLayout(this);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.whatsnew_cup_icon);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A 24 dp margin on the top and both sides; the bottom has none.
        int margin = DisplayUtils.dpToPx(this, 24.0F);
        lp.topMargin = margin;
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.setMarginStart(margin);
        lp.setMarginEnd(margin);
        layout.addView(imageView, lp);
        builder.setView(layout);
        builder.setTitle(2131755348);
        builder.setPositiveButton(
                2131755070,
                (dialogInterface, i) -> onDialogConfirm(dialogInterface, i));
        AlertDialog dialog = builder.create();
        presentDialog(dialog);
        return true;
    }

    /**
     * Sizes animateView from the on-screen x of the settings page root while the pager scrolls.
     * The parameter shadows the selectedTab field and carries the current selection.
     */
    private void updateAnimateViewHeight(int selectedTab) {
        MainViewPagerAdapter adapter = (MainViewPagerAdapter) viewPager.getAdapter();
        if (adapter.getCount() < 2) {
            return;
        }

        // instantiateItem returns the settings fragment already attached for page 2 when one
        // exists; a null root view means it has no view yet, so the height is left alone.
        SettingFragment fragment = (SettingFragment) adapter.instantiateItem(viewPager, 2);
        View settingView = fragment.getRootView();
        if (settingView == null) {
            return;
        }

        int posArray[] = new int[2];
        settingView.getLocationOnScreen(posArray);
        int posX = posArray[0];
        if (selectedTab == 0) {
            // With the chart page selected, the settings page sits two screens right; shifting one
            // screen back puts both cases on the same scale.
            posX = posX - screenWidth;
        }

        // Stops when the settings page is more than a screen to the right, unless settings itself
        // is selected.
        if (selectedTab != 2 && posX > screenWidth) {
            return;
        }

        // With screenWidth 1080: settings fully shown (posX 0) gives ratio 1 and a height of 38
        // dp. One screen away (posX 1080) gives ratio 0 and 38 + 58 = 96 dp. Halfway (posX 540)
        // gives ratio 0.5 and 67 dp.
        float ratio = Math.abs(screenWidth - posX) / (screenWidth * 1.0f);

        int maxHeight = DisplayUtils.dpToPx(this, 58.0F);
        ViewGroup.LayoutParams lp = animateView.getLayoutParams();
        if (selectedTab == 2) {
            Log.d("Setting", "Decrease height:" + (int) (ratio * 100) + "%");
        } else {
            Log.d("Setting", "Increase height:" + (int) ((1 - ratio) * 100) + "%");
        }
        lp.height = DisplayUtils.dpToPx(this, 38.0F) + (int) ((1 - ratio) * maxHeight);
        Log.d("Setting", "Height:" + lp.height);
        animateView.setLayoutParams(lp);
    }

    /**
     * While the stored count is at most 10, each call adds one and stores it, prompting on
     * reaching 4 and 10. A stored 3 becomes 4 and prompts; a stored 10 becomes 11 and does not,
     * and from then on every call returns at once.
     */
    private boolean maybeShowRateDialog() {
        final int MAX_COUNT = 10;
        int count = appSettings.getAccessCount();
        if (count > MAX_COUNT) {
            return false;
        }

        count++;
        appSettings.setAccessCount(count);
        if (count == 4 || count == MAX_COUNT) {
            showRatingDialog();
            return true;
        }
        return false;
    }

    private Boolean checkStartupPermissions() {
        permission.PermissionDialog permissionChecker = new permission.PermissionDialog(this);
        MainActivity activity = this;
        return permissionChecker.check(
                this,
                (cameraGranted, notificationGranted) -> activity.onPermissionResult(cameraGranted, notificationGranted));
    }

    private void setupTabIcons() {
        tabinit.TabInit.attach(this);
        tabextras.TabExtras.attach(this);
        int tabIcons[] = new int[]{
                R.drawable.icon_chart,
                R.drawable.pet_waterdrop_behind_1,
                R.drawable.icon_setting,
        };
        // The current page drives the starting alpha: 255 for it and 128 for the others, matching
        // the selection listener.
        int curTabIndex = viewPager.getCurrentItem();
        MainViewPagerAdapter adapter = (MainViewPagerAdapter) viewPager.getAdapter();
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            // Page 1 gets the pet custom view from setPetImage(null) instead of an icon; the
            // others index tabIcons by position.
            if (i == 1) {
                // Home pet
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab == null || adapter == null) {
                    continue;
                }
                View view = adapter.setPetImage(null);
                tab.setCustomView(view);

                ImageView petView = view.findViewById(R.id.pet);
                if (petView != null) {
                    petView.setAlpha(i == curTabIndex ? 255 : 128);
                }
            } else {
                tabLayout.getTabAt(i).setIcon(tabIcons[i]);
                Drawable icon = tabLayout.getTabAt(i).getIcon();
                icon.setAlpha(i == curTabIndex ? 255 : 128);
            }
        }
    }

    private void setupViewPager() {
        // A limit of 1 keeps the neighbours of the current page alive, so from the water page both
        // chart and settings stay created. The page order chart 0, water 1, settings 2 is the
        // numbering used throughout.
        viewPager.setOffscreenPageLimit(1);
        MainViewPagerAdapter adapter = new MainViewPagerAdapter(
                this,
                getSupportFragmentManager());
        adapter.addPage(new ChartFragment(), "");
        adapter.addPage(new WaterFragment(), "");
        adapter.addPage(new SettingFragment(), "");

        viewPager.setAdapter(adapter);
        // Opens on AppState.currentTab, which handleIntent may have just set to 1.
        viewPager.setCurrentItem(state.AppState.currentTab);
    }

    /**
     * Does nothing before setupTabs has created the pager.
     */
    public void setPagingLocked(boolean locked) {
        if (viewPager != null) {
            viewPager.setNoScroll(locked);
        }
    }

    private void setupReminderScheduler() {
        // Reschedules reminders, then runs the resume-time permission check and startup dialogs.
        ReminderScheduler2.rescheduleNotifications(this);
        onResumeCheck();
    }

    public boolean interceptBackPress() {
        if (appSettings.isExitPromptDisabled()) {
            return false;
        }

        return false;
    }

    private void showExitToast() {
        Toast.makeText(this, 2131755151, Toast.LENGTH_SHORT).show();
    }

    private void showRatingDialog() {
        rating.RateDialog rateDialog = new rating.RateDialog(null);
        rateDialog.show(this, new ratingcallback.RateCallback() {
            @Override
            public void onShown() {
            }

            @Override
            public void onLikeClicked() {
                AppUtils.openStore(MainActivity.this, getPackageName());
                // Every outcome stores 11, above maybeShowRateDialog's limit of 10, so the rating
                // prompt does not return.
                appSettings.setAccessCount(11);
            }

            @Override
            public void onRateClicked() {
                appSettings.setAccessCount(11);
                AppUtils.openStore(MainActivity.this, getPackageName());
            }

            @Override
            public void onCloseClicked() {
                appSettings.setAccessCount(11);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the purchase helper only if it already exists; none is created here.
        if (iabHelper != null) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        earlyinit.EarlyInit.attach(this);
        preinit.PreInit.attach(this);
        Log.d("zrrrrr", "MainActivity______onCreate");
        setContentView(R.layout.home);
        reminderStore.info("MainActivity", "Enter Home page");
        AnalyticsTracker.trackAppLaunch(getBaseContext());
        // With the layout failed, only the layout and analytics are set up, and onResume and onPause
        // also return early.
        if (contentFailed) {
            return;
        }
        appSettings.setLaunchValue(LaunchUtils.getLaunchValue());

        // A recreation from saved state skips intent handling, so a link or an open-source event
        // is not processed again; restored makes the first onResumeCheck do nothing.
        if (savedInstanceState != null) {
            reminderStore.debug("MainActivity", "restore");
            restored = true;
        } else {
            // A view link returns early; setupMain then waits for the link handler's onHandled
            // callback.
            if (handleIntent(getIntent(), true)) {
                return;
            }
        }

        postinit.PostInit.attach(this);
        deferredinit.DeferredInit.attach(this);
        // Config is loaded only when InitChecker reports success.
        initcheck.InitChecker.check(this, false, new initcheck.InitCallback() {
            @Override
            public void onResult(boolean ret) {
                if (!ret) {
                    return;
                }
                config.ConfigLoader.load(getApplicationContext(), configsource.ConfigSource.get(getApplicationContext()));
            }
        });

        setupMain();
    }

    @Override
    protected void onDestroy() {
        // Release runs before dispose, and the field is nulled so onActivityResult skips the
        // helper afterwards.
        getIabHelper().release();
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // fromCreate is false, so a handled link here only sends the chart and home update
        // broadcasts rather than rebuilding the screen.
        handleIntent(intent, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("zrrrrr", "MainActivity______onPause");
        if (contentFailed) {
            return;
        }
        LifecycleMonitor.Companion.onPause();
    }

    private void sendUpdateBroadcasts() {
        // LocalBroadcastManager delivers these only to receivers registered in this process.
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.action.update_chart"));
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.action.update_home"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contentFailed) {
            return;
        }
        reminderStore.debug("MainActivity", "onResume");
        // Each resume refreshes widgets and clears posted notifications before notifying
        // LifecycleMonitor.
        IntentUtils.sendAppWidgetUpdate(getBaseContext());
        cancelNotifications();
        LifecycleMonitor.Companion.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("zrrrrr", "MainActivity______onStart");
    }

    @Override
    protected boolean isMainActivity() {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key runs through four steps in order. Off the water page, it jumps to the water
        // tab. On the water page, WaterFragment may consume it. Next comes the exit-prompt check,
        // and last the double-press exit.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (state.AppState.currentTab != 1 && tabLayout != null) {
                tabLayout.getTabAt(1).select();
                return true;
            }

            if (viewPager != null) {
                MainViewPagerAdapter adapter = (MainViewPagerAdapter) viewPager.getAdapter();
                WaterFragment waterFragment = (WaterFragment) adapter.instantiateItem(viewPager, 1);
                if (waterFragment != null) {
                    if (waterFragment.handleKeyEvent(event)) {
                        return true;
                    }
                }
            }
            if (!appSettings.isExitPromptDisabled() && interceptBackPress()) {
                return true;
            }

            // Two back presses within two seconds exit the app
            previousBackTime = lastBackTime;
            lastBackTime = System.currentTimeMillis();
            if (lastBackTime - previousBackTime < 2000) {
                ++backPressCount;
                if (backPressCount == 1) {
                    showExitToast();
                } else if (backPressCount == 2) {
                    exitApp();
                }
            } else {
                backPressCount = 1;
                showExitToast();
            }
            // Back-down events are always consumed here and never reach super.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // On the water page each touch-down is also handed to WaterFragment, and the event
            // still goes to super whatever the fragment does.
            if (state.AppState.currentTab == 1) {
                if (viewPager != null) {
                    FragmentPagerAdapter adapter = (MainViewPagerAdapter) viewPager.getAdapter();
                    if (adapter != null) {
                        WaterFragment waterFragment = (WaterFragment) adapter.instantiateItem(viewPager, 1);
                        if (waterFragment != null) {
                            waterFragment.handleTouchEvent(ev);
                        }
                    }
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Must only be called after setupTabs, since viewPager and tabLayout are used without null
     * checks; the pet tab's custom view is replaced with one built from petInfo.
     */
    public void updatePetView(PetImageSelector petInfo) {
        MainViewPagerAdapter adapter = (MainViewPagerAdapter) viewPager.getAdapter();
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        if (tab != null && adapter != null) {
            tab.setCustomView(adapter.setPetImage(petInfo));
        }
    }
}

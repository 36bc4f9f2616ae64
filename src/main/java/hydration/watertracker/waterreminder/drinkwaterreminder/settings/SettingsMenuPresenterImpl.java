/*
 * Builds the rows of the settings menu and ties each row's tap to analytics events and a
 * navigation call on the attached view. attach must run before buildItems, because every factory
 * reads context for strings and preferences. The row actions call menuView when tapped. buildItems
 * reads two preference flags: the ad-removal flag hides the discover, buy-pro and restore rows,
 * and the debug flag adds a developer console row. Each factory returns a new item. Its action
 * lambda captures the presenter, so it uses whatever view and context are attached at tap time.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import android.content.Context;
import android.os.Build;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.AppUtils;
import hydration.watertracker.waterreminder.core.EventTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ActionSettingItem;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.HealthAppUsage;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.OptionsState;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SettingItem;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class SettingsMenuPresenterImpl implements MenuContract.MenuPresenter {

    /**
     * Receives every navigation call from row actions; set only by attach.
     */
    private MenuContract.MenuView menuView;
    private Context context;

    /**
     * Stores both references without null checks; any factory called before this throws a
     * NullPointerException on the first context access.
     */
    @Override
    public void attach(Context context, MenuContract.MenuView view) {
        this.menuView = view;
        this.context = context;
    }

    /**
     * Restore-purchases row: an icon and no subtitle. A tap logs the events shown and then asks
     * the view to restore purchases.
     */
    private SettingItem createRestoreItem() {
        ActionSettingItem item = new ActionSettingItem();
        item.setTitle(context.getString(R.string.setting_restore));
        item.setShowSubtitle(false);
        item.setShowImage(true);
        item.setImageResId(R.drawable.icon_restorepurchases);
        // The four lambda arguments are the list click arguments and are ignored here; the action
        // depends only on presenter fields.
        item.setAction((parent, view, position, id) -> {
            AnalyticsTracker.trackEventWithValue(context, "Settings", "Touch", "Feedback", 0L);
            EventTracker.track("Feedback");
            menuView.restorePurchases();
        });
        return item;
    }

    /**
     * Widget row; a tap opens the widget screen through the view.
     */
    private SettingItem createWidgetItem() {
        ActionSettingItem item = new ActionSettingItem();
        item.setTitle(context.getString(R.string.widget));
        item.setImageResId(R.drawable.icon_widget);
        item.setShowSubtitle(false);
        item.setShowImage(true);
        item.setAction((parent, view, position, id) -> {
            AnalyticsTracker.trackEventWithValue(context, "Settings", "Touch", "InterfaceSetting", 0L);
            menuView.openWidget();
        });
        return item;
    }

    /**
     * Rate row; a tap logs the event and asks the view to open rating.
     */
    private SettingItem createRateItem() {
        ActionSettingItem item = new ActionSettingItem();
        item.setTitle(context.getString(R.string.rate_title));
        item.setImageResId(R.drawable.icon_rateus);
        item.setShowSubtitle(false);
        item.setShowImage(true);
        item.setAction((parent, view, position, id) -> {
            AnalyticsTracker.trackEventWithValue(context, "Settings", "Touch", "Rate", 0L);
            menuView.openRate();
        });
        return item;
    }

    /**
     * Feedback row; a tap logs to both analytics trackers before opening feedback.
     */
    private SettingItem createFeedbackItem() {
        ActionSettingItem item = new ActionSettingItem();
        item.setTitle(context.getString(R.string.feedback_title));
        item.setImageResId(R.drawable.icon_feedback);
        item.setShowSubtitle(false);
        item.setShowImage(true);
        item.setAction((parent, view, position, id) -> {
            AnalyticsTracker.trackEventWithValue(context, "Settings", "Touch", "Feedback", 0L);
            EventTracker.track("Feedback");
            menuView.openFeedback();
        });
        return item;
    }

    /**
     * Buy-pro row; built only when ads have not been removed.
     */
    private SettingItem createBuyProItem() {
        ActionSettingItem item = new ActionSettingItem();
        item.setTitle(context.getString(R.string.buy_pro));
        item.setImageResId(R.drawable.icon_pro);
        // Of the rows that call setShowSubtitle, this is the only one set to true, so the summary
        // string appears under the title.
        item.setShowSubtitle(true);
        item.setSubtitle(context.getString(R.string.buy_pro_summary));
        item.setShowImage(true);
        item.setAction((parent, view, position, id) -> {
            AnalyticsTracker.trackEventWithValue(context, "Settings", "Touch", "InterfaceSetting", 0L);
            menuView.openBuyPro();
        });
        return item;
    }

    /**
     * Version row. The title is the localized version format filled with the app's version name.
     * In debug mode, "(Debug Mode)" is appended directly after the formatted text with no space.
     */
    private SettingItem createVersionItem() {
        ActionSettingItem item = new ActionSettingItem();
        AppPreferences settings = AppPreferences.getInstance(context);

        if (settings.isDebug()) {
            item.setTitle(String.format(context.getString(R.string.app_ver_subtitle), AppUtils.getVersionName(context)) + "(Debug Mode)");
        } else {
            item.setTitle(String.format(context.getString(R.string.app_ver_subtitle), AppUtils.getVersionName(context)));
        }

        item.setImageResId(R.drawable.icon_info);
        item.setShowSubtitle(false);
        item.setShowImage(true);
        // Unlike most rows, this tap records no analytics event and only asks the view to show
        // version information.
        item.setAction((parent, view, position, id) -> menuView.showVersionInfo());
        return item;
    }

    /**
     * Developer console row, added only when the debug flag is set. Its title and subtitle are
     * literal strings, not resources. setShowSubtitle is never called, so whether the subtitle
     * shows depends on the item's default.
     */
    private SettingItem createDeveloperItem() {
        ActionSettingItem item = new ActionSettingItem();
        item.setTitle("Developer Console");
        item.setSubtitle("used by developers to debug");
        item.setImageResId(R.drawable.icon_info);
        item.setShowImage(true);
        item.setAction((parent, view, position, id) -> menuView.openDeveloperConsole());
        return item;
    }

    /**
     * Row for other settings; a tap logs an event and opens the other-settings screen.
     */
    private SettingItem createOtherItem() {
        ActionSettingItem item = new ActionSettingItem();
        item.setTitle(context.getString(R.string.other));
        item.setImageResId(R.drawable.icon_more);
        item.setShowSubtitle(false);
        item.setShowImage(true);
        item.setAction((parent, view, position, id) -> {
            AnalyticsTracker.trackEventWithValue(context, "Settins", "Touch", "GeneralSetting", 0L);
            menuView.openOther();
        });
        return item;
    }

    /**
     * Backup and restore row; a tap logs the data-setting event and opens backup/restore.
     */
    private SettingItem createBackupItem() {
        ActionSettingItem item = new ActionSettingItem();
        item.setTitle(context.getString(R.string.backup_restore));
        item.setImageResId(R.drawable.icon_backup);
        item.setShowSubtitle(false);
        item.setShowImage(true);
        item.setAction((parent, view, position, id) -> {
            AnalyticsTracker.trackEventWithValue(context, "Settings", "Touch", "Data setting", 0L);
            menuView.openBackupRestore();
        });
        return item;
    }

    /**
     * Notification settings row; a tap opens the reminder settings.
     */
    private SettingItem createReminderItem() {
        ActionSettingItem item = new ActionSettingItem();
        item.setTitle(context.getString(R.string.notificationsSetting));
        item.setImageResId(R.drawable.icon_reminder);
        item.setShowSubtitle(false);
        item.setShowImage(true);
        item.setAction((parent, view, position, id) -> {
            AnalyticsTracker.trackEventWithValue(context, "Settings", "Touch", "Reminder", 0L);
            menuView.openReminderSettings();
        });
        return item;
    }

    /**
     * The discover row uses OptionsState instead of ActionSettingItem, so the list can render it
     * with a different item type.
     */
    private SettingItem createDiscoverItem() {
        OptionsState item = new OptionsState();
        item.setTitle(context.getString(R.string.discover));
        // The nearby-apps subtitle is set only below API level 26; on newer systems the row has a
        // title only.
        if (Build.VERSION.SDK_INT < 26) {
            item.setSubtitle(context.getString(R.string.hot_app_nearby));
        }
        item.setImageResId(R.drawable.icon_discover);
        item.setShowImage(true);
        item.setAction((parent, view, position, id) -> {
            AnalyticsTracker.trackEventWithValue(context, "Settings", "Touch", "Discover", 0L);
            // A tap sends two analytics events, one under Settings and one under AppWall, before
            // the view opens discover.
            AnalyticsTracker.trackEvent(context, "AppWall", "SettingItem", "");
            menuView.openDiscover();
        });
        return item;
    }

    /**
     * General system-setting row; a tap opens the general settings screen.
     */
    private SettingItem createSystemSettingItem() {
        ActionSettingItem item = new ActionSettingItem();
        item.setTitle(context.getString(R.string.systemSetting));
        item.setImageResId(R.drawable.icon_general_setting);
        item.setShowSubtitle(false);
        item.setShowImage(true);
        item.setAction((parent, view, position, id) -> {
            AnalyticsTracker.trackEventWithValue(context, "Settings", "Touch", "GeneralSetting", 0L);
            menuView.openGeneralSettings();
        });
        return item;
    }


    /**
     * The connect-apps row is a HealthAppUsage item carrying whether Google Fit sync is on.
     */
    private SettingItem createConnectAppsItem() {
        HealthAppUsage item = new HealthAppUsage();
        item.setTitle(context.getString(R.string.connect_apps));
        item.setImageResId(R.drawable.icon_connectapp);
        item.setShowSubtitle(false);
        item.setShowImage(true);
        // The sync flag is read once, when the row is built. If the preference changes, the list
        // must be rebuilt to show the new state.
        item.setGoogleFitUsed(AppPreferences.getInstance(context).isSyncWithFit());
        item.setAction((parent, view, position, id) -> {
            AnalyticsTracker.trackEventWithValue(context, "Settings", "Touch", "GeneralSetting", 0L);
            menuView.openConnectApps();
        });
        return item;
    }

    /**
     * Returns a new list on each call. The order is fixed: optional discover and buy-pro, five
     * core rows, optional restore, then rate, feedback, other, version and optional developer.
     */
    @Override
    public List<SettingItem> buildItems() {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        List<SettingItem> items = new ArrayList<>();

        // There are two separate ad-removal checks so the restore row can sit between widget and
        // rate, away from buy-pro.
        if (!appPreferences.isRemoveAds()) {
            items.add(createDiscoverItem());
            items.add(createBuyProItem());
        }

        items.add(createReminderItem());
        items.add(createSystemSettingItem());
        items.add(createBackupItem());
        items.add(createConnectAppsItem());
        items.add(createWidgetItem());

        if (!appPreferences.isRemoveAds()) {
            items.add(createRestoreItem());
        }
        items.add(createRateItem());
        items.add(createFeedbackItem());
        items.add(createOtherItem());
        items.add(createVersionItem());

        // The developer row always comes last, after the version row.
        if (appPreferences.isDebug()) {
            items.add(createDeveloperItem());
        }

        return items;
    }
}

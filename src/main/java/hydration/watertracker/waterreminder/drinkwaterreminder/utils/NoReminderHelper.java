/*
 * Decides whether this device runs a launcher or comes from a manufacturer whose system settings
 * can stop the app's reminders, and guides the user to the settings screens that allow background
 * work. The constructor fills parallel maps keyed by launcher package: ordered lists of candidate
 * settings components, tip title, message, button text, and an optional video URL and guide layout
 * id. manufacturerLauncherMap links an uppercase manufacturer fragment to one of those keys.
 * getNoReminderEntry picks an entry, and showTipDialog or showTipDialogWithCallback then shows it
 * either as an in-app dialog or through the OuterPermissionGuide activity. The two-step flow for
 * huaweiLauncherPackage tracks its progress in fields or in the "AutoStart" and "ProtectedApps"
 * preferences, and a local broadcast receiver passes the guide activity's result back to a
 * PermissionGuideCallback.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.AppUtils;
import hydration.watertracker.waterreminder.core.DialogHost;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.developer.UsageTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.permissionguide.OuterPermissionGuide;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NoReminderHelper {
    /**
     * Shows the dialogs this class builds. When it is null, both show methods return at once,
     * before any guide activity is started or any receiver is registered.
     */
    private DialogHost dialogDecorator;
    private Context context;
    private LogUtils logger;
    /**
     * Completion flags for the two steps of the huaweiLauncherPackage flow. Only showTipDialog
     * reads and writes them, and its dialog closes once both are true. showTipDialogWithCallback
     * keeps the same state in preferences instead.
     */
    private boolean protectedAppsDone;
    private boolean autoStartDone;
    /**
     * Created on first use and then reused. Its entry and callback are the ones captured when the
     * object was created, because the anonymous class closes over the arguments of that first
     * registerGuideReceiver call.
     */
    private BroadcastReceiver permissionGuideReceiver;
    private final String huaweiLauncherPackage;
    /**
     * Maps an uppercase manufacturer fragment to a launcherActivities key. It is matched with
     * contains against Build.MANUFACTURER in upper case, so a longer manufacturer string that
     * includes the fragment still matches. Every value put here has a matching launcherActivities
     * entry, so findEntryByLauncher finds one for it.
     */
    private final HashMap<String, String> manufacturerLauncherMap;
    /**
     * Maps a launcher package (or, for one entry, an app package) to its settings screens in
     * preference order. Every consumer walks a list from the front and stops at the first
     * component it can resolve or start, so list order decides which screen opens.
     */
    private HashMap<String, List<ComponentName>> launcherActivities;
    /**
     * Holds a single key, huaweiLauncherPackage, whose list is the protected-apps screen. It is
     * the second step of that launcher's two-step flow.
     */
    private HashMap<String, List<ComponentName>> protectedAppActivities;
    private HashMap<String, String> tipTitles;
    /**
     * Each tip map uses the same keys as launcherActivities. A missing key yields null, so the
     * dialog's TextView gets null text.
     */
    private HashMap<String, String> tipMessages;
    private HashMap<String, String> positiveButtonTexts;
    /**
     * A key in guideVideoUrls makes the dialog show the tutorial and dismiss buttons. A key in
     * guideLayoutIds replaces the dialog with the OuterPermissionGuide activity.
     */
    private HashMap<String, String> guideVideoUrls;
    private HashMap<String, Integer> guideLayoutIds;

    /**
     * Every string is resolved once, here, from context, so the tip texts follow the locale in
     * effect when the helper is built. The entry for the manufacturer-guarded block further down
     * is only registered when one of its screens resolves on this device.
     */
    public NoReminderHelper(Context context, DialogHost dialogDecorator) {
        this.huaweiLauncherPackage = "com.huawei.android.launcher";
        this.manufacturerLauncherMap = new HashMap<>();
        this.launcherActivities = new HashMap<>();
        this.protectedAppActivities = new HashMap<>();
        this.tipTitles = new HashMap<>();
        this.tipMessages = new HashMap<>();
        this.positiveButtonTexts = new HashMap<>();
        this.guideVideoUrls = new HashMap<>();
        this.guideLayoutIds = new HashMap<>();
        this.context = context;
        this.dialogDecorator = dialogDecorator;
        this.logger = LogUtils.getInstance(context);
        ComponentName component = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        ComponentName startupNormalAppList = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        ComponentName startupAppControl = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
        ComponentName systemManagerMain = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.SystemManagerMainActivity");
        // The order of this list matters. isAutoStartAvailable reads indices 0, 1 and 2 by
        // position, and the fourth component, the general main screen, is only a last resort for
        // the open loops.
        List<ComponentName> activities = new ArrayList<>();
        activities.add(component);
        activities.add(startupNormalAppList);
        activities.add(startupAppControl);
        activities.add(systemManagerMain);
        // The component variable is reused for the protected-apps screen, which goes into
        // protectedAppActivities and not into the auto-start list.
        component = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        ArrayList<ComponentName> protectActivities = new ArrayList<>();
        protectActivities.add(component);
        this.launcherActivities.put("com.huawei.android.launcher", activities);
        this.protectedAppActivities.put("com.huawei.android.launcher", protectActivities);
        // The title takes the device name as its format argument, and the message takes a
        // vendor-specific step text plus the app name. The other blocks repeat this pattern with
        // their own strings.
        this.tipTitles.put("com.huawei.android.launcher", context.getString(R.string.notification_enable_tip_title, new Object[]{context.getString(R.string.device_name_hw)}));
        this.tipMessages.put("com.huawei.android.launcher", context.getString(R.string.notification_enable_tip, new Object[]{context.getString(R.string.notification_enable_step_hw), context.getString(R.string.app_name)}));
        this.positiveButtonTexts.put("com.huawei.android.launcher", context.getString(R.string.notification_enable_hw));
        this.manufacturerLauncherMap.put("HUAWEI", "com.huawei.android.launcher");
        // Because a video URL is registered for this key, the in-app dialog swaps its text and
        // negative button for the dismiss and tutorial buttons.
        this.guideVideoUrls.put("com.huawei.android.launcher", "https://youtu.be/6AalmrUWoFU");
        component = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        activities = new ArrayList<>();
        activities.add(component);
        this.launcherActivities.put("com.miui.home", activities);
        this.tipTitles.put("com.miui.home", context.getString(R.string.notification_enable_tip_title, new Object[]{context.getString(R.string.device_name_mi)}));
        this.tipMessages.put("com.miui.home", context.getString(R.string.notification_enable_tip, new Object[]{context.getString(R.string.notification_enable_step_mi), context.getString(R.string.app_name)}));
        this.positiveButtonTexts.put("com.miui.home", context.getString(R.string.notification_enable_mi));
        this.manufacturerLauncherMap.put("XIAOMI", "com.miui.home");
        component = new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity");
        activities = new ArrayList<>();
        activities.add(component);
        this.launcherActivities.put("com.asus.launcher", activities);
        this.tipTitles.put("com.asus.launcher", context.getString(R.string.notification_enable_tip_title, new Object[]{context.getString(R.string.device_name_asus)}));
        this.tipMessages.put("com.asus.launcher", context.getString(R.string.notification_enable_tip, new Object[]{context.getString(R.string.notification_enable_step_asus), context.getString(R.string.app_name)}));
        this.positiveButtonTexts.put("com.asus.launcher", context.getString(R.string.notification_enable_asus));
        this.manufacturerLauncherMap.put("ASUS", "com.asus.launcher");
        // This launcher key has no manufacturerLauncherMap entry, so it is only chosen when the
        // current launcher package matches it exactly.
        component = new ComponentName("com.lenovo.safecenter", "com.lenovo.performancecenter.performance.BootSpeedActivity");
        activities = new ArrayList<>();
        activities.add(component);
        this.launcherActivities.put("com.lenovo.launcher", activities);
        this.tipTitles.put("com.lenovo.launcher", context.getString(R.string.notification_enable_tip_title, new Object[]{context.getString(R.string.device_name_lenovo)}));
        this.tipMessages.put("com.lenovo.launcher", context.getString(R.string.notification_enable_tip, new Object[]{context.getString(R.string.notification_enable_step_lenovo), context.getString(R.string.app_name)}));
        this.positiveButtonTexts.put("com.lenovo.launcher", context.getString(R.string.notification_enable_lenovo));
        // This entry is keyed by an app package rather than a launcher package. isNoReminderDevice
        // and getNoReminderEntry look for it through AppUtils.isAppInstalled, not through the
        // launcher comparison.
        component = new ComponentName("com.lenovo.security", "com.lenovo.security.homepage.HomePageActivity");
        activities = new ArrayList<>();
        activities.add(component);
        this.launcherActivities.put("com.lenovo.security", activities);
        this.tipTitles.put("com.lenovo.security", context.getString(R.string.notification_enable_tip_title, new Object[]{context.getString(R.string.device_name_lenovo)}));
        this.tipMessages.put("com.lenovo.security", context.getString(R.string.notification_enable_tip, new Object[]{context.getString(R.string.notification_enable_step_lenovo2), context.getString(R.string.app_name)}));
        this.positiveButtonTexts.put("com.lenovo.security", context.getString(R.string.notification_enable_lenovo2));
        component = new ComponentName("com.iqoo.secure", "com.iqoo.secure.MainGuideActivity");
        activities = new ArrayList<>();
        activities.add(component);
        this.launcherActivities.put("com.bbk.launcher2", activities);
        this.tipTitles.put("com.bbk.launcher2", context.getString(R.string.notification_enable_tip_title, new Object[]{context.getString(R.string.device_name_vivo)}));
        this.tipMessages.put("com.bbk.launcher2", context.getString(R.string.notification_enable_tip, new Object[]{context.getString(R.string.notification_enable_step_vivo), context.getString(R.string.app_name)}));
        this.positiveButtonTexts.put("com.bbk.launcher2", context.getString(R.string.notification_enable_vivo));
        this.manufacturerLauncherMap.put("VIVO", "com.bbk.launcher2");
        component = new ComponentName("com.color.safecenter", "com.color.safecenter.permission.startup.StartupAppListActivity");
        ComponentName colorOsStartupList = new ComponentName("com.color.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
        activities = new ArrayList<>();
        activities.add(component);
        activities.add(colorOsStartupList);
        this.launcherActivities.put("com.oppo.launcher", activities);
        this.tipTitles.put("com.oppo.launcher", context.getString(R.string.notification_enable_tip_title, new Object[]{context.getString(R.string.device_name_oppo)}));
        this.tipMessages.put("com.oppo.launcher", context.getString(R.string.notification_enable_tip, new Object[]{context.getString(R.string.notification_enable_step_oppo), context.getString(R.string.app_name)}));
        this.positiveButtonTexts.put("com.oppo.launcher", context.getString(R.string.notification_enable_oppo));
        this.manufacturerLauncherMap.put("OPPO", "com.oppo.launcher");
        // The entry for this manufacturer is built only on matching hardware, and only if one of
        // the known screens resolves. When neither check passes, no entry and no manufacturer
        // mapping exist, so the device is treated like any unlisted one.
        if ("SAMSUNG".equalsIgnoreCase(Build.MANUFACTURER)) {
            activities = new ArrayList<>();
            ComponentName smartManagerDashboard = new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.dashboard.SmartManagerDashBoardActivity");
            ComponentName smBattery = new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity");
            ComponentName loolBattery = new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity");
            ComponentName smCnBattery = new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.battery.BatteryActivity");
            if (this.canResolveActivity(smartManagerDashboard)) {
                // The map holds a reference to the list, so the components added to it after this
                // put still appear under the key.
                this.launcherActivities.put("com.sec.android.app.launcher", activities);

                this.tipTitles.put("com.sec.android.app.launcher", context.getString(R.string.notification_enable_tip_title, new Object[]{context.getString(R.string.device_name_samsung)}));
                activities.add(smartManagerDashboard);
                // This message resource takes only the app name, unlike the shared tip resource,
                // which takes a step text and the app name.
                this.tipMessages.put("com.sec.android.app.launcher", context.getString(R.string.notification_enable_step_samsung, new Object[]{context.getString(R.string.app_name)}));
                this.positiveButtonTexts.put("com.sec.android.app.launcher", context.getString(R.string.notification_enable_samsung));
                this.manufacturerLauncherMap.put("SAMSUNG", "com.sec.android.app.launcher");
                this.guideVideoUrls.put("com.sec.android.app.launcher", "https://youtu.be/VSWetdENAgU");
                // A guide layout is registered, so both show methods open OuterPermissionGuide for
                // this key instead of the in-app dialog.
                guideLayoutIds.put("com.sec.android.app.launcher", R.layout.samsung_guide_old);
            } else if (this.canResolveActivity(smBattery) || this.canResolveActivity(loolBattery) || this.canResolveActivity(smCnBattery)) {
                this.launcherActivities.put("com.sec.android.app.launcher", activities);

                this.tipTitles.put("com.sec.android.app.launcher", context.getString(R.string.notification_enable_tip_title, new Object[]{context.getString(R.string.device_name_samsung)}));
                // All three battery components are added even if only one resolved. The show
                // methods then pick the first resolvable one, or try each in turn.
                activities.add(smBattery);
                activities.add(loolBattery);
                activities.add(smCnBattery);
                this.tipMessages.put("com.sec.android.app.launcher", context.getString(R.string.notification_enable_step_samsung2, new Object[]{context.getString(R.string.app_name)}));
                this.positiveButtonTexts.put("com.sec.android.app.launcher", context.getString(R.string.notification_enable_samsung));
                this.manufacturerLauncherMap.put("SAMSUNG", "com.sec.android.app.launcher");
                this.guideVideoUrls.put("com.sec.android.app.launcher", "https://youtu.be/SQzBPDE_E-4");
                guideLayoutIds.put("com.sec.android.app.launcher", R.layout.samsung_guide);
            }
        }

        // The next lists are stored under several keys, so a fresh ArrayList is created for each
        // one and no two keys share a list.
        ArrayList<ComponentName> settingActivities;
        settingActivities = new ArrayList<>();
        settingActivities.add(new ComponentName("com.meizu.safe", "com.meizu.safe.permission.NotificationActivity"));
        this.launcherActivities.put("com.meizu.flyme.launcher", settingActivities);
        this.tipTitles.put("com.meizu.flyme.launcher", context.getString(R.string.notification_enable_tip_title, new Object[]{context.getString(R.string.device_name_meizu)}));
        this.tipMessages.put("com.meizu.flyme.launcher", context.getString(R.string.notification_enable_tip, new Object[]{context.getString(R.string.notification_enable_step_meizu), context.getString(R.string.app_name)}));
        this.positiveButtonTexts.put("com.meizu.flyme.launcher", context.getString(R.string.notification_enable_meizu));
        this.manufacturerLauncherMap.put("MEIZU", "com.meizu.flyme.launcher");
        settingActivities = new ArrayList<>();
        // The two candidates live in different packages, and the one that is installed is the one
        // that opens.
        ComponentName nubiaSecurity = new ComponentName("cn.nubia.security", "cn.nubia.security.NubiaSecurity");
        ComponentName nubiaSelfStart = new ComponentName("cn.nubia.security2", "cn.nubia.security.appmanage.selfstart.ui.SelfStartActivity");
        settingActivities.add(nubiaSecurity);
        settingActivities.add(nubiaSelfStart);
        this.launcherActivities.put("com.nubia.launcher", settingActivities);
        this.tipTitles.put("com.nubia.launcher", context.getString(R.string.notification_enable_tip_title, new Object[]{context.getString(R.string.notification_enable_zte)}));
        this.tipMessages.put("com.nubia.launcher", context.getString(R.string.notification_enable_tip, new Object[]{context.getString(R.string.notification_enable_step_zte), context.getString(R.string.app_name)}));
        this.positiveButtonTexts.put("com.nubia.launcher", context.getString(R.string.notification_enable_zte));
        this.manufacturerLauncherMap.put("ZTE", "com.nubia.launcher");
        // The last registered entry. Any later entry needs the same set of puts into
        // launcherActivities and the tip maps, and optionally into manufacturerLauncherMap, for
        // every lookup to find it.
        activities = new ArrayList<>();
        activities.add(new ComponentName("com.hmct.mobilesafe.tools.autorun", "com.hmct.mobilesafe.tools.autorun.AutorunActivity"));
        this.launcherActivities.put("com.hmct.vision", activities);
        this.tipTitles.put("com.hmct.vision", context.getString(R.string.notification_enable_tip_title, new Object[]{context.getString(R.string.notification_enable_hisense)}));
        this.tipMessages.put("com.hmct.vision", context.getString(R.string.notification_enable_tip, new Object[]{context.getString(R.string.notification_enable_step_hisense), context.getString(R.string.app_name)}));
        this.positiveButtonTexts.put("com.hmct.vision", context.getString(R.string.notification_enable_hisense));
        this.manufacturerLauncherMap.put("HISENSE", "com.hmct.vision");
    }

    /**
     * Builds a fallback intent that opens this app's system details screen. Callers use it when no
     * vendor component could be started. FLAG_ACTIVITY_NEW_TASK is needed because the context may
     * not be an Activity.
     */
    private static Intent buildAppDetailsIntent(Context context) {
        // Two manufacturer substrings get vendor-specific intents first. Any other manufacturer
        // falls through to the generic app details intent.
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        if (manufacturer != null) {
            if (manufacturer.contains("MEIZU")) {
                // A vendor action that receives the package through a "packageName" extra rather
                // than as intent data.
                Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("packageName", context.getPackageName());
                return intent;
            }

            if (manufacturer.contains("ZTE")) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Builds the same standard details intent as the generic branch, but with a
                // "package:" string URI instead of Uri.fromParts.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                return intent;
            }
        }

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 9 the standard APPLICATION_DETAILS_SETTINGS action is used. Older platforms
        // open the settings app's InstalledAppDetails class, passing the package as an extra.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction("android.intent.action.VIEW");
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }

        return intent;
    }

    /**
     * Answers yes or no without looking at preferences or the daily schedule. Three checks run in
     * order: an exact launcher-key match, whose components are not checked for resolvability; then
     * the installed security app; then a manufacturer-fragment match that also needs at least one
     * resolvable component.
     */
    public boolean isNoReminderDevice() {
        String launcher = AppUtils.getLauncherPackageName(this.context);
        Iterator<Map.Entry<String, List<ComponentName>>> iterator = this.launcherActivities.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, List<ComponentName>> entry = iterator.next();
            if (launcher.equals(entry.getKey())) {
                return true;
            }
        }

        // Catches devices that use a different launcher but have the security app whose entry is
        // keyed by its package.
        if (AppUtils.isAppInstalled(context, "com.lenovo.security")) {
            return true;
        }

        // HashMap iteration order is unspecified, so if the manufacturer string contained two
        // fragments, the one visited first would decide. This method returns true on either, so
        // the result does not depend on that order.
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        Iterator<Map.Entry<String, String>> manufacturerIterator = this.manufacturerLauncherMap.entrySet().iterator();

        while (manufacturerIterator.hasNext()) {
            Map.Entry<String, String> manufacturerEntry = manufacturerIterator.next();
            if (manufacturer.contains(manufacturerEntry.getKey())
                    && !this.hasNoResolvableActivity(this.findEntryByLauncher(manufacturerEntry.getValue()))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the entry to show, or null when nothing should be shown. With force true,
     * shouldRemindToday and the stored completion flags are bypassed. The order is: launcher-key
     * match, then the installed security app, then the manufacturer fragment. Any exception, such
     * as an unparseable stored date in shouldRemindToday, is printed and null is returned.
     */
    public Map.Entry<String, List<ComponentName>> getNoReminderEntry(boolean force) {
        try {
            String launcher = AppUtils.getLauncherPackageName(this.context);
            this.logger.info("NoReminderHelper", "Launcher:" + launcher);
            // When force is false and shouldRemindToday says no, none of the lookups below run and
            // the method returns null.
            if (force || this.shouldRemindToday()) {
                AppPreferences pref = AppPreferences.getInstance(context);
                Iterator<Map.Entry<String, List<ComponentName>>> iterator = this.launcherActivities.entrySet().iterator();

                Map.Entry<String, List<ComponentName>> entry;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    // A launcher match returns its entry without checking that any component
                    // resolves. The show methods fall back to the app details screen when none
                    // starts.
                    if (launcher.equals(entry.getKey())) {
                        if (force) {
                            return entry;
                        }

                        // For huaweiLauncherPackage, both stored steps being done means the user
                        // already finished the two-step flow, so nothing is shown.
                        if ("com.huawei.android.launcher".equals(entry.getKey()) && pref.getBoolean("AutoStart", false) && pref.getBoolean("ProtectedApps", false)) {
                            return null;
                        } else {
                            return entry;
                        }
                    }
                }

                boolean lenovoSecurityFound = false;
                if (AppUtils.isAppInstalled(this.context, "com.lenovo.security")) {
                    this.logger.info("NoReminderHelper", "Find lenovo SecurityIt");
                    iterator = this.launcherActivities.entrySet().iterator();

                    while (iterator.hasNext()) {
                        entry = iterator.next();
                        if ("com.lenovo.security".equals(entry.getKey())) {
                            lenovoSecurityFound = true;
                            // The outer check already passed this condition, so a matching
                            // security-app entry is returned here.
                            if (force || this.shouldRemindToday()) {
                                return entry;
                            }
                        }
                    }
                }

                String manufacturer = Build.MANUFACTURER.toUpperCase();
                this.logger.info("NoReminderHelper", "Manufacture:" + manufacturer);
                Iterator<Map.Entry<String, String>> manufacturerIterator = this.manufacturerLauncherMap.entrySet().iterator();
                while (manufacturerIterator.hasNext()) {
                    Map.Entry<String, String> manufacturerEntry = manufacturerIterator.next();
                    String key = manufacturerEntry.getKey();
                    // The first matching fragment decides the result. If none of its components
                    // resolves, null is returned at once and no other fragment is tried.
                    if (manufacturer.contains(key)) {
                        entry = this.findEntryByLauncher(manufacturerEntry.getValue());
                        if (this.hasNoResolvableActivity(entry)) {
                            return null;
                        }

                        if (force) {
                            return entry;
                        }

                        // The same suppression as for the launcher match: the two-step flow counts
                        // as finished once both preferences are true.
                        if (key.contains("HUAWEI") && pref.getBoolean("AutoStart", false) && pref.getBoolean("ProtectedApps", false)) {
                            return null;
                        }

                        return entry;
                    }
                }

                // Both branches only log. The method reaches its null return either way.
                if (lenovoSecurityFound) {
                    this.logger.info("NoReminderHelper", "This device is in known no reminder device list but reminder works all right");
                } else {
                    this.logger.info("NoReminderHelper", "This device is not in known no reminder devices list.");
                }
            }
            return null;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * True when no candidate in the entry resolves. For huaweiLauncherPackage, a resolvable
     * protected-apps screen also makes the entry count as resolvable. The entry must not be null,
     * because its value is read at once.
     */
    private boolean hasNoResolvableActivity(Map.Entry<String, List<ComponentName>> entry) {
        Iterator<ComponentName> iterator = entry.getValue().iterator();

        boolean noneResolvable;
        // The loop stops at the first resolvable component, so the result is known without
        // checking the rest. An empty list counts as unresolvable.
        while (true) {
            if (!iterator.hasNext()) {
                noneResolvable = true;
                break;
            }
            if (this.canResolveActivity(iterator.next())) {
                noneResolvable = false;
                break;
            }
        }

        // Huawei also counts as resolvable when its protected apps screen exists
        if (noneResolvable && entry.getKey().equals("com.huawei.android.launcher")) {
            // Runs only when no auto-start component resolved. The do-while returns the unchanged
            // true result once the protected-apps list is used up, and falls through to set false
            // as soon as one screen resolves.
            Iterator<ComponentName> protectedIterator = this.protectedAppActivities.get("com.huawei.android.launcher").iterator();

            do {
                if (!protectedIterator.hasNext()) {
                    return noneResolvable;
                }
            } while (!this.canResolveActivity(protectedIterator.next()));

            noneResolvable = false;
        }

        return noneResolvable;
    }

    /**
     * Linear scan by key with equals. It returns null when no key matches, and a null launcher
     * simply matches nothing.
     */
    private Map.Entry<String, List<ComponentName>> findEntryByLauncher(String launcher) {
        Iterator<Map.Entry<String, List<ComponentName>>> iterator = this.launcherActivities.entrySet().iterator();

        Map.Entry<String, List<ComponentName>> entry;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            entry = iterator.next();
        } while (!entry.getKey().equals(launcher));

        return entry;
    }

    /**
     * True when the launcher is huaweiLauncherPackage or the manufacturer contains the matching
     * fragment, and a tip is due today. Because shouldRemindToday is not guarded here, an
     * unparseable stored date throws from this method.
     */
    public boolean isHuaweiNoReminderCase() {
        String launcher = AppUtils.getLauncherPackageName(this.context);
        String manufacturer = Build.MANUFACTURER.toUpperCase();
        return ("com.huawei.android.launcher".equals(launcher) || manufacturer != null && manufacturer.contains("HUAWEI")) && this.shouldRemindToday();
    }

    /**
     * A tip is due when both today's and yesterday's reminder modes are non-zero, no tip was
     * recorded for today, and the notify date is at least two days before today. For example, a
     * notify date two days back gives daysBetween of 2 and passes, while one day back gives 1 and
     * returns false.
     */
    public boolean shouldRemindToday() {
        AppPreferences pref = AppPreferences.getInstance(context);
        if (pref.getTodayReminderMode() == 0) {
            return false;
        }
        if (pref.getYesterdayReminderMode() == 0) {
            return false;
        }
        // "NoReminderTip" holds the date of the last completed tip. Before one is recorded, the
        // notify date stands in as the default.
        String lastTipDate = pref.getString("NoReminderTip", pref.getNotifyDate());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(UsageTracker.getInstance().getUseStartTime(this.context));
        boolean notShownToday;
        // Plain string comparison, so both values must use the same format that
        // DateUtils.getCurrentDate produces for this check to detect today.
        if (DateUtils.getCurrentDate().equals(lastTipDate)) {
            notShownToday = false;
        } else {
            notShownToday = true;
        }

        org.joda.time.format.DateTimeFormatter formatter = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd");
        String date1 = pref.getNotifyDate();
        // A date longer than the ten characters of yyyy-MM-dd is shortened and written back, so
        // LocalDate.parse with the strict pattern below accepts it.
        if (date1.length() > 10) {
            date1 = shortenDate(date1);
            pref.setNotifyDate(date1);
        }
        String date2 = DateUtils.getCurrentDate();
        // The shortened current date is saved through setSwitchedDate. The value parsed below is
        // the local shortened copy.
        if (date2.length() > 10) {
            date2 = shortenDate(date2);
            AppPreferences pre = AppPreferences.getInstance(this.context);
            pre.setSwitchedDate(date2);
        }
        org.joda.time.LocalDate notifyDay = org.joda.time.LocalDate.parse(date1, formatter);
        org.joda.time.LocalDate today = org.joda.time.LocalDate.parse(date2, formatter);
        // Joda-Time's daysBetween counts whole days from notifyDay to today. It is negative when
        // the notify date lies in the future, which also fails the check.
        return notShownToday && org.joda.time.Days.daysBetween(notifyDay, today).getDays() >= 2;
    }

    // Drops the first two characters of a month or day part that is longer than two characters
    public static String shortenDate(String date) {
        // The input needs at least three dash-separated parts, or the index reads throw. Parts
        // after the third are dropped. For example, "Y-abcd-ef" becomes "Y-cd-ef": only the
        // four-character month part loses its first two characters.
        String[] str = date.split("-");
        String month = str[1];
        String day = str[2];
        if (month.length() > 2) {
            month = month.substring(2);
            str[1] = month;
        }
        if (day.length() > 2) {
            day = day.substring(2);
            str[2] = day;
        }

        // Rejoins the first two parts with a trailing dash each, then appends the third without
        // one.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 2; ++i) {
            builder.append(str[i]);
            builder.append("-");
        }
        builder.append(str[2]);
        return builder.toString();
    }

    /**
     * Shows the tip for an entry without persisting anything or reporting back. Keys with a guide
     * layout start OuterPermissionGuide. All other keys get the in-app dialog, whose buttons open
     * the entry's settings screens, and for huaweiLauncherPackage the dialog stays open until both
     * steps are tapped.
     */
    public void showTipDialog(Map.Entry<String, List<ComponentName>> entry) {
        if (this.dialogDecorator == null) {
            return;
        }

        if (guideLayoutIds.containsKey(entry.getKey())) {
            // The guide activity gets the layout id, the optional video URL and, under the intent
            // extra, a launch intent for the first resolvable component. When none resolves, that
            // extra is omitted.
            Intent guideIntent = new Intent(context, OuterPermissionGuide.class);
            guideIntent.putExtra("hydration.watertracker.waterreminder.drinkwaterreminder.extra_permission_layout", guideLayoutIds.get(entry.getKey()));
            String videoUrl = guideVideoUrls.get(entry.getKey());
            if (videoUrl != null) {
                guideIntent.putExtra("hydration.watertracker.waterreminder.drinkwaterreminder.exter_permission_video_uri", videoUrl);
            }

            Iterator<ComponentName> iterator = entry.getValue().iterator();

            while (iterator.hasNext()) {
                ComponentName component = iterator.next();
                if (this.canResolveActivity(component)) {
                    Intent settingIntent = new Intent();
                    settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    settingIntent.setComponent(component);
                    guideIntent.putExtra("hydration.watertracker.waterreminder.drinkwaterreminder.exter_permission_intent", settingIntent);
                    break;
                }
            }
            context.startActivity(guideIntent);
            return;
        }

        this.logger.info("NoReminderHelper", "Show no reminder tip dialog");
        if ("com.huawei.android.launcher".equals(entry.getKey())) {
            // The two in-memory steps restart as not done for each showing, so a tap in an earlier
            // dialog does not count toward this one.
            this.autoStartDone = false;
            this.protectedAppsDone = false;
        }

        Dialog dialog = (new AlertDialog.Builder(this.context)).create();
        // setContentView comes after show because an AlertDialog installs its own content when it
        // is first shown, which would replace an earlier custom view.
        this.dialogDecorator.show(dialog);
        dialog.setContentView(R.layout.no_reminder_dialog);
        ImageView animView = dialog.findViewById(R.id.enable_anim_view);
        animView.setBackgroundResource(R.drawable.enable_background_running);
        ((AnimationDrawable) animView.getBackground()).start();

        TextView title = dialog.findViewById(R.id.title);
        TextView messageText = dialog.findViewById(R.id.message);
        title.setText(tipTitles.get(entry.getKey()));
        messageText.setText(tipMessages.get(entry.getKey()));
        ((TextView) dialog.findViewById(R.id.positive_text)).setText(positiveButtonTexts.get(entry.getKey()));

        TextView timerText = dialog.findViewById(R.id.timer_text);
        dialog.findViewById(R.id.animate_layout);
        ImageView dismissButton = dialog.findViewById(R.id.dismiss_btn);
        dismissButton.setColorFilter(dialog.getContext().getResources().getColor(R.color.gray_e0), PorterDuff.Mode.MULTIPLY);
        View tutorialButton = dialog.findViewById(R.id.tutorial_btn);
        // The dismiss and tutorial buttons start hidden and are shown further down only when the
        // key has a video URL.
        dismissButton.setVisibility(View.GONE);
        tutorialButton.setVisibility(View.GONE);

        FrameLayout positiveLayout = dialog.findViewById(R.id.positive_layout);
        View positiveCover = dialog.findViewById(R.id.positive_cover);
        FrameLayout autoStartLayout = dialog.findViewById(R.id.positive_layout);
        // Both step buttons start gray. Further down, each turns green if its step is not yet
        // done.
        positiveLayout.setBackgroundResource(R.drawable.gray_round_no_reminder_rectangle);

        FrameLayout backgroundRunningLayout = dialog.findViewById(R.id.background_running_layout);
        backgroundRunningLayout.setBackgroundResource(R.drawable.gray_round_no_reminder_rectangle);

        View backgroundRunningCover = dialog.findViewById(R.id.background_running_cover);
        View negativeLayout = dialog.findViewById(R.id.negative_layout);
        View negativeLayoutWrapper = dialog.findViewById(R.id.negative_layout_wrapper);

        // The two-step layout: the positive button is the auto-start step and the
        // background-running button is the protected-apps step. A step whose screen does not
        // resolve is hidden and counted as done, so a single tap on the other step is enough to
        // close the dialog.
        if ("com.huawei.android.launcher".equals(entry.getKey())) {
            boolean protectedAppsAvailable = this.isProtectedAppsAvailable();
            boolean autoStartAvailable = this.isAutoStartAvailable();
            if (protectedAppsAvailable) {
                backgroundRunningLayout.setVisibility(View.VISIBLE);
                backgroundRunningCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoReminderHelper.this.logger.info("NoReminderHelper", "User clicked protected apps");

                        AnalyticsTracker.trackLocalEvent(context, "NoReminderTipAction", entry.getKey(), "ProtectedApp");

                        AnalyticsTracker.trackLocalEvent(context, "NoReminderTipAction/Setting", entry.getKey(), "ProtectedApp");

                        // Tries each protected-apps component in order. startActivity throws when
                        // a component is missing, which moves the loop on to the next one, and the
                        // first start that succeeds ends the loop.
                        Iterator<ComponentName> iterator = NoReminderHelper.this.protectedAppActivities.get("com.huawei.android.launcher").iterator();
                        boolean opened = false;
                        while (iterator.hasNext()) {
                            ComponentName component = iterator.next();

                            try {
                                Intent intent = new Intent();
                                intent.setComponent(component);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                opened = true;
                                NoReminderHelper.this.logger.info("NoReminderHelper", "openActivity:" + component.getClassName());
                                break;
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                        // When no vendor screen started, the app details screen is opened instead,
                        // and a failure there is printed rather than thrown.
                        if (!opened) {
                            try {
                                context.startActivity(NoReminderHelper.buildAppDetailsIntent(context));
                                NoReminderHelper.this.logger.info("NoReminderHelper", "openActivity:System setting");
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                        // The step counts as done once tapped, whichever screen opened. The button
                        // turns gray, and the dialog closes when the auto-start step is also done.
                        NoReminderHelper.this.protectedAppsDone = true;
                        backgroundRunningLayout.setBackgroundResource(R.drawable.gray_round_no_reminder_rectangle);
                        if (NoReminderHelper.this.protectedAppsDone && autoStartDone) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                this.protectedAppsDone = true;
                backgroundRunningLayout.setVisibility(View.GONE);
            }

            if (autoStartAvailable) {
                autoStartLayout.setVisibility(View.VISIBLE);
            } else {
                this.autoStartDone = true;
                autoStartLayout.setVisibility(View.GONE);
            }
        }

        positiveCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the entry's components in order and starts the first one that launches. As
                // in the protected-apps handler, exceptions move the loop on to the next
                // component.
                Iterator<ComponentName> iterator = entry.getValue().iterator();

                boolean opened = false;
                while (iterator.hasNext()) {
                    ComponentName component = iterator.next();

                    try {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(component);
                        context.startActivity(intent);
                        opened = true;
                        break;
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                if (!opened) {
                    try {
                        context.startActivity(NoReminderHelper.buildAppDetailsIntent(context));
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                AnalyticsTracker.trackLocalEvent(context, "NoReminderTipAction", entry.getKey(), "Go");
                AnalyticsTracker.trackLocalEvent(context, "NoReminderTipAction/Setting", entry.getKey(), "Go");
                // For huaweiLauncherPackage this tap completes only the auto-start step, and the
                // dialog waits for the other step. Every other key has a single step and closes at
                // once.
                if ("com.huawei.android.launcher".equals(entry.getKey())) {
                    NoReminderHelper.this.autoStartDone = true;
                    positiveLayout.setBackgroundResource(R.drawable.gray_round_no_reminder_rectangle);
                    if (NoReminderHelper.this.autoStartDone && NoReminderHelper.this.protectedAppsDone) {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        negativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Runs on the negative button, the dismiss button and the back press, all of which cancel.
        // The dismiss calls in the step handlers do not cancel, so they are not tracked as Cancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AnalyticsTracker.trackLocalEvent(context, "NoReminderTipAction", entry.getKey(), "Cancel");
                AnalyticsTracker.trackLocalEvent(context, "NoReminderTipAction/Setting", entry.getKey(), "Cancel");
            }
        });
        // With a video URL, the dismiss icon replaces the negative button row and the text message
        // is hidden, leaving the title and the tutorial button.
        if (guideVideoUrls.containsKey(entry.getKey())) {
            dismissButton.setVisibility(View.VISIBLE);
            tutorialButton.setVisibility(View.VISIBLE);
            negativeLayoutWrapper.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            tutorialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NoReminderHelper.this.openVideo(context, guideVideoUrls.get(entry.getKey()), entry.getKey());
                }
            });
        }

        dialog.setCancelable(true);
        // A step still pending is shown green. Because of the reset and the unavailable-step
        // handling above, for huaweiLauncherPackage this greens exactly the visible steps.
        if (!this.autoStartDone) {
            positiveLayout.setBackgroundResource(R.drawable.green_round_rectangle);
        }

        if (!this.protectedAppsDone) {
            backgroundRunningLayout.setBackgroundResource(R.drawable.green_round_rectangle);
        }

        positiveCover.setEnabled(true);
        negativeLayout.setEnabled(true);
        backgroundRunningLayout.setEnabled(true);
        timerText.setVisibility(View.GONE);
        // Logged once per showing of the dialog, separately from the action events recorded by the
        // listeners.
        AnalyticsTracker.trackLocalEvent(context, "NoReminderTip", entry.getKey(), "");
    }

    /**
     * The persistent variant: completed steps are stored in preferences, and finishing records
     * today's date under "NoReminderTip", so shouldRemindToday returns false for the rest of the
     * day. The result goes to the callback. With isGuide true, the dialog holds its buttons
     * disabled behind a ten-second countdown before the user can act.
     */
    public void showTipDialogWithCallback(boolean isGuide, Map.Entry<String, List<ComponentName>> entry, PermissionGuideCallback callback) {
        if (this.dialogDecorator == null) {
            return;
        }
        if (guideLayoutIds.containsKey(entry.getKey())) {
            // The receiver is registered before the guide activity starts, so the result broadcast
            // that activity sends back through LocalBroadcastManager has a listener. It reports to
            // the callback and then unregisters itself.
            this.registerGuideReceiver(entry, callback);

            Intent guideIntent = new Intent(context, OuterPermissionGuide.class);
            guideIntent.putExtra("hydration.watertracker.waterreminder.drinkwaterreminder.extra_permission_layout", guideLayoutIds.get(entry.getKey()));
            String videoUrl = guideVideoUrls.get(entry.getKey());
            if (videoUrl != null) {
                guideIntent.putExtra("hydration.watertracker.waterreminder.drinkwaterreminder.exter_permission_video_uri", videoUrl);
            }

            Iterator<ComponentName> iterator = entry.getValue().iterator();

            while (iterator.hasNext()) {
                ComponentName component = iterator.next();
                if (this.canResolveActivity(component)) {
                    Intent settingIntent = new Intent();
                    settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    settingIntent.setComponent(component);
                    guideIntent.putExtra("hydration.watertracker.waterreminder.drinkwaterreminder.exter_permission_intent", settingIntent);
                    break;
                }
            }

            context.startActivity(guideIntent);
            return;
        }

        this.logger.info("NoReminderHelper", "Show no reminder tip dialog");
        Dialog dialog = (new AlertDialog.Builder(this.context)).create();
        this.dialogDecorator.show(dialog);
        dialog.setContentView(R.layout.no_reminder_dialog);
        ImageView animView = dialog.findViewById(R.id.enable_anim_view);
        animView.setBackgroundResource(R.drawable.enable_background_running);
        ((AnimationDrawable) animView.getBackground()).start();

        TextView title = dialog.findViewById(R.id.title);
        TextView messageText = dialog.findViewById(R.id.message);
        title.setText(tipTitles.get(entry.getKey()));
        messageText.setText(tipMessages.get(entry.getKey()));
        ((TextView) dialog.findViewById(R.id.positive_text)).setText(positiveButtonTexts.get(entry.getKey()));

        dialog.findViewById(R.id.animate_layout);
        TextView timerText = dialog.findViewById(R.id.timer_text);

        ImageView dismissButton = dialog.findViewById(R.id.dismiss_btn);
        dismissButton.setColorFilter(dialog.getContext().getResources().getColor(R.color.gray_e0), PorterDuff.Mode.MULTIPLY);
        View tutorialButton = dialog.findViewById(R.id.tutorial_btn);
        dismissButton.setVisibility(View.GONE);
        tutorialButton.setVisibility(View.GONE);

        FrameLayout positiveLayout = dialog.findViewById(R.id.positive_layout);
        View positiveCover = dialog.findViewById(R.id.positive_cover);

        FrameLayout autoStartLayout = dialog.findViewById(R.id.positive_layout);
        positiveLayout.setBackgroundResource(R.drawable.gray_round_no_reminder_rectangle);

        FrameLayout backgroundRunningLayout = dialog.findViewById(R.id.background_running_layout);
        backgroundRunningLayout.setBackgroundResource(R.drawable.gray_round_no_reminder_rectangle);
        View backgroundRunningCover = dialog.findViewById(R.id.background_running_cover);
        // Stored preferences carry the step state across showings, unlike the fields used by
        // showTipDialog.
        AppPreferences pref = AppPreferences.getInstance(this.context);
        View negativeLayoutWrapper = dialog.findViewById(R.id.negative_layout_wrapper);

        // The layout that stays gray while the countdown runs
        FrameLayout waitingLayout = positiveLayout;
        if ("com.huawei.android.launcher".equals(entry.getKey())) {
            boolean protectedAppsAvailable = this.isProtectedAppsAvailable();
            boolean autoStartAvailable = this.isAutoStartAvailable();
            if (protectedAppsAvailable) {
                backgroundRunningLayout.setVisibility(View.VISIBLE);

                // When both steps exist and either one is already stored as done, this is a
                // resumed flow, so the countdown is dropped and the dialog opens in normal mode.
                if (autoStartAvailable) {
                    if (pref.getBoolean("AutoStart", false) || pref.getBoolean("ProtectedApps", false)) {
                        if (isGuide) {
                            isGuide = false;
                        }

                        waitingLayout = backgroundRunningLayout;
                    }
                } else {
                    // Without an auto-start step, only the background-running button is visible,
                    // so the countdown shows in that button's timer text.
                    timerText = (TextView) dialog.findViewById(R.id.background_timer_text);
                    waitingLayout = backgroundRunningLayout;
                }

                // isGuide can be reassigned above, so the listener captures this effectively final
                // copy, as anonymous classes require.
                boolean protectedAppsGuide = isGuide;
                backgroundRunningCover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.trackLocalEvent(context, "NoReminderTipAction", entry.getKey(), "ProtectedApp");
                        if (protectedAppsGuide) {
                            AnalyticsTracker.trackLocalEvent(context, "NoReminderTipAction/Guide", entry.getKey(), "ProtectedApp");
                        } else {
                            AnalyticsTracker.trackLocalEvent(context, "NoReminderTipAction/DailyCheck", entry.getKey(), "ProtectedApp");
                        }

                        Iterator<ComponentName> iterator = protectedAppActivities.get("com.huawei.android.launcher").iterator();

                        boolean opened = false;
                        while (iterator.hasNext()) {
                            ComponentName component = iterator.next();

                            try {
                                // Unlike showTipDialog, components that do not resolve are skipped
                                // before any start is attempted.
                                if (!NoReminderHelper.this.canResolveActivity(component)) {
                                    continue;
                                }

                                Intent intent = new Intent();
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(component);
                                context.startActivity(intent);
                                opened = true;
                                break;
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                        if (!opened) {
                            try {
                                context.startActivity(NoReminderHelper.buildAppDetailsIntent(context));
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                        // Stored as done whichever screen opened. The dialog finishes only when
                        // the auto-start preference is also true.
                        pref.setBoolean("ProtectedApps", true);

                        backgroundRunningLayout.setBackgroundResource(R.drawable.gray_round_no_reminder_rectangle);
                        if (pref.getBoolean("AutoStart", false) && pref.getBoolean("ProtectedApps", false)) {
                            dialog.dismiss();
                            // Recording today's date makes the string comparison in
                            // shouldRemindToday fail today, which suppresses further tips for the
                            // day.
                            pref.setString("NoReminderTip", DateUtils.getCurrentDate());
                            if (callback != null) {
                                callback.onGuideCompleted(entry);
                            }
                        }
                    }
                });
            } else {
                // A step whose screen does not exist is stored as done, so completion depends only
                // on the other step.
                pref.setBoolean("ProtectedApps", true);
                backgroundRunningLayout.setVisibility(View.GONE);
            }

            if (autoStartAvailable) {
                autoStartLayout.setVisibility(View.VISIBLE);
            } else {
                AppPreferences.getInstance(this.context).setBoolean("AutoStart", true);
                autoStartLayout.setVisibility(View.GONE);
            }
        }

        View negativeLayout = dialog.findViewById(R.id.negative_layout);

        // A final copy of isGuide captured by the listeners below.
        boolean guide = isGuide;
        positiveCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Iterator<ComponentName> iterator = entry.getValue().iterator();

                boolean opened = false;
                while (iterator.hasNext()) {
                    ComponentName component = iterator.next();

                    try {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(component);
                        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK,
                        // set above, is needed to start the screen from it.
                        context.getApplicationContext().startActivity(intent);
                        opened = true;
                        break;
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                if (!opened) {
                    try {
                        context.startActivity(NoReminderHelper.buildAppDetailsIntent(context));
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                AnalyticsTracker.trackLocalEvent(context, "NoReminderTipAction", entry.getKey(), "Go");
                if (guide) {
                    AnalyticsTracker.trackLocalEvent(context, "NoReminderTipAction/Guide", entry.getKey(), "Go");
                } else {
                    AnalyticsTracker.trackLocalEvent(context, "NoReminderTipAction/DailyCheck", entry.getKey(), "Go");
                }

                // For huaweiLauncherPackage this tap completes only the auto-start step. Any other
                // key finishes on this single tap, records the date and reports completion.
                if ("com.huawei.android.launcher".equals(entry.getKey())) {
                    pref.setBoolean("AutoStart", true);

                    positiveLayout.setBackgroundResource(R.drawable.gray_round_no_reminder_rectangle);
                    if (pref.getBoolean("AutoStart", false) && pref.getBoolean("ProtectedApps", false)) {
                        dialog.dismiss();
                        pref.setString("NoReminderTip", DateUtils.getCurrentDate());
                        if (callback != null) {
                            callback.onGuideCompleted(entry);
                        }
                    }
                } else {
                    dialog.dismiss();
                    pref.setString("NoReminderTip", DateUtils.getCurrentDate());
                    if (callback != null) {
                        callback.onGuideCompleted(entry);
                    }
                }
            }
        });
        negativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Outside the first boot, cancelling clears both stored steps, so the next showing
                // asks for both again. No date is recorded, so shouldRemindToday can still return
                // true later the same day.
                if (!pref.isFirstBoot() && "com.huawei.android.launcher".equals(entry.getKey())) {
                    NoReminderHelper.this.resetHuaweiFlags();
                }

                AnalyticsTracker.trackLocalEvent(context, "NoReminderTipAction", entry.getKey(), "Cancel");
                if (guide) {
                    AnalyticsTracker.trackLocalEvent(context, "NoReminderTipAction/Guide", entry.getKey(), "Cancel");
                } else {
                    AnalyticsTracker.trackLocalEvent(context, "NoReminderTipAction/DailyCheck", entry.getKey(), "Cancel");
                }

                if (callback != null) {
                    callback.onGuideCancelled(entry);
                }

            }
        });
        // Guide mode blocks every way out: the dialog cannot be cancelled and all buttons are
        // disabled until the timer finishes.
        if (isGuide) {
            dialog.setCancelable(false);
            waitingLayout.setBackgroundResource(R.drawable.gray_round_no_reminder_rectangle);
            positiveCover.setEnabled(false);
            negativeLayout.setEnabled(false);
            backgroundRunningLayout.setEnabled(false);
            dismissButton.setEnabled(false);
            // timerText may be reassigned above, so the timer captures this effectively final
            // copy.
            TextView countdownText = timerText;
            countdownText.setVisibility(View.VISIBLE);
            // Runs for 10,000 ms and ticks every 100 ms. The label shows whole seconds left by
            // integer division: 9,950 ms shows "9" and 400 ms shows "0".
            CountDownTimer countDownTimer = new CountDownTimer(10000L, 100L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdownText.setText("" + millisUntilFinished / 1000L);
                }

                @Override
                public void onFinish() {
                    countdownText.setVisibility(View.GONE);
                    dialog.setCancelable(true);
                    positiveLayout.setBackgroundResource(R.drawable.green_round_rectangle);
                    backgroundRunningLayout.setBackgroundResource(R.drawable.green_round_rectangle);
                    positiveCover.setEnabled(true);
                    negativeLayout.setEnabled(true);
                    backgroundRunningLayout.setEnabled(true);
                    dismissButton.setEnabled(true);
                }
            };
            countDownTimer.start();
        } else {
            // In normal mode, each step that is not yet stored as done is shown green, and the
            // countdown label stays hidden.
            dialog.setCancelable(true);
            if (!pref.getBoolean("AutoStart", false)) {
                positiveLayout.setBackgroundResource(R.drawable.green_round_rectangle);
            }
            if (!pref.getBoolean("ProtectedApps", false)) {
                backgroundRunningLayout.setBackgroundResource(R.drawable.green_round_rectangle);
            }
            positiveCover.setEnabled(true);
            negativeLayout.setEnabled(true);
            backgroundRunningLayout.setEnabled(true);
            timerText.setVisibility(View.GONE);
        }

        // The same video layout as in showTipDialog. It is set after the guide block, so in guide
        // mode the dismiss icon becomes visible but stays disabled until the timer ends.
        if (guideVideoUrls.containsKey(entry.getKey())) {
            dismissButton.setVisibility(View.VISIBLE);
            tutorialButton.setVisibility(View.VISIBLE);
            negativeLayoutWrapper.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            tutorialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideo(context, guideVideoUrls.get(entry.getKey()), entry.getKey());
                }
            });
        }

        AnalyticsTracker.trackLocalEvent(context, "NoReminderTip", entry.getKey(), "");
    }

    /**
     * First targets the video app's package. startActivity throws if that app is missing, and the
     * intent is then rebuilt without a package so any handler can open the URL. The ViewVideo
     * event is tracked whether or not a start succeeded.
     */
    private void openVideo(Context context, String videoUrl, String settingKey) {
        Intent intent = new Intent("android.intent.action.VIEW");

        try {
            intent.setPackage("com.google.android.youtube");
            intent.setData(Uri.parse(videoUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(videoUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ThrowableExtension.printStackTrace(e);
            } catch (Exception e2) {
                ThrowableExtension.printStackTrace(e2);
            }
        }

        AnalyticsTracker.trackLocalEvent(context, "NoReminderTip", settingKey, "ViewVideo");
    }

    /**
     * Clears both stored steps of the two-step flow, which lets getNoReminderEntry return the
     * huaweiLauncherPackage entry again.
     */
    private void resetHuaweiFlags() {
        AppPreferences pref = AppPreferences.getInstance(this.context);
        pref.setBoolean("ProtectedApps", false);
        pref.setBoolean("AutoStart", false);
    }

    /**
     * Reads the first three components of the huaweiLauncherPackage list by position, leaving out
     * its fourth, general screen. This depends on the order set in the constructor, and the list
     * must hold at least three components.
     */
    private boolean isAutoStartAvailable()
    {
        return canResolveActivity(launcherActivities.get(huaweiLauncherPackage).get(0))
                || canResolveActivity(launcherActivities.get(huaweiLauncherPackage).get(1))
                || canResolveActivity(launcherActivities.get(huaweiLauncherPackage).get(2));
    }

    /**
     * The protected-apps step is offered only below API 26 (O), and only if its screen resolves.
     */
    private boolean isProtectedAppsAvailable()
    {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && canResolveActivity(protectedAppActivities.get(huaweiLauncherPackage).get(0));
    }

    /**
     * Builds an explicit intent for the component and asks IntentUtils.isIntentResolvable about
     * it. Nothing is started.
     */
    private boolean canResolveActivity(ComponentName component) {
        Intent intent = new Intent();
        intent.setComponent(component);
        return IntentUtils.isIntentResolvable(this.context, intent);
    }

    /**
     * The receiver acts on the first matching broadcast. It unregisters itself before doing
     * anything else, then reports cancelled when the "Cancel" extra is true and completed
     * otherwise. With a null callback it only unregisters.
     */
    private void registerGuideReceiver(Map.Entry<String, List<ComponentName>> entry, PermissionGuideCallback callback) {
        if (this.permissionGuideReceiver == null) {
            this.permissionGuideReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    NoReminderHelper.this.unregisterGuideReceiver();
                    if (callback == null) {
                        return;
                    }

                    if (intent.getBooleanExtra("Cancel", false)) {
                        callback.onGuideCancelled(entry);
                    } else {
                        callback.onGuideCompleted(entry);
                    }
                }
            };
        }

        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.permissionGuideReceiver, new IntentFilter("hydration.watertracker.waterreminder.drinkwaterreminder.action.permission_guide"));
    }

    /**
     * The field keeps the receiver object after unregistering, so the next registerGuideReceiver
     * call reuses it.
     */
    private void unregisterGuideReceiver() {
        if (this.permissionGuideReceiver != null) {
            LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.permissionGuideReceiver);
        }
    }

    /**
     * Completed fires when the dialog flow finishes or when the guide broadcast lacks a true
     * "Cancel" extra. Cancelled fires on dialog cancellation or a cancelling broadcast. Both
     * receive the entry that was shown.
     */
    public interface PermissionGuideCallback {
        void onGuideCompleted(Map.Entry<String, List<ComponentName>> entry);

        void onGuideCancelled(Map.Entry<String, List<ComponentName>> entry);
    }
}

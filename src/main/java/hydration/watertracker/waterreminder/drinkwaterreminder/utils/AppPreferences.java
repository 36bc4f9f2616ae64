/*
 * Stores and reads the app's settings and daily state in Android SharedPreferences through one
 * shared instance that getInstance creates on first use. Most values go into a private named file
 * through the typed setString/getString, setBoolean/getBoolean, setInt/getInt and setLong/getLong
 * helpers, whose getters copy a key found only in a second, older file into the main file on first
 * read. Reminder modes, schedules, language, debug and several sync flags live in the default
 * preferences used by the settings screens instead, read and written directly. Lists and maps are
 * kept as Gson JSON wrapped in Base64, schedules are rebuilt from defaults and saved when missing
 * or unreadable, and the two restore methods copy a fixed set of keys from a backup map back into
 * their file.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ReminderSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Schedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ScheduleList;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ScheduleList2;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SleepSchedule;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Singleton access to the app's shared preferences
 */
public class AppPreferences {
    /**
     * Name of the main preferences file; every typed set helper below writes into this file.
     */
    private static String prefsFileName = "finalConstant";
    /**
     * Built lazily by getInstance and then kept, together with the Context of the first caller,
     * for the life of the process.
     */
    private static AppPreferences instance;
    /**
     * Used for string and drawable resources, ringtone lookup, the 24-hour system setting and
     * opening the package-named preferences file.
     */
    private Context context;
    private SharedPreferences prefs;
    /**
     * The package's default preferences, shared with the settings screens; read and written
     * directly, with no fallback lookup.
     */
    private SharedPreferences defaultPrefs;
    /**
     * Consulted only when the main file lacks a key; the getters then copy the value found here
     * into the main file, after which reads of that key come from the main file.
     */
    private SharedPreferences fallbackPrefs;
    // For User
    public static String firstBootKey = "firstBoot";
    private float defaultWeight = 65f;
    private float defaultCapacity = 2145f;
    public boolean defaultEnabled = true;

    // today data
    private String todayFinishKey = "todayfinish";
    private String dateKey = "date";
    private String timeKey = "time";
    private String userWaterYieldKey = "userwateryield";
    private String guideWaterUnitKey = "guideWaterUnit";
    private String guideWeightUnitKey = "guideWeightUnit";
    private String inputWeightKey = "InputWeight";
    private String inputWeightDateKey = "InputWeightDate";
    private String userWaterConsumedKey = "userWaterConsumed";
    private String userWaterInfoKey = "userWaterInfo";
    private String userWaterUnitKey = "userWaterUnit";
    private String weightKey = "weight";
    private String weightUnitKey = "weightunit";
    private String showDefaultTabKey = "ShowDefaultTab";
    private final String switchedDateKey = "switchedDate";
    private String cupIdKey = "cupid";
    private String cupSequenceKey = "cupsequence";
    private String dateFormatKey = "ListPreferenceDateFormat";
    private String startOnBootKey = "startonbootkey";
    private String notifyDateKey = "NotifyDate";
    private String notifyTimeKey = "NotifyTime";
    private String notificationSoundUrlKey = "NotificationSoundUrl";

    // Whether the onboarding guide is on screen; not stored.
    public boolean guideRunning;

    /**
     * Filled on the first getSwitchedDate and replaced by setSwitchedDate; a write to the same key
     * through setString alone would not reach this copy until the process restarts.
     */
    private String switchedDateCache;
    /**
     * Same pattern as switchedDateCache, for the key currentDate.
     */
    private String currentDateCache;

    /**
     * Opens all three stores up front so every getter can check the main file and then the
     * fallback file without further setup.
     */
    private AppPreferences(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        fallbackPrefs = this.context.getSharedPreferences("null", Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Log.d("WaterPet:FinalConstant", "FinalConstant init.");
    }

    /**
     * Returns the one shared instance, building it on the first call; the Context passed on any
     * later call is ignored.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /**
     * Builds a fresh mutable list of upper-case two-letter country codes on each call, so a caller
     * changing it does not affect later calls.
     */
    public List<String> getSupportedCountries() {
        List<String> countries = new ArrayList<>();
        countries.add("GB");
        countries.add("CA");
        countries.add("AU");
        countries.add("NZ");
        countries.add("IE");
        countries.add("IN");
        countries.add("MY");
        countries.add("LK");
        countries.add("HK");
        countries.add("US");
        return countries;
    }

    //picks LBS/OZ for the listed countries, KG/ML otherwise
    public void initUnitsByLocale() {
        // The country is upper-cased with a fixed English locale so locale-specific case rules
        // cannot break the match; a device set to the US gets LBS and OZ, one set to Germany gets
        // KG and ML, and an empty country code also falls to KG and ML.
        if (getSupportedCountries().contains(Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH))) {
            setWeightUnit("LBS");
            setWaterUnit("OZ");
        } else {
            setWeightUnit("KG");
            setWaterUnit("ML");
        }
    }

    public String getNotificationSoundUrl() {
        // With nothing stored, returns the URI of the sound bundled in the app's raw resources,
        // the same URI getNotificationSoundUri falls back to.
        return getString(notificationSoundUrlKey, "android.resource://hydration.watertracker.waterreminder.drinkwaterreminder/raw/message2");
    }

    public void setNotificationSoundUrl(String url) {
        setString(notificationSoundUrlKey, url);
    }

    public boolean isFirstBoot() {
        // True until setFirstBoot(false) stores otherwise, including on a fresh install where
        // neither file holds the key.
        return getBoolean(firstBootKey, true);
    }

    public void setFirstBoot(boolean isFirstBoot) {
        setBoolean(firstBootKey, isFirstBoot);
    }

    public boolean isShowDefaultTab() {
        // False until a value is stored.
        return getBoolean(showDefaultTabKey, false);
    }

    public void setShowDefaultTab(boolean value) {
        setBoolean(showDefaultTabKey, value);
    }

    public void setTodayFinish(String todayFinish) {
        setString(todayFinishKey, todayFinish);
    }

    public String getSwitchedDate() {
        // The default date from DateUtils is captured once and not written back, so a process that
        // keeps running past midnight keeps returning the earlier date until setSwitchedDate is
        // called.
        if (switchedDateCache == null) {
            switchedDateCache = getString(switchedDateKey, DateUtils.getCurrentDate());
        }
        return switchedDateCache;
    }

    public void setSwitchedDate(String switchedDate) {
        // Updating the cache before the write lets the next getSwitchedDate return the new value
        // without touching the file.
        this.switchedDateCache = switchedDate;
        setString(switchedDateKey, switchedDate);
    }

    //whether today's reminder mode is 2
    public boolean isTodayReminderModeTwo() {
        return getTodayReminderMode() == 2;
    }

    public String getWaterConsumed() {
        // Reads the raw string straight from the main file, skipping the fallback lookup, parses
        // it as a double (an absent key gives 0) and formats it with
        // NumberFormatter.formatDecimal; a stored value that is not a number makes parseDouble
        // throw here.
        return new String(NumberFormatter.formatDecimal(Double.parseDouble(prefs.getString(userWaterInfoKey, "0"))));
    }

    public double getWaterConsumedValue() {
        double result = 0;
        try {
            String waterConsumed = getWaterConsumed();
            // Parses the formatted text back, so the number carries whatever rounding
            // formatDecimal applied.
            result = Double.valueOf(waterConsumed);
            // Infinity and NaN, which parseDouble accepts, become 0, and so does any exception
            // thrown while reading or parsing.
            if (Double.isInfinite(result) || Double.isNaN(result))
                result = 0;
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /*---settings in PreferenceFragment Begin---*/

    public static SharedPreferences getDefaultPreferences(Context context) {
        // Static route for settings code; creates the shared instance if none exists yet and hands
        // back its default preferences.
        return getInstance(context).defaultPrefs;
    }

    /*---settings in PreferenceFragment End---*/

    public String getCurrentDate() {
        if (currentDateCache == null) {
            // Stored under the literal key currentDate; as with the switched date, the default is
            // captured once and only saved by setCurrentDate.
            currentDateCache = getString("currentDate", DateUtils.getCurrentDate());
        }
        return currentDateCache;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDateCache = currentDate;
        setString("currentDate", currentDate);
    }

    public void setDate(String date) {
        setString(dateKey, date);
    }

    public void setTime(String time) {
        setString(timeKey, time);
    }

    public double getDefaultCapacity() {
        // The float field is widened to double on return.
        return defaultCapacity;
    }

    public String getWaterUnit() {
        return getString(userWaterUnitKey, "ML");
    }

    public void setWaterUnit(String unit) {
        setString(userWaterUnitKey, unit);
    }

    //whether user use metric system
    public boolean isMlUnit() {
        // The comparison ignores case, so ml also counts; with no stored unit the default ML makes
        // this true.
        return getString(userWaterUnitKey, "ML").equalsIgnoreCase("ML");
    }

    //whether user use imperial system
    public boolean isOzUnit() {
        return getString(userWaterUnitKey, "ML").equalsIgnoreCase("OZ");
    }

    //title of water unit preference
    public String getWaterUnitLabel() {
        // Any stored unit other than ML, not only OZ, gets the oz label.
        return isMlUnit() ? context.getString(R.string.ml) : context.getString(R.string.oz);
    }

    //Convert a value stored in ml to the display unit
    public double convertWaterForDisplay(double value) {
        // Only an exact OZ unit (ignoring case) converts through UnitConverter.mlToFlOz; ML or any
        // other stored value returns the input unchanged.
        return isOzUnit() ? UnitConverter.mlToFlOz(value) : value;
    }

    public double getDefaultWeight() {
        return defaultWeight;
    }

    public String getWeightUnit() {
        return getString(weightUnitKey, "KG");
    }

    public void setWeightUnit(String unit) {
        setString(weightUnitKey, unit);
    }

    //if user use metric system
    public boolean isKgUnit() {
        // Ignores case; with no stored unit the default KG makes this true.
        return getString(weightUnitKey, "KG").equalsIgnoreCase("KG");
    }

    //whether user use imperial system
    public boolean isLbsUnit() {
        return getString(weightUnitKey, "KG").equalsIgnoreCase("LBS");
    }

    //title of weight unit preference
    public String getWeightUnitLabel() {
        // Any stored unit other than KG, not only LBS, gets the lbs label.
        return isKgUnit() ? context.getString(R.string.kg) : context.getString(R.string.lbs);
    }

    //Convert a value stored in KG to the display unit
    public double convertWeightForDisplay(double value) {
        // Only an exact LBS unit (ignoring case) converts through UnitConverter.kgToLb; any other
        // value returns the input unchanged.
        return isLbsUnit() ? UnitConverter.kgToLb(value) : value;
    }

    public void setCupId(int cupId) {
        setInt(cupIdKey, cupId);
    }

    // -1 while no cup id is stored
    public int getCupType() {
        return getInt(cupIdKey, -1);
    }

    public String getDateFormat() {
        // Read from the default preferences that the settings list writes, with the string 9 when
        // nothing is set.
        return defaultPrefs.getString(dateFormatKey, "9");
    }

    public boolean isTodayReminderEnabled() {
        // Any mode other than 0 counts as enabled; with no today mode stored the general mode is
        // used, whose own default is 3.
        return getTodayReminderMode() != 0;
    }

	/*---Reminder Time Begin---*/

    public String getNotifyDate() {
        // An absent or empty value is replaced by the constant date shown and saved, then read
        // back through getString; apply updates the in-memory copy at once, so the read sees the
        // new value.
        if (getString(notifyDateKey, "").equals(""))
            setNotifyDate("1970-01-01");
        return getString(notifyDateKey, "");
    }

    public void setNotifyDate(String date) {
        setString(notifyDateKey, date);
    }

    public String getNotifyTime() {
        // An absent or empty value is set to the current time from DateUtils, so the first call
        // fixes the value that later calls return until setNotifyTime changes it.
        if (getString(notifyTimeKey, "").equals(""))
            setNotifyTime(DateUtils.getCurrentTime());
        return getString(notifyTimeKey, "");
    }

    public void setNotifyTime(String time) {
        setString(notifyTimeKey, time);
    }

	/*---Reminder Time End---*/

	/*---developer option Begin---*/

    public boolean isDebug() {
        // Kept in the default preferences, which restoreDefaultPreferences copies from a backup
        // when present.
        return defaultPrefs.getBoolean("debug", false);
    }

    public void setDebug(boolean debug) {
        defaultPrefs.edit().putBoolean("debug", debug).apply();
    }

	/*---developer option End---*/

	/*---Backup & Restore Begin---*/

    public Map<String, ?> getAllFilePreferences() {
        // Returns the getAll map of the main file only; the fallback file and the package-named
        // file are not part of it.
        return prefs.getAll();
    }

    /**
     * Copies a fixed list of keys from a backup map into the main file. Keys missing from the map
     * keep their current values, keys in the map but not listed here are ignored, and each value
     * is cast to the type named at its put call. The notification sound is always written: the
     * backup value when present, otherwise the bundled sound. Everything commits through the
     * single apply at the end, and the two in-memory date caches are not touched.
     */
    public void restoreFromBackup(Map<String, ?> allPreferences) {
        // A null map writes nothing and leaves every stored value as it was.
        if (allPreferences == null)
            return;
        Editor editor = prefs.edit();
        if (allPreferences.containsKey("DataVersion")) {
            editor.putInt("DataVersion", (Integer) allPreferences.get("DataVersion"));
        }
        if (allPreferences.containsKey(userWaterUnitKey)) {
            String userWaterUnit = (String) allPreferences.get(userWaterUnitKey);
            editor.putString(userWaterUnitKey, userWaterUnit);
        }
        if (allPreferences.containsKey(weightUnitKey)) {
            String weightUnit = (String) allPreferences.get(weightUnitKey);
            editor.putString(weightUnitKey, weightUnit);
        }
        if (allPreferences.containsKey(firstBootKey)) {
            boolean isFirst = (Boolean) allPreferences.get(firstBootKey);
            editor.putBoolean(firstBootKey, isFirst);
        }
        if (allPreferences.containsKey("UserFirstWeight")) {
            editor.putString("UserFirstWeight", (String) allPreferences.get("UserFirstWeight"));
        }
        if (allPreferences.containsKey("UserFirstCapacity")) {
            editor.putString("UserFirstCapacity", (String) allPreferences.get("UserFirstCapacity"));
        }
        if (allPreferences.containsKey(dateKey)) {
            String date = (String) allPreferences.get(dateKey);
            editor.putString(dateKey, date);
        }
        if (allPreferences.containsKey(timeKey)) {
            String time = (String) allPreferences.get(timeKey);
            editor.putString(timeKey, time);
        }
        if (allPreferences.containsKey(cupIdKey)) {
            Integer cupId = (Integer) allPreferences.get(cupIdKey);
            editor.putInt(cupIdKey, cupId);
        }
        if (allPreferences.containsKey(notifyDateKey)) {
            String notifyDate = (String) allPreferences.get(notifyDateKey);
            editor.putString(notifyDateKey, notifyDate);
        }
        if (allPreferences.containsKey(notifyTimeKey)) {
            String notifyTime = (String) allPreferences.get(notifyTimeKey);
            editor.putString(notifyTimeKey, notifyTime);
        }
        if (allPreferences.containsKey(cupSequenceKey)) {
            String cupSequence = (String) allPreferences.get(cupSequenceKey);
            editor.putString(cupSequenceKey, cupSequence);
        }
        if (allPreferences.containsKey("ShowWaterAnnual")) {
            editor.putBoolean("ShowWaterAnnual", (Boolean) allPreferences.get("ShowWaterAnnual"));
        }
        if (allPreferences.containsKey("ShowWaterWeek")) {
            editor.putBoolean("ShowWaterWeek", (Boolean) allPreferences.get("ShowWaterWeek"));
        }
        if (allPreferences.containsKey("ShowWeightAnnual")) {
            editor.putBoolean("ShowWeightAnnual", (Boolean) allPreferences.get("ShowWeightAnnual"));
        }
        if (allPreferences.containsKey("AddButtonTip")) {
            editor.putBoolean("AddButtonTip", (Boolean) allPreferences.get("AddButtonTip"));
        }
        if (allPreferences.containsKey("AddButtonLongPress")) {
            editor.putBoolean("AddButtonLongPress", (Boolean) allPreferences.get("AddButtonLongPress"));
        }
        if (allPreferences.containsKey("SmartReminder")) {
            editor.putBoolean("SmartReminder", (Boolean) allPreferences.get("SmartReminder"));
        }
        if (allPreferences.containsKey("SSK")) {
            editor.putBoolean("SSK", (Boolean) allPreferences.get("SSK"));
        }
        if (allPreferences.containsKey("AskReminderMode")) {
            editor.putBoolean("AskReminderMode", (Boolean) allPreferences.get("AskReminderMode"));
        }
        if (allPreferences.containsKey("AST")) {
            // Accepts the value stored either as Long or as Integer; any other type, or a null
            // value, stores 0.
            long ast = 0;
            Object object = allPreferences.get("AST");
            if (object instanceof Long) {
                ast = (Long) object;
            } else if (object instanceof Integer) {
                ast = (Integer) object;
            }
            editor.putLong("AST", ast);
        }
        if (allPreferences.containsKey("AlarmCount")) {
            editor.putInt("AlarmCount", (Integer) allPreferences.get("AlarmCount"));
        }
        if (allPreferences.containsKey("FixedAlarmCount")) {
            editor.putInt("FixedAlarmCount", (Integer) allPreferences.get("FixedAlarmCount"));
        }
        if (allPreferences.containsKey("StartVersion")) {
            editor.putInt("StartVersion", (Integer) allPreferences.get("StartVersion"));
        }
        if (allPreferences.containsKey("SystemBootTime")) {
            // Same Long-or-Integer handling as AST.
            long ast = 0;
            Object object = allPreferences.get("SystemBootTime");
            if (object instanceof Long) {
                ast = (Long) object;
            } else if (object instanceof Integer) {
                ast = (Integer) object;
            }
            editor.putLong("SystemBootTime", ast);
        }

        if (allPreferences.containsKey("NewWaterChart2")) {
            editor.putBoolean("NewWaterChart2", (Boolean) allPreferences.get("NewWaterChart2"));
        }
        if (allPreferences.containsKey("ChartMode")) {
            editor.putBoolean("ChartMode", (Boolean) allPreferences.get("ChartMode"));
        }
        if (allPreferences.containsKey("CurrentVersion")) {
            editor.putInt("CurrentVersion", (Integer) allPreferences.get("CurrentVersion"));
        }
        if (allPreferences.containsKey("OrderedCupIndexes")) {
            editor.putString("OrderedCupIndexes", (String) allPreferences.get("OrderedCupIndexes"));
        }
        if (allPreferences.containsKey("CupAddTip")) {
            editor.putBoolean("CupAddTip", (Boolean) allPreferences.get("CupAddTip"));
        }
        if (allPreferences.containsKey("CupSettingTip")) {
            editor.putBoolean("CupSettingTip", (Boolean) allPreferences.get("CupSettingTip"));
        }
        // Unlike the other keys, this one is written even when the backup lacks it, resetting the
        // sound to the bundled default.
        String notificationSoundUrl = "android.resource://hydration.watertracker.waterreminder.drinkwaterreminder/raw/message2";
        if (allPreferences.containsKey(notificationSoundUrlKey)) {
            notificationSoundUrl = (String) allPreferences.get(notificationSoundUrlKey);
        }
        editor.putString(notificationSoundUrlKey, notificationSoundUrl);
        if (allPreferences.containsKey("feature_shealth")) {
            editor.putBoolean("feature_shealth", (Boolean) allPreferences.get("feature_shealth"));
        }
        if (allPreferences.containsKey("HomeMenuTip")) {
            editor.putBoolean("HomeMenuTip", (Boolean) allPreferences.get("HomeMenuTip"));
        }
        if (allPreferences.containsKey("NewUser")) {
            editor.putBoolean("NewUser", (Boolean) allPreferences.get("NewUser"));
        }
        if (allPreferences.containsKey("AddedDrink")) {
            editor.putBoolean("AddedDrink", (Boolean) allPreferences.get("AddedDrink"));
        }
        if (allPreferences.containsKey("NotificationBlocked")) {
            editor.putBoolean("NotificationBlocked", (Boolean) allPreferences.get("NotificationBlocked"));
        }
        if (allPreferences.containsKey("NotificationBlockedTipShowed")) {
            editor.putBoolean("NotificationBlockedTipShowed", (Boolean) allPreferences.get("NotificationBlockedTipShowed"));
        }

        // Each call copies one cup-thumbnail flag; its key is the drawable's entry name without
        // the thumbnail_ prefix, so thumbnail_cup9 becomes cup9.
        putThumbnailFlag(allPreferences, editor, R.drawable.thumbnail_cup9);
        putThumbnailFlag(allPreferences, editor, R.drawable.thumbnail_cup10);
        putThumbnailFlag(allPreferences, editor, R.drawable.thumbnail_cup11);
        putThumbnailFlag(allPreferences, editor, R.drawable.thumbnail_cup12);
        putThumbnailFlag(allPreferences, editor, R.drawable.thumbnail_cup13);
        putThumbnailFlag(allPreferences, editor, R.drawable.thumbnail_cup14);
        putThumbnailFlag(allPreferences, editor, R.drawable.thumbnail_cup15);
        putThumbnailFlag(allPreferences, editor, R.drawable.thumbnail_cup16);
        putThumbnailFlag(allPreferences, editor, R.drawable.thumbnail_cup17);

        // One apply commits all edits above together; apply updates memory immediately and writes
        // the file in the background.
        editor.apply();
    }

    /**
     * Copies the flag only when the backup holds its key; the key is recomputed from resources for
     * each of the three lookups.
     */
    private void putThumbnailFlag(Map<String, ?> allPreferences, Editor editor, int resId) {
        if (allPreferences.containsKey(getThumbnailKey(resId))) {
            boolean flag = (Boolean) allPreferences.get(getThumbnailKey(resId));
            editor.putBoolean(getThumbnailKey(resId), flag);
        }
    }

    /**
     * Resolves the id through Resources to its entry name and strips the prefix; for example
     * thumbnail_cup12 gives cup12.
     */
    private String getThumbnailKey(int resId) {
        return context.getResources().getResourceEntryName(resId).replace("thumbnail_", "");
    }

    /**
     * Returns the getAll map of the default preferences, the counterpart restored by
     * restoreDefaultPreferences.
     */
    public Map<String, ?> getAllDefaultPreferences() {
        return defaultPrefs.getAll();
    }


    /**
     * Unlike restoreFromBackup, the first seven settings are written whether or not the backup has
     * them: start-on-boot defaults to true, both reminder modes to 3, the start and end hours to
     * the strings 9 and 21, and both minute values to 0. The remaining keys are copied only when
     * present, and everything commits in one apply.
     */
    public void restoreDefaultPreferences(Map<String, ?> allPreferences) {
        if (allPreferences == null)
            return;
        Editor editor = defaultPrefs.edit();
        editor.putBoolean(startOnBootKey, allPreferences.containsKey(startOnBootKey) ? (Boolean) allPreferences.get(startOnBootKey) : true);
        editor.putInt("ReminderMode", allPreferences.containsKey("ReminderMode") ? (Integer) allPreferences.get("ReminderMode") : 3);
        editor.putInt("TodayReminderMode", allPreferences.containsKey("TodayReminderMode") ? (Integer) allPreferences.get("TodayReminderMode") : 3);
        editor.putString("ListPreferenceStartTime", allPreferences.containsKey("ListPreferenceStartTime") ? (String) allPreferences.get("ListPreferenceStartTime") : "9");
        editor.putInt("StartTimeMinute", allPreferences.containsKey("StartTimeMinute") ? (Integer) allPreferences.get("StartTimeMinute") : 0);
        editor.putString("ListPreferenceEndTime", allPreferences.containsKey("ListPreferenceEndTime") ? (String) allPreferences.get("ListPreferenceEndTime") : "21");
        editor.putInt("EndTimeMinute", allPreferences.containsKey("EndTimeMinute") ? (Integer) allPreferences.get("EndTimeMinute") : 0);
        if (allPreferences.containsKey("debug"))
            editor.putBoolean("debug", (Boolean) allPreferences.get("debug"));
        if (allPreferences.containsKey("Language"))
            editor.putInt("Language", (Integer) allPreferences.get("Language"));
        if (allPreferences.containsKey("NotificationInterval"))
            editor.putInt("NotificationInterval", (Integer) allPreferences.get("NotificationInterval"));
        if (allPreferences.containsKey("TimeSchedules"))
            editor.putString("TimeSchedules", (String) allPreferences.get("TimeSchedules"));
        if (allPreferences.containsKey("FixedTimeSchedules"))
            editor.putString("FixedTimeSchedules", (String) allPreferences.get("FixedTimeSchedules"));
        if (allPreferences.containsKey("LazyReminder"))
            editor.putBoolean("LazyReminder", (Boolean) allPreferences.get("LazyReminder"));
        editor.apply();
    }

    public int getDataVersion() {
        // 0 when the key has never been stored in either file.
        final int result = getInt("DataVersion", 0);
        return result;
    }

    public void setDataVersion(int dataVersion) {
        setInt("DataVersion", dataVersion);
    }

    public boolean isClearData() {
        return getBoolean("ClearData", false);
    }

    public void setClearData(boolean clear) {
        setBoolean("ClearData", clear);
    }

    public void setDropboxLastBackupTime(Context context, long value) {
        // Stored as a long in the main file under a fixed key.
        setLong("dropbox_last_backup_time", value);
    }

    public void setDropboxLastRestoreTime(Context context, long value) {
        setLong("dropbox_last_restore_time", value);
    }

    public boolean hasDropbox(Context context) {
        // True when the key has never been stored.
        return getBoolean("have_dropbox", true);
    }

	/*---Backup & Restore End---*/

    public int getLanguage() {
        // -1 when no language has been chosen; kept in the default preferences.
        return defaultPrefs.getInt("Language", -1);
    }

    public void setLanguage(int language) {
        defaultPrefs.edit().putInt("Language", language).apply();
    }

    public void setTimeMode(boolean value) {
        setBoolean("TimeMode", value);
    }

    public boolean is24HourFormat() {
        // Asks the system setting through DateFormat on each call; the value written by
        // setTimeMode is not read here.
        return DateFormat.is24HourFormat(context);
    }

    public boolean isTodayReminderModeOne() {
        return getTodayReminderMode() == 1;
    }

    // No Reminder = 0
    public boolean isReminderEnabled() {
        return getReminderMode() != 0;
    }

    // Enabling picks the default mode, 3; disabling is mode 0, no reminder.
    public void setReminderEnabled(boolean enabled) {
        setReminderMode(enabled ? 3 : 0);
    }

    public void setReminderSound(boolean value) {
        setBoolean("ReminderSound", value);
    }

    public int getReminderMode() {
        // Default 3 when no mode is stored.
        return defaultPrefs.getInt("ReminderMode", 3);
    }

    public void setReminderMode(int mode) {
        defaultPrefs.edit().putInt("ReminderMode", mode).apply();
    }

    public int getTodayReminderMode() {
        // With no today mode stored, the general mode is returned, so changing the general mode
        // also changes today's until setTodayReminderMode runs.
        return defaultPrefs.getInt("TodayReminderMode", getReminderMode());
    }

    public void setTodayReminderMode(int mode) {
        defaultPrefs.edit().putInt("TodayReminderMode", mode).apply();
    }

    public int getYesterdayReminderMode() {
        // Same fallback to the general mode, under the key YReminderModer.
        return defaultPrefs.getInt("YReminderModer", getReminderMode());
    }

    public void setYesterdayReminderMode(int mode) {
        defaultPrefs.edit().putInt("YReminderModer", mode).apply();
    }

    /**
     * apply makes the value visible to the next getString at once and writes the file in the
     * background.
     */
    public void setString(String key, String value) {
        Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String getString(String key, String defaultValue) {
        // Example: if only the fallback file holds cupsequence, the first call returns its value
        // and writes it into the main file, and later calls take this first branch.
        if (prefs.contains(key)) {
            return prefs.getString(key, defaultValue);
        } else if (fallbackPrefs.contains(key)) {
            String value = fallbackPrefs.getString(key, defaultValue);
            setString(key, value);
            return value;
        } else {
            // Neither file has the key, so the default is returned without being stored.
            return prefs.getString(key, defaultValue);
        }
    }

    public void setBoolean(String key, boolean value) {
        Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // Same lookup and copy order as getString.
        if (prefs.contains(key)) {
            return prefs.getBoolean(key, defaultValue);
        } else if (fallbackPrefs.contains(key)) {
            boolean value = fallbackPrefs.getBoolean(key, defaultValue);
            setBoolean(key, value);
            return value;
        } else {
            return prefs.getBoolean(key, defaultValue);
        }
    }

    public void setInt(String key, int value) {
        Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getInt(String key, int defaultValue) {
        // Same lookup and copy order as getString.
        if (prefs.contains(key)) {
            return prefs.getInt(key, defaultValue);
        } else if (fallbackPrefs.contains(key)) {
            int value = fallbackPrefs.getInt(key, defaultValue);
            setInt(key, value);
            return value;
        } else {
            return prefs.getInt(key, defaultValue);
        }
    }

    public long getLong(String key, long defaultValue) {
        // Same lookup and copy order as getString.
        if (prefs.contains(key)) {
            return prefs.getLong(key, defaultValue);
        } else if (fallbackPrefs.contains(key)) {
            long value = fallbackPrefs.getLong(key, defaultValue);
            setLong(key, value);
            return value;
        } else {
            return prefs.getLong(key, defaultValue);
        }
    }

    public void setLong(String key, long value) {
        Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public ScheduleList2 getTimeSchedules() {
        // Stored as Base64 of a JSON object; an empty string means nothing has been saved.
        String json = defaultPrefs.getString("TimeSchedules", "");
        ScheduleList2 scheduleList = null;
        if (json.length() > 0) {
            // Decodes with the platform default charset, which on Android is UTF-8, matching
            // getBytes in saveTimeSchedules.
            String jsonString = new String(Base64.decode(json, Base64.DEFAULT));
            try {
                // A JSONException leaves scheduleList null, which the check below treats like
                // missing data.
                scheduleList = ScheduleList2.getTimeSchedules(new JSONObject(jsonString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Missing, unparseable or empty data is replaced by the default list, which is also saved
        // so the next read finds it stored.
        if (scheduleList == null || scheduleList.getSchedules().size() == 0) {
            scheduleList = createDefaultTimeSchedules();
            saveTimeSchedules(scheduleList);
        }
        return scheduleList;
    }

    private ScheduleList2 createDefaultTimeSchedules() {
        ScheduleList2 scheduleList = new ScheduleList2();//默认新增一个Sleep Schedule
        SleepSchedule sleepSchedule = new SleepSchedule();
        // The single default entry comes from SleepSchedule.migrateWakeupAndSleepSchedule reading
        // the default preferences.
        scheduleList.getSchedules().add(sleepSchedule.migrateWakeupAndSleepSchedule(defaultPrefs));
        return scheduleList;
    }

    /**
     * Gson writes the whole ScheduleList2 object, while getTimeSchedules reads it back through
     * ScheduleList2.getTimeSchedules on a JSONObject, so the two formats must stay in step.
     */
    public void saveTimeSchedules(ScheduleList2 timeSchedules) {
        if (timeSchedules == null)
            return;
        try {
            String json = null;
            Gson gson = new Gson();
            json = gson.toJson(timeSchedules);
            // Base64.DEFAULT inserts line breaks into long output; decoding with the same flag
            // accepts them.
            json = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            if (json == null)
                json = "";
            SharedPreferences.Editor editor = defaultPrefs.edit();
            editor.putString("TimeSchedules", json);
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.reportThrowable(context, e, false);
        }
    }

    public ScheduleList getFixedTimeSchedules() {
        // The stored form is a Base64-wrapped bare JSON array of ReminderSchedule objects, not the
        // ScheduleList wrapper.
        String json = defaultPrefs.getString("FixedTimeSchedules", "");
        ScheduleList scheduleList = null;
        if (!"".equalsIgnoreCase(json)) {
            String jsonString = new String(Base64.decode(json, Base64.DEFAULT));
            try {
                Gson gson = new Gson();
                Type t = new TypeToken<ArrayList<ReminderSchedule>>() {
                }.getType();
                ArrayList<ReminderSchedule> schedules = gson.fromJson(jsonString, t);
                // A null or empty array leaves scheduleList null, so the default is built below.
                if (schedules != null && schedules.size() > 0)
                    scheduleList = new ScheduleList(schedules);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Missing, unparseable or empty data is replaced by defaults derived from the time
        // schedules and saved.
        if (scheduleList == null || scheduleList.getSchedules().size() == 0) {
            scheduleList = createDefaultFixedTimeSchedules();
            saveFixedTimeSchedules(scheduleList);
        }
        return scheduleList;
    }

    public void saveFixedTimeSchedules(ScheduleList timeSchedules) {
        if (timeSchedules == null)
            return;
        try {
            String json = null;
            Gson gson = new Gson();
            // Only the inner list is serialized, matching the ArrayList<ReminderSchedule> type
            // that getFixedTimeSchedules parses.
            json = gson.toJson(timeSchedules.getSchedules());
            json = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            if (json == null)
                json = "";
            SharedPreferences.Editor editor = defaultPrefs.edit();
            editor.putString("FixedTimeSchedules", json);
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.reportThrowable(context, e, false);
        }
    }

    /**
     * Builds fixed reminders from the time schedules, which getTimeSchedules may first create and
     * save. With no entry of type 1 the list stays empty, and getFixedTimeSchedules saves it and
     * rebuilds it again on the next read.
     */
    private ScheduleList createDefaultFixedTimeSchedules() {
        ScheduleList2 tsl = getTimeSchedules();
        ScheduleList scheduleList = new ScheduleList();
        for (Schedule s : tsl.getSchedules()) {
            // Only type-1 entries are used, and each is cast to SleepSchedule before its reminders
            // are added.
            if (s.getType() == 1) {
                SleepSchedule ss = (SleepSchedule) s;
                addAlarmSchedules(scheduleList, ss);
            }
        }
        return scheduleList;
    }

    /**
     * Adds one enabled type-5 ReminderSchedule per interval step between the sleep schedule's
     * start and end, using today's calendar date. Example, forward case with start 08:00, end
     * 22:00 and the default 60-minute interval: entries at 08:00, 09:00 and so on through 22:00,
     * fifteen in all, each with the schedule's weekdays. Both branches start with a do-while, so
     * the start time itself is added on every call.
     */
    private void addAlarmSchedules(ScheduleList scheduleList, SleepSchedule ss) {
        Calendar calendar = Calendar.getInstance();
        // Seconds and milliseconds are cleared so start, end and every step fall on whole minutes.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, ss.getStartHour());
        calendar.set(Calendar.MINUTE, ss.getStartMinute());
        Date start = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, ss.getEndHour());
        calendar.set(Calendar.MINUTE, ss.getEndMinute());
        // A true result from ReminderUtils.isStartNotBeforeEnd selects the branch that splits
        // entries at midnight.
        boolean reverseSleepSchedule = ReminderUtils.isStartNotBeforeEnd(ss);
        // End moves to the next day when it is 00:00 or when the reverse case holds; otherwise it
        // stays on today. With end 00:00 in the forward branch, the loop therefore runs up to and
        // including midnight.
        if (!(ss.getEndHour() == 0 && ss.getEndMinute() == 0) && !reverseSleepSchedule) {
            //do nothing
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Date end = calendar.getTime();
        // Step length in minutes from the default preferences, 60 when unset.
        int interval = defaultPrefs.getInt("NotificationInterval", 60);//minutes
        if (!reverseSleepSchedule) {//顺向（正负）
            calendar.setTime(start);
            do {
                ReminderSchedule reminderSchedule = new ReminderSchedule(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                reminderSchedule.setType(5);
                reminderSchedule.setWeekdays(ss.getWeekdays());
                reminderSchedule.setEnable(true);
                scheduleList.add(reminderSchedule);
                // The loop stops once the next step is after end, so a step landing exactly on end
                // is still added.
                calendar.add(Calendar.MINUTE, interval);
            } while (!calendar.getTime().after(end));
        } else {//倒向（负正）
            // In this branch end already lies on the next day, so zeroing its hour and minute
            // gives next-day midnight, the split point between the two loops.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            Date nightEnd = calendar.getTime();
            calendar.setTime(start);
            // Example with start 22:00, end 02:00 and a 60-minute interval: this loop adds 22:00,
            // 23:00 and 00:00 with the original weekdays, then stops with the calendar at 01:00.
            do {
                ReminderSchedule reminderSchedule = new ReminderSchedule(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                reminderSchedule.setType(5);
                reminderSchedule.setWeekdays(ss.getWeekdays());
                reminderSchedule.setEnable(true);
                scheduleList.add(reminderSchedule);
                calendar.add(Calendar.MINUTE, interval);
            } while (!calendar.getTime().after(nightEnd));
            // Rotates the seven low weekday bits left by one for entries after midnight: bit 6
            // wraps to bit 0 and every other bit moves up one. Example: bits 0 and 6 set is 65,
            // shifting gives 130, masking with 0x7F leaves 2, and setting bit 0 gives 3.
            boolean isLastDaySat = (ss.getWeekdays() & (1 << 6)) > 0;
            int weekdays = ss.getWeekdays() << 1;
            if (isLastDaySat) {
                weekdays &= 0x7F;
                weekdays |= 1;
            }
            // Continues from where the first loop stopped; in the example above it adds 01:00 and
            // 02:00 with the rotated weekdays. Being a plain while, it adds nothing if the first
            // loop already passed end.
            while (!calendar.getTime().after(end)) {
                ReminderSchedule reminderSchedule = new ReminderSchedule(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                reminderSchedule.setType(5);
                reminderSchedule.setWeekdays(weekdays);
                reminderSchedule.setEnable(true);
                scheduleList.add(reminderSchedule);
                calendar.add(Calendar.MINUTE, interval);
            }
        }
    }

    public boolean isSmartReminder() {
        // True when the key has never been stored; restoreFromBackup copies it when present.
        return getBoolean("SmartReminder", true);
    }

    public Uri getNotificationSoundUri() {
        Uri notificationSoundUri = Uri.parse(getNotificationSoundUrl());
        // RingtoneManager.getRingtone returns null for a URI it cannot open; the bundled sound is
        // then returned and saved, so later calls skip this path.
        if (RingtoneManager.getRingtone(context, notificationSoundUri) == null) {
            notificationSoundUri = Uri.parse("android.resource://hydration.watertracker.waterreminder.drinkwaterreminder/raw/message2");
            setNotificationSoundUrl("android.resource://hydration.watertracker.waterreminder.drinkwaterreminder/raw/message2");
        }
        return notificationSoundUri;
    }

    public void setNextAlarmTime(Date time) {
        // Minute precision in a fixed English pattern; null clears the value to an empty string. A
        // time of 07:30:45 is saved as 07:30, so the value read back has zero seconds.
        String stringValue = time != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(time) : "";
        setString("NextAlarmTime", stringValue);
    }

    public Date getNextAlarmTime() {
        String time = getString("NextAlarmTime", "");
        // An empty value means no alarm time is stored.
        if ("".equals(time))
            return null;
        Date result = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        try {
            // Parses in the default time zone, as the setter formats; a ParseException is printed
            // and null is returned.
            result = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isSyncWithFit() {
        // Kept in the main file, while the to/from and always flags below live in the default
        // preferences.
        return getBoolean("SyncWithFit", false);
    }

    public void setSyncWithFit(boolean syncWithFit) {
        setBoolean("SyncWithFit", syncWithFit);
    }

    public void setSyncToFit(boolean syncToFit) {
        defaultPrefs.edit().putBoolean("SyncToFit", syncToFit).apply();
    }

    public boolean isSyncToFit() {
        // True when never set.
        return defaultPrefs.getBoolean("SyncToFit", true);
    }

    public void setSyncFromFit(boolean syncFromFit) {
        defaultPrefs.edit().putBoolean("SyncFromFit", syncFromFit).apply();
    }

    public boolean isSyncFromFit() {
        // True when never set.
        return defaultPrefs.getBoolean("SyncFromFit", true);
    }

    public void setAlwaysSyncToFit(boolean value) {
        defaultPrefs.edit().putBoolean("AlwaysSyncToFit", value).apply();
    }

    public void setAlwaysSyncFromFit(boolean value) {
        defaultPrefs.edit().putBoolean("AlwaysSyncFromFit", value).apply();
    }

    public boolean isAlwaysSyncToFit() {
        return defaultPrefs.getBoolean("AlwaysSyncToFit", false);
    }

    public boolean isAlwaysSyncFromFit() {
        return defaultPrefs.getBoolean("AlwaysSyncFromFit", false);
    }

    public List<Integer> getOrderedCupIndexes() {
        // Stored as Base64 of a Gson JSON array; returns null when nothing is stored or the data
        // cannot be parsed, and an empty list for a stored empty array.
        String json = getString("OrderedCupIndexes", "");
        List<Integer> scheduleList = null;
        if (!"".equalsIgnoreCase(json)) {
            String jsonString = new String(Base64.decode(json, Base64.DEFAULT));
            try {
                Gson gson = new Gson();
                Type t = new TypeToken<ArrayList<Integer>>() {
                }.getType();
                ArrayList<Integer> schedules = gson.fromJson(jsonString, t);
                scheduleList = schedules;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return scheduleList;
    }

    public void setOrderedCupIndexes(List<Integer> orderedCupIndexes) {
        String json = null;
        Gson gson = new Gson();
        // Gson turns a null list into the text null, which getOrderedCupIndexes reads back as
        // null.
        json = gson.toJson(orderedCupIndexes);
        json = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
        if (json == null)
            json = "";
        setString("OrderedCupIndexes", json);
    }

    public boolean isDriveSyncStatus() {
        return getBoolean("DriveSyncStatus", false);
    }

    public void setDriveSyncStatus(boolean sync) {
        setBoolean("DriveSyncStatus", sync);
    }

    /**
     * Gson keeps the Long keys as JSON object names and turns them back into Long through the
     * TypeToken; returns null when nothing is stored or parsing fails.
     */
    public HashMap<Long, Boolean> getReminderMap() {
        String json = getString("ReminderMap", "");
        HashMap<Long, Boolean> map = null;
        if (!TextUtils.isEmpty(json)) {
            String jsonString = new String(Base64.decode(json, Base64.DEFAULT));
            try {
                Gson gson = new Gson();
                Type t = new TypeToken<HashMap<Long, Boolean>>() {
                }.getType();
                map = gson.fromJson(jsonString, t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    public void setReminderMap(HashMap<Long, Boolean> map) {
        // A null map is stored as an empty string, which getReminderMap reads back as null.
        if (map == null)
            setString("ReminderMap", "");
        else {
            String json = null;
            Gson gson = new Gson();
            json = gson.toJson(map);
            json = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
            if (json == null)
                json = "";
            setString("ReminderMap", json);
        }
    }

    public boolean isDayChangeTrigger() {
        return getBoolean("DayChangeTrigger", false);
    }

    public void setDayChangeTrigger(boolean trigger) {
        setBoolean("DayChangeTrigger", trigger);
    }

    public boolean isSnoozeTrigger() {
        return getBoolean("SnoozeTrigger", false);
    }

    public void setSnoozeTrigger(boolean trigger) {
        setBoolean("SnoozeTrigger", trigger);
    }

    public boolean isNewUser() {
        return getBoolean("NewUser", false);
    }

    public void setNewUser(boolean value) {
        setBoolean("NewUser", value);
    }

    public boolean isAddedDrink() {
        return getBoolean("AddedDrink", false);
    }

    public void setAddedDrink(boolean value) {
        setBoolean("AddedDrink", value);
    }

    public boolean isRemoveAds() {
        return getBoolean("RemoveAds", false);
    }

    public void setRemoveAds(boolean value) {
        setBoolean("RemoveAds", value);
    }

    private SharedPreferences getAppPreferences(Context context) {
        // A third file named after the package; only the access count lives here, read and written
        // without the fallback lookup.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public int getAccessCount() {
        return getAppPreferences(context).getInt("ACCESS_COUNT", 0);
    }

    public void setAccessCount(int accessCount) {
        getAppPreferences(context).edit().putInt("ACCESS_COUNT", accessCount).apply();
    }

    public boolean isShowWeightAnnual() {
        return getBoolean("ShowWeightAnnual", true);
    }

    public void setShowWeightAnnual(boolean showWeightAnnual) {
        setBoolean("ShowWeightAnnual", showWeightAnnual);
    }

    public void setLegacyFlag(boolean value) {
        // The key comes from Constants.storagePermissionRequest, stored as a boolean in the main
        // file.
        setBoolean(Constants.storagePermissionRequest, value);
    }

    public boolean isReminderGuide() {
        return getBoolean("ReminderGuide", false);
    }

    public void setReminderGuide(boolean value) {
        setBoolean("ReminderGuide", value);
    }

    public boolean isNotificationBlocked() {
        return getBoolean("NotificationBlocked", false);
    }

    public void setNotificationBlocked(boolean blocked) {
        setBoolean("NotificationBlocked", blocked);
    }

    public void setNotificationBlockedTipShowed(boolean showed) {
        setBoolean("NotificationBlockedTipShowed", showed);
    }

    public boolean isNotificationBlockedTipShowed() {
        return getBoolean("NotificationBlockedTipShowed", false);
    }

    public void setCupSettingPin(final boolean value) {
        setBoolean("CupSettingPin", value);
    }

    public boolean isCupSettingPin() {
        return getBoolean("CupSettingPin", false);
    }

    public boolean isAlwaysEnabled() {
        return true;
    }

    public void setBackupPending(boolean value) {
        setBoolean("BackupPending", value);
    }

    public void setCustomCupsAdded(boolean value) {
        setBoolean("CustomCupsAdded", value);
    }

    public void setInitialized(boolean value) {
        setBoolean("Initialized", value);
    }

    public void setSpringAnimation(boolean value) {
        setBoolean("SpringAnimation", value);
    }

    public void setWeightChanged(boolean value) {
        setBoolean("WeightChanged", value);
    }

    public void setTargetChanged(boolean value) {
        setBoolean("TargetChanged", value);
    }

    public void setRunning(boolean value) {
        setBoolean("Running", value);
    }

    public void setOpenedToDrink(boolean value) {
        setBoolean("OpenedToDrink", value);
    }

    public boolean skipStartupDialogs() {
        // False when the key has never been stored.
        return getBoolean("SkipStartupDialogs", false);
    }

    // Where the app was entered: "splash" when started from the launcher.
    public String getEntryPage() {
        return getString("EntryPage", "splash");
    }

    public boolean isExitPromptDisabled() {
        return getBoolean("ExitPromptDisabled", false);
    }

    public void setLaunchValue(long value) {
        // Stored as a long in the main file under the key LaunchValue.
        setLong("LaunchValue", value);
    }

    // The screen that shows a full-screen ad ("splash" for the start screen), "" for none.
    public String getFullAdScene() {
        return getString("FullAdScene", "");
    }

    public void setLastOpenAdShowTime(long time) {
        setLong("LastOpenAdShowTime", time);
    }
}

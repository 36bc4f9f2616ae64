/*
 * Keeps per-date user profiles, weight records and drink-record lists in memory in front of
 * WaterDbManager, loading a date from the database on its first read. Each map keeps at most two
 * dates, because evictStaleEntries trims it before every put. All access goes through the single
 * eagerly created instance, and every public method is synchronized on it, so a map check and the
 * load that follows it happen as one step. The save methods write to the database first and then
 * refresh the caches. Only when the stored value changed do they reschedule today's reminders and
 * send local broadcasts carrying the date.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.database;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.UserProfile;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.WeightRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.UnitConverter;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MemoryCache {
    /**
     * Created when the class loads, so getInstance never returns null and needs no lazy-init
     * locking.
     */
    private static MemoryCache instance = new MemoryCache();

    /**
     * Keyed by the date string from each record's getDate(). The insertion-ordered maps are
     * trimmed by evictStaleEntries before every put.
     */
    private Map<String, UserProfile> dailyCache;
    private Map<String, WeightRecord> weightCache;
    /**
     * Holds the list object itself, so the add, update, remove and clear methods below change the
     * same list that getDrinkRecords has already handed to callers.
     */
    private Map<String, List<DrinkRecord>> drinkCache;

    private MemoryCache() {
        dailyCache = new LinkedHashMap<>();
        weightCache = new LinkedHashMap<>();
        drinkCache = new LinkedHashMap<>();
        Log.d("WaterPet:MemoryCache", "Memory cache, init.");
    }

    public static MemoryCache getInstance() {
        return instance;
    }

    /**
     * Removes every key that is not the current date from AppPreferences, but only when the map
     * already holds two or more entries. Since it runs before each put, a map never ends up with
     * more than two dates. For example, a map holding today and D1 that receives D2 drops D1 and
     * ends as today plus D2.
     */
    private <K, V> void evictStaleEntries(Context context, Map<K, V> cache) {
        String date = AppPreferences.getInstance(context).getCurrentDate();
        // With zero or one entry nothing is removed, even a stale one. A map holding only
        // yesterday keeps it, and after the put it holds yesterday and the new date.
        if (cache.size() < 2) {
            return;
        }
        Iterator<Map.Entry<K, V>> entryIterator = cache.entrySet().iterator();
        while (entryIterator.hasNext() == true) {
            Map.Entry<K, V> entry = entryIterator.next();
            if (entry.getKey().equals(date) == true) {
                continue;
            }
            // Removal must go through the iterator; calling cache.remove inside the loop would
            // throw ConcurrentModificationException.
            entryIterator.remove();
        }
    }

    public synchronized void clear() {
        dailyCache.clear();
        weightCache.clear();
        drinkCache.clear();
    }

    /* Daily record
     */
    public synchronized UserProfile getDailyRecord(Context context, String date) {
        // A missing date calls getOrCreateDrinkTarget, so a read for a new date can also create
        // its target in the database. The lookup below relies on the returned record's getDate()
        // equalling date.
        if (!dailyCache.containsKey(date)) {
            // 如果没有缓存，则从数据库中加载
            putDailyRecord(context, WaterDbManager.getInstance().getOrCreateDrinkTarget(context, date));
        }
        return dailyCache.get(date);
    }

    public synchronized void putDailyRecord(Context context, UserProfile dailyRecord) {
        String date = dailyRecord.getDate();
        evictStaleEntries(context, dailyCache);
        dailyCache.put(date, dailyRecord);
    }

    /* Weight record
     */
    public synchronized WeightRecord getWeightRecord(Context context, String date) {
        // Unlike getDailyRecord, the database result is returned directly rather than read back
        // from the map.
        if (!weightCache.containsKey(date)) {
            WeightRecord weightRecord = WaterDbManager.getInstance().getWeightRecord(context, date);
            putWeightRecord(context, weightRecord);
            return weightRecord;
        }
        return weightCache.get(date);
    }

    public synchronized void putWeightRecord(Context context, WeightRecord weightRecord) {
        String date = weightRecord.getDate();
        evictStaleEntries(context, weightCache);
        weightCache.put(date, weightRecord);
    }

    /* Drink record
     */
    public synchronized List<DrinkRecord> getDrinkRecords(Context context, String date) {
        // Whatever the database returns is cached, even an empty list, so later reads for that
        // date skip the database.
        if (!drinkCache.containsKey(date)) {
            List<DrinkRecord> drinkRecords = WaterDbManager.getInstance().getDrinkRecordsByDate(context, date);
            putDrinkRecords(context, date, drinkRecords);
        }
        return drinkCache.get(date);
    }

    public synchronized void putDrinkRecords(Context context, String date, List<DrinkRecord> drinkRecords) {
        evictStaleEntries(context, drinkCache);
        drinkCache.put(date, drinkRecords);
    }

    /**
     * Appends only when the date's list is already cached. Otherwise nothing changes here, and the
     * next getDrinkRecords loads the date from the database.
     */
    public synchronized void addDrinkRecord(DrinkRecord drinkRecord) {
        String date = drinkRecord.getDate();
        if (drinkCache.containsKey(date)) {
            drinkCache.get(date).add(drinkRecord);
        }
    }

    public synchronized void updateDrinkRecord(DrinkRecord drinkRecord) {
        String date = drinkRecord.getDate();
        if (drinkCache.containsKey(date)) {
            List<DrinkRecord> drinkRecords = drinkCache.get(date);
            if (drinkRecords == null) {
                return;
            }
            // Matches by getId and replaces only the first record with that id; no match leaves
            // the list unchanged.
            for (int idx = 0; idx < drinkRecords.size(); ++idx) {
                if (drinkRecords.get(idx).getId() == drinkRecord.getId()) {
                    drinkRecords.set(idx, drinkRecord);
                    return;
                }
            }
        }
    }

    public synchronized void removeDrinkRecord(DrinkRecord drinkRecord) {
        String date = drinkRecord.getDate();
        if (drinkCache.containsKey(date)) {
            List<DrinkRecord> drinkRecords = drinkCache.get(date);
            // Stops after the first id match, so later records with the same id stay in the list.
            Iterator<DrinkRecord> rcdIte = drinkRecords.iterator();
            while (rcdIte.hasNext()) {
                if (rcdIte.next().getId() == drinkRecord.getId()) {
                    rcdIte.remove();
                    break;
                }
            }
        }
    }

    public synchronized void clearDrinkRecords(String date) {
        if (drinkCache.containsKey(date)) {
            // The key stays mapped to the now-empty list, so getDrinkRecords returns an empty list
            // for that date without going back to the database.
            drinkCache.get(date).clear();
        }
    }

    /**
     * Divides the day's total by the profile's target; for example, 1500 drunk against a 2000
     * target gives 0.75. Both calls re-enter this object's lock, which Java monitors allow.
     */
    public synchronized double getDrinkRatio(Context context, String date) {
        UserProfile profile = getDailyRecord(context, date);
        double target = profile.getTotalWaterYield();
        return getTotalDrunk(context, date) / target;
    }

    public synchronized double getTotalDrunk(Context context, String date) {
        return sumCapacity(getDrinkRecords(context, date));
    }

    /**
     * A null list counts as 0, since getDrinkRecords caches whatever the database returned.
     */
    private double sumCapacity(List<DrinkRecord> drinkRecords) {
        if (drinkRecords == null) {
            return 0;
        }
        double total = 0;
        for (DrinkRecord drinkRecord : drinkRecords) {
            total += drinkRecord.getCapacity();
        }
        return total;
    }

    /* Adapter for Weight Record.
     * Since weight change can affect target change, this method updates both
     * weight record and target record.
     */
    public synchronized void saveWeight(Context context, WeightRecord weightRecord) {
        // The old weight is read before saving; read afterwards, it would always equal the new
        // value and no change would ever be signalled. A missing record counts as 0.0, so a first
        // nonzero weight is treated as a change.
        WeightRecord originalRecord = WaterDbManager.getInstance().
                getWeightOnDate(context, weightRecord.getDate());
        double value0 = (originalRecord != null) ? originalRecord.getWeight() : 0.0;
        WaterDbManager.getInstance().saveWeightRecord(context, weightRecord);

        UserProfile dailyRecord = WaterDbManager.getInstance().
                getOrCreateDrinkTarget(context, weightRecord.getDate());
        // The weight converted by UnitConverter.kgToWaterMl is set on that date's target and
        // saved, so the target follows the new weight.
        dailyRecord.setWeightCapacity(UnitConverter.kgToWaterMl(weightRecord.getWeight()));
        WaterDbManager.getInstance().saveDrinkTarget(context, dailyRecord);

        // Caches are refreshed only after both database writes, so a read right after this call
        // sees the saved values.
        putWeightRecord(context, weightRecord);
        putDailyRecord(context, dailyRecord);

        // Values are compared with NumberUtils.compareDoubles at precision argument 2, so saving
        // the same weight again sends no broadcast and reschedules nothing.
        if (NumberUtils.compareDoubles(value0, weightRecord.getWeight(), 2) != 0) {
            AppPreferences sp = AppPreferences.getInstance(context);
            // Reminders are rescheduled only for the current date; a change to a past date still
            // broadcasts.
            if (weightRecord.getDate().equals(sp.getCurrentDate())) {
                ReminderScheduler2.scheduleIfNeeded(context);
            }

            // 发送广播通知
            Intent broadIntent = new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.action.weight_changed");
            broadIntent.putExtra("hydration.watertracker.waterreminder.drinkwaterreminder.extra.date", weightRecord.getDate());
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadIntent);

            // target_changed is sent as well, because the weight also changed that date's target
            // above.
            broadIntent = new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.action.target_changed");
            broadIntent.putExtra("hydration.watertracker.waterreminder.drinkwaterreminder.extra.date", weightRecord.getDate());
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadIntent);
        }
    }

    /* Adapter for daily record
     */
    public synchronized void saveDailyRecord(Context context, @NonNull UserProfile dailyRecord) {
        // Same read-compare-save order as saveWeight, but it compares getTotalWaterYield and
        // broadcasts only target_changed.
        UserProfile originalRecord = WaterDbManager.getInstance().
                getDrinkTargetByDate(context, dailyRecord.getDate());
        double value0 = (originalRecord != null) ? originalRecord.getTotalWaterYield() : 0.0;
        WaterDbManager.getInstance().saveDrinkTarget(context, dailyRecord);
        putDailyRecord(context, dailyRecord);

        if (NumberUtils.compareDoubles(value0, dailyRecord.getTotalWaterYield(), 2) != 0) {
            AppPreferences sp = AppPreferences.getInstance(context);
            if (dailyRecord.getDate().equals(sp.getCurrentDate())) {
                ReminderScheduler2.scheduleIfNeeded(context);
            }

            // 发送广播通知
            Intent broadIntent = new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.action.target_changed");
            broadIntent.putExtra("hydration.watertracker.waterreminder.drinkwaterreminder.extra.date", dailyRecord.getDate());
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadIntent);

        }
    }
}

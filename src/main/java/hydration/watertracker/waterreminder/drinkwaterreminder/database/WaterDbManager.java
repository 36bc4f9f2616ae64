/*
 * Stores and queries the app's hydration data in one local SQLite file, with a table each for cup
 * presets, individual drinks, weight entries and per-day drink targets. A lazily created singleton
 * owns one helper and one shared database handle. Every data method wraps its work in
 * open(context) and release(), which reference-count callers: the first user opens the connection
 * and it closes when the count returns to zero. Rows map to model objects by column position, so
 * the reads depend on the column order fixed in DatabaseHelper.onCreate, while the save and
 * get-or-create helpers chain the simpler methods into date-keyed upserts.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Cup;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.UserProfile;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.WeightRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.UnitConverter;
import hydration.watertracker.waterreminder.core.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class WaterDbManager {
    /**
     * Counts open() calls not yet matched by release(); going from 0 to 1 builds the helper and
     * going from 1 to 0 closes it. It is static, but only the single private instance ever changes
     * it.
     */
    private static final AtomicInteger openCounter = new AtomicInteger();
    private final String tag = "WaterDBManager";
    /**
     * Non-null only while the connection is open; open() builds a new helper only when this is
     * null, so close() must clear it for a later open to reconnect.
     */
    private DatabaseHelper dbHelper;
    /**
     * Shared writable handle used by every query; it is set together with dbHelper and cleared
     * with it in close().
     */
    private static SQLiteDatabase database;

    private WaterDbManager() {
        Log.d(tag, "WaterDBManager init.");
    }

    /**
     * Returns the instance held by SingletonHolder, which the JVM creates the first time the
     * holder class is accessed.
     */
    public static synchronized WaterDbManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Increments the reference count; only the call that finds the count at zero builds the helper
     * and fetches the writable handle, and later calls reuse that handle without touching the
     * disk.
     */
    private synchronized void open(Context context) {
        Log.d(tag, "Open db");
        if (openCounter.getAndIncrement() == 0) {
            // Opening new database
            if (dbHelper == null) {
                Log.d(tag, "DB init======");
                dbHelper = new DatabaseHelper(context);
                // On failure the partly built helper is closed and the count is wound back from 1
                // to 0, so the next open() retries the connection instead of assuming it is
                // already open; the exception is then rethrown to the caller.
                try {
                    database = dbHelper.getWritableDatabase();
                } catch (RuntimeException e) {
                    close();
                    openCounter.decrementAndGet();
                    throw e;
                }
            }
        }
        Log.d(tag, "open atomic = " + openCounter.get());
    }

    /**
     * Closes the helper and drops both references whatever the reference count is; release() calls
     * it when the count reaches zero, and open() calls it to discard a failed helper. It must not
     * run while another method is between open and release, because it clears the handle that
     * method is using.
     */
    public synchronized void close() {
        if (dbHelper != null) {
            Log.d(tag, "DB closed######");
            dbHelper.close();
            dbHelper = null;
            database = null;
        }
    }

    /**
     * Pairs with open(); a data method's open/release pair leaves the count unchanged. Example:
     * two overlapping calls raise it to 2, the first release leaves 1 and the handle stays open,
     * and the second brings it to 0 and closes it.
     */
    private synchronized void release() {
        Log.d(tag, "Close db");
        if (openCounter.decrementAndGet() == 0) {
            // Closing database
            close();
        }
        Log.d(tag, "close atomic = " + openCounter.get());
    }

    /**
     * Probes the database by opening and at once releasing it, which on a fresh install also runs
     * onCreate. NORMAL means the open succeeded, and any exception gives RECOVERABLE. A message
     * containing one of the listed SQLite error phrases raises it to FATAL_ERROR, while a null
     * message stays RECOVERABLE. The failing status's ordinal, 1 or 2, is sent to analytics.
     */
    public static OpenStatus openWithRecovery(Context context) {
        OpenStatus status = OpenStatus.NORMAL;
        try {
            WaterDbManager.getInstance().open(context);
            WaterDbManager.getInstance().release();
        } catch (Exception e) {
            status = OpenStatus.RECOVERABLE;
            String message = e.getMessage();
            if (message != null) {
                if (message.contains("unsupported file format") ||
                        message.contains("database disk image is malformed") ||
                        message.contains("file is encrypted or is not a database") ||
                        message.contains("unable to open database file") ||
                        message.contains("Could not open database")) {
                    status = OpenStatus.FATAL_ERROR;
                }
            }
            AnalyticsTracker.trackEventWithValue(context, "Exception", "DB_damaged", "type", (long) status.ordinal());
        }
        return status;
    }

    /**
     * openWithRecovery reports status.ordinal(), so the order here fixes the reported values:
     * NORMAL 0, RECOVERABLE 1, FATAL_ERROR 2.
     */
    public static enum OpenStatus {
        NORMAL, RECOVERABLE, FATAL_ERROR
    }

    /**
     * Holds the singleton instance, created when this holder class is first loaded.
     */
    private static class SingletonHolder {
        private static WaterDbManager instance = new WaterDbManager();
    }

    /**
     * Opens the file "Water.db" at schema version 1; onCreate runs only when the file does not
     * exist yet, and onUpgrade does nothing, so raising the version number alone leaves existing
     * tables as they are.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Kept so onCreate, which receives only the database, can read preferences.
         */
        private Context appContext;

        public DatabaseHelper(Context context) {
            super(context, "Water.db", null, 1);
            appContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            EventTracker.track("WaterDBCreate");
            // Column order here fixes the cursor positions the cup reads use: _id 0, wateryield 1,
            // unit 2, image 3. The reserved text columns default to an empty string and this class
            // neither reads nor writes them.
            String CREATETABLESQL = "CREATE TABLE cuptype"
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, wateryield REAL, unit TEXT, image TEXT, reserved1TEXT TEXT DEFAULT '',"
                    + " reserved2TEXT TEXT DEFAULT '', reserved3TEXT TEXT DEFAULT '')";
            db.execSQL(CREATETABLESQL);

            AppPreferences appPreferences = AppPreferences.getInstance(appContext);
            String unit = appPreferences.getWaterUnit();
            // Seeds two starter cups in the user's unit: "ML" in any letter case gives 300 and
            // 700, and any other unit gives 9 and 22 OZ. Both use images cup1 and cup4, which
            // match the preset pairs in convertCupUnits, so a later unit switch maps them exactly.
            if (unit.equalsIgnoreCase("ML")) {
                String INSERTSQL1 = "INSERT INTO cuptype(wateryield,unit,image) VALUES(300,'ML','cup1')";
                db.execSQL(INSERTSQL1);

                String INSERTSQL2 = "INSERT INTO cuptype(wateryield,unit,image) VALUES(700,'ML','cup4')";
                db.execSQL(INSERTSQL2);
            } else {
                String INSERTSQL1 = "INSERT INTO cuptype(wateryield,unit,image) VALUES(9,'OZ','cup1')";
                db.execSQL(INSERTSQL1);

                String INSERTSQL2 = "INSERT INTO cuptype(wateryield,unit,image) VALUES(22,'OZ','cup4')";
                db.execSQL(INSERTSQL2);
            }
            // Positions used for drink records: _id 0, date 1, time 2, unit 3, image 4, wateryield
            // 5, water 6, finish 7, cuptype 8; day totals and percentages sum wateryield, and date
            // is compared as text.
            String CREATETABLESQL2 = "CREATE TABLE drinkwaterinfo"
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, time TEXT, unit TEXT, image TEXT, "
                    + "wateryield REAL, water REAL, finish REAL, cuptype INT, reserved1TEXT TEXT DEFAULT '',"
                    + " reserved2TEXT TEXT DEFAULT '', reserved3TEXT TEXT DEFAULT '')";
            db.execSQL(CREATETABLESQL2);

            // Positions used for weights: _id 0, date 1, time 2, weight 3, unit 4.
            String CREATETABLESQL3 = "CREATE TABLE weight"
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, time TEXT, weight REAL, unit TEXT,"
                    + " reserved1TEXT TEXT DEFAULT '', reserved2TEXT TEXT DEFAULT '', reserved3TEXT TEXT DEFAULT '')";
            db.execSQL(CREATETABLESQL3);

            // Positions used for targets: _id 0, date 1, capacitybyweight 2, adjustment 3, unit 4,
            // othersetting 5, wateryield 6; the percentage queries divide by the wateryield of the
            // row with the same date.
            String CREATETABLESQL4 = "CREATE TABLE drinktarget"
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, capacitybyweight REAL, adjustment REAL,"
                    + " unit TEXT, othersetting TEXT DEFAULT '', wateryield REAL, reserved1TEXT TEXT DEFAULT '', reserved2TEXT TEXT DEFAULT '',"
                    + " reserved3TEXT TEXT DEFAULT '')";
            db.execSQL(CREATETABLESQL4);

            // When the clear-data flag is set, only the flag is reset; otherwise the data version
            // preference is set to 0.
            if (appPreferences.isClearData()) {
                appPreferences.setClearData(false);
            } else {
                appPreferences.setDataVersion(0);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails;
     * AUTOINCREMENT assigns the id, so any id on the Cup is ignored.
     */
    public long insertCupType(Context context, Cup cup) {
        open(context);
        ContentValues values = new ContentValues();
        values.put("wateryield", cup.getCapacity());
        values.put("unit", cup.getUnit());
        values.put("image", cup.getImage());
        long id = database.insert("cuptype", null, values);
        release();
        return id;
    }

    /**
     * Lists cups with the most used first. The left join pairs each cup with every drink record
     * that has the same image, and COUNT of drinkwaterinfo.image counts only matched rows, so an
     * unused cup still appears with 0. Grouping is by image, so cups sharing an image collapse to
     * one row. Example: cup1 logged five times and cup4 never gives cup1, then cup4. Positions 0
     * to 3 are the cuptype columns; repeats comes last and is not read.
     */
    public List<Cup> getCupTypesByUsage(Context context) {
        open(context);
        List<Cup> cupList = new ArrayList<>();
        String SELECTSQL = "SELECT cuptype.*,COUNT(drinkwaterinfo.image) AS repeats FROM cuptype LEFT OUTER JOIN drinkwaterinfo ON cuptype.image = drinkwaterinfo.image GROUP BY cuptype.image ORDER by  repeats DESC";
        Cursor cursor = database.rawQuery(SELECTSQL, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Cup cup = new Cup();
                    cup.setId(cursor.getInt(0));
                    cup.setCapacity(cursor.getDouble(1));
                    cup.setUnit(cursor.getString(2));
                    cup.setImage(cursor.getString(3));
                    cupList.add(cup);
                }
            }
            cursor.close();
        }
        release();
        return cupList;
    }

    /**
     * Returns every cup in storage order; an empty table gives an empty list, not null.
     */
    public List<Cup> getAllCupTypes(Context context) {
        open(context);
        List<Cup> cupList = new ArrayList<>();
        String SELECTSQL = "SELECT * FROM cuptype";
        Cursor cursor = database.rawQuery(SELECTSQL, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Cup cup = new Cup();
                    cup.setId(cursor.getInt(0));
                    cup.setCapacity(cursor.getDouble(1));
                    cup.setUnit(cursor.getString(2));
                    cup.setImage(cursor.getString(3));
                    cupList.add(cup);
                }
            }
            cursor.close();
        }
        release();
        return cupList;
    }

    /**
     * Returns null when no row has the id.
     */
    public Cup getCupTypeById(Context context, int cup_id) {
        open(context);
        Cup cup = null;
        String selection = "_id= ?";
        String[] args = new String[]{String.valueOf(cup_id)};
        Cursor cursor = database.query("cuptype", null, selection, args, null, null, null);

        if (cursor != null) {
            if (cursor.moveToNext()) {
                cup = new Cup();
                cup.setId(cursor.getInt(0));
                cup.setCapacity(cursor.getDouble(1));
                cup.setUnit(cursor.getString(2));
                cup.setImage(cursor.getString(3));
            }
            cursor.close();
        }
        release();
        return cup;
    }

    /**
     * Unlike the other list readers, this returns null rather than an empty list when no cup has
     * the image, so callers must check for null.
     */
    public List<Cup> getCupTypesByImage(Context context, String image) {
        open(context);
        List<Cup> cupList = null;
        String selection = "image= ?";
        String[] args = new String[]{ image};
        Cursor cursor = database.query("cuptype", null, selection, args, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cupList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Cup cup = new Cup();
                    cup.setId(cursor.getInt(0));
                    cup.setCapacity(cursor.getDouble(1));
                    cup.setUnit(cursor.getString(2));
                    cup.setImage(cursor.getString(3));
                    cupList.add(cup);
                }
            }
            cursor.close();
        }
        release();
        return cupList;
    }

    /**
     * Deletes by primary key; an unknown id removes nothing, and drink records are left as they
     * are.
     */
    public void deleteCupType(Context context, int id) {
        open(context);
        database.delete("cuptype", "_id= ?", new String[]{id + ""});
        release();
    }

    /**
     * Rewrites capacity, unit and image of the row whose _id equals cup.getId(); if no row
     * matches, nothing changes and no error is reported.
     */
    public void updateCupType(Context context, Cup cup) {
        open(context);
        ContentValues values = new ContentValues();
        values.put("wateryield", cup.getCapacity());
        values.put("unit", cup.getUnit());
        values.put("image", cup.getImage());
        database.update("cuptype", values, "_id= ?", new String[]{cup.getId() + ""});
        release();
    }

    /**
     * Rewrites every cup stored in the other unit into initUnit inside one transaction. A cup gets
     * an exact preset size when its image is a preset key and its capacity equals that key's value
     * in the source table; otherwise UnitConverter computes the value. Example: a cup1 of 9 OZ
     * switched to ML becomes 300, but a cup1 of 10 OZ becomes UnitConverter.flOzToMl(10).
     */
    public void convertCupUnits(Context context, String initUnit) {
        // Paired preset tables keyed by image name, with one value per unit for each key; exact
        // matches use these values instead of arithmetic, so presets switch back and forth without
        // drift.
        HashMap<String, Double> ozBuiltInValues = new HashMap<>();
        ozBuiltInValues.put("cup1", 9.0);
        ozBuiltInValues.put("cup2", 12.0);
        ozBuiltInValues.put("cup3", 20.0);
        ozBuiltInValues.put("cup4", 22.0);
        ozBuiltInValues.put("cup5", 24.0);
        ozBuiltInValues.put("cup6", 16.9);
        ozBuiltInValues.put("cup7", 7.0);
        ozBuiltInValues.put("cup8", 8.0);
        ozBuiltInValues.put("cup9", 8.5);
        ozBuiltInValues.put("cup10", 7.5);
        ozBuiltInValues.put("cup11", 16.9);
        ozBuiltInValues.put("cup12", 8.2);
        ozBuiltInValues.put("cup13", 6.8);
        ozBuiltInValues.put("cup14", 12.0);
        ozBuiltInValues.put("cup15", 16.9);
        ozBuiltInValues.put("cup16", 8.2);
        ozBuiltInValues.put("cup17", 32.5);

        HashMap<String, Double> mlBuiltInValues = new HashMap<>();
        mlBuiltInValues.put("cup1", 300.0);
        mlBuiltInValues.put("cup2", 400.0);
        mlBuiltInValues.put("cup3", 600.0);
        mlBuiltInValues.put("cup4", 700.0);
        mlBuiltInValues.put("cup5", 800.0);
        mlBuiltInValues.put("cup6", 500.0);
        mlBuiltInValues.put("cup7", 100.0);
        mlBuiltInValues.put("cup8", 150.0);
        mlBuiltInValues.put("cup9", 250.0);
        mlBuiltInValues.put("cup10", 220.0);
        mlBuiltInValues.put("cup11", 500.0);
        mlBuiltInValues.put("cup12", 240.0);
        mlBuiltInValues.put("cup13", 200.0);
        mlBuiltInValues.put("cup14", 350.0);
        mlBuiltInValues.put("cup15", 500.0);
        mlBuiltInValues.put("cup16", 240.0);
        mlBuiltInValues.put("cup17", 950.0);


        open(context);
        Cursor cursor = database.query("cuptype", null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                double value;
                database.beginTransaction();
                // "ML" in any letter case converts the OZ rows; any other initUnit takes the ML to
                // OZ branch. Rows already in the target unit are skipped.
                if ("ML".equalsIgnoreCase(initUnit)) {// convert from OZ to ML
                    while (cursor.moveToNext()) {
                        if (cursor.getString(2).equalsIgnoreCase("OZ")) {// convert
                            ContentValues values = new ContentValues();
                            // Capacity is read as text and parsed, then compared with == against
                            // the unboxed preset, so only an exact numeric match takes the preset
                            // path.
                            value = Double.valueOf(cursor.getString(1));
                            if (ozBuiltInValues.containsKey(cursor.getString(3))
                                    && value == ozBuiltInValues.get(cursor.getString(3))) {
                                values.put("wateryield", mlBuiltInValues.get(cursor.getString(3)));
                            } else {
                                values.put("wateryield", UnitConverter.flOzToMl(value));
                            }
                            values.put("unit", "ML");
                            database.update("cuptype", values, "_id= ?", new String[]{cursor.getString(0)});
                        }
                    }
                } else {// ML => OZ
                    while (cursor.moveToNext()) {
                        if (cursor.getString(2).equalsIgnoreCase("ML")) {// convert
                            ContentValues values = new ContentValues();
                            value = Double.valueOf(cursor.getString(1));
                            if (mlBuiltInValues.containsKey(cursor.getString(3))
                                    && value == mlBuiltInValues.get(cursor.getString(3))) {
                                values.put("wateryield", ozBuiltInValues.get(cursor.getString(3)));
                            } else {
                                values.put("wateryield", UnitConverter.mlToFlOz(value));
                            }
                            values.put("unit", "OZ");
                            database.update("cuptype", values, "_id= ?", new String[]{cursor.getString(0)});
                        }
                    }
                }
                // Marking success before endTransaction commits all row updates together.
                database.setTransactionSuccessful();
                database.endTransaction();
            }
            cursor.close();
        }
        release();
    }


    /**
     * Returns the new row id, or -1 if the insert fails; the record's progress is stored in the
     * finish column.
     */
    public long insertDrinkRecord(Context context, DrinkRecord drinkRecord) {
        open(context);
        ContentValues values = new ContentValues();
        values.put("date", drinkRecord.getDate());
        values.put("time", drinkRecord.getTime());
        values.put("unit", drinkRecord.getUnit());
        values.put("wateryield", drinkRecord.getCapacity());
        values.put("image", drinkRecord.getImage());
        values.put("water", drinkRecord.getWater());
        values.put("finish", drinkRecord.getProgress());
        values.put("cuptype", drinkRecord.getCupType());
        long id = database.insert("drinkwaterinfo", null, values);
        release();
        return id;
    }

    /**
     * Returns the day's drinks ordered by the time text, earliest first, and an empty list for a
     * day with none; times compare as strings, so their order follows the text.
     */
    public List<DrinkRecord> getDrinkRecordsByDate(Context context, String date) {
        List<DrinkRecord> drinkRecordList = new ArrayList<>();
        open(context);
        Cursor cursor = database.query("drinkwaterinfo", null, "date=?", new String[]{date}, null, null,
                "date ASC, time ASC");
        // drinkwaterinfo information stored by timeline
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    DrinkRecord record = new DrinkRecord();
                    record.setId(cursor.getInt(0));
                    record.setDate(cursor.getString(1));
                    record.setTime(cursor.getString(2));
                    record.setUnit(cursor.getString(3));
                    record.setImage(cursor.getString(4));
                    record.setCapacity(cursor.getDouble(5));
                    record.setWater(cursor.getDouble(6));
                    record.setProgress(cursor.getDouble(7));
                    record.setCupType(cursor.getInt(8));
                    drinkRecordList.add(record);
                }
            }
            cursor.close();
        }
        release();
        return drinkRecordList;
    }

    /**
     * Averages daily intake per month. The inner query sums wateryield for each date in the range,
     * and the outer query averages those sums per month, keyed by the month's first day in
     * "%Y-%m-01" form. Only days with at least one record count. Example: a month with two logged
     * days of 1500 and 2500 gives 2000. Returns an empty map when nothing matches.
     */
    public HashMap<String, Double> getMonthlyAverageIntake(Context context, String startDate, String endDate) {
        open(context);

        StringBuilder SELECTSQL = new StringBuilder();
        SELECTSQL.append("SELECT")
                .append(" AVG(consumed), strftime(\"%Y-%m-01\",date) AS month")
                .append(" FROM(")
                .append("SELECT")
                .append(" TOTAL(wateryield) AS consumed, date")
                .append(" FROM drinkwaterinfo")
                .append(" WHERE date BETWEEN ? AND ?")
                .append(" GROUP BY date)")
                .append(" GROUP BY month ORDER BY month");
        Cursor cursor = database.rawQuery(SELECTSQL.toString(), new String[]{startDate, endDate});
        HashMap<String, Double> dataMap = null;
        if (cursor != null) {
            dataMap = new HashMap<>();
            double value;
            while (cursor.moveToNext()) {
                value = cursor.getDouble(0);
                dataMap.put(cursor.getString(1), value);
            }
            cursor.close();
        }
        release();
        return dataMap;
    }

    /**
     * Per month, averages the daily share of the goal. For each day, the total times 100 is
     * divided by that date's drinktarget.wateryield and rounded to one decimal, and the days are
     * then averaged per month. Example: days at 1800 and 1000 against a 2000 target give 90.0 and
     * 50.0, which average to 70.0. A day with no target row gets a NULL percent, which AVG skips.
     */
    public HashMap<String, Double> getMonthlyAveragePercent(Context context, String startDate, String endDate) {
        open(context);

        StringBuilder SELECTSQL = new StringBuilder();
        SELECTSQL.append("SELECT")
                .append(" AVG(percent), strftime(\"%Y-%m-01\",date) AS month ")
                .append(" FROM")
                .append(" (SELECT")
                .append(" date,ROUND(TOTAL(wateryield)*100/")
                .append("(SELECT wateryield FROM drinktarget WHERE drinktarget.date = drinkwaterinfo.date GROUP BY date),1)")
                .append(" AS percent")
                .append(" FROM drinkwaterinfo ")
                .append(" WHERE date BETWEEN ? AND ?")
                .append(" GROUP BY date)")
                .append(" GROUP BY month ORDER BY month");
        Cursor cursor = database.rawQuery(SELECTSQL.toString(), new String[]{startDate, endDate});
        HashMap<String, Double> dataMap = null;
        if (cursor != null) {
            dataMap = new HashMap<>();
            double value;
            while (cursor.moveToNext()) {
                value = cursor.getDouble(0);
                dataMap.put(cursor.getString(1), value);
            }
            cursor.close();
        }
        release();
        return dataMap;
    }

    /**
     * Returns per-day totals in the unit the preferences select: the sums as stored when isMlUnit
     * is true, otherwise each sum divided by the fixed factor in the query. The row's own unit
     * column plays no part. Returns null, not an empty map, when no day in the range has records.
     */
    public HashMap<String, Double> getDailyTotals(Context context, String startDate, String endDate) {
        open(context);
        Cursor cursor;
        if (AppPreferences.getInstance(context).isMlUnit()) {
            cursor = database.rawQuery(
                    "SELECT date,TOTAL(wateryield) FROM drinkwaterinfo WHERE date BETWEEN ? AND ? GROUP BY date ORDER BY date ASC",
                    new String[]{startDate, endDate});
        } else {
            cursor = database.rawQuery(
                    "SELECT date,TOTAL(wateryield)/29.5735296"
                            + " FROM drinkwaterinfo WHERE date BETWEEN ? AND ? GROUP BY date ORDER BY date ASC",
                    new String[]{startDate, endDate});
        }

        HashMap<String, Double> dataMap = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                dataMap = new HashMap<>();
                while (cursor.moveToNext()) {
                    dataMap.put(cursor.getString(0), cursor.getDouble(1));
                }
            }
            cursor.close();
        }
        release();
        return dataMap;
    }

    /**
     * Per-day share of that date's target, rounded to a whole number; for example, 1500 against a
     * 2000 target gives 75.0. Returns null when the range has no records.
     */
    public HashMap<String, Double> getDailyPercents(Context context, String startDate, String endDate) {
        open(context);
        Cursor cursor = database.rawQuery(
                "SELECT date,ROUND(TOTAL(wateryield)*100/(SELECT wateryield FROM drinktarget WHERE drinktarget.date = drinkwaterinfo.date GROUP BY date),0)"
                        + " FROM drinkwaterinfo WHERE date BETWEEN ? AND ? GROUP BY date ORDER BY date",
                new String[]{startDate, endDate});
        HashMap<String, Double> dataMap = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                dataMap = new HashMap<>();
                while (cursor.moveToNext()) {
                    dataMap.put(cursor.getString(0), cursor.getDouble(1));
                }
            }
            cursor.close();
        }
        release();
        return dataMap;
    }

    /**
     * Returns the day's latest drink by time text, with _id DESC breaking ties so that of two
     * entries at the same time the later-inserted one wins; returns null when the day has none.
     */
    public DrinkRecord getLatestDrinkRecord(Context context, String date) {
        open(context);
        DrinkRecord record = null;
        Cursor cursor = database.query("drinkwaterinfo", null, "date=?", new String[]{date},
                null, null, "time DESC, _id" + " DESC");// drinkwaterinfo information stored by timeline
        if (cursor != null) {
            if (cursor.moveToNext()) {
                record = new DrinkRecord();
                record.setId(cursor.getInt(0));
                record.setDate(cursor.getString(1));
                record.setTime(cursor.getString(2));
                record.setUnit(cursor.getString(3));
                record.setImage(cursor.getString(4));
                record.setCapacity(cursor.getDouble(5));
                record.setWater(cursor.getDouble(6));
                record.setProgress(cursor.getDouble(7));
                record.setCupType(cursor.getInt(8));
            }
            cursor.close();
        }
        release();
        return record;
    }

    /**
     * TOTAL returns 0.0 rather than NULL when no rows match, so a day without drinks yields 0; the
     * sum is narrowed to float.
     */
    public float getDailyTotal(Context context, String date) {
        open(context);
        Cursor cursor = database.rawQuery("SELECT TOTAL(wateryield) FROM " +
                "drinkwaterinfo WHERE date = ?", new String[]{date});
        float dailyTotal = 0f;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                dailyTotal = cursor.getFloat(0);
            }
            cursor.close();
        }
        release();
        return dailyTotal;
    }

    /**
     * Matches by _id and returns true only if a row changed; putting _id into the values writes
     * back the same id.
     */
    public boolean updateDrinkRecord(Context context, DrinkRecord drinkRecord) {
        open(context);
        ContentValues values = new ContentValues();
        values.put("date", drinkRecord.getDate());
        values.put("time", drinkRecord.getTime());
        values.put("unit", drinkRecord.getUnit());
        values.put("image", drinkRecord.getImage());
        values.put("wateryield", drinkRecord.getCapacity());
        values.put("water", drinkRecord.getWater());
        values.put("finish", drinkRecord.getProgress());
        values.put("cuptype", drinkRecord.getCupType());
        values.put("_id", drinkRecord.getId());
        int row = database.update("drinkwaterinfo", values, "_id=?", new String[]{drinkRecord.getId() + ""});
        release();
        return row > 0;
    }

    /**
     * Removes every drink logged on the date.
     */
    public void deleteDrinkRecordsByDate(Context context, String date) {
        open(context);
        database.delete("drinkwaterinfo", "date=?", new String[]{date});
        release();
    }

    /**
     * Returns true when a row with the id existed and was removed.
     */
    public boolean deleteDrinkRecord(Context context, int id) {
        open(context);
        int rows = database.delete("drinkwaterinfo", "_id=?", new String[]{id + ""});
        release();
        return rows > 0;
    }

    /**
     * Upsert by date: an existing weight for the date is overwritten through updateWeightRecord,
     * otherwise a row is inserted. The check and the write each open and release the connection
     * separately.
     */
    public boolean saveWeightRecord(Context context, WeightRecord weightRecord) {
        boolean ok;
        WeightRecord previousRecord = getWeightOnDate(context, weightRecord.getDate());
        if (previousRecord != null) {
            ok = updateWeightRecord(context, weightRecord);
        } else {
            ok = insertWeightRecord(context, weightRecord);
        }
        return ok;
    }

    /**
     * A failed insert returns -1, so only a positive row id gives true.
     */
    public boolean insertWeightRecord(Context context, WeightRecord weightRecord) {
        open(context);
        ContentValues values = new ContentValues();
        values.put("date", weightRecord.getDate());
        values.put("time", weightRecord.getTime());
        values.put("weight", weightRecord.getWeight());
        values.put("unit", weightRecord.getUnit());
        long rows = database.insert("weight", null, values);
        release();
        return rows > 0;
    }

    /**
     * Resolves a weight for any date by falling back in order: the exact date, then the entry
     * nearest in days, then a new unsaved record with the default weight from preferences, the
     * current time and no unit set. Outside first boot the default path is logged as a warning
     * event.
     */
    public WeightRecord getWeightRecord(Context context, String date) {
        WeightRecord record = getWeightOnDate(context, date);
        if (record == null) {
            record = getNearestWeight(context, date);
            if (record == null) {
                if (!AppPreferences.getInstance(context).isFirstBoot()) {
                    AnalyticsTracker.trackLocalEvent(context, "Warn", "DefaultWeight", "Application");
                }
                record = new WeightRecord();
                record.setDate(date);
                record.setTime(DateUtils.getCurrentTimeWithSeconds());
                record.setWeight(AppPreferences.getInstance(context).getDefaultWeight());
            }
        }
        return record;
    }

    /**
     * Filtering to one date and grouping by date yields at most one row; returns null when nothing
     * was logged that day.
     */
    public WeightRecord getWeightOnDate(Context context, String date) {
        open(context);
        WeightRecord weightRecord = null;
        Cursor cursor = database.query("weight", null, "date=?", new String[]{date}, "date", null,
                "_id" + " DESC");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                weightRecord = new WeightRecord();
                weightRecord.setId(cursor.getInt(0));
                weightRecord.setDate(cursor.getString(1));
                weightRecord.setTime(cursor.getString(2));
                weightRecord.setWeight(cursor.getDouble(3));
                weightRecord.setUnit(cursor.getString(4));
            }
            cursor.close();
        }
        release();
        return weightRecord;
    }

    /**
     * Ranks every weight row by the absolute number of days between its date and the argument,
     * closest first, with the earlier date winning ties and an exact match scoring 0. Example:
     * entries three days before and three days after both score 3, so the earlier one is returned.
     * A date SQLite cannot parse gives a NULL interval, which fails the filter. interval comes
     * after the table columns, so positions 0 to 4 match the weight table.
     */
    public WeightRecord getNearestWeight(Context context, String date) {
        open(context);
        WeightRecord weightRecord = null;
        String SELECTSQL = "SELECT *,ABS(JULIANDAY(DATE(date)) -JULIANDAY(DATE(?))) AS interval "
                + "FROM weight WHERE interval != '' GROUP BY date ORDER BY interval ASC,date ASC LIMIT 1";
        Cursor cursor = database.rawQuery(SELECTSQL, new String[]{date});
        if (cursor != null) {
            if (cursor.moveToNext()) {
                weightRecord = new WeightRecord();
                weightRecord.setId(cursor.getInt(0));
                weightRecord.setDate(cursor.getString(1));
                weightRecord.setTime(cursor.getString(2));
                weightRecord.setWeight(cursor.getDouble(3));
                weightRecord.setUnit(cursor.getString(4));
            }
            cursor.close();
        }
        release();
        return weightRecord;
    }

    /**
     * Highest weight over all rows, regardless of each row's unit; the unit column is selected but
     * not read.
     */
    public float getMaxWeight(Context context) {
        open(context);
        float weight = 0f;
        Cursor cursor = database.query("weight", new String[]{"MAX(weight)", "unit"}, null,
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                weight = cursor.getFloat(0);
            }
            cursor.close();
        }
        release();
        return weight;
    }

    /**
     * Lowest weight over all rows, following the same rules as getMaxWeight.
     */
    public float getMinWeight(Context context) {
        open(context);
        float weight = 0f;
        Cursor cursor = database.query("weight", new String[]{"MIN(weight)", "unit"}, null,
                null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                weight = cursor.getFloat(0);
            }
            cursor.close();
        }
        release();
        return weight;
    }

    /**
     * Averages every weight row per month, keyed by "%Y-%m-01", so several entries on one day each
     * count; returns an empty map when none match.
     */
    public HashMap<String, Double> getMonthlyAverageWeight(Context context, String startDate, String endDate) {
        open(context);

        StringBuilder SELECTSQL = new StringBuilder();
        SELECTSQL.append("SELECT")
                .append(" AVG(weight), strftime(\"%Y-%m-01\",date) AS month")
                .append(" FROM")
                .append(" weight")
                .append(" WHERE date BETWEEN ? AND ?")
                .append(" GROUP BY month ORDER BY month");
        Cursor cursor = database.rawQuery(SELECTSQL.toString(), new String[]{startDate, endDate});
        HashMap<String, Double> dataMap = null;
        if (cursor != null) {
            dataMap = new HashMap<>();
            double value;
            while (cursor.moveToNext()) {
                value = cursor.getDouble(0);
                dataMap.put(cursor.getString(1), value);
            }
            cursor.close();
        }
        release();
        return dataMap;
    }

    /**
     * Gives one entry per date in the range, keyed by the date column with the weight column as
     * value; grouping by date keeps the keys unique, and the map is empty rather than null when
     * there are none.
     */
    public HashMap<String, Double> getWeightsByDate(Context context, String startDate, String endDate) {
        HashMap<String, Double> dailyMap = new HashMap<>();
        open(context);
        Cursor cursor = database.query("weight", null, "date BETWEEN ? AND ?",
                new String[]{startDate, endDate}, "date", null, "date");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                dailyMap.put(cursor.getString(1), cursor.getDouble(3));
            }
            cursor.close();
        }
        release();
        return dailyMap;
    }

    /**
     * Matches by date, not by id, so every row for that date is rewritten; returns true if at
     * least one row changed.
     */
    public boolean updateWeightRecord(Context context, WeightRecord weightRecord) {
        open(context);
        ContentValues values = new ContentValues();
        values.put("date", weightRecord.getDate());
        values.put("time", weightRecord.getTime());
        values.put("weight", weightRecord.getWeight());
        values.put("unit", weightRecord.getUnit());
        int rows = database.update("weight", values, "date=?", new String[]{weightRecord.getDate()});
        release();
        return rows > 0;
    }

    /**
     * Upsert by date in the same way as saveWeightRecord, using separate connections for the check
     * and the write.
     */
    public boolean saveDrinkTarget(Context context, UserProfile drinkTarget) {
        boolean success;
        if (getDrinkTargetByDate(context, drinkTarget.getDate()) != null) {
            success = updateDrinkTarget(context, drinkTarget);
        } else {
            success = insertDrinkTarget(context, drinkTarget);
        }
        return success;
    }

    /**
     * othersetting holds the profile's Base64 form, and wateryield holds the day's total goal that
     * the percentage queries divide by; a failed insert returns -1, giving false.
     */
    public boolean insertDrinkTarget(Context context, UserProfile drinkTarget) {
        open(context);
        ContentValues values = new ContentValues();
        values.put("date", drinkTarget.getDate());
        values.put("capacitybyweight", drinkTarget.getWeightCapacity());
        values.put("adjustment", drinkTarget.getAdjustment());
        values.put("unit", drinkTarget.getUnit());
        values.put("othersetting", drinkTarget.otherSettingBase64());
        values.put("wateryield", drinkTarget.getTotalWaterYield());
        long rows = database.insert("drinktarget", null, values);
        release();
        return rows > 0;
    }

    /**
     * Rewrites every target row with the profile's date and returns true if any existed.
     */
    public boolean updateDrinkTarget(Context context, UserProfile drinkTarget) {
        open(context);
        ContentValues values = new ContentValues();
        values.put("date", drinkTarget.getDate());
        values.put("capacitybyweight", drinkTarget.getWeightCapacity());
        values.put("adjustment", drinkTarget.getAdjustment());
        values.put("unit", drinkTarget.getUnit());
        values.put("othersetting", drinkTarget.otherSettingBase64());
        values.put("wateryield", drinkTarget.getTotalWaterYield());
        int rows = database.update("drinktarget", values, "date=?", new String[]{drinkTarget.getDate()});
        release();
        return rows > 0;
    }

    /**
     * Ensures a stored target exists for the date. An exact match is returned as it is. Otherwise
     * the nearest day's target is copied with its id reset to 0 and its date changed, or, if there
     * is none, a default is built from the preferred capacity; either one is inserted as a new
     * row. The returned object does not carry the inserted row's id.
     */
    public UserProfile getOrCreateDrinkTarget(Context context, String date) {
        UserProfile userProfile = getDrinkTargetByDate(context, date);
        if (userProfile == null) {
            userProfile = getNearestDrinkTarget(context, date);
            if (userProfile == null) {
                if (!AppPreferences.getInstance(context).isFirstBoot()) {
                    AnalyticsTracker.trackLocalEvent(context, "Warn", "DefaultWeight", "Application");
                }
                userProfile = new UserProfile();
                userProfile.setDate(date);
                userProfile.setWeightCapacity(AppPreferences.getInstance(context).getDefaultCapacity());
                insertDrinkTarget(context, userProfile);
            } else {
                userProfile.setId(0);
                userProfile.setDate(date);
                insertDrinkTarget(context, userProfile);
            }
        }

        return userProfile;
    }

    /**
     * Reads positions 0 to 5, up to othersetting, and returns null when no target exists for the
     * date.
     */
    public UserProfile getDrinkTargetByDate(Context context, String date) {
        open(context);
        UserProfile target = null;
        Cursor cursor = database.query("drinktarget", null, "date=?",
                new String[]{date}, "date", null, "_id DESC");
        if (cursor != null) {
            if (cursor.moveToNext()) {
                target = new UserProfile();
                target.setId(cursor.getInt(0));
                target.setDate(cursor.getString(1));
                target.setWeightCapacity(cursor.getDouble(2));
                target.setAdjustment(cursor.getDouble(3));
                target.setUnit(cursor.getString(4));
                target.setOtherSettingBase64(cursor.getString(5));
            }
            cursor.close();
        }
        release();
        return target;
    }

    /**
     * Uses the same nearest-day ranking as getNearestWeight, applied to drinktarget, and returns
     * null when the table is empty.
     */
    public UserProfile getNearestDrinkTarget(Context context, String date) {
        open(context);
        UserProfile target = null;
        String SELECTSQL = "SELECT *,ABS(JULIANDAY(DATE(date)) -JULIANDAY(DATE(?))) AS interval "
                + "FROM drinktarget WHERE interval != '' GROUP BY date ORDER BY interval ASC,date ASC LIMIT 1";
        Cursor cursor = database.rawQuery(SELECTSQL, new String[]{date});
        if (cursor != null) {
            if (cursor.moveToNext()) {
                target = new UserProfile();
                target.setId(cursor.getInt(0));
                target.setDate(cursor.getString(1));
                target.setWeightCapacity(cursor.getDouble(2));
                target.setAdjustment(cursor.getDouble(3));
                target.setUnit(cursor.getString(4));
                target.setOtherSettingBase64(cursor.getString(5));
            }
            cursor.close();
        }
        release();
        return target;
    }

}

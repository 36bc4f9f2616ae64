/*
 * Stores the data behind interstitial frequency limits. The cap and interval come from
 * remote-config JSON saved in AdPreferences; the fields start at -1, and each getter loads the
 * config on first use. Shared preferences keep the last show time and a per-day counter saved as
 * JSON of the form {"time": "yyyy-MM-dd", "count": n}. A counter from an earlier day reads as 0
 * and restarts at 1 on the next increment.
 */
package com.cc.promote.interstitial;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.cc.promote.data.AdPreferences;

import org.json.JSONObject;

public class InterstitialAdTracker {
    /**
     * Lazily created on the first synchronized getInstance call.
     */
    private static InterstitialAdTracker instance;

    public static synchronized InterstitialAdTracker getInstance(){
        if(instance == null){
            instance = new InterstitialAdTracker();
        }
        return instance;
    }

    /**
     * -1 marks a value that has not been loaded yet.
     */
    private int interstitialType = -1;
    private int maxCount = -1;
    private int updateInterval = -1;

    public int getMaxCount(Context context) {
        if(maxCount == -1)
            loadConfig(context);
        return maxCount;
    }

    public int getUpdateInterval(Context context) {
        if(updateInterval == -1)
            loadConfig(context);
        return updateInterval;
    }

    /**
     * A missing or empty config means no limits: an unlimited count and a zero interval. Keys
     * missing from valid JSON fall back to the same defaults through optInt.
     */
    public void loadConfig(Context context){
        String config = AdPreferences.getRemoteConfigJson(context);
        if (config != null && !config.equals("")){
            try{
                JSONObject object = new JSONObject(config);
                interstitialType = object.optInt("interstitialad_type", 0);

                maxCount = object.optInt("interstitialad_count", Integer.MAX_VALUE);

                updateInterval = object.optInt("interstitialad_update_interval",0);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        else{
            interstitialType = 0;

            maxCount = Integer.MAX_VALUE;

            updateInterval = 0;
        }
    }

    /**
     * Returns 0 when no ad has been shown, so the first interval check in the gate passes.
     */
    public long getLastShowTime(Context context){
        return AdPreferences.getPrefs(context)
                .getLong("last_interstitial_ad_show_time", 0);
    }

    public void saveLastShowTime(Context context){
        AdPreferences.getPrefs(context).edit()
                .putLong("last_interstitial_ad_show_time", System.currentTimeMillis()).apply();
    }

    /**
     * If today's saved count is 2 it becomes 3; if the saved date is an earlier day, or nothing is
     * saved, the count starts at 1 with today's date.
     */
    public void incrementShowCount(Context context){
        JSONObject showCountJson = new JSONObject();
        String saved = AdPreferences.getPrefs(context).getString("interstitialad_show_count", "");
        try{
            if(!saved.equals("")){
                JSONObject savedJson = new JSONObject(saved);
                String savedTime = savedJson.getString("time");
                if(savedTime.equals(formatDate(getTodayStartMillis()))){
                    showCountJson.put("time", savedJson.getString("time"));
                    showCountJson.put("count", savedJson.getInt("count") + 1);
                }
                else{
                    showCountJson.put("time", formatDate(getTodayStartMillis()));
                    showCountJson.put("count", 1);
                }
            }
            else{
                showCountJson.put("time", formatDate(getTodayStartMillis()));
                showCountJson.put("count", 1);
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
        AdPreferences.getPrefs(context).edit()
                .putString("interstitialad_show_count", showCountJson.toString()).apply();
    }

    /**
     * Returns 0 when nothing is stored, when the stored date is not today, or when the JSON cannot
     * be read.
     */
    public int getShowCount(Context context){
        String saved = AdPreferences.getPrefs(context).getString("interstitialad_show_count", "");
        if(!saved.equals("")){
            try{
                JSONObject savedJson = new JSONObject(saved);
                String savedTime = savedJson.getString("time");
                if(savedTime.equals(formatDate(getTodayStartMillis()))){
                    return savedJson.getInt("count");
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Midnight at the start of the current day, using the default time zone.
     */
    private long getTodayStartMillis(){
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH),  today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    /**
     * Locale.ENGLISH keeps the date text in ASCII digits, so stored and freshly formatted dates
     * compare equal across locale changes.
     */
    private String formatDate(long timeMillis){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date();
        date.setTime(timeMillis);
        return dateFormat.format(date);
    }
}

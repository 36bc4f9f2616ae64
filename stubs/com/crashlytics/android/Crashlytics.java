/*
 * log and logException only reach the platform log here; the real kit adds them to its crash
 * reports.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit (retired, not served): getInstance() is the kit, log(String)
 * logs a message and logException(Throwable) a caught exception, both to the platform log.
 */
public class Crashlytics extends Kit<Void> {

    private static final String TAG = "Crashlytics";
    private static final Crashlytics instance = new Crashlytics();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public String getIdentifier() {
        return "crashlytics";
    }

    @Override
    protected Void doInBackground() {
        return null;
    }
}

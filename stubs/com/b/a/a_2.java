package com.b.a;

import android.util.Log;

import io.a.a.a.i;

/**
 * Stand-in for the Crashlytics kit (retired, not served), under the shrunk names the app calls:
 * a(String) logs a message and a(Throwable) a caught exception, both to the platform log.
 */
public class a_2 extends i<Void> {

    private static final String TAG = "Crashlytics";

    public static void a(String message) {
        Log.i(TAG, message);
    }

    public static void a(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    @Override
    public String a() {
        return "stand-in";
    }

    @Override
    public String b() {
        return "crashlytics";
    }

    @Override
    protected Void f() {
        return null;
    }
}

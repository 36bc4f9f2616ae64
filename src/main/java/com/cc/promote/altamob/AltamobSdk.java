/*
 * Holds a process-wide flag that init sets when given a non-null context. Nothing clears it, so
 * isInitialized stays true for the rest of the process.
 */
package com.cc.promote.altamob;

import android.content.Context;

/**
 * Marks the Altamob network started, once per process, for the check AltamobNative makes before
 * each load.
 */
public class AltamobSdk {
    private static boolean initialized;

    public static synchronized void init(Context context) {
        if (context != null) {
            initialized = true;
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}

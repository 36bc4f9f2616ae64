package com.cc.promote.altamob;

import android.content.Context;

/**
 * Starts the Altamob network once per process for AltamobNative. The network's SDK needs no
 * set-up call of its own before an ADNatived loads, so starting is marking it started.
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

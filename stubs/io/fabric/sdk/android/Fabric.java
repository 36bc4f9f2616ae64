package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Fabric kit host (crash reporting, retired and not served): with(context, kits)
 * starts each kit's initialisation on a background executor, isInitialized() tells whether that
 * has happened.
 */
public class Fabric {

    private static volatile Fabric instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        synchronized (Fabric.class) {
            if (instance == null) {
                instance = new Fabric();
                for (Kit kit : kits) {
                    kit.injectParameters(context, instance, null, new IdManager());
                    kit.initialize();
                }
            }
        }
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public ExecutorService getExecutorService() {
        return executor;
    }
}

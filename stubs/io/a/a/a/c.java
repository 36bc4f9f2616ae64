package io.a.a.a;

import android.content.Context;

import io.a.a.a.a.b.o;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Fabric kit host (crash reporting, retired and not served), under the shrunk
 * names the app calls: c.a(context, kits) starts each kit's initialisation on a background
 * executor, c.j() tells whether that has happened.
 */
public class c {

    private static volatile c instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private c() {
    }

    public static c a(Context context, i... kits) {
        synchronized (c.class) {
            if (instance == null) {
                instance = new c();
                for (i kit : kits) {
                    kit.a(context, instance, null, new o());
                    kit.p();
                }
            }
        }
        return instance;
    }

    public static boolean j() {
        return instance != null;
    }

    public ExecutorService f() {
        return executor;
    }
}

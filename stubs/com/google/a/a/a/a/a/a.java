package com.google.a.a.a.a.a;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Stand-in for the desugar runtime's ThrowableExtension under its shrunk name (a.a = printStackTrace).
 */
public final class a {

    private a() {
    }

    public static void a(Throwable throwable) {
        ThrowableExtension.printStackTrace(throwable);
    }
}

package io.a.a.a;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * Stand-in for Fabric's per-kit context (see c): keeps a kit's files in its own folder.
 */
class d extends ContextWrapper {

    private final String path;

    d(Context base, String componentName, String path) {
        super(base);
        this.path = path;
    }

    @Override
    public File getFilesDir() {
        return new File(super.getFilesDir(), path);
    }
}

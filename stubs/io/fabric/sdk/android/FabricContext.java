package io.fabric.sdk.android;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * Stand-in for Fabric's per-kit context (see Fabric): keeps a kit's files in its own folder.
 */
class FabricContext extends ContextWrapper {

    private final String path;

    FabricContext(Context base, String componentName, String path) {
        super(base);
        this.path = path;
    }

    /**
     * Only the files folder is per kit here; Fabric's context also moves the cache, database and
     * preferences into the kit's folder.
     */
    @Override
    public File getFilesDir() {
        return new File(super.getFilesDir(), path);
    }
}

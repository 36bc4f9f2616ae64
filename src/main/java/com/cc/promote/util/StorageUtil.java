/*
 * Reports free space at a path in megabytes, using 100 as a fallback.
 */
package com.cc.promote.util;

import android.os.StatFs;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class StorageUtil {
    public float getFreeSpaceMb(String path) {
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();

            // Free bytes are divided by 1024 in integer math, then by 1024.0 in float, so 2048
            // blocks of 4096 bytes give 8192 and then 8.0. A zero result or an exception returns
            // 100.
            float result = statFs.getFreeBlocks() * blockSize / 1024L / 1024.0F;

            return result > 0.0F ? result : 100.0F;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return 100.0F;
        } catch (Error e) {
            ThrowableExtension.printStackTrace(e);
            return 100.0F;
        }
    }
}

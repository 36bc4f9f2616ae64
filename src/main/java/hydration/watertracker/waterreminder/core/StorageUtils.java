/*
 * Measures free space on the device's data partition in megabytes for reports, returning 100 when
 * the value cannot be read or is not positive.
 */
package hydration.watertracker.waterreminder.core;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class StorageUtils{

    /**
     * Return the private space's free space size
     *
     * @return in MB
     */
    public float getFreeStorageMb() {
        float size = 100f;
        try{
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getFreeBlocks();

            // The product is computed in long, then integer-divided to KB, then divided as float
            // to MB. For example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000 / 1024 =
            // 4,000,000 KB, and / 1024f = 3906.25 MB.
            float totalSize = totalBlocks * blockSize / 1024 / 1024f;
            float availableSize = availableBlocks * blockSize / 1024 / 1024f;

            Log.e("total size:", totalSize + "M");
            Log.e("free size：", availableSize + "M");

            // Zero or negative free space leaves the fallback of 100 in place.
            if (availableSize > 0) {
                size = availableSize;
            }
        }catch (VerifyError e){
            ThrowableExtension.printStackTrace(e);
            return size;
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
            return size;
        }catch (Error e){
            ThrowableExtension.printStackTrace(e);
            return size;
        }

        return size;
    }
}

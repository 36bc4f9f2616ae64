/*
 * Bitmap helpers. scaleBitmap redraws a source into a new ARGB_8888 bitmap scaled by separate x
 * and y factors, retries the allocation once after garbage collection, and recycles the source on
 * success. decodeSampledBitmap reads a file's dimensions first, then decodes it downsampled by the
 * power of two that calculateInSampleSize picks for a square target.
 */
package com.cc.promote.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class BitmapUtil {
    /**
     * 调整bitmap的大小
     */
    public static Bitmap scaleBitmap(Bitmap source, float scaleX, float scaleY) {
        // The target size is truncated toward zero: a 101x50 source at scale 0.5 gives 50x25, and
        // a zero result makes createBitmap throw IllegalArgumentException.
        int width = (int)((float)source.getWidth() * scaleX);
        int height = (int)((float)source.getHeight() * scaleY);
        boolean retry = false;
        Bitmap finalBitmap = null;

        try {
            finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (NullPointerException e) {
            ThrowableExtension.printStackTrace(e);
            retry = true;
        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
            retry = true;
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
            retry = true;
        }

        // One retry after requesting garbage collection; if the second allocation also fails, the
        // method returns null.
        if (finalBitmap == null || retry) {
            System.gc();
            System.gc();

            try {
                finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (NullPointerException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IllegalArgumentException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (OutOfMemoryError e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (finalBitmap == null) {
            return null;
        } else {
            // Draws the source through a scale matrix with filtering and anti-aliasing so the
            // resized image is smoothed.
            Canvas canvas = new Canvas(finalBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(source, matrix, paint);
            // The source is recycled only on success: after a non-null return the caller must not
            // use it, while after null the caller still owns it.
            source.recycle();
            return finalBitmap;
        }
    }

    public static Bitmap decodeSampledBitmap(int reqWidth, int reqHeight, String pathName, Bitmap.Config inPreferredConfig) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode reads only the dimensions into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            // A file that cannot be decoded leaves the dimensions at -1, so null is returned.
            if (outWidth < 0 || outHeight < 0) {
                return null;
            }

            // The request becomes a square of the larger side, so 300x500 becomes 500x500.
            reqWidth = Math.round((float)Math.max(reqWidth, reqHeight));
            reqHeight = reqWidth;
            options.inSampleSize = calculateInSampleSize(reqWidth, reqHeight, outWidth, outHeight);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = inPreferredConfig;
            return BitmapFactory.decodeFile(pathName, options);
        } catch (OutOfMemoryError e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * Doubles the sample size while either half dimension divided by it still exceeds the request.
     * For 4000x3000 against 1000x1000, the halves are 2000 and 1500, one doubling gives 2, and
     * then 1000 and 750 no longer exceed 1000, so 2 is returned. Non-positive requests, or an
     * image already within the request, give 1.
     */
    public static int calculateInSampleSize(int reqWidth, int reqHeight, int outWidth, int outHeight) {
        if (reqWidth > 0 && reqHeight > 0) {
            int inSampleSize = 1;
            if (outHeight > reqHeight || outWidth > reqWidth) {
                int halfHeight = outHeight / 2;

                for(int halfWidth = outWidth / 2; halfHeight / inSampleSize > reqHeight || halfWidth / inSampleSize > reqWidth; inSampleSize *= 2) {
                }
            }

            return inSampleSize;
        } else {
            return 1;
        }
    }
}

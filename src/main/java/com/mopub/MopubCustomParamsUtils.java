/*
 * Copies simple MoPub local extras into myTarget CustomParams as text; the caller's map is only
 * read.
 */
package com.mopub;

import com.my.target.common.CustomParams;

import java.util.Map;

/**
 * Passes MoPub local extras on to a myTarget request as custom parameters.
 */
public class MopubCustomParamsUtils {

    /**
     * Copies the text, number and boolean values; other extras (layout listeners and the like)
     * mean nothing to the ad server and are skipped.
     */
    public static void fillCustomParams(CustomParams customParams, Map<String, Object> extras) {
        // A null argument makes the call a no-op.
        if (customParams == null || extras == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                // Values become text through String.valueOf; for example, 3 gives "3" and true
                // gives "true".
                customParams.setCustomParam(entry.getKey(), String.valueOf(value));
            }
        }
    }
}

// Stand-in for the myTarget SDK's com.my.target.common.CustomParams (no registry serves the
// myTarget SDK): extra key/value pairs sent with an ad request.
package com.my.target.common;

import java.util.HashMap;
import java.util.Map;

public class CustomParams {
    private final Map<String, String> customParams = new HashMap<>();

    /**
     * Only free-form pairs here; myTarget's class also has setters such as setAge and setGender.
     */
    public synchronized void setCustomParam(String key, String value) {
        if (value == null) {
            customParams.remove(key);
        } else {
            customParams.put(key, value);
        }
    }
}

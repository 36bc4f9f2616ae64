/*
 * Serializes a string-keyed map into JSON text through org.json's JSONObject.
 */
package hydration.watertracker.waterreminder.core;

import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {
    public static String toJson(Map<String, ?> map) {
        JSONObject reportJson = new JSONObject(map);
        return reportJson.toString();
    }
}

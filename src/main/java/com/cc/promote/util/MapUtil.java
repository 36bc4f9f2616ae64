/*
 * Returns the key's stored value, even null, or the default if the key or map is absent.
 */
package com.cc.promote.util;

import java.util.Map;

public class MapUtil {
    public static <K, V> V getOrDefault(Map<K, V> map, K key, V defaultValue) {
        if (map == null) {
            return defaultValue;
        } else {
            V v;
            return ((v = map.get(key)) != null || map.containsKey(key)) ? v : defaultValue;
        }
    }
}

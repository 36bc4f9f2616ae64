package com.northpark.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's remote-config SDK, whose server can't be had: holds no fetched config,
 * so every key reads as empty and callers fall back to their cached or default values.
 */
public final class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();
    private final Map<String, String> values = new HashMap<>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}

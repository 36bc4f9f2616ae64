/*
 * Keeps one process-wide map from ad unit key to AdPlatform, created once when the nested Holder
 * class is first loaded by getInstance. Registering a key again replaces its platform, and an
 * unregistered key yields null.
 */
package com.cc.promote.ads2;

import java.util.HashMap;

public class AdPlatformRegistry {
    private HashMap<String, AdPlatform> registry = new HashMap<>();

    private AdPlatformRegistry() {
    }

    private static final class Holder {
        private static final AdPlatformRegistry INSTANCE = new AdPlatformRegistry();
    }

    public static AdPlatformRegistry getInstance() {
        return AdPlatformRegistry.Holder.INSTANCE;
    }

    public void register(String adUnitKey, AdPlatform platform) {
        this.registry.put(adUnitKey, platform);
    }

    public AdPlatform getPlatform(String adUnitKey) {
        return this.registry.get(adUnitKey);
    }
}

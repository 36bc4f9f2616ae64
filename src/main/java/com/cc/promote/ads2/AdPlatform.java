/*
 * Enum values identifying which ad platform an ad unit is registered under.
 */
package com.cc.promote.ads2;

public enum AdPlatform {
    ADMOB,
    MOPUB,
    FAN,
    UNKNOW,
    ADMOB_NATIVE,
    FAN_NATIVE,
    MOBVISTA_NATIVE,
    ADMOB_EXPRESS_NATIVE,
    MOPUB_NATIVE,
    VK_NATIVE,
    BD_NATIVE
}

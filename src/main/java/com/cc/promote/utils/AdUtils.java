/*
 * Returns false for a null context without asking NetworkUtil; otherwise it returns NetworkUtil's
 * connectivity answer.
 */
package com.cc.promote.utils;

import android.content.Context;

import com.cc.promote.util.NetworkUtil;

/**
 * Checks shared by the ad network adapters before they start an SDK.
 */
public class AdUtils {

    /**
     * An ad request needs a connected network.
     */
    public static boolean canLoadAd(Context context) {
        return context != null && NetworkUtil.isNetworkConnected(context);
    }
}

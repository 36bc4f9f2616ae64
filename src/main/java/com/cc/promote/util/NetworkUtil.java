/*
 * Reports whether any network known to ConnectivityManager is currently connected; a missing
 * service, a null list or any exception gives false.
 */
package com.cc.promote.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

//网络状态判断工具类
public class NetworkUtil {
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();
                if (mNetworkInfo != null) {
                    // Stops at the first connected entry and skips null entries, so one connected
                    // network among several is enough.
                    for(int i = 0; i < mNetworkInfo.length; ++i) {
                        if (mNetworkInfo[i] != null && mNetworkInfo[i].isConnected()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return false;
    }
}

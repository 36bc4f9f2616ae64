/*
 * Builds the two native adapters by class name and loads each with a sample slot and placement id.
 * Each must call back exactly once, with the no-fill error, once the main looper has run its
 * posted work.
 */
package com.mopub.nativeads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomEventNativesTest {

    @Test
    public void eachNativeAdapterMadeByClassNameAnswersNoAd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("adLoadCover", true);
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("slotId", "42");
        serverExtras.put("altamob_id", "placement");

        for (String name : new String[]{"VKNative", "AltamobNative"}) {
            CustomEventNative adapter = Class.forName("com.mopub.nativeads." + name)
                    .asSubclass(CustomEventNative.class).getDeclaredConstructor().newInstance();
            final List<String> heard = new ArrayList<>();
            adapter.loadNativeAd(activity, new CustomEventNative.CustomEventNativeListener() {
                @Override
                public void onNativeAdLoaded(StaticNativeAd nativeAd) {
                    heard.add("loaded");
                }

                @Override
                public void onNativeAdFailed(NativeErrorCode errorCode) {
                    // Records the error's name, so the check can tell no fill from other errors.
                    heard.add(errorCode.name());
                }
            }, localExtras, serverExtras);
            // Lets callbacks posted to the main looper run before the check.
            shadowOf(Looper.getMainLooper()).idle();
            // The only accepted result is one event, NETWORK_NO_FILL; a load or a second callback
            // fails the test for that adapter.
            assertEquals(name, "[NETWORK_NO_FILL]", heard.toString());
        }
    }
}

/*
 * Creates each named banner adapter by reflection from its class name and loads it with the card's
 * local extras and sample server ids. In the test host none of them can get an ad. Each must
 * therefore report exactly one failure, with no load, click or expand. The main looper is idled
 * after each load so callbacks posted there arrive before the check. The adapter is then
 * invalidated before the next one is made.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;

@RunWith(RobolectricTestRunner.class)
public class CustomEventBannersTest {

    @Test
    public void eachBannerAdapterMadeByClassNameAnswersNoAd() throws Exception {
        // One started activity serves every adapter in the loop.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The local extras the congratulation card (TargetCardAd) gives its MoPubView.
        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("adHeight", -2);
        localExtras.put("LayoutId", R.layout.target_card_ad);
        localExtras.put("adLoadCover", true);
        localExtras.put("adMopubId", "card-unit");
        localExtras.put("adChoicePosition", 2);
        // Each adapter's id, as the ad server would send it.
        Map<String, String> serverExtras = new HashMap<>();
        serverExtras.put("adUnitID", "native-unit");
        serverExtras.put("placement_id", "123_456");
        serverExtras.put("slotId", "42");

        String[] adapters = {"MopubNativeBanner", "RecommendNativeBanner", "FacebookNativeBanner",
                "FacebookNativeBannerWrapper", "VKNativeBanner"};
        for (String name : adapters) {
            // MoPub starts an adapter from the class name the ad server names.
            CustomEventBanner adapter = Class.forName("com.mopub.mobileads." + name)
                    .asSubclass(CustomEventBanner.class).getDeclaredConstructor().newInstance();
            // Collects every callback in order, so a missing or extra event shows up in the
            // assertion message.
            final List<String> heard = new ArrayList<>();
            adapter.loadBanner(activity, new CustomEventBanner.CustomEventBannerListener() {
                @Override
                public void onBannerLoaded(View bannerView) {
                    heard.add("loaded");
                }

                @Override
                public void onBannerFailed(MoPubErrorCode errorCode) {
                    heard.add("failed");
                }

                @Override
                public void onBannerClicked() {
                    heard.add("clicked");
                }

                @Override
                public void onBannerExpanded() {
                    heard.add("expanded");
                }
            }, localExtras, serverExtras);
            // Runs posted callbacks; without this, an adapter that answers on the main looper
            // would leave the list empty.
            shadowOf(Looper.getMainLooper()).idle();
            // The adapter name is the failure message, so a failure says which adapter broke.
            assertEquals(name, "[failed]", heard.toString());
            // Releases the adapter before the next one is created.
            adapter.onInvalidate();
        }
    }
}

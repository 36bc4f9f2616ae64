/*
 * Builds the "Other" settings screen as a fixed list of four tappable items: FAQ, sharing, the
 * privacy policy and acknowledgments. Each item's action records analytics events and then opens a
 * screen or calls a helper. The base settings activity supplies the list storage and the title
 * hook, and buildItems refills that list. A consent-change listener is subscribed with MoPub in
 * onCreate and removed in onDestroy, and the field holding it is the only state those two calls
 * share.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cc.promote.consent.ConsentManager;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.EventTracker;
import hydration.watertracker.waterreminder.core.FeedbackHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ActionSettingItem;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SettingItem;

public class OtherSettingsActivity extends BaseSettingActivity {

    /**
     * Non-null only while subscribed, so subscribeConsent never subscribes twice and onDestroy
     * never unsubscribes a listener that was never registered.
     */
    private ConsentStatusChangeListener consentListener;
    private FeedbackHelper shareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any item action can run, because the share item's action
        // calls it.
        shareHelper = new FeedbackHelper(this);
        subscribeConsent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (consentListener != null) {
            // De-register the listener
            MoPub.getPersonalInformationManager().unsubscribeConsentStatusChangeListener(consentListener);
            // Cleared so that a second onDestroy finds nothing to remove and a later
            // subscribeConsent could register again.
            consentListener = null;
        }
    }

    @Override
    protected void onListReady() {

    }

    @Override
    protected void navigateBack() {
        finish();
    }

    @Override
    protected void buildItems() {
        // Cleared first so a repeated build does not duplicate entries; the order of the adds
        // below is the order of the list.
        settingItems.clear();

        SettingItem faq = createFaqItem();
        settingItems.add(faq);

        SettingItem share = createShareItem();
        settingItems.add(share);

        SettingItem policy = createPrivacyItem();
        settingItems.add(policy);

        SettingItem ack = createAcknowledgmentsItem();
        settingItems.add(ack);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.other);
    }

    private SettingItem createFaqItem() {
        ActionSettingItem item = new ActionSettingItem();
        item.setTitle(getString(R.string.faq));
        item.setShowSubtitle(false);
        item.setShowImage(false);
        // The action receives the adapter view, row view, position and id of the tap, and uses
        // none of them.
        item.setAction((adapterView, view, i, l) -> {
            AnalyticsTracker.trackEventWithValue(this , "Settings", "Touch", "FAQ", 0L);
            EventTracker.track("FAQ");
            openFaq();
        });
        return item;
    }

    private void openFaq() {
        Intent intent = new Intent(OtherSettingsActivity.this, FAQActivity.class);
        startActivity(intent);
    }

    private SettingItem createShareItem() {
        ActionSettingItem share = new ActionSettingItem();
        share.setTitle(getString(R.string.share_sub));
        share.setShowSubtitle(false);
        share.setShowImage(false);
        share.setAction((adapterView, view, i, l) -> {
            AnalyticsTracker.trackEventWithValue(this , "Settings", "Touch", "Share", 0L);
            EventTracker.track("Share");
            shareHelper.share();
        });
        return share;
    }

    private SettingItem createPrivacyItem() {
        ActionSettingItem policy = new ActionSettingItem();
        policy.setTitle(getString(R.string.privacy_policy));
        policy.setShowSubtitle(false);
        policy.setShowImage(false);
        policy.setAction((adapterView, view, i, l) -> {
            AnalyticsTracker.trackEventWithValue(this , "Settings", "Touch", "Rate", 0L);
            EventTracker.track("Rate");
            openPrivacyPolicy();
        });
        return policy;
    }

    private SettingItem createAcknowledgmentsItem() {
        ActionSettingItem ack = new ActionSettingItem();
        ack.setTitle(getString(R.string.acknowledgments));
        ack.setShowSubtitle(false);
        ack.setShowImage(false);
        ack.setSubtitle(getString(R.string.acknowledgments_sub));
        ack.setAction((adapterView, view, i, l) -> {
            AnalyticsTracker.trackEventWithValue(this , "Settings", "Touch", "Thanks", 0L);
            // Opens ThanksActivity; it is protected so a subclass can change what the
            // acknowledgments item opens.
            onRestore();
        });
        return ack;
    }

    protected void onRestore() {
        Intent intent = new Intent(this, ThanksActivity.class);
        startActivity(intent);
    }

    private void openPrivacyPolicy() {
        // Hands the page display to ConsentManager along with the screen title, two theme colours,
        // a contact address and two policy page addresses, one of whose paths is marked for the
        // EU.
        ConsentManager.openPolicyPage(this, getString(R.string.privacy_policy)
                , getResources().getColor(R.color.dark_green), getResources().getColor(R.color.nav_green), "support@mail.example"
                , "https://policy.example/app/privacypolicy_eu.html", "https://policy.example/app/privacypolicy.html");
    }

    /**
     * Logs consent changes reported by MoPub.
     */
    private void subscribeConsent() {
        // Guards against a second subscription if this runs again on the same instance.
        if (consentListener == null) {
            PersonalInfoManager manager = MoPub.getPersonalInformationManager();
            if (manager == null) {
                // When MoPub returns no manager, no listener is stored, so onDestroy skips
                // unsubscribing.
                return;
            }
            // Create and subscribe the listener
            consentListener = (oldConsentStatus, newConsentStatus, canCollectPersonalInformation) -> {
                // Only EXPLICIT_YES logs "Agree"; every other status logs "Disagree".
                Log.e("GDPR", "User change consent: " + (newConsentStatus == ConsentStatus.EXPLICIT_YES? "Agree": "Disagree"));
            };
            manager.subscribeConsentStatusChangeListener(consentListener);
        }
    }

}

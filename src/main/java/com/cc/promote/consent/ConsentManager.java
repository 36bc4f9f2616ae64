/*
 * Singleton that starts the MoPub SDK and runs a one-button consent dialog. When initialization
 * finishes, the listener records once in AdPreferences whether a dialog is needed (1) or not (0);
 * -1 means no decision has been made yet. showConsentDialog shows the dialog only when that state
 * is 1 and the saved consent status is still UNKNOWN. Tapping the button grants consent in MoPub
 * and saves EXPLICIT_YES, so a later call returns false. openPolicyPage reads the same state to
 * pick a policy URL, so initialize should run first.
 */
package com.cc.promote.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hydration.watertracker.waterreminder.drinkwaterreminder.settings.PrivacyPolicyActivity;
import com.cc.promote.res.AppResources;
import com.cc.promote.data.AdPreferences;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.privacy.PersonalInfoManager;

/**
 * Controls all things (show/ get consent / config preferences)
 */
public class ConsentManager {
    /**
     * The private constructor keeps InstanceHolder as the only source of an instance.
     */
    private ConsentManager(){}

    /**
     * The holder class is initialized on the first call, so the JVM creates the single instance
     * lazily and only once.
     */
    public static ConsentManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * Set by initialize; it stays null if initialization threw or has not run, which both the
     * listener and the click handler check.
     */
    private PersonalInfoManager personalInfoManager;

    /**
     * The ad unit code builds the SdkConfiguration. Any exception is printed and swallowed, which
     * leaves personalInfoManager unset.
     */
    public void initialize(Context context, String mopubAdShortCode){
        try {
            SdkConfiguration mopubInitConfig = new SdkConfiguration.Builder(mopubAdShortCode).build();
            MoPub.initializeSdk(context, mopubInitConfig, createInitListener(context));
            personalInfoManager = MoPub.getPersonalInformationManager();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The captured context is used to store the decision. The check against -1 means the decision
     * is written only once for a given preference store.
     */
    private SdkInitializationListener createInitListener(final Context context){
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // we look to show the dialog if:
                // have not set the consent state yet AND
                if(AdPreferences.getConsentState(context) != -1) return;
                // user has accessed the personal info manager and
                if(personalInfoManager == null) return;
                // personal info manager advised that we should show the dialog
                if(personalInfoManager.shouldShowConsentDialog()){
                    // User should be shown consent dialog
                    AdPreferences.setConsentState(context, 1);
                }
                else{
                    // no consent dialog needed
                    AdPreferences.setConsentState(context, 0);
                }
            }
        };
    }

    /**
     * In this class, onConsentResult is only called with true, from the continue button, and
     * onError only when building the dialog throws.
     */
    public interface ConsentCallback{
        void onConsentResult(boolean granted);
        void onError();
    }

    /**
     * Returns true only when the dialog was shown. It returns false when the state is not 1, when
     * the status is already known, or after an exception, in which case onError is also called.
     */
    public boolean showConsentDialog(final Context context, @DrawableRes int appIconResId, String appTitleText, @ColorInt int buttonColor, final ConsentCallback consentCallback){
        try {
            if (AdPreferences.getConsentState(context) != 1){
                return false;
            }

            // only ask when our own saved consent status is still unknown
            if (AdPreferences.getConsentStatus(context) != ConsentStatus.UNKNOWN) {
                return false;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final View view = LayoutInflater.from(context).
                    inflate(AppResources.LayoutIds.gdpr_dialog, null, false);
            builder.setView(view);
            // A non-cancelable dialog can be closed only through the continue button.
            builder.setCancelable(false);
            // The views come from the layout passed to setView, so they can still be filled in
            // after show().
            final AlertDialog dialog = builder.show();

            ((ImageView) view.findViewById(AppResources.ViewIds.main_icon)).setImageResource(appIconResId);
            TextView textView = (TextView) view.findViewById(AppResources.ViewIds.auth_title);
            // A null title keeps the layout's default text.
            if (appTitleText != null){
                textView.setText(appTitleText);
            }

            TextView button = ((TextView) view.findViewById(AppResources.ViewIds.continue_button));
            button.setBackgroundColor(buttonColor);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context == null) return;

                    // Falls back to the SDK's manager if initialize failed or was never called.
                    if (personalInfoManager == null) {
                        personalInfoManager = MoPub.getPersonalInformationManager();
                    }

                    // set mopub consent
                    personalInfoManager.grantConsent();
                    //set our own saved prefs for whether the user consented.
                    AdPreferences.setConsentStatus(context, ConsentStatus.EXPLICIT_YES);

                    if (consentCallback != null) {
                        consentCallback.onConsentResult(true);
                    }

                    // The dialog is dismissed only after the callback has run.
                    dialog.dismiss();
                }
            });
            return true;
        }
        catch(Exception e){
            e.printStackTrace();
            if (consentCallback != null) {
                consentCallback.onError();
            }
        }
        return false;
    }

    /**
     * Any state other than 1, including the undecided -1, opens the text policy URL. The extras
     * carry colours, email and title under the keys the policy activity reads.
     */
    public static void openPolicyPage(@NonNull final Context context,
                                      @NonNull final String title,
                                      @NonNull @ColorInt int statusBarColour,
                                      @NonNull @ColorInt int toolbarColour,
                                      @NonNull final String emailAddress,
                                      final String gdpPolicyUrl,
                                      final String textPolicyUrl
                                      ){
        Intent intent = new Intent(context, PrivacyPolicyActivity.class);

        // pick the policy page from our saved consent state
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        int consentState = AdPreferences.getConsentState(context);

        if(consentState == 1){
            intent.putExtra("url",  gdpPolicyUrl);
        }
        else{
            intent.putExtra("url", textPolicyUrl);
        }
        intent.putExtra("statusBarColor", statusBarColour);
        intent.putExtra("color", toolbarColour);
        intent.putExtra("email", emailAddress);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Holder idiom: the instance is built when this class is first loaded, on the first
     * getInstance call.
     */
    private static final class InstanceHolder {
        static final ConsentManager INSTANCE = new ConsentManager();
    }
}

/*
 * Gives the native ad banner and the consent dialog fixed names for their resource ids. Each
 * constant equals the app's generated R field of the same name, so renaming a layout or view in
 * the app means renaming it here too, or this class will not compile.
 */
package com.cc.promote.res;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;

/**
 * The ad adapters' and consent dialog's resources: the ad library's R, pointing at the app's
 * resources of the same names.
 */
public final class AppResources {
    private AppResources() {}

    /**
     * The single layout of the native banner.
     */
    public static final class layout {
        public static final int native_admob_banner = R.layout.native_admob_banner;
    }

    /**
     * Views looked up inside the native banner layout.
     */
    public static final class id {
        public static final int admob_native_title = R.id.admob_native_title;
        public static final int admob_native_desc = R.id.admob_native_desc;
        public static final int admob_native_btn = R.id.admob_native_btn;
        public static final int admob_native_icon = R.id.admob_native_icon;
        public static final int admob_native_cover = R.id.admob_native_cover;
        public static final int admob_native_ad_sign = R.id.admob_native_ad_sign;
        public static final int admob_native_mopub_privacy_icon = R.id.admob_native_mopub_privacy_icon;
        public static final int ad_icon_container = R.id.ad_icon_container;
        public static final int ad_cover_container = R.id.ad_cover_container;
        public static final int ad_choices_container = R.id.ad_choices_container;
    }

    /**
     * The consent dialog's layout; its view ids are in ViewIds below.
     */
    public static final class LayoutIds {
        public static final int gdpr_dialog = R.layout.gdpr_dialog;
    }

    public static final class ViewIds {
        public static final int main_icon = R.id.main_icon;
        public static final int auth_title = R.id.auth_title;
        public static final int continue_button = R.id.continue_button;
    }
}

// Stand-in for the MoPub SDK's com.mopub.nativeads.RequestParameters (MoPub is not served by any
// registry): the fields a native ad request asks for.
package com.mopub.nativeads;

import java.util.EnumSet;

public class RequestParameters {

    public enum NativeAdAsset {
        TITLE,
        TEXT,
        ICON_IMAGE,
        MAIN_IMAGE,
        CALL_TO_ACTION_TEXT
    }

    final EnumSet<NativeAdAsset> desiredAssets;

    private RequestParameters(Builder builder) {
        desiredAssets = builder.desiredAssets;
    }

    /**
     * Takes only the asset set; the SDK's builder also takes keywords and a location.
     */
    public static class Builder {
        private EnumSet<NativeAdAsset> desiredAssets = EnumSet.noneOf(NativeAdAsset.class);

        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            this.desiredAssets = EnumSet.copyOf(assets);
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}

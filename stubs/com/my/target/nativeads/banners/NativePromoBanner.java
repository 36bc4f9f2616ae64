// Stand-in for the myTarget SDK's com.my.target.nativeads.banners.NativePromoBanner (no registry
// serves the myTarget SDK): the content of a loaded native ad. The stand-in never loads one.
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

public class NativePromoBanner {
    private String title;
    private String description;
    private String ctaText;
    private float rating;
    private ImageData image;
    private ImageData icon;

    private NativePromoBanner() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCtaText() {
        return ctaText;
    }

    public float getRating() {
        return rating;
    }

    public ImageData getImage() {
        return image;
    }

    public ImageData getIcon() {
        return icon;
    }
}

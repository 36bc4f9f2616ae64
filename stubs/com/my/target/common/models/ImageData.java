// Stand-in for the myTarget SDK's com.my.target.common.models.ImageData (no registry serves the
// myTarget SDK): an ad image's address.
package com.my.target.common.models;

public class ImageData {
    private final String url;

    /**
     * No width, height or bitmap here, unlike myTarget's ImageData.
     */
    ImageData(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

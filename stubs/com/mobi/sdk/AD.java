// Stand-in for the Altamob SDK's com.mobi.sdk.AD (closed SDK, served by no registry): one loaded
// native ad. The stand-in never loads one.
package com.mobi.sdk;

public class AD {
    private String title;
    private String desc;
    private String icon_url;
    private String cover_url;

    private AD() {
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getCover_url() {
        return cover_url;
    }
}

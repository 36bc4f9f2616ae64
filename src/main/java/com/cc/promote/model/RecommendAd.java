/*
 * A plain data holder: public mutable fields with no logic, filled and read by other classes.
 */
package com.cc.promote.model;

/**
 * One house ad from the stored self_ads list; appIcon and appCover are local file paths once
 * DownloadService has cached them.
 */
public class RecommendAd {
    public String packageName;
    public String marketUrl;
    public String appName;
    public String appDes;
    public String appIcon;
    public String action;
    public String appCover;
}

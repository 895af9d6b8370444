package com.lanvelor.model;

/** An entry of the update-check list: the latest version of a package and where to get it. */
public class AppInfo {
    private String pkgname;
    private int versioncode;
    private String url;
    private String md5;

    public String getPkgname() { return pkgname; }
    public int getVersioncode() { return versioncode; }
    public String getUrl() { return url; }
    public String getMd5() { return md5; }
}

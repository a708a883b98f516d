/*
 * Holds the deployed app's version metadata, which Gson fills from the server JSON by matching
 * keys to these field names; getters and setters give plain access.
 */
package com.solnetor.histopack.utils.AppUpdate;

/**
 * POJO holding the version info of the app deployed in server
 */

public class AppVersionInfo{

    /**
     * Compared with the running app's versionCode; an update counts as available only when this
     * value is higher.
     */
    private int appVersionCode;
    private String appDownloadUrl;
    private String appHash;
    private String releaseNotes;
    private String comments;

    /**
     * The appVersion argument is stored as appVersionCode.
     */
    public AppVersionInfo(int appVersion, String appDownloadUrl, String appHash, String releaseNotes, String comments) {
        this.appVersionCode = appVersion;
        this.appDownloadUrl = appDownloadUrl;
        this.appHash = appHash;
        this.releaseNotes = releaseNotes;
        this.comments = comments;
    }

    /**
     * If the JSON omits this key the field stays 0, so no update is reported for any running
     * versionCode above zero.
     */
    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getAppDownloadUrl() {
        return appDownloadUrl;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }

    public String getAppHash() {
        return appHash;
    }

    public void setAppHash(String appHash) {
        this.appHash = appHash;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}

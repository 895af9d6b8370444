/*
 * A mutable event payload in which every field has a getter and setter. The status codes from the
 * class comment are stored as a plain int, so a value outside them is not rejected.
 */
package com.lanvelor.model;

/** EventBus event on the update download: status 3 started, 2 progress, 1 done, 0 failed. */
public class DownloadInfo {
    /**
     * Compare against 0 to 3 as listed in the class comment, since no constants are defined for
     * them.
     */
    private int downloadStatus;
    private float progress;
    private String pkgName;
    private String filePath;
    private int versioncode;

    public int getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(int downloadStatus) { this.downloadStatus = downloadStatus; }
    public float getProgress() { return progress; }
    public void setProgress(float progress) { this.progress = progress; }
    public String getPkgName() { return pkgName; }
    public void setPkgName(String pkgName) { this.pkgName = pkgName; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public int getVersioncode() { return versioncode; }
    public void setVersioncode(int versioncode) { this.versioncode = versioncode; }
}

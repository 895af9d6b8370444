package com.lanvelor.model;

/** P2P engine status of one channel. */
public class ForceTVChannelInfo {
    private String download_flowkbps;

    public String getDownload_flowkbps() { return download_flowkbps; }
    public void setDownload_flowkbps(String downloadFlowkbps) { this.download_flowkbps = downloadFlowkbps; }
}

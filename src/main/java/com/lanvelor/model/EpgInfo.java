package com.lanvelor.model;

import java.util.List;

/** One channel's EPG file for one day. */
public class EpgInfo {
    private List<EpgItem> epgList;

    public List<EpgItem> getEpgList() { return epgList; }
}

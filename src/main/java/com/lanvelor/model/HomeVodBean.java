/*
 * Holds the parsed sections of one VOD home tab: two lists of titles, the category tiles, and
 * tagged groups of titles. Only getters exist and there are no setters or constructors, so the
 * private fields can only be filled reflectively; any list the reply lacks stays null.
 */
package com.lanvelor.model;

import java.util.List;

/** The sections of one VOD home tab (reply of getFilterDetail). */
public class HomeVodBean {
    private List<NewDramaInfo> firstDramas;
    private List<NewDramaInfo> lastDramas;
    private List<NewVodCateInfo> filterInfos;
    private List<HomeFilterDramas> filterDramas;

    public List<NewDramaInfo> getFirstDramas() { return firstDramas; }
    public List<NewDramaInfo> getLastDramas() { return lastDramas; }
    public List<NewVodCateInfo> getFilterInfos() { return filterInfos; }
    public List<HomeFilterDramas> getFilterDramas() { return filterDramas; }

    /**
     * One tagged group of titles, with its own title, name and id. Like the outer class it has
     * getters only, and a missing dramas list is null rather than empty.
     */
    public static class HomeFilterDramas {
        private String operationTagTitle;
        private String operationTagName;
        private int operationTagId;
        private List<NewDramaInfo> dramas;

        public String getOperationTagTitle() { return operationTagTitle; }
        public String getOperationTagName() { return operationTagName; }
        public int getOperationTagId() { return operationTagId; }
        public List<NewDramaInfo> getDramas() { return dramas; }
    }
}

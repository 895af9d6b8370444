package com.lanvelor.util;

import android.Manifest;

import com.lanvelor.jni.ErrorCodes;

/** Server addresses (all from the setting, see ErrorCodes) and the app's fixed ids. */
public class AppConstants {
    /** The server hosts, in the order the setting gives them. */
    public static final String[] SERVER_HOSTS = ErrorCodes.domains.clone();
    private static final String HOST = "http://" + SERVER_HOSTS[0];

    /** DNS-over-HTTPS style lookup; a host name is appended. */
    public static final String baseUrl = HOST + "/resolve?name=";
    public static final String epgBaseUrl = HOST + "/epg/";
    public static final String alternateEpgBaseUrl = HOST + "/epg2/";
    public static final String FEEDBACK_URL = HOST + "/feedback";
    public static final String SHARE_URL = HOST + "/share?";
    public static final String VERSION_URL_FORMAT = "http://%s/version?sign=%s&appid=%s&channel=%s&vcode=%s&device=%s";

    public static final String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] STORAGE_PERMISSIONS = storagePermissions;

    /** Live category ids. Server ids are positive, so the app's own ones are negative. */
    public static class CateIds {
        public static final int favoriteCateId = -2;
        public static final int searchCateId = -1;
        /** Kept out of the EPG lists. */
        public static final int hiddenCateId = 98;
        /** Dropped from the category list. */
        public static final int removedCateId = 99;
        /** Set from the server's dflag; the first category until then. */
        public static int defaultCateId = 1;
    }

    public static class ClassifyIds {
        /** The category the live player starts in; MainActivity sets it with CateIds.defaultCateId. */
        public static int defaultId = CateIds.defaultCateId;
        /** Favourite clones keep their name under this classify id. */
        public static final int alternateId = CateIds.favoriteCateId;
    }
}

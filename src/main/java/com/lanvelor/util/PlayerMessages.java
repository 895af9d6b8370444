/*
 * Holds the codes that SessionManager sends to the listener's onMessageCode and the toast text for
 * each one.
 */
package com.lanvelor.util;

/** Texts for the message codes that SessionManager reports to the live player. */
public class PlayerMessages {
    /**
     * Sent when a source fails and the next one is tried.
     */
    public static final int NEXT_SOURCE = 11;
    public static final int NO_SOURCE = 12;
    public static final int ALL_SOURCES_FAILED = 13;
    public static final int STREAM_ENDED = 14;
    public static final int USER_URL = 15;

    /**
     * Each text's name ends with the number of the code it belongs to, e.g. forCode13 for
     * ALL_SOURCES_FAILED.
     */
    public static class Toasts {
        public static final String forCode11 = "This source failed, trying the next one";
        public static final String forCode12 = "This channel has no source";
        public static final String forCode13 = "No source of this channel can be played now, please try again later";
        public static final String forCode14 = "The live stream has ended";
        public static final String forCode15 = "Playing the URL you set for this channel";
    }
}

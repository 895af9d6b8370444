package com.lanvelor.util;

import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

/** Preferred subtitle and audio languages: the device language, in the two- and three-letter forms tracks carry. */
public class LanguageUtil {

    public static Set<String> getSubtitleLanguages() {
        return deviceLanguages();
    }

    public static Set<String> getAudioLanguages() {
        return deviceLanguages();
    }

    private static Set<String> deviceLanguages() {
        Locale locale = Locale.getDefault();
        Set<String> set = new HashSet<>();
        set.add(locale.getLanguage());
        try {
            set.add(locale.getISO3Language());
        } catch (MissingResourceException ignored) {
        }
        return set;
    }
}

package com.lanvelor.util;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the version-check query: the parameters plus a timestamp, sorted by name as
 * "k=v&k=v", followed by "&sign=" and the md5 of that text.
 */
public class SignHelper {
    private static final SignHelper INSTANCE = new SignHelper();

    public static SignHelper getInstance() {
        return INSTANCE;
    }

    public String sign(Map<String, String> params) {
        Map<String, String> sorted = new TreeMap<>(params);
        sorted.put("timestamp", String.valueOf(System.currentTimeMillis()));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        return text + "&sign=" + FileUtils.md5(text.toString().getBytes(StandardCharsets.UTF_8));
    }
}

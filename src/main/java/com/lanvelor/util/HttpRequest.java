/*
 * Sends a form-encoded POST on a new thread for each call and does not read the reply body; any
 * failure is only logged.
 */
package com.lanvelor.util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Form-encoded POST on a background thread (the feedback upload). */
public class HttpRequest {

    /** The callers' callbacks take no result. */
    public interface Callback {
    }

    public void post(String url, Map<String, String> params, Callback cb) {
        new Thread(() -> {
            try {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    // Keys and values are URL-encoded as UTF-8, a null value being sent empty: {a:
                    // "x y", b: null} becomes "a=x+y&b=".
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Asking for the response code completes the exchange, after which the connection
                // is closed.
                conn.getResponseCode();
                conn.disconnect();
            } catch (Exception e) {
                // Failures, including a bad URL or timeout, are logged at info level with the URL.
                AppLogger.getInstance().info("POST " + url + ": " + e);
            }
        }, "http-post").start();
    }
}

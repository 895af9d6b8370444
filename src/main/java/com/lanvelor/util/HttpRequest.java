package com.lanvelor.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Form-encoded POST on a background thread; the result goes to the callback on the main thread. */
public class HttpRequest {

    /** Optional hooks: the reply body of a 2xx answer, or the error text. */
    public interface Callback {
        default void onSuccess(String body) {
        }

        default void onFailure(String error) {
        }
    }

    public void post(String url, Map<String, String> params, Callback cb) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (form.length() > 0) form.append('&');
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
                int code = conn.getResponseCode();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                    if (in != null) in.transferTo(body);
                }
                String text = body.toString("UTF-8");
                main.post(() -> {
                    if (code / 100 == 2) cb.onSuccess(text);
                    else cb.onFailure("HTTP " + code);
                });
            } catch (Exception e) {
                main.post(() -> cb.onFailure(e.toString()));
            }
        }, "http-post").start();
    }
}

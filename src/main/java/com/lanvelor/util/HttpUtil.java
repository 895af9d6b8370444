/*
 * Calls the VOD API with a form POST to the first server host on a background thread, parses the
 * JSON reply with Gson into the type that the callback's class declares, and hands the result or
 * an error text to the callback on the main thread. Exactly one of onSuccess and onFailure runs
 * for each request.
 */
package com.lanvelor.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import app.ui.callback.ResponseCallback;

/** The VOD API: a form POST to the first server host; the JSON reply is parsed into the callback's type argument. */
public class HttpUtil {

    public static <T> void request(String path, final Map<String, String> params, final ResponseCallback<T> callback) {
        // The result type is read from the callback's generic superclass, so the caller must pass
        // a subclass such as new ResponseCallback<Foo>() {...}; otherwise the cast or index fails
        // before any request is made.
        final Type type = ((ParameterizedType) callback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // Only the first entry of SERVER_HOSTS is used.
        final String url = "http://" + AppConstants.SERVER_HOSTS[0] + "/" + path;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            T result = null;
            // Stays "empty reply" when Gson yields null, which is treated as a failure.
            String error = "empty reply";
            try {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (form.length() > 0) form.append('&');
                    // A null value makes URLEncoder throw, which ends in onFailure with the
                    // exception text.
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // The failure text carries the status, for example "HTTP 404".
                    error = "HTTP " + conn.getResponseCode();
                } else {
                    result = new Gson().fromJson(new InputStreamReader(conn.getInputStream(), "UTF-8"), type);
                }
            } catch (Exception e) {
                error = String.valueOf(e);
            }
            final T value = result;
            final String message = error;
            // Both outcomes are delivered on the main looper, so callbacks may touch views.
            main.post(() -> {
                if (value != null) {
                    callback.onSuccess(value);
                } else {
                    callback.onFailure(message);
                }
            });
        }).start();
    }
}

package com.lanvelor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

/**
 * Loads a remote image into an ImageView: the placeholder at once, then the image, or the error
 * image when it cannot be fetched or decoded. A view given another URL meanwhile keeps that one.
 */
public class ImageLoader {

    public static void display(Context context, final ImageView view, final String url, int placeholderRes, final int errorRes) {
        view.setImageResource(placeholderRes);
        view.setTag(url);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
            } catch (Exception ignored) {
                // shown as the error image
            }
            final Bitmap image = bitmap;
            main.post(() -> {
                if (!Objects.equals(url, view.getTag())) return;
                if (image != null) {
                    view.setImageBitmap(image);
                } else {
                    view.setImageResource(errorRes);
                }
            });
        }).start();
    }
}

// Stand-in for a modified ExoPlayer 2.9 (not served): HTTP data sources over HttpURLConnection
// (so the process-wide CookieHandler applies). An HTTP error status is an IOException.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private static final int TIMEOUT_MS = 8000;
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private HttpURLConnection connection;

            @Override
            public InputStream open(Uri uri) throws IOException {
                URLConnection c = new URL(uri.toString()).openConnection();
                c.setConnectTimeout(TIMEOUT_MS);
                c.setReadTimeout(TIMEOUT_MS);
                c.setRequestProperty("User-Agent", userAgent);
                if (c instanceof HttpURLConnection) {
                    connection = (HttpURLConnection) c;
                    int code = connection.getResponseCode();
                    if (code < 200 || code > 299) {
                        close();
                        throw new IOException("Response code: " + code + " (" + uri + ")");
                    }
                }
                return c.getInputStream();
            }

            @Override
            public void close() {
                if (connection != null) connection.disconnect();
                connection = null;
            }
        };
    }
}

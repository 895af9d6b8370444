// Stand-in for a modified ExoPlayer 2.9 (not served): HTTP over HttpURLConnection (the CookieHandler
// applies); an error status is an IOException. Characters a URL cannot hold (line breaks, spaces,
// non-ASCII) are percent-encoded as the device's HTTP stack does; the JVM's would refuse them.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private static final int TIMEOUT_MS = 8000;
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    private static String escape(String url) {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            if (b > 0x20 && b < 0x7f && "\"<>\\^`{|}".indexOf(b) < 0) out.append((char) b);
            else out.append(String.format("%%%02X", b & 0xff));
        }
        return out.toString();
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private HttpURLConnection connection;

            @Override
            public InputStream open(Uri uri) throws IOException {
                URLConnection c = new URL(escape(uri.toString())).openConnection();
                c.setConnectTimeout(TIMEOUT_MS);
                c.setReadTimeout(TIMEOUT_MS);
                c.setRequestProperty("User-Agent", userAgent);
                if (c instanceof HttpURLConnection) {
                    connection = (HttpURLConnection) c;
                    int code = connection.getResponseCode();
                    if (code < 200 || code > 299) {
                        close();
                        // Throws a plain IOException. ExoPlayer throws its
                        // InvalidResponseCodeException, which carries the response code and
                        // headers.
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

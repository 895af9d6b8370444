// Stand-in for an obfuscated HTTP client library (b.f.*): a chainable request. f() runs it on a
// background thread over HttpURLConnection and calls the callback on the main looper: onStart
// first; then, in IF_NONE_CACHE_REQUEST mode, a stored body younger than the cache time goes to
// onCacheSuccess and the network is skipped; otherwise the request is tried 1 + retryCount
// times, a good reply goes to onSuccess (and is stored in that mode), a failure to onError.
// Bodies are stored in files under the app's cache dir, found through a Context tag.
package b.f.c.k.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import b.f.c.d.AbsCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class d<T, R extends d> {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "http-request");
        t.setDaemon(true);
        return t;
    });
    private final String url;
    private Object tag;
    private b.f.c.c.b_2 cacheMode;
    private String cacheKey;
    private long cacheTime = -1;
    private int retryCount;

    protected d(String url) {
        this.url = url;
        this.cacheKey = url;
    }

    /** tag */
    public R w(Object tag) { this.tag = tag; return self(); }

    /** cacheMode */
    public R c(b.f.c.c.b_2 mode) { this.cacheMode = mode; return self(); }

    /** cacheKey */
    public R b(String key) { this.cacheKey = key; return self(); }

    /** cacheTime in ms; negative: never stale */
    public R d(long ms) { this.cacheTime = ms; return self(); }

    /** retryCount: extra tries after a failed one */
    public R v(int count) { this.retryCount = count; return self(); }

    @SuppressWarnings("unchecked")
    private R self() { return (R) this; }

    /** execute */
    public void f(AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.e(this);
        final File cacheFile = cacheMode == b.f.c.c.b_2.IF_NONE_CACHE_REQUEST ? cacheFile() : null;
        POOL.execute(() -> {
            if (cacheFile != null && cacheFile.exists()
                    && (cacheTime < 0 || System.currentTimeMillis() - cacheFile.lastModified() < cacheTime)) {
                try (InputStream in = new FileInputStream(cacheFile)) {
                    T body = callback.convertBody(new String(read(in), StandardCharsets.UTF_8));
                    main.post(() -> callback.g(new b.f.c.j.d<>(body, null)));
                    return;
                } catch (Exception e) {
                    cacheFile.delete();
                }
            }
            Exception error = null;
            for (int i = 0; i <= retryCount; i++) {
                try {
                    String text = fetch();
                    T body = callback.convertBody(text);
                    if (cacheFile != null) store(cacheFile, text);
                    main.post(() -> callback.c(new b.f.c.j.d<>(body, null)));
                    return;
                } catch (Exception e) {
                    error = e;
                }
            }
            final Exception failure = error;
            main.post(() -> callback.b(new b.f.c.j.d<>(null, failure)));
        });
    }

    private File cacheFile() {
        Context context = tag instanceof Context ? (Context) tag : null;
        if (context == null) return null;
        // The key's text and hash name the file; a clash of hashes only costs a refetch.
        return new File(new File(context.getCacheDir(), "http-cache"), Integer.toHexString(cacheKey.hashCode()) + "_" + cacheKey.length());
    }

    private String fetch() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " for " + url);
            try (InputStream in = conn.getInputStream()) {
                return new String(read(in), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void store(File file, String text) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            file.delete();
        }
    }
}

/*
 * Downloads a package's APK over HTTP into an apk folder and reports each stage as a DownloadInfo
 * event on the default EventBus. download only queues run on a single worker thread, so requests
 * run in call order. run deletes any earlier file for the package, streams the body to disk while
 * posting progress, and on success writes the expected md5 into the side file that FileUtils reads
 * back. Every event is built by post from the same AppInfo, so listeners can match it by package
 * name and version code.
 */
package com.lanvelor.util;

import com.lanvelor.application.MyApplication;
import com.lanvelor.model.AppInfo;
import com.lanvelor.model.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads an update APK on its own thread (one download at a time) and posts DownloadInfo:
 * 3 started, 2 progress (0..1), 1 done with the file path, 0 failed. The expected md5 is saved
 * beside the file, where FileUtils.getSavedMd5 finds it.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Uses the app-specific external files dir when getExternalFilesDir gives one, else an "apk"
     * folder in internal storage; package a.b becomes <dir>/apk/a.b.apk.
     */
    public String getDownloadPath(String pkgName) {
        File dir = MyApplication.getInstance().getExternalFilesDir("apk");
        if (dir == null) dir = new File(MyApplication.getInstance().getFilesDir(), "apk");
        return new File(dir, pkgName + ".apk").getAbsolutePath();
    }

    /**
     * Gives the same path as getDownloadPath.
     */
    public String getApkPath(String pkgname) {
        return getDownloadPath(pkgname);
    }

    public void download(AppInfo info) {
        executor.execute(() -> run(info));
    }

    private void run(AppInfo info) {
        String path = getDownloadPath(info.getPkgname());
        post(info, 3, 0, null);
        HttpURLConnection conn = null;
        try {
            File file = new File(path);
            // Creates the folder, then removes the old APK and its md5 file, so a stale checksum
            // is not left beside the new download.
            file.getParentFile().mkdirs();
            FileUtils.delete(path);
            conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // A non-200 reply is turned into an IOException and so takes the failure path below.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + conn.getResponseCode());
            // total is -1 when the server sends no length; then percent stays 0 until the end.
            long total = conn.getContentLengthLong(), done = 0;
            int shown = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // Progress is posted only when the whole percent changes, so there are at most
                    // 101 progress events; with total 2,000,000, after 40,000 bytes percent is 2
                    // and progress 0.02.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != shown) {
                        shown = percent;
                        post(info, 2, percent / 100f, null);
                    }
                }
            }
            // The md5 is stored lower-cased and only when the AppInfo has one; without it no side
            // file exists and getSavedMd5 returns "".
            if (info.getMd5() != null && !info.getMd5().isEmpty()) {
                Files.write(FileUtils.md5File(path).toPath(), info.getMd5().toLowerCase().getBytes(StandardCharsets.UTF_8));
            }
            // Status 1 is posted only after the file and md5 are fully written.
            post(info, 1, 1f, path);
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime failure removes the partial APK and md5, then posts status 0.
            AppLogger.getInstance().error("download failed: " + e);
            FileUtils.delete(path);
            post(info, 0, 0, null);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Each event is a fresh DownloadInfo posted from the worker thread; path is set only for the
     * done event.
     */
    private void post(AppInfo info, int status, float progress, String path) {
        DownloadInfo d = new DownloadInfo();
        d.setDownloadStatus(status);
        d.setProgress(progress);
        d.setPkgName(info.getPkgname());
        d.setVersioncode(info.getVersioncode());
        d.setFilePath(path);
        EventBus.getDefault().post(d);
    }
}

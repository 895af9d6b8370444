// Stand-in for a modified ExoPlayer 2.9 (not served): a plain file: opened, tracks and duration unknown.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ExtractorMediaSource implements MediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(dataSourceFactory, uri);
        }
    }

    protected final DataSource.Factory dataSourceFactory;
    protected final Uri uri;

    protected ExtractorMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    /**
     * The data source is only opened and closed, so no track is found and the duration stays
     * unknown, whereas ExoPlayer extracts both from the file.
     */
    @Override
    public long open(List<TrackGroup> trackGroups) throws IOException {
        DataSource source = dataSourceFactory.createDataSource();
        try {
            source.open(uri);
        } finally {
            source.close();
        }
        return C.TIME_UNSET;
    }

    /** Reads the whole resource as UTF-8 text. */
    protected String readText(Uri uri) throws IOException {
        DataSource source = dataSourceFactory.createDataSource();
        try {
            InputStream in = source.open(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            source.close();
        }
    }
}

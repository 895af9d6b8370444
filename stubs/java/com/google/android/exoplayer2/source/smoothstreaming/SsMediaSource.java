// Stand-in for a modified ExoPlayer 2.9 (not served): SmoothStreaming; opened, not parsed (no such sample media).
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Hands the uri to ExtractorMediaSource as one stream, while ExoPlayer's SsMediaSource loads a
 * SmoothStreaming manifest instead.
 */
public class SsMediaSource extends ExtractorMediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public SsMediaSource createMediaSource(Uri uri) {
            return new SsMediaSource(dataSourceFactory, uri);
        }
    }

    private SsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }
}

// Stand-in for a modified ExoPlayer 2.9 (not served): a source of media bytes.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the uri for reading; an IOException when it cannot be reached or is refused. */
    InputStream open(Uri uri) throws IOException;

    void close();
}

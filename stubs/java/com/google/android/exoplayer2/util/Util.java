// Stand-in for a modified ExoPlayer 2.9 (not served): helpers.
package com.google.android.exoplayer2.util;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.util.Locale;

public final class Util {

    private Util() {
    }

    /** From the extension (or the given one): .mpd DASH, .ism(l) SS, .m3u8 HLS, else OTHER. */
    @C.ContentType
    public static int inferContentType(Uri uri, String overrideExtension) {
        String name = overrideExtension != null ? "." + overrideExtension : uri.getLastPathSegment();
        name = name == null ? "" : name.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) return C.TYPE_DASH;
        if (name.endsWith(".ism") || name.endsWith(".isml")) return C.TYPE_SS;
        return name.endsWith(".m3u8") ? C.TYPE_HLS : C.TYPE_OTHER;
    }
}

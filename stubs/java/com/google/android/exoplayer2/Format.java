// Stand-in for a modified ExoPlayer 2.9 (not served): what is known of one track.
package com.google.android.exoplayer2;

import java.util.Objects;

public final class Format {

    /** Language tag, or null when the media gives none. */
    public final String language;
    public final String sampleMimeType;

    public Format(String sampleMimeType, String language) {
        this.sampleMimeType = sampleMimeType;
        this.language = language;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Format && Objects.equals(language, ((Format) o).language)
                && Objects.equals(sampleMimeType, ((Format) o).sampleMimeType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(language, sampleMimeType);
    }

    @Override
    public String toString() {
        return "Format(" + sampleMimeType + ", " + language + ")";
    }
}

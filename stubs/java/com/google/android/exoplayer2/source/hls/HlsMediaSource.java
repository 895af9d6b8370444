// Stand-in for a modified ExoPlayer 2.9 (not served): HLS. The playlist text is parsed, no segment decoded: a master
// playlist gives audio/subtitle tracks (#EXT-X-MEDIA) and its first variant; a media playlist with
// #EXT-X-ENDLIST gives the duration (sum of #EXTINF), without it it is live (duration unknown).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HlsMediaSource extends ExtractorMediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }

    private HlsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    @Override
    public long open(List<TrackGroup> trackGroups) throws IOException {
        String[] lines = readText(uri).split("\\r?\\n");
        if (!lines[0].trim().equals("#EXTM3U")) throw new IOException("Not an HLS playlist: " + uri);
        Map<String, String> audioCodecs = new HashMap<>();
        String variant = null;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("#EXT-X-STREAM-INF:")) {
                String group = attribute(lines[i], "AUDIO");
                if (group != null) audioCodecs.put(group, attribute(lines[i], "CODECS"));
                for (int j = i + 1; variant == null && j < lines.length; j++) {
                    String uriLine = lines[j].trim();
                    if (!uriLine.isEmpty() && !uriLine.startsWith("#")) variant = uriLine;
                }
            }
        }
        if (variant == null) return mediaPlaylistDuration(lines);
        for (String line : lines) {
            if (!line.startsWith("#EXT-X-MEDIA:")) continue;
            String type = attribute(line, "TYPE");
            String language = attribute(line, "LANGUAGE");
            if ("AUDIO".equals(type)) {
                String codecs = audioCodecs.get(attribute(line, "GROUP-ID"));
                trackGroups.add(new TrackGroup(new Format(audioMimeType(codecs), language)));
            } else if ("SUBTITLES".equals(type)) {
                trackGroups.add(new TrackGroup(new Format("text/vtt", language)));
            }
        }
        Uri variantUri = Uri.parse(new URL(new URL(uri.toString()), variant).toString());
        return mediaPlaylistDuration(readText(variantUri).split("\\r?\\n"));
    }

    private static long mediaPlaylistDuration(String[] lines) throws IOException {
        double seconds = 0;
        boolean ended = false;
        for (String line : lines) {
            if (line.startsWith("#EXT-X-ENDLIST")) ended = true;
            if (!line.startsWith("#EXTINF:")) continue;
            int comma = line.indexOf(',');
            try {
                seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma).trim());
            } catch (NumberFormatException e) {
                throw new IOException("Bad " + line, e);
            }
        }
        return ended ? (long) (seconds * 1000) : C.TIME_UNSET;
    }

    /** The value of NAME=value or NAME="value" in an attribute list, or null. */
    private static String attribute(String line, String name) {
        Matcher m = Pattern.compile("[:,]" + name + "=(\"([^\"]*)\"|[^,]*)").matcher(line);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static String audioMimeType(String codecs) {
        if (codecs != null && codecs.contains("ec-3")) return "audio/eac3";
        if (codecs != null && codecs.contains("ac-3")) return "audio/ac3";
        return "audio/mp4a-latm";
    }
}

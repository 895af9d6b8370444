// Stand-in for a modified ExoPlayer 2.9 (not served): HLS. The playlist text is parsed, no segment decoded: a master
// playlist gives audio/subtitle tracks (#EXT-X-MEDIA) and its first variant; a media playlist with
// #EXT-X-ENDLIST gives the duration (sum of #EXTINF), without it it is live (duration unknown) and is
// reloaded every target duration: unchanged for 3.5 target durations, it is stuck (PlaylistStuckException).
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
    private Uri livePlaylist;
    private String liveText;
    private long targetMs = 10000;
    private long changedAtMs;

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
        if (variant == null) return mediaPlaylistDuration(uri, lines);
        // Only #EXT-X-MEDIA entries become track groups, so no video group is added, unlike
        // ExoPlayer, where the variant formats make up the video track group.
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
        return mediaPlaylistDuration(variantUri, readText(variantUri).split("\\r?\\n"));
    }

    @Override
    public boolean reload() throws IOException {
        if (livePlaylist == null) return false;
        try {
            Thread.sleep(targetMs);
        } catch (InterruptedException e) {
            return false;
        }
        String text = String.join("\n", readText(livePlaylist).split("\\r?\\n"));
        long now = System.currentTimeMillis();
        if (!text.equals(liveText)) {
            liveText = text;
            changedAtMs = now;
        } else if (now - changedAtMs >= targetMs * 7 / 2) {
            // PlaylistStuckException is nested in HlsMediaSource here, while ExoPlayer nests it in
            // HlsPlaylistTracker.
            throw new PlaylistStuckException(livePlaylist.toString());
        }
        return true;
    }

    private long mediaPlaylistDuration(Uri playlist, String[] lines) throws IOException {
        double seconds = 0;
        boolean ended = false;
        for (String line : lines) {
            if (line.startsWith("#EXT-X-ENDLIST")) ended = true;
            if (line.startsWith("#EXT-X-TARGETDURATION:")) targetMs = 1000 * Long.parseLong(line.substring(22).trim());
            if (!line.startsWith("#EXTINF:")) continue;
            int comma = line.indexOf(',');
            try {
                seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma).trim());
            } catch (NumberFormatException e) {
                throw new IOException("Bad " + line, e);
            }
        }
        if (ended) return (long) (seconds * 1000);
        // A live playlist reports an unknown duration here, while ExoPlayer gives a live stream
        // the duration of its current playlist window.
        livePlaylist = playlist;
        liveText = String.join("\n", lines);
        changedAtMs = System.currentTimeMillis();
        return C.TIME_UNSET;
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

    /** A live playlist that stopped changing. */
    public static final class PlaylistStuckException extends IOException {
        PlaylistStuckException(String url) {
            super(url);
        }
    }
}

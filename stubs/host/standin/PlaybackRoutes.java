/*
 * Stand-in for the operator's time-shift / catch-up stream server (timeshift area). A channel's
 * epgurl is http://{server}/timeshift/<alias>/ and the app appends
 * Base64-URL-safe(CryptUtil.ifc_encrypt(PlayInfo JSON)) as the last path segment (line breaks in
 * it are ignored). The reply is a live-style HLS media playlist (no end tag) whose first segment
 * starts at PlayInfo.startTime. A payload that does not decrypt to a PlayInfo with a start time is
 * a 400; a start time still to come is a 404. served records the PlayInfo JSON of every playlist
 * answered, in order.
 */
package standin;

import com.common.util.CryptUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PlaybackRoutes {
    public static final List<String> served = new CopyOnWriteArrayList<>();
    private static final int SEGMENT_SECONDS = 10;
    private static final int SEGMENTS = 6;

    static void register(OperatorServer s) {
        s.route("/timeshift/", PlaybackRoutes::playlist);
    }

    private static OperatorServer.Reply playlist(OperatorServer.Request request) {
        JsonObject info;
        long start;
        try {
            String payload = request.path.substring(request.path.lastIndexOf('/') + 1);
            byte[] cipher = Base64.getUrlDecoder().decode(payload.replaceAll("\\s", ""));
            info = JsonParser.parseString(new CryptUtil().ifc_decrypt(new String(cipher, StandardCharsets.UTF_8))).getAsJsonObject();
            start = info.get("startTime").getAsLong() / 1000;
        } catch (RuntimeException e) {
            return new OperatorServer.Reply(400, "text/plain", "bad play info".getBytes(StandardCharsets.UTF_8));
        }
        if (start * 1000 > System.currentTimeMillis()) return OperatorServer.Reply.notFound();
        served.add(info.toString());
        String channel = info.has("channelId") ? info.get("channelId").getAsString() : "0";
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:" + start / SEGMENT_SECONDS
                + "\n#EXT-X-PROGRAM-DATE-TIME:" + Instant.ofEpochSecond(start) + "\n");
        for (int i = 0; i < SEGMENTS; i++) {
            m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\nsegments/")
                    .append(channel).append('/').append(start + (long) i * SEGMENT_SECONDS).append(".ts\n");
        }
        return new OperatorServer.Reply(200, "application/vnd.apple.mpegurl", m3u8.toString().getBytes(StandardCharsets.UTF_8));
    }
}

/*
 * Stand-in for the operator's live and time-shift / catch-up stream server. A live channel's
 * /live/<name>.m3u8 is the data playlist with its media sequence moved on by the clock, one step
 * per target duration. A channel's epgurl is http://{server}/timeshift/<alias>/ and the app appends
 * Base64-URL-safe(CryptUtil.ifc_encrypt(PlayInfo JSON)) as the last path segment. The reply is a
 * live-style HLS media playlist (no end tag) whose first segment starts at PlayInfo.startTime and
 * moves on every segment after PlayInfo.reqTime, except for the aliases listed in
 * timeshift/stalled.txt, whose recorder has stopped. A payload that does not decrypt to a PlayInfo
 * with a start time is a 400; a start time still to come is a 404. served records the PlayInfo
 * JSON of every playlist answered, in order.
 */
package standin;

import com.common.util.CryptUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlaybackRoutes {
    public static final List<String> served = new CopyOnWriteArrayList<>();
    private static final int SEGMENT_SECONDS = 10;
    private static final int SEGMENTS = 6;

    static void register(OperatorServer s) {
        s.route("/live/", request -> live(s, request));
        s.route("/timeshift/", request -> playlist(s, request));
    }

    private static OperatorServer.Reply live(OperatorServer s, OperatorServer.Request request) throws IOException {
        File file = new File(s.data(), "files" + request.path);
        if (!file.isFile()) return null;
        String text = s.fill(Files.readString(file.toPath()));
        Matcher target = Pattern.compile("#EXT-X-TARGETDURATION:(\\d+)").matcher(text);
        long sequence = System.currentTimeMillis() / 1000 / (target.find() ? Long.parseLong(target.group(1)) : 1);
        return m3u8(text.replaceFirst("#EXT-X-MEDIA-SEQUENCE:\\d+", "#EXT-X-MEDIA-SEQUENCE:" + sequence));
    }

    private static OperatorServer.Reply playlist(OperatorServer s, OperatorServer.Request request) throws IOException {
        JsonObject info;
        long start;
        try {
            String payload = request.path.substring(request.path.lastIndexOf('/') + 1);
            byte[] cipher = Base64.getUrlDecoder().decode(payload);
            info = JsonParser.parseString(new CryptUtil().ifc_decrypt(new String(cipher, StandardCharsets.UTF_8))).getAsJsonObject();
            start = info.get("startTime").getAsLong() / 1000;
        } catch (RuntimeException e) {
            return new OperatorServer.Reply(400, "text/plain", "bad play info".getBytes(StandardCharsets.UTF_8));
        }
        if (start * 1000 > System.currentTimeMillis()) return OperatorServer.Reply.notFound();
        served.add(info.toString());
        String alias = request.path.split("/")[2];
        File stalled = new File(s.data(), "timeshift/stalled.txt");
        if (info.has("reqTime") && !(stalled.isFile() && Files.readAllLines(stalled.toPath()).contains(alias))) {
            start += (System.currentTimeMillis() - info.get("reqTime").getAsLong()) / 1000 / SEGMENT_SECONDS * SEGMENT_SECONDS;
        }
        String channel = info.has("channelId") ? info.get("channelId").getAsString() : "0";
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:" + start / SEGMENT_SECONDS
                + "\n#EXT-X-PROGRAM-DATE-TIME:" + Instant.ofEpochSecond(start) + "\n");
        for (int i = 0; i < SEGMENTS; i++) {
            m3u8.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\nsegments/")
                    .append(channel).append('/').append(start + (long) i * SEGMENT_SECONDS).append(".ts\n");
        }
        return m3u8(m3u8.toString());
    }

    private static OperatorServer.Reply m3u8(String text) {
        return new OperatorServer.Reply(200, "application/vnd.apple.mpegurl", text.getBytes(StandardCharsets.UTF_8));
    }
}

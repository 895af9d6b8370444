/*
 * Stand-in for the operator's EPG and feedback servers (live area). /epg/<alias>/<yyyyMMdd>.json
 * and /epg2/... serve, for any valid date, the channel's day template <data>/epg/<alias>.json
 * (or <data>/epg2/<alias>.json): the channel's schedule repeats daily, its times in the channel's
 * zone. A channel without a template, or a date that is not a day, is a 404. /feedback answers a
 * POST whose "JSONObject" field decrypts (with a key the apps use) to JSON with code 0, anything
 * else with code 1 (status 400); the server core records the POST itself.
 */
package standin;

import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class EpgRoutes {
    private static final Pattern DAY_FILE = Pattern.compile("/(epg2?)/([^/]+)/(\\d{8})\\.json");
    /** The feedback keys of the live and the VOD player. */
    private static final String[] FEEDBACK_KEYS = {"YOUR_16_CHAR_KEY", "PLACEHOLDER_KEY!"};

    static void register(OperatorServer s) {
        s.route("/epg", request -> day(s, request.path));
        s.route("/feedback", request -> feedback(request));
    }

    private static OperatorServer.Reply day(OperatorServer s, String path) throws java.io.IOException {
        Matcher m = DAY_FILE.matcher(path);
        if (!m.matches()) return OperatorServer.Reply.notFound();
        try {
            LocalDate.parse(m.group(3), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return OperatorServer.Reply.notFound();
        }
        File template = new File(new File(s.data(), m.group(1)), m.group(2) + ".json");
        if (!template.isFile()) return OperatorServer.Reply.notFound();
        return OperatorServer.Reply.json(new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8));
    }

    private static OperatorServer.Reply feedback(OperatorServer.Request request) {
        String cipher = request.param("JSONObject");
        for (String key : FEEDBACK_KEYS) {
            try {
                JsonParser.parseString(decrypt(cipher, key)).getAsJsonObject();
                return OperatorServer.Reply.json("{\"code\":0,\"msg\":\"received\"}");
            } catch (Exception ignored) {
                // not this key
            }
        }
        return new OperatorServer.Reply(400, "application/json", "{\"code\":1,\"msg\":\"bad feedback\"}".getBytes(StandardCharsets.UTF_8));
    }

    /** The inverse of the apps' CryptoUtil.encrypt: AES (ECB, PKCS5 padding) over Base64 text. */
    public static String decrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}

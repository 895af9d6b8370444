/*
 * Stand-in for the operator's update server: /version checks the signed, encrypted query and
 * answers {"code":0,"content":<encrypted JSON list of AppInfo>} from <data>/update/apps.json,
 * and /update/<file> serves the APK files in <data>/update. An entry names its APK by "file";
 * the reply gives its url and md5 (an "md5" written in the entry is sent instead).
 */
package standin;

import com.common.util.CryptUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class UpdateRoutes {

    private UpdateRoutes() {
    }

    static void register(OperatorServer s) {
        s.route("/version", request -> version(s, request));
        s.route("/update/", request -> {
            String name = request.path.substring("/update/".length());
            File file = new File(new File(s.data(), "update"), name);
            if (name.contains("/") || name.contains("..") || !name.endsWith(".apk") || !file.isFile()) return OperatorServer.Reply.notFound();
            return new OperatorServer.Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
        });
    }

    private static OperatorServer.Reply version(OperatorServer s, OperatorServer.Request request) throws IOException {
        CryptUtil crypt = new CryptUtil();
        String signed = crypt.ifc_decrypt(request.param("sign") == null ? "" : request.param("sign"));
        int at = signed.lastIndexOf("&sign=");
        if (at < 0 || !md5(signed.substring(0, at).getBytes(StandardCharsets.UTF_8)).equals(signed.substring(at + 6))) {
            return OperatorServer.Reply.json("{\"code\":403,\"msg\":\"bad sign\"}");
        }
        File dir = new File(s.data(), "update");
        JsonArray apps = JsonParser.parseString(Files.readString(new File(dir, "apps.json").toPath())).getAsJsonArray();
        for (JsonElement e : apps) {
            JsonObject app = e.getAsJsonObject();
            if (!app.has("file")) continue;
            String name = app.remove("file").getAsString();
            app.addProperty("url", "http://" + s.address() + "/update/" + name);
            if (!app.has("md5")) app.addProperty("md5", md5(Files.readAllBytes(new File(dir, name).toPath())));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("content", crypt.ifc_encrypt(apps.toString()));
        return OperatorServer.Reply.json(reply.toString());
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

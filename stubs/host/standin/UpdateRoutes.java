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
import com.lanvelor.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class UpdateRoutes {

    private UpdateRoutes() {
    }

    static void register(OperatorServer s) {
        s.route("/version", request -> version(s, request));
        s.route("/update/", request -> {
            File file = new File(new File(s.data(), "update"), request.path.substring("/update/".length()));
            if (!file.isFile()) return OperatorServer.Reply.notFound();
            return new OperatorServer.Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
        });
    }

    private static OperatorServer.Reply version(OperatorServer s, OperatorServer.Request request) throws IOException {
        CryptUtil crypt = new CryptUtil();
        String signed = crypt.ifc_decrypt(request.param("sign") == null ? "" : request.param("sign"));
        int at = signed.lastIndexOf("&sign=");
        if (at < 0 || !FileUtils.md5(signed.substring(0, at).getBytes(StandardCharsets.UTF_8)).equals(signed.substring(at + 6))) {
            return OperatorServer.Reply.json("{\"code\":403,\"msg\":\"bad sign\"}");
        }
        File dir = new File(s.data(), "update");
        JsonArray apps = JsonParser.parseString(Files.readString(new File(dir, "apps.json").toPath())).getAsJsonArray();
        for (JsonElement e : apps) {
            JsonObject app = e.getAsJsonObject();
            if (!app.has("file")) continue;
            String name = app.remove("file").getAsString();
            app.addProperty("url", "http://" + s.address() + "/update/" + name);
            if (!app.has("md5")) app.addProperty("md5", FileUtils.md5(Files.readAllBytes(new File(dir, name).toPath())));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("content", crypt.ifc_encrypt(apps.toString()));
        return OperatorServer.Reply.json(reply.toString());
    }
}

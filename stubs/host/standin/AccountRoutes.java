/*
 * Stand-in for the operator's sign-in service: a DNS-over-HTTPS style host lookup (/resolve)
 * and the IPTV client's calls under /api/ (init, login, loginWithAccount, heartbeat, channels, logout,
 * request), answered from <data>/account/: accounts.json, channels.json, hosts.json.
 * A number written to account/state.txt goes out as "state" on the next /api/ reply.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountRoutes {
    private static final int NO_SESSION = 10;
    private static final int NO_ACCOUNT = 202;
    private static final int WRONG_PASSWORD = 206;

    private AccountRoutes() {
    }

    public static void register(OperatorServer s) {
        Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
        s.route("/resolve", r -> resolve(s, r.param("name")));
        s.route("/api/", r -> {
            JsonObject reply = api(s, sessions, r);
            if (reply == null) return null;
            File state = new File(s.data(), "account/state.txt");
            if (state.isFile()) {
                reply.addProperty("state", Integer.parseInt(Files.readString(state.toPath()).trim()));
                Files.delete(state.toPath());
            }
            return OperatorServer.Reply.json(reply.toString());
        });
    }

    private static OperatorServer.Reply resolve(OperatorServer s, String name) throws IOException {
        JsonElement address = read(s, "hosts.json").getAsJsonObject().get(name == null ? "" : name);
        JsonObject reply = new JsonObject();
        // Status 3 is the DNS NXDOMAIN code and 0 is NOERROR. This reply is thinner than the JSON
        // answer of a public DNS-over-HTTPS resolver. It has no Question section and no TC, RD or
        // RA flags. Each answer carries only name and data, with no record type or TTL.
        reply.addProperty("Status", address == null ? 3 : 0);
        if (address != null) {
            JsonObject answer = new JsonObject();
            answer.addProperty("name", name);
            answer.add("data", address);
            JsonArray answers = new JsonArray();
            answers.add(answer);
            reply.add("Answer", answers);
        }
        return OperatorServer.Reply.json(reply.toString());
    }

    private static JsonObject api(OperatorServer s, Map<String, JsonObject> sessions, OperatorServer.Request r) throws IOException {
        JsonObject user = sessions.get(String.valueOf(r.param("token")));
        switch (r.path.substring("/api/".length())) {
            case "init":
                return code(0);
            case "logout":
                if (user != null) sessions.remove(r.param("token"));
                return code(0);
            case "login":
                return user == null ? code(NO_SESSION) : session(r.param("token"), user);
            case "loginWithAccount":
                for (JsonElement e : read(s, "accounts.json").getAsJsonArray()) {
                    JsonObject account = e.getAsJsonObject();
                    if (!account.get("name").getAsString().equals(r.param("name"))) continue;
                    if (!account.get("password").getAsString().equals(r.param("passwd"))) return code(WRONG_PASSWORD);
                    JsonObject info = new JsonObject();
                    info.addProperty("username", r.param("name"));
                    info.add("vdays", account.get("vdays"));
                    String token = UUID.randomUUID().toString();
                    sessions.put(token, info);
                    return session(token, info);
                }
                return code(NO_ACCOUNT);
            case "heartbeat":
                return code(user == null ? NO_SESSION : 0);
            case "channels":
                return user == null ? code(NO_SESSION) : read(s, "channels.json").getAsJsonObject();
            case "request":
                return user == null ? code(NO_SESSION) : playback(s, JsonParser.parseString(r.param("json")).getAsJsonObject());
            default:
                return null;
        }
    }

    /** A recorded programme: the stream of the channel whose pbid the request names. */
    private static JsonObject playback(OperatorServer s, JsonObject request) throws IOException {
        JsonArray channels = read(s, "channels.json").getAsJsonObject().getAsJsonObject("data").getAsJsonArray("tv_info");
        for (JsonElement e : channels) {
            JsonObject channel = e.getAsJsonObject();
            if (!channel.get("pbid").getAsString().equals(request.get("cateid").getAsString())) continue;
            JsonObject data = new JsonObject();
            data.add("p2purl", channel.get("url"));
            data.addProperty("videoname", channel.get("dname").getAsString() + " " + request.get("date").getAsString() + " " + request.get("time").getAsString());
            JsonObject reply = code(0);
            reply.add("data", data);
            return reply;
        }
        return code(1);
    }

    private static JsonObject session(String token, JsonObject user) {
        JsonObject reply = code(0);
        reply.addProperty("token", token);
        reply.add("user", user);
        return reply;
    }

    private static JsonObject code(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret_code", code);
        return reply;
    }

    private static JsonElement read(OperatorServer s, String name) throws IOException {
        return JsonParser.parseString(s.fill(Files.readString(new File(s.data(), "account/" + name).toPath())));
    }
}

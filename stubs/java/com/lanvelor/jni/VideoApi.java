/*
 * Stand-in for the native IPTV client library: it talks HTTP to the operator server at
 * http://<ErrorCodes.currentHost>/api/..., keeps the session token a login gives it for the life
 * of the process, posts UserInfo after a successful login and StateEvent whenever a reply
 * carries a state code. After a login it asks the server every 5 s whether the session stands.
 */
package com.lanvelor.jni;

import com.google.gson.Gson;
import com.lanvelor.model.StateEvent;
import com.lanvelor.model.UserInfo;
import com.lanvelor.model.UserResp;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class VideoApi {
    /** Every host-level failure: MainActivity then tries the next host. */
    private static final int HOST_FAILED = 101;
    private static final String FAILED = "{\"ret_code\":101}";
    private volatile String token = "";
    private ScheduledExecutorService heartbeat;

    public int init(String hostJson, String key, boolean master) {
        return code(send("init", ""));
    }

    /** Logs in with the session token; 10 when the server knows none (as after a start). */
    public UserResp login() {
        return loginReply(send("login", "token=" + enc(token)));
    }

    public UserResp loginWithAccount(String name, String passwd) {
        return loginReply(send("loginWithAccount", "name=" + enc(name) + "&passwd=" + enc(passwd)));
    }

    /** The channel list as the server's JSON text (null when the host cannot be reached). */
    public String getChannelList(int type) {
        return send("channels", "token=" + enc(token));
    }

    public int logout() {
        int code = code(send("logout", "token=" + enc(token)));
        if (code == 0) token = "";
        return code;
    }

    public String request(JSONObject request) throws JSONException {
        String reply = send("request", "token=" + enc(token) + "&json=" + enc(request.toString()));
        return reply == null ? FAILED : reply;
    }

    public synchronized void quit() {
        if (heartbeat != null) heartbeat.shutdownNow();
        heartbeat = null;
    }

    private UserResp loginReply(String reply) {
        int code = code(reply);
        if (code == 0) {
            try {
                JSONObject json = new JSONObject(reply);
                token = json.optString("token");
                JSONObject user = json.optJSONObject("user");
                if (user != null) EventBus.getDefault().post(new Gson().fromJson(user.toString(), UserInfo.class));
                startHeartbeat();
            } catch (JSONException e) {
                return new UserResp(HOST_FAILED);
            }
        }
        return new UserResp(code);
    }

    private synchronized void startHeartbeat() {
        if (heartbeat != null) return;
        heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "video-api-heartbeat");
            thread.setDaemon(true);
            return thread;
        });
        heartbeat.scheduleWithFixedDelay(() -> send("heartbeat?token=" + enc(token), null), 5, 5, TimeUnit.SECONDS);
    }

    private static int code(String reply) {
        if (reply == null) return HOST_FAILED;
        try {
            return new JSONObject(reply).optInt("ret_code", HOST_FAILED);
        } catch (JSONException e) {
            return HOST_FAILED;
        }
    }

    /** POSTs the form (GET without one) to /api/<path>; returns the reply text, or null when the host fails. */
    private String send(String path, String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http://" + ErrorCodes.currentHost + "/api/" + path).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(10000);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != 200) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            String reply = body.toString(StandardCharsets.UTF_8.name());
            postState(reply);
            return reply;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static void postState(String reply) {
        try {
            int state = new JSONObject(reply).optInt("state");
            if (state != 0) EventBus.getDefault().post(new StateEvent(state));
        } catch (JSONException ignored) {
            // not a JSON object: no state to report
        }
    }

    private static String enc(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}

/*
 * Stand-in for the ForceTV P2P engine (a native library in the app): no peer-to-peer, a local relay.
 * d() starts it on a loopback port; c(server, id) makes that channel current and returns
 * http://127.0.0.1:<port>/<id>.m3u8, and the relay fetches every request it gets from
 * http://<server>/p2p/<path> (the operator server stand-in serves data/files/p2p/); b(id) gives the
 * bytes relayed since the last call as download_flowkbps; e() stops the current channel.
 */
package com.forcetech.android;

import com.lanvelor.model.ForceTVChannelInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ForceTV {
    private static ServerSocket socket;
    private static volatile String server;
    private static volatile String channel;
    private static long bytes;
    private static long lastBytes;
    private static long lastTime;

    /** Starts the engine (once per process). */
    public void d() {
        synchronized (ForceTV.class) {
            if (socket != null) return;
            try {
                socket = new ServerSocket(0, 16, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                return;
            }
        }
        daemon(ForceTV::accept);
    }

    /** Switches to the channel and returns its local playback URL; null while the engine is not started. */
    public String c(String server, String channelId) {
        if (socket == null) return null;
        synchronized (ForceTV.class) {
            ForceTV.server = server;
            channel = channelId;
            lastBytes = bytes;
            lastTime = System.currentTimeMillis();
        }
        return "http://127.0.0.1:" + socket.getLocalPort() + "/" + channelId + ".m3u8";
    }

    /** The download rate of the current channel since the last call, in kbps; null for another channel. */
    public ForceTVChannelInfo b(String channelId) {
        if (channelId == null || !channelId.equals(channel)) return null;
        long kbps;
        synchronized (ForceTV.class) {
            long now = System.currentTimeMillis();
            kbps = (bytes - lastBytes) * 8 / Math.max(1, now - lastTime);
            lastBytes = bytes;
            lastTime = now;
        }
        ForceTVChannelInfo info = new ForceTVChannelInfo();
        info.setDownload_flowkbps(String.valueOf(kbps));
        return info;
    }

    /** Stops the current channel: the relay answers 404 until the next c(). */
    public static void e() {
        channel = null;
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "ForceTV");
        thread.setDaemon(true);
        thread.start();
    }

    private static void accept() {
        while (true) {
            try {
                Socket client = socket.accept();
                daemon(() -> relay(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void relay(Socket client) {
        try (client) {
            String head = readHead(client.getInputStream());
            String[] request = head.split(" ");
            OutputStream out = client.getOutputStream();
            int code = 404;
            byte[] body = new byte[0];
            String type = "text/plain";
            if (channel != null && request.length > 1) {
                HttpURLConnection conn = (HttpURLConnection) new URL("http://" + server + "/p2p" + request[1]).openConnection();
                code = conn.getResponseCode();
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                body = in == null ? body : in.readAllBytes();
                if (conn.getContentType() != null) type = conn.getContentType();
                synchronized (ForceTV.class) {
                    bytes += body.length;
                }
            }
            out.write(("HTTP/1.1 " + code + " X\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
        } catch (IOException ignored) {
        }
    }

    /** The request line and headers, up to the empty line (four line-end bytes in a row). */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        int ends = 0;
        while (ends < 4 && (c = in.read()) != -1) {
            head.write(c);
            ends = c == '\r' || c == '\n' ? ends + 1 : 0;
        }
        return head.toString(StandardCharsets.ISO_8859_1);
    }
}

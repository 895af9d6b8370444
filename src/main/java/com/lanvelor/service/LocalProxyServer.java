/*
 * start binds a ServerSocket to loopback and runs a daemon thread that accepts connections, giving
 * each one its own thread running relay. relay hands the stream to forward. forward parses the
 * request line and headers and reissues the request through HttpURLConnection. It then buffers the
 * whole upstream reply and writes it back with its own Content-Length, and any exception it throws
 * becomes a bare 502. stop closes the socket, which ends the accept loop.
 */
package com.lanvelor.service;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A local HTTP proxy on 127.0.0.1:port: each request names an absolute URL, which is fetched from
 * its host and the reply returned (502 when that fails), one request per connection.
 */
public class LocalProxyServer {
    /** Headers about one connection or the body's framing, not passed on. */
    private static final List<String> SKIPPED = Arrays.asList("connection", "proxy-connection", "keep-alive",
            "transfer-encoding", "host", "content-length");
    private final int port;
    private ServerSocket server;

    public LocalProxyServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        final ServerSocket socket = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        server = socket;
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = socket.accept();
                    new Thread(() -> relay(client)).start();
                }
            } catch (IOException closed) {
                // stop() closed the socket
            }
        }, "proxy-" + port);
        // A daemon thread, so the accept loop alone never keeps the process alive.
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() {
        try {
            // Closing makes the blocked accept throw, which ends the loop; before start, server is
            // null and this does nothing.
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
    }

    private static void relay(Socket client) {
        // try-with-resources closes the client socket after the reply or the 502, so each
        // connection carries exactly one request.
        try (Socket socket = client) {
            OutputStream out = socket.getOutputStream();
            try {
                forward(new DataInputStream(new BufferedInputStream(socket.getInputStream())), out);
            } catch (Exception e) {
                // The 502 has an empty body and Content-Length 0. If writing it also fails, the
                // outer catch drops the error and the socket still closes.
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("ISO-8859-1"));
            }
        } catch (IOException ignored) {
        }
    }

    private static void forward(DataInputStream in, OutputStream out) throws IOException {
        String[] request = readLine(in).split(" ");
        HttpURLConnection conn = (HttpURLConnection) new URL(request[1]).openConnection();
        conn.setRequestMethod(request[0]);
        byte[] body = new byte[0];
        // Headers are read until the blank line. At end of stream readLine also returns "", so a
        // truncated request ends the loop instead of spinning.
        for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
            String[] pair = header.split(":", 2);
            String name = pair[0].trim();
            // Content-Length only sizes the body buffer and is dropped from the forwarded headers.
            // A header line without a colon leaves no pair[1], so the next line throws and the
            // client gets a 502.
            if (name.equalsIgnoreCase("Content-Length")) body = new byte[Integer.parseInt(pair[1].trim())];
            if (!SKIPPED.contains(name.toLowerCase())) conn.addRequestProperty(name, pair[1].trim());
        }
        if (body.length > 0) {
            // readFully blocks until exactly that many bytes arrive and throws EOFException if the
            // client closes early.
            in.readFully(body);
            conn.setDoOutput(true);
            conn.getOutputStream().write(body);
        }
        // getResponseCode sends the request and waits for the status. For codes of 400 and up the
        // body is on the error stream, which can be null, so the copy loop checks for that.
        int code = conn.getResponseCode();
        InputStream from = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The whole body is buffered in memory so its length is known before the head is written.
        for (int n; from != null && (n = from.read(buffer)) > 0; ) reply.write(buffer, 0, n);
        StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + conn.getResponseMessage() + "\r\n");
        // HttpURLConnection reports the status line under a null key; it is skipped because the
        // head already has one. The skipped framing headers are replaced by the Content-Length and
        // Connection lines written after this loop.
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if (header.getKey() == null || SKIPPED.contains(header.getKey().toLowerCase())) continue;
            for (String value : header.getValue()) head.append(header.getKey()).append(": ").append(value).append("\r\n");
        }
        head.append("Content-Length: ").append(reply.size()).append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes("ISO-8859-1"));
        reply.writeTo(out);
    }

    /** One line without its line end. */
    private static String readLine(InputStream in) throws IOException {
        // Reads byte by byte up to '\n' and drops every '\r', so both CRLF and bare LF work.
        // ISO-8859-1 maps each byte to one char, so header bytes come through unchanged.
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString("ISO-8859-1");
    }
}

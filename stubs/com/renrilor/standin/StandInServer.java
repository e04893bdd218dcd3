/*
 * Stand-in: the base of the small in-process HTTP servers under stubs/ that take the place of the
 * app's remote services (identity, content, EULA, notification, LMS, feedback) in runs and tests.
 * Each listens on this machine (127.0.0.1) on a free port and keeps what it is sent in memory.
 */
package com.renrilor.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public abstract class StandInServer {
    protected static final Gson GSON = new Gson();

    private final HttpServer mServer;

    protected StandInServer() {
        try {
            mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mServer.createContext("/", this::serve);
        mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, getClass().getSimpleName());
            thread.setDaemon(true);
            return thread;
        }));
        mServer.start();
    }

    /** For TlsStandInServer, which listens on its own TLS socket instead. */
    StandInServer(Void noHttpServer) {
        mServer = null;
    }

    /** Answers one exchange through handle(); a failure in it is answered with a 500. */
    void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        try {
            handle(request);
        } catch (RuntimeException e) {
            request.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Answers one request; a request that it doesn't know gets {@link Request#notFound()}. */
    protected abstract void handle(Request request) throws IOException;

    public static class Request {
        public final HttpExchange exchange;
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            java.net.URI uri = exchange.getRequestURI();
            // A request line such as "GET //api/x" (a host ending in '/' joined to a route starting
            // with '/') reads as the authority "api" and the path "/x": the path is all of it.
            this.path = uri.getScheme() == null && uri.getRawAuthority() != null
                    ? "//" + uri.getRawAuthority() + uri.getPath() : uri.getPath();
            this.query = parseForm(exchange.getRequestURI().getRawQuery());
            this.body = readAll(exchange.getRequestBody());
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body read as application/x-www-form-urlencoded. */
        public Map<String, String> form() {
            return parseForm(bodyText());
        }

        public <T> T json(Class<T> type) {
            return GSON.fromJson(bodyText(), type);
        }

        public void send(int status, String contentType, byte[] data) throws IOException {
            if (contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", contentType);
            }
            boolean empty = data == null || data.length == 0 || "HEAD".equals(method);
            exchange.sendResponseHeaders(status, empty ? -1 : data.length);
            if (!empty) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        }

        public void sendJson(int status, Object reply) throws IOException {
            String text = reply instanceof String ? (String) reply : GSON.toJson(reply);
            send(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public void notFound() throws IOException {
            send(404, "text/plain", ("no such resource: " + method + " " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static Map<String, String> parseForm(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

/*
 * Stand-in: the content server's download calls, added to ContentServer.
 * GET /api/content/{guid} sends a document's file: 204 ("try again later") while the server still
 * prepares it (transcode state above 0), 404 when there is no such document or no file. The
 * stand-in converts no files, so the file sent is the one the document was given.
 * Secure (purchased, format "ebook") documents come in two steps: GET
 * /api/securecontent/request/{guid}/{version}?deviceid= gives {key, ticket, delay, size} for the
 * document's current version (INVALID_PARAMETER otherwise), and GET
 * /api/securecontent/download/{ticket} sends the file once for that ticket. Each secure document
 * has one key, made on its first request.
 * dropNextDownload(guid) makes the next download of that document break off half way, as a
 * connection that fails does.
 */
package com.renrilor.standin;

import com.google.gson.JsonObject;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;

public final class ContentDownloads {

    /** Secure documents' keys by guid. */
    private static final Map<String, String> sKeys = new HashMap<>();
    /** Tickets not yet used, with the document each is for. */
    private static final Map<String, ContentServer.Item> sTickets = new HashMap<>();
    private static final Set<String> sDropped = new HashSet<>();

    private ContentDownloads() {
    }

    static void install(ContentServer server) {
        server.route("GET", "/api/content/([^/]+)", ContentDownloads::content);
        server.route("GET", "/api/securecontent/request/([^/]+)/([^/]+)", ContentDownloads::requestSecure);
        server.route("GET", "/api/securecontent/download/([^/]+)", ContentDownloads::downloadSecure);
    }

    /** The next download of this document sends half of the file and then closes the connection. */
    public static synchronized void dropNextDownload(String guid) {
        sDropped.add(guid);
    }

    /** The key a secure document's download was given; null before its first request. */
    public static synchronized String keyOf(String guid) {
        return sKeys.get(guid);
    }

    private static void content(StandInServer.Request request, ContentServer.Library library, Matcher path) throws IOException {
        ContentServer.Item item;
        byte[] data;
        int state;
        synchronized (library) {
            item = library.live(path.group(1));
            data = item == null ? null : item.data;
            state = item == null ? 0 : item.transcodeState;
        }
        if (item == null || !ContentServer.TYPE_DOCUMENT.equals(item.type)) {
            request.notFound();
        } else if (state > 0) {
            request.send(204, null, null);
        } else if (data == null) {
            request.notFound();
        } else {
            sendFile(request, item.guid, data);
        }
    }

    private static void requestSecure(StandInServer.Request request, ContentServer.Library library, Matcher path) throws IOException {
        JsonObject reply = new JsonObject();
        synchronized (library) {
            ContentServer.Item item = library.live(path.group(1));
            String deviceId = request.query.get("deviceid");
            if (item == null || !ContentServer.FORMAT_EBOOK.equals(item.format) || item.data == null
                    || !path.group(2).equals(item.version) || deviceId == null || deviceId.isEmpty()) {
                reply.addProperty("code", "INVALID_PARAMETER");
            } else {
                String ticket = UUID.randomUUID().toString();
                JsonObject data = new JsonObject();
                synchronized (ContentDownloads.class) {
                    String key = sKeys.get(item.guid);
                    if (key == null) {
                        key = UUID.randomUUID().toString().replace("-", "");
                        sKeys.put(item.guid, key);
                    }
                    sTickets.put(ticket, item);
                    data.addProperty("key", key);
                }
                data.addProperty("ticket", ticket);
                data.addProperty("delay", 0);
                data.addProperty("size", item.data.length);
                reply.addProperty("code", "SUCCESS");
                reply.add("data", data);
            }
        }
        request.sendJson(200, reply);
    }

    private static void downloadSecure(StandInServer.Request request, ContentServer.Library library, Matcher path) throws IOException {
        ContentServer.Item item;
        synchronized (ContentDownloads.class) {
            item = sTickets.remove(path.group(1));
        }
        byte[] data;
        synchronized (library) {
            // A ticket is good only for the library it was handed out from.
            data = item == null || library.live(item.guid) != item ? null : item.data;
        }
        if (data == null) {
            request.notFound();
        } else {
            sendFile(request, item.guid, data);
        }
    }

    private static void sendFile(StandInServer.Request request, String guid, byte[] data) throws IOException {
        boolean drop;
        synchronized (ContentDownloads.class) {
            drop = sDropped.remove(guid);
        }
        if (!drop) {
            request.send(200, "application/octet-stream", data);
            return;
        }
        // Sent in chunks, and the connection is closed before the last one (closing the exchange
        // would otherwise end the body properly): the app reads a body that breaks off.
        final OutputStream body = request.exchange.getResponseBody();
        request.exchange.setStreams(null, new FilterOutputStream(body) {
            @Override
            public void close() throws IOException {
                throw new IOException("download of " + guid + " dropped");
            }
        });
        request.exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        request.exchange.sendResponseHeaders(200, 0);
        body.write(data, 0, data.length / 2);
        body.flush();
    }
}

/*
 * Stand-in: the content server's document calls for imports, added to ContentServer. POST
 * /api/upload creates the record of a new document (multipart form: contentid, name, mime,
 * collectionid, assigntoself, policy_expires, metadata); POST /api/upload/{guid} stores the file
 * of that document (multipart form: name, mime, assigntoself and the file as userfile) and makes
 * the document ready, so that the next content feed lists it as transcoded. Both answer
 * QUOTA_EXCEEDED once the user's documents fill the quota (used >= quota), the rule by which the
 * app's Quota tells whether quota is available; a file that takes the user past it still goes in.
 */
package com.renrilor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ContentUploads {

    private ContentUploads() {
    }

    static void install(ContentServer server) {
        server.route("POST", "/api/upload", ContentUploads::create);
        server.route("POST", "/api/upload/([^/]+)", ContentUploads::upload);
    }

    private static void create(StandInServer.Request request, ContentServer.Library library, Matcher path) throws IOException {
        Map<String, byte[]> form = multipart(request);
        String guid = text(form, "contentid");
        String name = text(form, "name");
        String mime = text(form, "mime");
        String parent = text(form, "collectionid");
        String code;
        synchronized (library) {
            if (guid == null || guid.isEmpty() || mime == null || mime.isEmpty()) {
                code = "INVALID_PARAMETER";
            } else if (name == null || name.isEmpty()) {
                code = "MISSING_NAME";
            } else if (library.items.containsKey(guid)) {
                code = "CONTENTID_NOT_UNIQUE";
            } else if (parent != null && !parent.isEmpty() && library.liveCollection(parent) == null) {
                code = "COLLECTION_NOT_FOUND";
            } else if (library.used() >= library.quota) {
                code = "QUOTA_EXCEEDED";
            } else {
                ContentServer.Item item = library.addDocument(guid, parent == null || parent.isEmpty() ? null : parent,
                        name, mime, 0, ContentServer.TRANSCODE_NOT_STARTED);
                String policyExpires = text(form, "policy_expires");
                item.expiry = policyExpires == null ? 0 : Long.parseLong(policyExpires);
                item.tags.addAll(tags(text(form, "metadata")));
                code = "SUCCESS";
            }
        }
        request.sendJson(200, reply(code, guid, "1"));
    }

    private static void upload(StandInServer.Request request, ContentServer.Library library, Matcher path) throws IOException {
        Map<String, byte[]> form = multipart(request);
        byte[] file = form.get("userfile");
        String guid = path.group(1);
        String code;
        String version = null;
        synchronized (library) {
            ContentServer.Item item = library.live(guid);
            if (item == null || !ContentServer.TYPE_DOCUMENT.equals(item.type)) {
                code = "NOT_FOUND";
            } else if (file == null) {
                code = "INVALID_PARAMETER";
            } else if (library.used() >= library.quota) {
                code = "QUOTA_EXCEEDED";
            } else {
                item.data = file;
                item.size = file.length;
                item.transcodedSize = file.length;
                item.transcodeState = ContentServer.TRANSCODE_SUCCESS;
                item.xodTranscodeState = ContentServer.TRANSCODE_SUCCESS;
                item.version = String.valueOf(Integer.parseInt(item.version) + 1);
                version = item.version;
                library.touch(item);
                code = "SUCCESS";
            }
        }
        request.sendJson(200, reply(code, guid, version));
    }

    private static JsonObject reply(String code, String guid, String version) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        if ("SUCCESS".equals(code)) {
            JsonObject data = new JsonObject();
            data.addProperty("id", guid);
            data.addProperty("version", version);
            reply.add("data", data);
        }
        return reply;
    }

    /** The tags of the metadata part: {"Type": ..., "Metadata": [{"key": "tag", "value": ...}]}. */
    private static List<String> tags(String metadata) {
        List<String> tags = new ArrayList<>();
        if (metadata == null || metadata.isEmpty()) {
            return tags;
        }
        JsonArray entries = new JsonParser().parse(metadata).getAsJsonObject().getAsJsonArray("Metadata");
        if (entries != null) {
            for (JsonElement entry : entries) {
                tags.add(entry.getAsJsonObject().get("value").getAsString());
            }
        }
        return tags;
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] value = form.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /**
     * The parts of a multipart/form-data body by their form name. The boundary is read from the
     * Content-Type, whether it follows a ';' or a ',' and whether it is quoted or not.
     */
    static Map<String, byte[]> multipart(StandInServer.Request request) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = type.substring(at + "boundary=".length()).split("[;,]")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.body;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            // "--" after the delimiter closes the body.
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            // The part lies between the CRLF that ends the delimiter line and the CRLF before the next.
            byte[] part = Arrays.copyOfRange(body, partStart + 2, next - 2);
            int headersEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (headersEnd >= 0) {
                String headers = new String(part, 0, headersEnd, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    parts.put(name.group(1), Arrays.copyOfRange(part, headersEnd + 4, part.length));
                }
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}

/*
 * Stand-in: the content server's annotation calls, added to ContentServer. Annotations are kept
 * per user and per document version:
 * - POST /api/annotations/bulk/{guid}/{version} {"bulklist": [{action: post|delete, request:
 *   {annotationid, dateadded, annotationdata}}]} creates or replaces ("post") or deletes each
 *   annotation; the reply lists a result per item, in the same order ({code, id, contentid,
 *   contentversion, hasattachment}).
 * - GET /api/annotations/{guid}/{version}?synckey=K lists the annotations (id, contentid,
 *   contentversion, annotationdata, dateadded, datelastupdated, deleted, hasattachment) and a new
 *   synckey: all live ones for K = 0, else those changed after K, deleted ones included. A key the
 *   server never handed out answers FULL_SYNC_REQUIRED.
 * - DELETE /api/annotation/{guid}/{version}/{annotationid} deletes one.
 * A document the user doesn't have (or another version of it) answers NOT_FOUND.
 */
package com.renrilor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

final class ContentAnnotations {

    /** One annotation as the server keeps it. */
    private static final class Stored {
        final String guid;
        final String document;
        final String version;
        String data;
        long dateAdded;
        long dateUpdated;
        boolean deleted;
        /** When it last changed, on this store's clock. */
        long changed;

        Stored(String guid, String document, String version) {
            this.guid = guid;
            this.document = document;
            this.version = version;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", guid);
            json.addProperty("contentid", document);
            json.addProperty("contentversion", version);
            json.addProperty("annotationdata", data);
            json.addProperty("dateadded", dateAdded);
            json.addProperty("datelastupdated", dateUpdated);
            json.addProperty("deleted", deleted);
            json.addProperty("hasattachment", false);
            return json;
        }
    }

    /** Each user's annotations (by library), by document guid + "/" + version, then by guid. */
    private final Map<ContentServer.Library, Map<String, Map<String, Stored>>> mAnnotations = new IdentityHashMap<>();
    /** The last sync key handed out; every change gets a later one. */
    private long mClock;

    private ContentAnnotations() {
    }

    static void install(ContentServer server) {
        ContentAnnotations annotations = new ContentAnnotations();
        server.route("POST", "/api/annotations/bulk/([^/]+)/([^/]+)", annotations::bulk);
        server.route("GET", "/api/annotations/([^/]+)/([^/]+)", annotations::fetch);
        server.route("DELETE", "/api/annotation/([^/]+)/([^/]+)/([^/]+)", annotations::deleteOne);
    }

    private synchronized long tick() {
        mClock = Math.max(mClock + 1, System.currentTimeMillis());
        return mClock;
    }

    private synchronized long now() {
        return mClock;
    }

    /** The annotations of a document version, or null when the user has no such document. */
    private synchronized Map<String, Stored> of(ContentServer.Library library, String guid, String version) {
        ContentServer.Item document = library.live(guid);
        if (document == null || !ContentServer.TYPE_DOCUMENT.equals(document.type) || !version.equals(document.version)) {
            return null;
        }
        Map<String, Map<String, Stored>> documents = mAnnotations.get(library);
        if (documents == null) {
            documents = new LinkedHashMap<>();
            mAnnotations.put(library, documents);
        }
        Map<String, Stored> annotations = documents.get(guid + "/" + version);
        if (annotations == null) {
            annotations = new LinkedHashMap<>();
            documents.put(guid + "/" + version, annotations);
        }
        return annotations;
    }

    private static JsonObject reply(String code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        return reply;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private void bulk(StandInServer.Request request, ContentServer.Library library, Matcher path) throws IOException {
        String guid = path.group(1);
        String version = path.group(2);
        JsonArray items = new JsonParser().parse(request.bodyText()).getAsJsonObject().getAsJsonArray("bulklist");
        if (items == null) {
            request.sendJson(200, reply("INVALID_PARAMETER"));
            return;
        }
        JsonArray results = new JsonArray();
        synchronized (library) {
            Map<String, Stored> annotations = of(library, guid, version);
            if (annotations == null) {
                request.sendJson(200, reply("NOT_FOUND"));
                return;
            }
            for (JsonElement element : items) {
                JsonObject item = element.getAsJsonObject();
                String action = string(item, "action");
                JsonObject annotation = item.getAsJsonObject("request");
                String id = string(annotation, "annotationid");
                String code = "SUCCESS";
                if (id == null || id.isEmpty()) {
                    code = "INVALID_PARAMETER";
                } else if ("post".equals(action) && string(annotation, "annotationdata") != null) {
                    Stored stored = annotations.get(id);
                    if (stored == null) {
                        stored = new Stored(id, guid, version);
                        annotations.put(id, stored);
                    }
                    stored.data = string(annotation, "annotationdata");
                    stored.dateAdded = annotation.get("dateadded").getAsLong();
                    stored.dateUpdated = System.currentTimeMillis();
                    stored.deleted = false;
                    stored.changed = tick();
                } else if ("delete".equals(action)) {
                    // Deleting one the server never had leaves nothing to tell other devices.
                    delete(annotations.get(id));
                } else {
                    code = "INVALID_PARAMETER";
                }
                JsonObject result = reply(code);
                result.addProperty("id", id);
                result.addProperty("contentid", guid);
                result.addProperty("contentversion", version);
                result.addProperty("hasattachment", false);
                results.add(result);
            }
        }
        JsonObject reply = reply("SUCCESS");
        reply.add("data", results);
        request.sendJson(200, reply);
    }

    private void delete(Stored stored) {
        if (stored != null && !stored.deleted) {
            stored.deleted = true;
            stored.dateUpdated = System.currentTimeMillis();
            stored.changed = tick();
        }
    }

    private void fetch(StandInServer.Request request, ContentServer.Library library, Matcher path) throws IOException {
        long since = request.query.containsKey("synckey") ? Long.parseLong(request.query.get("synckey")) : 0;
        JsonObject reply;
        synchronized (library) {
            Map<String, Stored> annotations = of(library, path.group(1), path.group(2));
            if (annotations == null) {
                request.sendJson(200, reply("NOT_FOUND"));
                return;
            }
            long key = now();
            if (since > key || since < 0) {
                request.sendJson(200, reply("FULL_SYNC_REQUIRED"));
                return;
            }
            JsonArray data = new JsonArray();
            for (Stored stored : annotations.values()) {
                if (since == 0 ? !stored.deleted : stored.changed > since) {
                    data.add(stored.toJson());
                }
            }
            reply = reply("SUCCESS");
            reply.addProperty("synckey", key);
            reply.add("data", data);
        }
        request.sendJson(200, reply);
    }

    private void deleteOne(StandInServer.Request request, ContentServer.Library library, Matcher path) throws IOException {
        String code;
        synchronized (library) {
            Map<String, Stored> annotations = of(library, path.group(1), path.group(2));
            Stored stored = annotations == null ? null : annotations.get(path.group(3));
            if (stored == null || stored.deleted) {
                code = "NOT_FOUND";
            } else {
                delete(stored);
                code = "SUCCESS";
            }
        }
        request.sendJson(200, reply(code));
    }
}

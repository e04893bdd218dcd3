/*
 * Stand-in: the content server (Config.Cps.HOST) that keeps each user's collections and
 * documents. It answers the calls of the app's CloudPublishingService for collections: the
 * content feed (what changed since a timestamp), collections created and updated, nodes moved and
 * deleted, state and page state, and the mimes and quota calls. It keeps everything in memory,
 * per user; the user is the one the identity stand-in issued the request's access_token to.
 *
 * Replies have the shape the app's rest.response classes read: {"code": ..., "data": ...}.
 * ContentUploads adds the document create and upload calls. Other calls (content download,
 * annotations) can be added with route(...), working on the same per-user Library.
 */
package com.renrilor.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer extends StandInServer {

    /** Tells which user an access token belongs to: the user's id, or null for no such token. */
    public interface TokenCheck {
        String userForToken(String token);
    }

    /** Answers one call for a signed-in user; the path's groups are the pattern's groups. */
    public interface Handler {
        void handle(Request request, Library library, Matcher path) throws IOException;
    }

    public static final String TYPE_COLLECTION = "collection";
    public static final String TYPE_DOCUMENT = "content";
    public static final String FORMAT_EBOOK = "ebook";
    public static final int TRANSCODE_SUCCESS = 0;
    public static final int TRANSCODE_IN_PROGRESS = 1;
    public static final int TRANSCODE_NOT_STARTED = 2;
    public static final int TRANSCODE_FAILED = -1;
    /** Quota of a new user, in bytes. */
    public static final long DEFAULT_QUOTA = 1L << 30;

    private final TokenCheck mTokens;
    private final Map<String, Library> mLibraries = new HashMap<>();
    private final List<Route> mRoutes = new ArrayList<>();
    private final List<String[]> mMimes = new ArrayList<>();
    /**
     * The last timestamp handed out; every change gets a later one. It starts at the server's
     * start, as the app reads a timestamp of 0 as never synced.
     */
    private long mClock = System.currentTimeMillis();
    /** While false, the server drops every connection unanswered, as a network outage would. */
    private volatile boolean mReachable = true;

    public ContentServer(TokenCheck tokens) {
        ContentDownloads.install(this);
        mTokens = tokens;
        // The name is the file extension, as the app's MimesManager reads it.
        mime("application/pdf", "pdf");
        mime("application/msword", "doc");
        mime("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        mime("application/vnd.ms-powerpoint", "ppt");
        mime("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        mime("application/vnd.ms-excel", "xls");
        mime("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        mime("text/plain", "txt");
        mime("application/rtf", "rtf");
        mime("image/jpeg", "jpg");
        mime("image/jpeg", "jpeg");
        mime("image/png", "png");
        mime("image/gif", "gif");

        route("GET", "/api/collections", this::getContent);
        route("POST", "/api/collections", this::createCollection);
        route("POST", "/api/collections/([^/]+)", this::updateCollection);
        route("POST", "/api/nodes/move", this::move);
        ContentAnnotations.install(this);
        route("POST", "/api/nodes/delete", this::delete);
        route("POST", "/api/state/([^/]+)", this::setState);
        route("PUT", "/api/pagestate/([^/]+)", this::updatePageState);
        route("GET", "/api/quota", this::getQuota);
        ContentUploads.install(this);
    }

    /** Adds a call; a later route with the same method and pattern is never reached. */
    public synchronized void route(String method, String pathPattern, Handler handler) {
        mRoutes.add(new Route(method, Pattern.compile(pathPattern), handler));
    }

    /** Adds a supported MIME type to what GET /api/mimes lists. */
    public synchronized void mime(String mimeType, String name) {
        mMimes.add(new String[] { mimeType, name });
    }

    /** The library of a user, made empty on first use. */
    public synchronized Library library(String user) {
        Library library = mLibraries.get(user);
        if (library == null) {
            library = new Library();
            mLibraries.put(user, library);
        }
        return library;
    }

    /** Makes the server unreachable (false) or reachable again (true). */
    public void setReachable(boolean reachable) {
        mReachable = reachable;
    }

    @Override
    protected void handle(Request request) throws IOException {
        if (!mReachable) {
            throw new IOException("unreachable");
        }
        // Config.Cps.HOST ends with a slash and the calls start with one. A target such as
        // "//api/content/x" would parse as a host "api" and a path "/content/x", so the path is
        // taken from the target as sent.
        String target = request.exchange.getRequestURI().toString();
        int query = target.indexOf('?');
        String path = (query < 0 ? target : target.substring(0, query)).replaceAll("/+", "/");
        if ("GET".equals(request.method) && "/api/mimes".equals(path)) {
            getMimes(request);
            return;
        }
        Route route = null;
        Matcher matcher = null;
        synchronized (this) {
            for (Route candidate : mRoutes) {
                Matcher m = candidate.pattern.matcher(path);
                if (candidate.method.equals(request.method) && m.matches()) {
                    route = candidate;
                    matcher = m;
                    break;
                }
            }
        }
        if (route == null) {
            request.notFound();
            return;
        }
        String token = request.query.get("access_token");
        String user = token == null ? null : mTokens.userForToken(token);
        if (user == null) {
            request.send(401, "text/plain", "no valid access token".getBytes("UTF-8"));
            return;
        }
        Library library = library(user);
        try {
            route.handler.handle(request, library, matcher);
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            request.sendJson(200, reply("INVALID_PARAMETER"));
        }
    }

    private synchronized long tick() {
        mClock = Math.max(mClock + 1, System.currentTimeMillis());
        return mClock;
    }

    private synchronized long now() {
        return mClock;
    }

    private static JsonObject reply(String code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        return reply;
    }

    private static JsonObject body(Request request) {
        JsonElement body = new JsonParser().parse(request.bodyText());
        return body.getAsJsonObject();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    // ---------------------------------------------------------------- calls

    /**
     * GET /api/collections?timestamp=T. Without T (or T = 0) it lists everything the user has;
     * with T it lists what changed after T, deleted items included (with "deleted": true). A T the
     * server never handed out asks the app for a full sync.
     */
    private void getContent(Request request, Library library, Matcher path) throws IOException {
        long since = request.query.containsKey("timestamp") ? Long.parseLong(request.query.get("timestamp")) : 0;
        JsonObject reply;
        synchronized (library) {
            long timestamp = now();
            if (since > timestamp) {
                request.sendJson(200, reply("FULL_SYNC_REQUIRED"));
                return;
            }
            JsonArray data = new JsonArray();
            for (Item item : library.items.values()) {
                if (since == 0 ? !item.deleted : item.changed > since) {
                    data.add(item.toJson());
                }
            }
            reply = reply("SUCCESS");
            reply.addProperty("timestamp", timestamp);
            reply.add("data", data);
        }
        request.sendJson(200, reply);
    }

    /** POST /api/collections: {id, parentid, name, description, type, colour}. */
    private void createCollection(Request request, Library library, Matcher path) throws IOException {
        JsonObject body = body(request);
        String guid = string(body, "id");
        String parent = string(body, "parentid");
        String name = string(body, "name");
        String code;
        synchronized (library) {
            if (isEmpty(name)) {
                code = "INVALID_PARAMETER";
            } else if (guid != null && library.items.containsKey(guid)) {
                code = "ID_ALREADY_EXISTS";
            } else if (!isEmpty(parent) && library.liveCollection(parent) == null) {
                code = "PARENT_NOT_FOUND";
            } else if (library.siblingNamed(parent, name, null) != null) {
                code = "COLLECTION_ALREADY_EXISTS";
            } else {
                Item item = new Item(guid == null ? UUID.randomUUID().toString() : guid, TYPE_COLLECTION, name);
                item.parentGuid = isEmpty(parent) ? null : parent;
                item.description = string(body, "description");
                item.colour = string(body, "colour");
                item.dateAdded = System.currentTimeMillis();
                library.put(item);
                code = "SUCCESS";
            }
        }
        request.sendJson(200, reply(code));
    }

    /** POST /api/collections/{guid}: {name, description, type, colour}. */
    private void updateCollection(Request request, Library library, Matcher path) throws IOException {
        JsonObject body = body(request);
        String name = string(body, "name");
        String code;
        synchronized (library) {
            Item item = library.liveCollection(path.group(1));
            if (item == null) {
                code = "COLLECTION_NOT_FOUND";
            } else if (isEmpty(name)) {
                code = "INVALID_PARAMETER";
            } else if (library.siblingNamed(item.parentGuid, name, item.guid) != null) {
                code = "COLLECTION_ALREADY_EXISTS";
            } else {
                item.name = name;
                item.description = string(body, "description");
                if (body.has("colour")) {
                    item.colour = string(body, "colour");
                }
                library.touch(item);
                code = "SUCCESS";
            }
        }
        request.sendJson(200, reply(code));
    }

    /**
     * POST /api/nodes/move: {"move": [{id, parentid}]}. Each node moves on its own; those that
     * can't are listed with the reason, and the code is then FAILED_MOVES.
     */
    private void move(Request request, Library library, Matcher path) throws IOException {
        JsonArray moves = body(request).getAsJsonArray("move");
        if (moves == null) {
            request.sendJson(200, reply("INVALID_PARAMETER"));
            return;
        }
        JsonArray failed = new JsonArray();
        synchronized (library) {
            for (JsonElement element : moves) {
                JsonObject move = element.getAsJsonObject();
                String guid = string(move, "id");
                String parent = isEmpty(string(move, "parentid")) ? null : string(move, "parentid");
                Item item = library.live(guid);
                String reason = null;
                if (item == null) {
                    reason = "NODE_NOT_FOUND";
                } else if (parent != null && (library.liveCollection(parent) == null || library.isWithin(parent, guid))) {
                    // A collection can't go into itself or into one of its own collections.
                    reason = "PARENT_NOT_FOUND";
                } else if (TYPE_COLLECTION.equals(item.type) && library.siblingNamed(parent, item.name, guid) != null) {
                    reason = "COLLECTION_ALREADY_EXISTS";
                }
                if (reason != null) {
                    JsonObject failure = new JsonObject();
                    failure.addProperty("code", reason);
                    failure.addProperty("id", guid);
                    failure.addProperty("parentid", parent);
                    failed.add(failure);
                } else {
                    item.parentGuid = parent;
                    library.touch(item);
                }
            }
        }
        JsonObject reply = reply(failed.size() == 0 ? "SUCCESS" : "FAILED_MOVES");
        reply.add("data", failed);
        request.sendJson(200, reply);
    }

    /**
     * POST /api/nodes/delete: {"delete": [{id}]}. A deleted collection takes what it holds with it,
     * except purchased documents, which go back to the top level. The reply lists each node with
     * its result; if any wasn't found the code is FAILED_DELETES.
     */
    private void delete(Request request, Library library, Matcher path) throws IOException {
        JsonArray deletes = body(request).getAsJsonArray("delete");
        if (deletes == null) {
            request.sendJson(200, reply("INVALID_PARAMETER"));
            return;
        }
        JsonArray results = new JsonArray();
        boolean anyFailed = false;
        synchronized (library) {
            for (JsonElement element : deletes) {
                String guid = string(element.getAsJsonObject(), "id");
                Item item = library.live(guid);
                JsonObject result = new JsonObject();
                result.addProperty("id", guid);
                if (item == null) {
                    result.addProperty("code", "NODE_NOT_FOUND");
                    anyFailed = true;
                } else {
                    library.delete(item);
                    result.addProperty("code", "SUCCESS");
                }
                results.add(result);
            }
        }
        JsonObject reply = reply(anyFailed ? "FAILED_DELETES" : "SUCCESS");
        reply.add("data", results);
        request.sendJson(200, reply);
    }

    /** POST /api/state/{guid}?archived= | favorite= | read=, each flag on its own. */
    private void setState(Request request, Library library, Matcher path) throws IOException {
        JsonObject reply;
        synchronized (library) {
            Item item = library.live(path.group(1));
            if (item == null) {
                request.sendJson(200, reply("FAILURE"));
                return;
            }
            if (request.query.containsKey("archived")) {
                item.archived = Boolean.parseBoolean(request.query.get("archived"));
            }
            if (request.query.containsKey("favorite")) {
                item.favorite = Boolean.parseBoolean(request.query.get("favorite"));
            }
            if (request.query.containsKey("read")) {
                item.read = Boolean.parseBoolean(request.query.get("read"));
            }
            library.touch(item);
            JsonObject data = new JsonObject();
            data.addProperty("id", item.guid);
            data.addProperty("archived", item.archived);
            data.addProperty("favorite", item.favorite);
            data.addProperty("read", item.read);
            reply = reply("SUCCESS");
            reply.add("data", data);
        }
        request.sendJson(200, reply);
    }

    /**
     * PUT /api/pagestate/{guid}: {contentid, page_index, page_timestamp}. The later of the stored
     * and the sent page wins; the reply holds the page kept.
     */
    private void updatePageState(Request request, Library library, Matcher path) throws IOException {
        JsonObject body = body(request);
        JsonObject reply;
        synchronized (library) {
            Item item = library.live(path.group(1));
            if (item == null || !TYPE_DOCUMENT.equals(item.type)) {
                request.sendJson(200, reply("FAILURE"));
                return;
            }
            long timestamp = body.get("page_timestamp").getAsLong();
            if (timestamp >= item.pageTimestamp) {
                item.pageIndex = body.get("page_index").getAsInt();
                item.pageTimestamp = timestamp;
                library.touch(item);
            }
            reply = reply("SUCCESS");
            reply.addProperty("page_index", item.pageIndex);
            reply.addProperty("page_timestamp", item.pageTimestamp);
        }
        request.sendJson(200, reply);
    }

    /** GET /api/quota: {"quota": bytes allowed, "used": bytes of the user's documents}. */
    private void getQuota(Request request, Library library, Matcher path) throws IOException {
        JsonObject data = new JsonObject();
        synchronized (library) {
            data.addProperty("quota", library.quota);
            data.addProperty("used", library.used());
        }
        JsonObject reply = reply("SUCCESS");
        reply.add("data", data);
        request.sendJson(200, reply);
    }

    /** GET /api/mimes, which needs no sign-in: the supported types as {mimetype, name}. */
    private void getMimes(Request request) throws IOException {
        JsonArray data = new JsonArray();
        synchronized (this) {
            for (String[] mime : mMimes) {
                JsonObject entry = new JsonObject();
                entry.addProperty("mimetype", mime[0]);
                entry.addProperty("name", mime[1]);
                data.add(entry);
            }
        }
        JsonObject reply = reply("SUCCESS");
        reply.add("data", data);
        request.sendJson(200, reply);
    }

    // ---------------------------------------------------------------- data

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /** One user's collections and documents. Lock it while reading or changing it. */
    public final class Library {
        /** By guid, in the order they were made; deleted items stay, marked deleted. */
        public final Map<String, Item> items = new LinkedHashMap<>();
        public long quota = DEFAULT_QUOTA;

        /** Adds or replaces an item, as changed now. */
        public synchronized Item put(Item item) {
            items.put(item.guid, item);
            touch(item);
            return item;
        }

        /** Marks an item changed now, so the next feed since an earlier timestamp lists it. */
        public synchronized void touch(Item item) {
            item.changed = tick();
        }

        public synchronized Item live(String guid) {
            Item item = guid == null ? null : items.get(guid);
            return item == null || item.deleted ? null : item;
        }

        public synchronized Item liveCollection(String guid) {
            Item item = live(guid);
            return item != null && TYPE_COLLECTION.equals(item.type) ? item : null;
        }

        /** A live collection under the parent (null: top level) with this name, other than except. */
        public synchronized Item siblingNamed(String parent, String name, String except) {
            for (Item item : items.values()) {
                if (!item.deleted && TYPE_COLLECTION.equals(item.type) && name.equals(item.name)
                        && !item.guid.equals(except) && equal(parent, item.parentGuid)) {
                    return item;
                }
            }
            return null;
        }

        /** Whether guid is the collection ancestor or lies somewhere inside it. */
        public synchronized boolean isWithin(String guid, String ancestor) {
            for (Item item = live(guid); item != null; item = live(item.parentGuid)) {
                if (item.guid.equals(ancestor)) {
                    return true;
                }
            }
            return false;
        }

        public synchronized void delete(Item item) {
            if (FORMAT_EBOOK.equals(item.format)) {
                item.parentGuid = null;
                touch(item);
                return;
            }
            if (TYPE_COLLECTION.equals(item.type)) {
                for (Item child : new ArrayList<>(items.values())) {
                    if (!child.deleted && item.guid.equals(child.parentGuid)) {
                        delete(child);
                    }
                }
            }
            item.deleted = true;
            touch(item);
        }

        /** Bytes taken by the user's live documents. */
        public synchronized long used() {
            long used = 0;
            for (Item item : items.values()) {
                if (!item.deleted && TYPE_DOCUMENT.equals(item.type)) {
                    used += item.size;
                }
            }
            return used;
        }

        public Item addCollection(String guid, String parent, String name, String colour) {
            Item item = new Item(guid, TYPE_COLLECTION, name);
            item.parentGuid = parent;
            item.colour = colour;
            item.dateAdded = System.currentTimeMillis();
            return put(item);
        }

        public Item addDocument(String guid, String parent, String name, String mime, long size, int transcodeState) {
            Item item = new Item(guid, TYPE_DOCUMENT, name);
            item.parentGuid = parent;
            item.mime = mime;
            item.size = size;
            item.version = "1";
            item.transcodeState = transcodeState;
            item.xodTranscodeState = transcodeState;
            item.transcodedSize = size;
            item.dateAdded = System.currentTimeMillis();
            return put(item);
        }
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** What a document allows when its publisher set nothing: everything, without watermarks. */
    public static JsonObject defaultDrm() {
        JsonObject drm = new JsonObject();
        drm.addProperty("expires", 0);
        drm.addProperty("exportable", 1.0);
        drm.addProperty("printable", 1.0);
        drm.addProperty("text_copy", 1.0);
        drm.addProperty("image_copy", 1.0);
        drm.addProperty("isencrypted", false);
        drm.addProperty("text_to_speech", true);
        drm.addProperty("change_name", true);
        drm.addProperty("change_description", true);
        drm.addProperty("annotation", true);
        drm.addProperty("text_copy_watermark", false);
        drm.addProperty("image_copy_watermark", false);
        drm.addProperty("print_watermark", false);
        return drm;
    }

    /** A collection or a document, with the fields of the app's rest.data.Content. */
    public static final class Item {
        public final String guid;
        public final String type;
        public String parentGuid;
        public String name;
        public String description;
        public String colour;
        public String mime;
        public String format;
        public String version;
        public long size;
        public long transcodedSize;
        public int transcodeState = TRANSCODE_NOT_STARTED;
        public int xodTranscodeState = TRANSCODE_NOT_STARTED;
        public long dateAdded;
        /** Seconds since the epoch; 0 for none. */
        public long expiry;
        public boolean deleted;
        public boolean read;
        public boolean archived;
        public boolean favorite;
        public int pageIndex;
        public long pageTimestamp;
        /** The document's file, as uploaded; null until then. */
        public byte[] data;
        /** The DRM object sent with a document; the app's defaults (all allowed) when null. */
        public JsonObject drm;
        public final List<String> tags = new ArrayList<>();
        /** When the item last changed, on the server's clock. */
        public long changed;

        public Item(String guid, String type, String name) {
            this.guid = guid;
            this.type = type;
            this.name = name;
        }

        public JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("id", guid);
            json.addProperty("parentid", parentGuid == null ? "" : parentGuid);
            json.addProperty("type", type);
            json.addProperty("name", name);
            json.addProperty("description", description);
            json.addProperty("deleted", deleted);
            json.addProperty("dateadded", dateAdded);
            if (TYPE_COLLECTION.equals(type)) {
                json.addProperty("colour", colour);
                json.addProperty("modified", changed);
                return json;
            }
            json.addProperty("mime", mime);
            json.addProperty("format", format);
            json.addProperty("version", version);
            json.addProperty("size", size);
            json.addProperty("transcodedsize", transcodedSize);
            json.addProperty("xodtranscodedsize", transcodedSize);
            json.addProperty("transcodestate", transcodeState);
            json.addProperty("xodtranscodestate", xodTranscodeState);
            json.addProperty("policy_expires", expiry);
            json.addProperty("read", read);
            json.addProperty("archived", archived);
            json.addProperty("favorite", favorite);
            json.addProperty("page_index", pageIndex);
            json.addProperty("page_timestamp", pageTimestamp);
            json.add("drm", drm != null ? drm : defaultDrm());
            JsonArray userTags = new JsonArray();
            for (String tag : tags) {
                JsonObject entry = new JsonObject();
                entry.addProperty("contentid", guid);
                entry.addProperty("tag", tag);
                entry.addProperty("type", "TEXT");
                userTags.add(entry);
            }
            json.add("usertags", userTags);
            return json;
        }
    }
}

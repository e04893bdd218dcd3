/*
 * Stand-in: a learning management system (LMS) as the app's import from an LMS reaches it, at
 * https://<the host the user types>:443. It answers as the LMS for the host name HOST
 * ("localhost") and as a plain web site, which is no LMS, for any other name that reaches it
 * (e.g. "127.0.0.1"). It keeps its users, courses, enrollments, content modules and topic files
 * in memory, and serves:
 * - GET /d2l/api/versions/: the API versions of its products (lp, le);
 * - the web login page /d2l/auth/app/login that a known app signs (appId, target, appSig): the user
 *   signs in with name and password and is redirected to the app's target with userId and userKey;
 * - GET /d2l/api/lp/(version)/enrollments/myenrollments/: the user's course enrollments, PAGE_SIZE
 *   a page, the next page after the bookmark the last page gave;
 * - GET /d2l/api/le/(version)/(orgUnitId)/content/toc: the modules and topics of a course;
 * - HEAD and GET /d2l/api/le/(version)/(orgUnitId)/content/topics/(topicId)/file: a file topic.
 * Each API request must be signed by the app (and the user, for the user's calls), as the signing
 * library's D2LRequestCheck checks them; a timestamp further than MAX_CLOCK_SKEW_SECONDS from this
 * server's clock is answered with a 403 that carries the server's time.
 */
package com.renrilor.standin;

import com.d2lvalence.idkeyauth.implementation.D2LRequestCheck;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LmsServer extends TlsStandInServer {

    /** The host name under which this server is an LMS. */
    public static final String HOST = "localhost";
    public static final int PORT = 443;
    /** Seconds a signed request's timestamp may differ from this server's clock. */
    public static final long MAX_CLOCK_SKEW_SECONDS = 300;
    /** Enrollments a page. */
    public static final int PAGE_SIZE = 3;
    private static final long ORG_UNIT_TYPE_COURSE = 3;

    private static final String[] API_VERSIONS = {"1.0", "1.1", "1.2", "1.3", "1.4"};
    private static final String VERSION = "(1\\.[0-4])";
    private static final Pattern ENROLLMENTS = Pattern.compile("/d2l/api/lp/" + VERSION + "/enrollments/myenrollments/?");
    private static final Pattern TOC = Pattern.compile("/d2l/api/le/" + VERSION + "/(\\d+)/content/toc");
    private static final Pattern TOPIC_FILE = Pattern.compile("/d2l/api/le/" + VERSION + "/(\\d+)/content/topics/(\\d+)/file");

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class User {
        final String id;
        final String password;
        final TreeSet<Long> orgUnitIds = new TreeSet<>();

        User(String id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    private static final class Course {
        final long id;
        final String code;
        final String name;
        final List<Module> modules = new ArrayList<>();

        Course(long id, String code, String name) {
            this.id = id;
            this.code = code;
            this.name = name;
        }
    }

    private static final class Module {
        final long id;
        final long orgUnitId;
        final String title;
        final List<Module> modules = new ArrayList<>();
        final List<Topic> topics = new ArrayList<>();

        Module(long id, long orgUnitId, String title) {
            this.id = id;
            this.orgUnitId = orgUnitId;
            this.title = title;
        }
    }

    private static final class Topic {
        final long id;
        final long orgUnitId;
        final String title;
        final String url;
        /** Null for a link topic. */
        final String mimeType;
        final byte[] data;

        Topic(long id, long orgUnitId, String title, String url, String mimeType, byte[] data) {
            this.id = id;
            this.orgUnitId = orgUnitId;
            this.title = title;
            this.url = url;
            this.mimeType = mimeType;
            this.data = data;
        }
    }

    private final Map<String, String> mAppKeys;
    private final Map<String, User> mUsersByName = new ConcurrentHashMap<>();
    private final Map<String, String> mUserKeys = new ConcurrentHashMap<>();
    private final Map<Long, Course> mCourses = new ConcurrentHashMap<>();
    private final Map<Long, Module> mModules = new ConcurrentHashMap<>();
    private final Map<Long, Topic> mTopics = new ConcurrentHashMap<>();
    private final AtomicLong mNextUserId = new AtomicLong(170);
    private final AtomicLong mNextOrgUnitId = new AtomicLong(6600);
    private final AtomicLong mNextModuleId = new AtomicLong(1000);
    private final AtomicLong mNextTopicId = new AtomicLong(4000);
    private volatile long mClockSkewSeconds;

    /** An LMS on which the app with {@code appId} and {@code appKey} is known. */
    public LmsServer(String appId, String appKey) {
        super(PORT, HOST);
        mAppKeys = Collections.singletonMap(appId, appKey);
    }

    /** Adds a user who signs in with {@code userName} and {@code password}; gives the user's id. */
    public String addUser(String userName, String password) {
        User user = new User(Long.toString(mNextUserId.getAndIncrement()), password);
        mUsersByName.put(userName, user);
        return user.id;
    }

    /** Adds a course offering; gives its org unit id. */
    public long addCourse(String code, String name) {
        Course course = new Course(mNextOrgUnitId.getAndIncrement(), code, name);
        mCourses.put(course.id, course);
        return course.id;
    }

    public void enroll(String userName, long orgUnitId) {
        User user = mUsersByName.get(userName);
        synchronized (user) {
            user.orgUnitIds.add(mCourses.get(orgUnitId).id);
        }
    }

    /** Adds a module to a course ({@code parentModuleId} 0) or to a module; gives its id. */
    public synchronized long addModule(long orgUnitId, long parentModuleId, String title) {
        Module module = new Module(mNextModuleId.getAndIncrement(), orgUnitId, title);
        if (parentModuleId == 0) {
            mCourses.get(orgUnitId).modules.add(module);
        } else {
            mModules.get(parentModuleId).modules.add(module);
        }
        mModules.put(module.id, module);
        return module.id;
    }

    /** Adds a file topic to a module; gives its id. */
    public synchronized long addFileTopic(long moduleId, String title, String fileName, String mimeType, byte[] data) {
        Module module = mModules.get(moduleId);
        Course course = mCourses.get(module.orgUnitId);
        String url = "/content/enforced/" + course.id + "-" + course.code + "/" + fileName;
        return addTopic(module, new Topic(mNextTopicId.getAndIncrement(), course.id, title, url, mimeType, data));
    }

    /** Adds a topic that links to {@code url}; gives its id. */
    public synchronized long addLinkTopic(long moduleId, String title, String url) {
        Module module = mModules.get(moduleId);
        return addTopic(module, new Topic(mNextTopicId.getAndIncrement(), module.orgUnitId, title, url, null, null));
    }

    private long addTopic(Module module, Topic topic) {
        module.topics.add(topic);
        mTopics.put(topic.id, topic);
        return topic.id;
    }

    /** Sets this server's clock ahead of (or, negative, behind) the machine's by {@code seconds}. */
    public void setClockSkewSeconds(long seconds) {
        mClockSkewSeconds = seconds;
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + mClockSkewSeconds;
    }

    @Override
    protected void handle(Request request) throws IOException {
        String host = request.header("Host");
        if (host == null || !HOST.equalsIgnoreCase(host.replaceFirst(":\\d+$", ""))) {
            serveWebSite(request);
        } else if (D2LRequestCheck.AUTH_PATH.equals(request.path)) {
            serveLogin(request);
        } else if (request.path.startsWith("/d2l/api/")) {
            serveApi(request);
        } else {
            request.notFound();
        }
    }

    /** What a host that is no LMS serves: a home page. */
    private void serveWebSite(Request request) throws IOException {
        if ("/".equals(request.path)) {
            sendHtml(request, 200, "<h1>Welcome</h1><p>This is a web site.</p>");
        } else {
            request.notFound();
        }
    }

    private void serveLogin(Request request) throws IOException {
        String target = D2LRequestCheck.checkAuthentication(request.query, mAppKeys);
        if (target == null) {
            sendHtml(request, 403, "<p>This application may not sign in here.</p>");
            return;
        }
        if ("POST".equals(request.method)) {
            Map<String, String> form = request.form();
            User user = mUsersByName.get(String.valueOf(form.get("username")));
            if (user != null && user.password.equals(form.get("password"))) {
                String userKey = mUserKeys.computeIfAbsent(user.id, id -> randomKey());
                request.exchange.getResponseHeaders().set("Location", D2LRequestCheck.callbackUrl(target, user.id, userKey));
                request.send(302, null, null);
                return;
            }
            sendLoginPage(request, "The user name or password is wrong.");
        } else {
            sendLoginPage(request, null);
        }
    }

    private void sendLoginPage(Request request, String error) throws IOException {
        String action = request.path + "?" + request.exchange.getRequestURI().getRawQuery();
        sendHtml(request, 200, "<h1>Sign in</h1>"
                + (error == null ? "" : "<p class=\"error\">" + escape(error) + "</p>")
                + "<form method=\"post\" action=\"" + escape(action) + "\">"
                + "<label>User name <input name=\"username\"></label>"
                + "<label>Password <input type=\"password\" name=\"password\"></label>"
                + "<button type=\"submit\">Sign in</button></form>");
    }

    private void serveApi(Request request) throws IOException {
        D2LRequestCheck.Result check = D2LRequestCheck.checkRequest(request.method, request.path, request.query,
                mAppKeys, mUserKeys, now(), MAX_CLOCK_SKEW_SECONDS);
        if (check.verdict == D2LRequestCheck.Verdict.BAD_TIMESTAMP) {
            sendText(request, 403, D2LRequestCheck.timestampRejection(now()));
            return;
        }
        if (check.verdict != D2LRequestCheck.Verdict.VALID) {
            sendText(request, 403, D2LRequestCheck.INVALID_SIGNATURE);
            return;
        }
        if ("/d2l/api/versions/".equals(request.path) && "GET".equals(request.method)) {
            request.sendJson(200, versions());
            return;
        }
        User user = userById(check.userId);
        if (user == null) {
            sendText(request, 401, "Unauthorized: this call needs a signed-in user");
            return;
        }
        Matcher matcher;
        if ((matcher = ENROLLMENTS.matcher(request.path)).matches() && "GET".equals(request.method)) {
            request.sendJson(200, enrollments(user, request.query.get("orgUnitTypeId"), request.query.get("bookmark")));
        } else if ((matcher = TOC.matcher(request.path)).matches() && "GET".equals(request.method)) {
            Course course = enrolledCourse(request, user, matcher.group(2));
            if (course != null) {
                request.sendJson(200, tableOfContents(course));
            }
        } else if ((matcher = TOPIC_FILE.matcher(request.path)).matches()
                && ("GET".equals(request.method) || "HEAD".equals(request.method))) {
            Course course = enrolledCourse(request, user, matcher.group(2));
            if (course != null) {
                Topic topic = mTopics.get(Long.parseLong(matcher.group(3)));
                if (topic == null || topic.orgUnitId != course.id || topic.data == null) {
                    request.notFound();
                } else {
                    request.exchange.getResponseHeaders().set("Content-Length", Integer.toString(topic.data.length));
                    request.send(200, topic.mimeType, topic.data);
                }
            }
        } else {
            request.notFound();
        }
    }

    private User userById(String userId) {
        if (userId == null) {
            return null;
        }
        for (User user : mUsersByName.values()) {
            if (user.id.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /** The course {@code orgUnitId} if the user is enrolled in it; otherwise answers 403 and gives null. */
    private Course enrolledCourse(Request request, User user, String orgUnitId) throws IOException {
        long id = Long.parseLong(orgUnitId);
        synchronized (user) {
            if (user.orgUnitIds.contains(id)) {
                return mCourses.get(id);
            }
        }
        sendText(request, 403, "Not authorized: the user has no access to org unit " + id);
        return null;
    }

    private static JsonArray versions() {
        JsonArray products = new JsonArray();
        for (String code : new String[] {"lp", "le"}) {
            JsonObject product = new JsonObject();
            product.addProperty("ProductCode", code);
            product.addProperty("LatestVersion", API_VERSIONS[API_VERSIONS.length - 1]);
            JsonArray supported = new JsonArray();
            for (String version : API_VERSIONS) {
                supported.add(version);
            }
            product.add("SupportedVersions", supported);
            products.add(product);
        }
        return products;
    }

    /** One page of the user's enrollments after {@code bookmark} (an org unit id), by org unit id. */
    private JsonObject enrollments(User user, String orgUnitTypeId, String bookmark) {
        List<Long> ids;
        synchronized (user) {
            ids = new ArrayList<>(bookmark == null || bookmark.isEmpty()
                    ? user.orgUnitIds : user.orgUnitIds.tailSet(Long.parseLong(bookmark), false));
        }
        // Every org unit here is a course offering: a filter on another type matches none.
        if (orgUnitTypeId != null && Long.parseLong(orgUnitTypeId) != ORG_UNIT_TYPE_COURSE) {
            ids.clear();
        }
        JsonArray items = new JsonArray();
        for (Long id : ids.subList(0, Math.min(PAGE_SIZE, ids.size()))) {
            Course course = mCourses.get(id);
            JsonObject type = new JsonObject();
            type.addProperty("Id", ORG_UNIT_TYPE_COURSE);
            type.addProperty("Code", "Course Offering");
            type.addProperty("Name", "Course Offering");
            JsonObject orgUnit = new JsonObject();
            orgUnit.addProperty("Id", course.id);
            orgUnit.add("Type", type);
            orgUnit.addProperty("Name", course.name);
            orgUnit.addProperty("Code", course.code);
            JsonObject access = new JsonObject();
            access.addProperty("IsActive", true);
            access.add("StartDate", null);
            access.add("EndDate", null);
            access.addProperty("CanAccess", true);
            JsonObject item = new JsonObject();
            item.add("OrgUnit", orgUnit);
            item.add("Access", access);
            items.add(item);
        }
        JsonObject paging = new JsonObject();
        int shown = items.size();
        paging.addProperty("Bookmark", shown == 0 ? "" : Long.toString(ids.get(shown - 1)));
        paging.addProperty("HasMoreItems", ids.size() > shown);
        JsonObject page = new JsonObject();
        page.add("PagingInfo", paging);
        page.add("Items", items);
        return page;
    }

    private synchronized JsonObject tableOfContents(Course course) {
        JsonObject toc = new JsonObject();
        toc.add("Modules", modules(course.modules));
        return toc;
    }

    private static JsonArray modules(List<Module> modules) {
        JsonArray list = new JsonArray();
        for (Module module : modules) {
            JsonObject json = new JsonObject();
            json.addProperty("ModuleId", module.id);
            json.addProperty("Title", module.title);
            json.add("Modules", modules(module.modules));
            JsonArray topics = new JsonArray();
            for (Topic topic : module.topics) {
                JsonObject t = new JsonObject();
                t.addProperty("TopicId", Long.toString(topic.id));
                t.addProperty("Identifier", topic.id);
                t.addProperty("TypeIdentifier", topic.data != null ? "File" : "Link");
                t.addProperty("Title", topic.title);
                t.addProperty("Bookmarked", false);
                t.addProperty("Unread", true);
                t.addProperty("Url", topic.url);
                topics.add(t);
            }
            json.add("Topics", topics);
            list.add(json);
        }
        return list;
    }

    private static String randomKey() {
        byte[] key = new byte[24];
        RANDOM.nextBytes(key);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(key);
    }

    private static void sendText(Request request, int status, String text) throws IOException {
        request.send(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(Request request, int status, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
        request.send(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

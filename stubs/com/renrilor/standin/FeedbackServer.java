/*
 * Stand-in: the feedback service that com.renrilor.core.feedbackservice.FeedbackManager posts
 * feedback and crash reports to (POST .../v1/feedback, multipart/form-data with the fields
 * UserName, UserEmail, FeedbackType, AppVersion, ExtraMetadata, Description and the files Logs and
 * Screenshots, authorised by a bearer token). It accepts the tokens it has been given, answers 401
 * to any other, and keeps every post it accepted in memory. FeedbackManager.setServiceUrl(
 * server.url() + FeedbackServer.ROUTE) points the library at it.
 */
package com.renrilor.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackServer extends StandInServer {
    public static final String ROUTE = "/v1/feedback";

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** One accepted post: its form fields and its files (part name to file content). */
    public static class Post {
        public final String token;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Post(String token) {
            this.token = token;
        }

        public String field(String name) {
            return fields.get(name);
        }

        public String fileText(String name) {
            byte[] data = files.get(name);
            return data == null ? null : new String(data, StandardCharsets.UTF_8);
        }
    }

    private final Set<String> mTokens = new HashSet<>();
    private final List<Post> mPosts = new ArrayList<>();

    /** Lets posts that carry this bearer token in. */
    public synchronized void acceptToken(String token) {
        mTokens.add(token);
    }

    /** Posts with this token are refused with 401 from now on. */
    public synchronized void revokeToken(String token) {
        mTokens.remove(token);
    }

    public synchronized List<Post> posts() {
        return new ArrayList<>(mPosts);
    }

    /** Waits until at least count posts have been accepted, or the time is up; returns them. */
    public synchronized List<Post> awaitPosts(int count, long millis) throws InterruptedException {
        // Counted in slices of wait() rather than from the clock, which a test may hold still.
        for (long slices = millis / 50; mPosts.size() < count && slices > 0; slices--) {
            wait(50);
        }
        return posts();
    }

    @Override
    protected void handle(Request request) throws IOException {
        if (!"POST".equals(request.method) || !ROUTE.equals(request.path)) {
            request.notFound();
            return;
        }
        String authorization = request.header("Authorization");
        String token = authorization != null && authorization.startsWith("Bearer ")
                ? authorization.substring("Bearer ".length()).trim() : null;
        synchronized (this) {
            if (token == null || !mTokens.contains(token)) {
                request.exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer");
                request.sendJson(401, Collections.singletonMap("error", "invalid_token"));
                return;
            }
        }
        String type = request.header("Content-Type");
        Matcher boundary = type == null ? null : BOUNDARY.matcher(type);
        if (boundary == null || !type.startsWith("multipart/form-data") || !boundary.find()) {
            request.sendJson(400, Collections.singletonMap("error", "multipart/form-data expected"));
            return;
        }
        Post post = new Post(token);
        parseMultipart(request.body, boundary.group(1), post);
        if (!post.fields.containsKey("Description")) {
            request.sendJson(400, Collections.singletonMap("error", "Description missing"));
            return;
        }
        synchronized (this) {
            mPosts.add(post);
            notifyAll();
        }
        request.sendJson(200, Collections.singletonMap("received", post.fields.size() + post.files.size()));
    }

    /** Splits the body on the boundary; each part is headers, a blank line, then its content. */
    private static void parseMultipart(byte[] body, String boundary, Post post) {
        // ISO-8859-1 keeps one char per byte, so binary parts come back unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        String[] sections = text.split(Pattern.quote(delimiter), -1);
        for (int i = 1; i < sections.length; i++) {
            String section = sections[i];
            if (section.startsWith("--")) {
                break;
            }
            section = stripLeadingBreak(section);
            int headerEnd = section.indexOf("\r\n\r\n");
            int gap = 4;
            int lfEnd = section.indexOf("\n\n");
            if (headerEnd < 0 || (lfEnd >= 0 && lfEnd < headerEnd)) {
                headerEnd = lfEnd;
                gap = 2;
            }
            if (headerEnd < 0) {
                continue;
            }
            String headers = section.substring(0, headerEnd);
            String content = stripTrailingBreak(section.substring(headerEnd + gap));
            Matcher name = NAME.matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher fileName = FILENAME.matcher(headers);
            if (fileName.find()) {
                post.fileNames.put(name.group(1), fileName.group(1));
                post.files.put(name.group(1), data);
            } else {
                post.fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static String stripLeadingBreak(String s) {
        return s.startsWith("\r\n") ? s.substring(2) : s.startsWith("\n") ? s.substring(1) : s;
    }

    private static String stripTrailingBreak(String s) {
        return s.endsWith("\r\n") ? s.substring(0, s.length() - 2) : s.endsWith("\n") ? s.substring(0, s.length() - 1) : s;
    }
}

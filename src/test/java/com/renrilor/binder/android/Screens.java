package com.renrilor.binder.android;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: waiting for the app's background work, reading what a screen shows, and posting a web page's form. */
public final class Screens {

    private Screens() {
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 20 s. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Waits, at most 10 s, for the threads the app started by hand (new Thread(...), such as the
     * quota update's) to end, so that none of them posts into the next test's main looper.
     */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!thread.isDaemon() && thread.getName().matches("Thread-\\d+")) {
                thread.join(Math.max(1, end - System.currentTimeMillis()));
            }
        }
    }

    /** Runs the services the app started, one instance per service (kept in services), until the condition holds. */
    public static void runServicesUntil(final Application app, final Map<Class<?>, ServiceController<? extends Service>> services,
                                        String what, final Callable<Boolean> condition) throws Exception {
        await(what, new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                Intent started;
                while ((started = shadowOf(app).getNextStartedService()) != null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                    ServiceController<? extends Service> service = services.get(type);
                    if (service == null) {
                        service = Robolectric.buildService(type, started).create();
                        services.put(type, service);
                    }
                    service.withIntent(started).startCommand(0, 0);
                }
                return condition.call();
            }
        });
    }

    /** Lets the main looper's clock run on, so delayed work such as croutons happens. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The text of every TextView (buttons and fields included) under the view that is shown and
     * at least partly inside the window, in order.
     */
    public static List<String> visibleText(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** True when some shown text under the view contains the given text. */
    public static boolean shows(View root, String text) {
        for (String shown : visibleText(root)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** A field of one of the app's objects, such as what the object graph injected into it. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object holder, String name) throws Exception {
        for (Class<?> type = holder.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(holder);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** As a browser: loads the web page, posts its form with this body, and gives where the server redirects. */
    public static String submitForm(String pageUrl, String body) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(pageUrl).openConnection();
        assertEquals(200, page.getResponseCode());
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\"").matcher(read(page.getInputStream()));
        assertTrue(form.find());
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(pageUrl), form.group(1).replace("&amp;", "&")).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: waiting for the app's background work, and reading what a screen shows. */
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
}

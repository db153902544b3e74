package com.brinotro.xdd.yuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import xddserver.XddServer;

/**
 * Runs the app in Robolectric as a phone would: the manifest's launcher first, then each screen
 * the app starts, with the server stand-in (stubs/server) as the HTTP proxy the app uses off
 * Wi-Fi. Used by the start command (AppStart) and the job tests.
 */
public final class AppDriver {

    public Activity current;
    private ActivityController<? extends Activity> controller;

    /** A screen left below another, and the request code the one above was started with (or -1). */
    private static final class Below {
        final ActivityController<? extends Activity> controller;
        final Intent started;
        final int requestCode;

        Below(ActivityController<? extends Activity> controller, Intent started, int requestCode) {
            this.controller = controller;
            this.started = started;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Below> backStack = new ArrayDeque<>();

    /** The stand-in's port: the app's HTTP client keeps the proxy's port for the whole process. */
    private static int port;

    /**
     * Starts the server stand-in, fresh from its seed, on a free loopback port (the one of the
     * last start, if any) and points the Android proxy at it.
     */
    public static int startServer() throws Exception {
        port = XddServer.start(port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    public static void stopServer() {
        XddServer.stop();
    }

    /** Opens the activity that the manifest names as the launcher. */
    public Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return open(main);
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(type, intent).setup();
        current = controller.get();
        return current;
    }

    /**
     * Lets the app run for the given time: the main looper's clock moves on, and work that the
     * app's background threads post back is handled as it arrives.
     */
    public void run(long millis) throws InterruptedException {
        long step = 50;
        for (long t = 0; t < millis; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(step / 5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run until the condition holds or the given time is up; returns whether it held. */
    public boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long t = 0; t <= millis; t += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * Waits up to the given time for the app to start another screen, then opens it; a screen
     * that is not finishing stays below it, stopped. When the current screen finishes without
     * starting another, the one below comes back (with the result, if it asked for one).
     */
    public Activity follow(long millis) throws Exception {
        for (long t = 0; t <= millis; t += 100) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                IntentForResult forResult = shadowOf(current).getNextStartedActivityForResult();
                if (current.isFinishing()) {
                    controller.pause().stop().destroy();
                } else {
                    controller.pause().stop();
                    backStack.push(new Below(controller, next,
                            forResult != null && forResult.intent.filterEquals(next) ? forResult.requestCode : -1));
                }
                return open(next);
            }
            if (current.isFinishing() && !backStack.isEmpty()) {
                ShadowActivity finished = shadowOf(current);
                controller.pause().stop().destroy();
                Below below = backStack.pop();
                controller = below.controller.restart();
                current = controller.get();
                if (below.requestCode != -1) {
                    shadowOf(current).receiveResult(below.started, finished.getResultCode(), finished.getResultIntent());
                }
                controller.resume().visible();
                return current;
            }
            run(100);
        }
        return null;
    }

    /** Closes every screen, as leaving the app with Back would; their tasks are interrupted. */
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        while (!backStack.isEmpty()) {
            backStack.pop().controller.destroy();
        }
        controller = null;
    }

    public <T extends View> T view(int id) {
        return current.findViewById(id);
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    public void click(int id) {
        view(id).performClick();
    }

    /**
     * Clicks the shown view with this text, in the topmost of the screen's dialogs and popups
     * that has one, else on the screen; returns whether one was found.
     */
    public boolean clickText(String text) {
        List<View> roots = windows();
        roots.add(current.getWindow().getDecorView());
        for (View root : roots) {
            View v = findText(root, text);
            if (v != null) {
                return v.performClick();
            }
        }
        return false;
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && v.hasOnClickListeners() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The roots of the current screen's shown dialogs and popups, topmost first. */
    private List<View> windows() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        View decor = current.getWindow().getDecorView();
        List<View> roots = new ArrayList<>();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root != decor && root.isShown() && lp != null
                    && (lp.token == decor.getWindowToken() || lp.token == current.getWindow().getAttributes().token)) {
                roots.add(0, root);
            }
        }
        return roots;
    }

    /** Clicks the shown one of the views with this id (pages of a pager repeat their ids). */
    public void clickShown(int id) {
        clickShown(current.getWindow().getDecorView(), id);
    }

    private boolean clickShown(View v, int id) {
        if (!v.isShown()) {
            return false;
        }
        if (v.getId() == id) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickShown(g.getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Swipes a pager through all its pages to the last one. */
    public void swipeToEnd(int pagerId) throws InterruptedException {
        ViewPager pager = view(pagerId);
        for (int i = pager.getCurrentItem() + 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            run(300);
        }
    }

    /** The texts and controls of the visible views of the current screen, one a line. */
    public String describe() {
        StringBuilder out = new StringBuilder(current.getClass().getSimpleName()).append('\n');
        describe(current.getWindow().getDecorView(), 1, out);
        List<View> windows = windows();
        Collections.reverse(windows);
        for (View root : windows) {
            out.append("  over it:\n");
            describe(root, 1, out);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && !shadowOf(toast).isCancelled()) {
            out.append("  toast: \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
        }
        return out.toString();
    }

    private void describe(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (text.length() == 0 && t.getHint() != null) {
                text = "(" + t.getHint() + ")";
            }
            if (text.length() > 0 || v.isClickable()) {
                line = kind(v) + " \"" + text.replace('\n', ' ') + "\"";
                if (v instanceof Checkable) {
                    line += ((Checkable) v).isChecked() ? " [x]" : " [ ]";
                }
            }
        } else if (v instanceof ImageView && v.isClickable()) {
            line = kind(v);
        }
        if (line != null) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(line).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), depth + 1, out);
            }
        }
    }

    private String kind(View v) {
        String name = v.getClass().getSimpleName();
        if (v.getId() > 0) {
            try {
                name += "#" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                // an id made at run time has no name
            }
        }
        return name;
    }

    /** Draws the current screen into a PNG file; returns false where nothing could be drawn. */
    public boolean screenshot(File file) {
        // a frame passes first, so that views changed since the last one are laid out again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = current.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        List<View> windows = windows();
        Collections.reverse(windows);
        for (View window : windows) {
            // dialogs and popups over the screen, centred, dimming it as they ask
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            return false;
        }
    }
}

package com.brinotro.xdd.yuan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import xddserver.XddServer;

/**
 * Runs the app in Robolectric as a phone would: the manifest's launcher first, then each screen
 * the app starts, with the server stand-in (stubs/server) as the HTTP proxy the app uses off
 * Wi-Fi. Used by the start command (AppStart) and the job tests.
 */
public final class AppDriver {

    public Activity current;
    private ActivityController<? extends Activity> controller;

    /** Starts the server stand-in on a free loopback port and points the Android proxy at it. */
    public static int startServer() throws Exception {
        int port = XddServer.start(0);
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

    /** Waits up to the given time for the app to start another screen, then opens it. */
    public Activity follow(long millis) throws Exception {
        for (long t = 0; t <= millis; t += 100) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                if (current != null && current.isFinishing()) {
                    controller.pause().stop().destroy();
                }
                return open(next);
            }
            run(100);
        }
        return null;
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
        View root = current.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            return false;
        }
    }
}

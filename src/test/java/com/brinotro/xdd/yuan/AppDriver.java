package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.activity.CropImageActivity;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.ImageChooseActivity;
import com.brinotro.xdd.yuan.ui.activity.SignInActivity;
import com.brinotro.xdd.yuan.ui.adapter.NoteListAdapter;
import com.brinotro.xdd.yuan.util.NotesUpdater;
import com.brinotro.xdd.yuan.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import xddserver.XddServer;

/**
 * Runs the app in Robolectric as a phone would: the manifest's launcher first, then each screen
 * the app starts, with the server stand-in (stubs/server) as the HTTP proxy the app uses off
 * Wi-Fi. Used by the start command (AppStart) and, as a rule, by the job tests: the stand-in
 * starts before each test, and after it the screens close, the phone is signed out and the
 * stand-in stops.
 */
public final class AppDriver extends ExternalResource {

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

    /** The app's running services by class name: created on their first start, destroyed when stopped. */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** The stand-in's port: the app's HTTP client keeps the proxy's port for the whole process. */
    private static int port;

    /** What the rule does after a test, between closing the screens and stopping the stand-in. */
    private final Runnable signOut;

    /** A driver whose rule signs every account out after a test. */
    public AppDriver() {
        this(AccountDao::deactivateAllAccounts);
    }

    /** A driver whose rule cleans up this way after a test, once the screens are closed. */
    public AppDriver(Runnable signOut) {
        this.signOut = signOut;
    }

    @Override
    protected void before() throws Exception {
        // in each test's own environment: Robolectric sets the security providers per test, and
        // the stand-in's TLS hangs when made under Conscrypt
        startServer();
    }

    @Override
    protected void after() {
        close();
        signOut.run();
        stopServer();
    }

    /**
     * Starts the server stand-in, fresh from its seed, on a free loopback port (the one of the
     * last start, if any) and points the Android proxy at it. The phone has a memory card (which
     * the app's StoragePaths notes once, when it loads), a back camera and its media store.
     */
    public static int startServer() throws Exception {
        for (int tries = 1; ; tries++) {
            try {
                port = XddServer.start(port);
                break;
            } catch (BindException e) {
                // another socket of the machine may hold the port a moment, between two starts
                if (tries == 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoragePaths.setSdCardMounted(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        PhoneMediaStore.install();
        // the app's process starts afresh: no refresh of notes runs (one cut off when the last test
        // ended leaves the process-wide flag set)
        NotesUpdater.updating = false;
        return port;
    }

    public static void stopServer() {
        XddServer.stop();
    }

    /** The port the stand-in listens on, on the loopback address. */
    public static int port() {
        return port;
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
        controller = Robolectric.buildActivity(type, intent).create();
        // as on a phone, a screen that finishes in onCreate is not started
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        current = controller.get();
        return current;
    }

    /** Recreates the current screen, as turning the phone does: its state is saved and a new one restores it. */
    public Activity recreate() throws InterruptedException {
        settleTasks();
        controller.recreate();
        current = controller.get();
        return current;
    }

    /**
     * Lets the app run for the given time: the main looper's clock moves on, work that the
     * app's background threads post back is handled as it arrives, and services run as started.
     */
    public void run(long millis) throws InterruptedException {
        long step = 50;
        for (long t = 0; t < millis; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            runServices();
            Thread.sleep(step / 5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands each service start and stop the app asked for to the service, as Android would. */
    @SuppressWarnings("unchecked")
    private void runServices() {
        services.values().removeIf(service -> {
            boolean stopped = shadowOf(service.get()).isStoppedBySelf();
            if (stopped) {
                service.destroy();
            }
            return stopped;
        });
        Intent stopped;
        while ((stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(stopped.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = started.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), started).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            service.withIntent(started).startCommand(0, 1);
        }
    }

    /**
     * Lets the app run until the condition holds or the given time is up, on the app's clock and
     * on the wall clock (the server answers in real time); returns whether it held.
     */
    public boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (long t = 0; t <= millis || System.currentTimeMillis() < end; t += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * Waits up to the given time (as runUntil) for the app to start another screen, then opens it;
     * a screen that is not finishing stays below it, stopped. When the current screen finishes
     * without starting another, the one below comes back (with the result, if it asked for one).
     */
    public Activity follow(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        for (long t = 0; t <= millis || System.currentTimeMillis() < end; t += 100) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                settleTasks();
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

    /**
     * Lets the tasks in flight end, for up to two seconds, before a screen is paused, as a user
     * waits for a screen to load before leaving it: a screen's pause aborts its tasks, and an
     * abort that meets a response being read can put a shut connection back in the HTTP client's
     * pool, which then fails the next request.
     */
    private void settleTasks() throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t instanceof TaskRunner.TaskHandle && t.isAlive())) {
            run(50);
        }
    }

    /**
     * Answers the screen of another app (a gallery, a camera) that the current screen started
     * for a result, as that app would; returns the intent it was started with.
     */
    public Intent answer(int resultCode, Intent data) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(current).getNextStartedActivityForResult(); // answered: follow pairs the next screen with its own request
        shadowOf(current).receiveResult(started, resultCode, data);
        return started;
    }

    /** Waits until no progress dialog shows. */
    public void settle() throws Exception {
        assertTrue(runUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return !(dialog instanceof ProgressDialog && dialog.isShowing());
        }, 20000));
    }

    /** A picture of one colour in the app's cache, as a gallery would hand it. */
    public static Uri pictureInCache(String name, int color) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream os = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return Uri.fromFile(picture);
    }

    /** On the image chooser: the picture is picked from the gallery and cropped, back to the chooser. */
    public void pickAndCrop(Uri picture) throws Exception {
        assertTrue(clickItem("从相册选择"));
        run(300);
        answer(Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(follow(5000) instanceof CropImageActivity);
        settle();
        click(R.id.saveCrop);
        assertTrue(follow(20000) instanceof ImageChooseActivity);
    }

    /** Taps the view as a finger would: a press and a release at its centre, through its window. */
    public void tap(View v) throws InterruptedException {
        float[] at = centre(v);
        long now = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        run(500);
    }

    /** Presses the view at its centre and holds it a second, as for its context menu, then lets go. */
    public void longPress(View v) throws InterruptedException {
        float[] at = centre(v);
        long now = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        run(1000);
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                at[0], at[1], 0));
        run(300);
    }

    /** The view's centre in its window. */
    private static float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new float[] { at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f };
    }

    /**
     * Pulls the list down from its top as a finger would, well past its header, and lets go;
     * frames pass between the moves, so the list lays out what it pulled.
     */
    public void pullDown(int listId) throws InterruptedException {
        AbsListView list = view(listId);
        list.setSelection(0);
        run(100);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 40; y <= 400; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 10, 10 + y, 0));
            run(50);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 450, MotionEvent.ACTION_UP, 10, 410, 0));
        run(500);
    }

    /** Gives each SurfaceView of the screen its surface, as the phone does once the screen shows. */
    public void createSurfaces() {
        createSurfaces(current.getWindow().getDecorView());
    }

    private static void createSurfaces(View v) {
        if (v instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                createSurfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Clicks the shown list item (of a dialog's list, too) that shows this text; returns whether one was found. */
    public boolean clickItem(String text) {
        List<View> roots = windows();
        roots.add(current.getWindow().getDecorView());
        for (View root : roots) {
            View v = findShownText(root, text);
            for (; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    return list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
            }
        }
        return false;
    }

    /** Closes every screen, as leaving the app with Back would; their tasks are interrupted. */
    public void close() {
        try {
            settleTasks();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        while (!backStack.isEmpty()) {
            backStack.pop().controller.destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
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
     * Signs in afresh: closes every screen, signs every account out and signs in on a new sign-in
     * screen; returns the screen that follows (null if none does in two minutes).
     */
    public Activity signIn(String account, String password) throws Exception {
        close();
        AccountDao.deactivateAllAccounts();
        open(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
        return signInHere(account, password);
    }

    /** Signs in on the sign-in screen shown; returns the screen that follows (null if none does in two minutes). */
    public Activity signInHere(String account, String password) throws Exception {
        type(R.id.login_name, account);
        type(R.id.edit_passwd, password);
        click(R.id.btn_submit);
        return follow(120000);
    }

    /** Signs in afresh and waits for the home tab's notes from the server. */
    public void signInToNotes(String account, String password) throws Exception {
        // the last account's notes arrive before it leaves: one fetch of notes runs at a time
        assertTrue(runUntil(() -> !NotesUpdater.updating, 10000));
        assertTrue(signIn(account, password) instanceof HomeActivity);
        // the notes kept on the phone come first, then the server's (the glow while they load)
        View loading = view(R.id.cover_refresh_glow);
        assertTrue(runUntil(() -> timeline().getCount() > 0 && loading.getVisibility() != View.VISIBLE
                && !NotesUpdater.updating, 30000));
    }

    /** The notes of the screen's timeline: the home tab's, or a class's or user's. */
    public NoteListAdapter timeline() {
        ListView list = view(R.id.timeline_list_view);
        return (NoteListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Taps the home screen's tab at this place (0 home, 1 communicate, 2 publish, 3 manage, 4 me). */
    public void tab(int index) {
        ((TabHost) view(R.id.tab_host)).getTabWidget().getChildTabViewAt(index).performClick();
    }

    /** Taps the publish tab's "+" and the composer's entry with this label; returns the screen that follows (null if none). */
    public Activity compose(String entry) throws Exception {
        tab(2);
        run(500);
        Activity screen = clickItem(entry) ? follow(3000) : null;
        run(500);
        return screen;
    }

    /** Opens the settings from the me tab's title button; returns the screen that follows. */
    public Activity openSettings() throws Exception {
        tab(4);
        run(1000);
        clickShown(R.id.common_title_right_clickable);
        return follow(5000);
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

    /**
     * Clicks the row that shows this text: the nearest of the text's view and its ancestors that
     * has a click listener, in the topmost window that shows the text; returns whether one was found.
     */
    public boolean clickRow(String text) {
        List<View> roots = windows();
        roots.add(current.getWindow().getDecorView());
        for (View root : roots) {
            for (View v = findShownText(root, text); v != null;
                    v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        return false;
    }

    /** The shown view of the screen with this text, or null. */
    public View find(String text) {
        return findShownText(current.getWindow().getDecorView(), text);
    }

    private static View findShownText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findShownText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** The roots of the current screen's shown dialogs and popups, and of floating bars, topmost first. */
    private List<View> windows() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        View decor = current.getWindow().getDecorView();
        List<View> roots = new ArrayList<>();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root != decor && root.isShown() && lp != null
                    && (lp.token == decor.getWindowToken() || lp.token == current.getWindow().getAttributes().token
                            || lp.type == WindowManager.LayoutParams.TYPE_PHONE)) {
                roots.add(0, root);
            }
        }
        return roots;
    }

    /** Clicks the link (a clickable span of a shown text) that reads this text; returns whether one was found. */
    public boolean clickLink(String text) {
        return clickLink(current.getWindow().getDecorView(), text);
    }

    private static boolean clickLink(View v, String text) {
        if (!v.isShown()) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText() instanceof Spanned) {
            Spanned spanned = (Spanned) ((TextView) v).getText();
            for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)))) {
                    link.onClick(v);
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickLink(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the shown one of the views with this id (pages of a pager repeat their ids). */
    public void clickShown(int id) {
        clickShown(current.getWindow().getDecorView(), id);
    }

    /** Clicks the shown view with this id in the topmost of the screen's windows that has one (dialogs, popups, floating bars). */
    public boolean clickOver(int id) {
        for (View root : windows()) {
            if (clickShown(root, id)) {
                return true;
            }
        }
        return false;
    }

    /** Whether one of the screen's windows (dialogs, popups, floating bars) shows a view with this id. */
    public boolean shownOver(int id) {
        for (View root : windows()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) {
                return true;
            }
        }
        return false;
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
            // a floating bar at its place at the top
            boolean top = lp.type == WindowManager.LayoutParams.TYPE_PHONE;
            canvas.translate(top ? lp.x : (root.getWidth() - window.getWidth()) / 2f,
                    top ? lp.y : (root.getHeight() - window.getHeight()) / 2f);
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

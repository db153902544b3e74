/*
 * Drives the head's phone through a web sign-in by QR code against the local server on
 * AppDriver.port(). web() plays the web page: it asks for a new code, then polls that code's
 * state. openScanner() signs the head in and walks to the capture screen, and surfaceUp() fires
 * the preview surface's callbacks. showToCamera() then builds an NV21 frame holding the code and
 * hands it to the camera's preview callback. Each test gets the code's text and uuid first and
 * brings up the surface before showing the code, because showToCamera reads the camera that the
 * capture screen holds.
 */
package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.ScanCodeCaptureActivity;
import com.brinotro.xdd.yuan.ui.activity.ScanFinishConfirmActivity;
import com.brinotro.xdddev.krcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import xddserver.XddServer;

/**
 * Signing in on the school's web site by scanning the QR code its page shows, from the manage
 * tab's 导入幼儿园资料: the phone's camera sees the code, and the head confirms or cancels.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ScanSignInTest {

    @Rule
    public final AppDriver app = new AppDriver();

    /** What the web page asks the stand-in for: a new sign-in code, or the state of one. */
    private JSONObject web(String path, String form) throws Exception {
        // Proxy.NO_PROXY sends the request straight to the loopback port even when the JVM has a
        // proxy configured; every path the page uses sits under /2/.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.port() + "/2/" + path)
                .openConnection(Proxy.NO_PROXY);
        // A null form means a plain GET, used to poll a code's state. A form turns the request
        // into a urlencoded POST, because setDoOutput(true) switches HttpURLConnection from GET to
        // POST.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // The whole body is read as UTF-8 JSON and only its data object is returned. An error
        // status makes getInputStream throw, which fails the test there.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONObject("data");
    }

    /** The head signed in, from the manage tab's guide to the scanner, its camera showing. */
    private void openScanner() throws Exception {
        assertTrue(app.signIn("13900000001", "yuan2024") instanceof HomeActivity);
        // Tab 3 is the manage tab, where the 导入幼儿园资料 row sits.
        app.tab(3);
        // The pause lets the tab's rows load before clickRow looks for them.
        app.run(1000);
        assertTrue(app.clickRow("导入幼儿园资料"));
        app.run(300);
        assertTrue(app.clickText("扫一扫"));
        assertTrue(app.follow(5000) instanceof ScanCodeCaptureActivity);
        // Robolectric's fake surface holder never calls surfaceCreated by itself, so the surface
        // has to be brought up by hand after the capture screen opens.
        surfaceUp();
    }

    /** The scanner's preview surface comes up, and with it the camera. */
    private void surfaceUp() throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) app.view(R.id.preview_view))
                .getFakeSurfaceHolder();
        // The loop runs over a copy, so a callback that adds or removes callbacks during the call
        // cannot disturb it.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Lets the work that the callbacks queued run before the test goes on.
        app.run(300);
    }

    /**
     * The camera sees the code in the middle of its picture: a preview frame in NV21. Some codes
     * mislead the reader's finder-pattern search when held straight, so the phone is turned a
     * quarter at a time until ZXing itself can read the frame, as a user turns it.
     */
    private void showToCamera(String code) throws Exception {
        CameraManager cameras = ((ScanCodeCaptureActivity) app.current).getCameraManager();
        // The manager's private camera field is read by reflection, because the frame has to be
        // fed through that Camera's shadow.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(cameras);
        Point size = cameras.getPreviewSize();
        // The code takes three quarters of the shorter side. For example, a 1920x1080 preview
        // gives 1080*3/4 = 810 pixels, which leaves a white margin around the code.
        int side = Math.min(size.x, size.y) * 3 / 4;
        // QRCodeWriter may return a matrix larger than asked if the code needs more modules, so
        // the placement below uses qr.getWidth() and qr.getHeight(), not side.
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size Y plane followed by an interleaved VU plane of half that size.
        // For 1920x1080 that is 2,073,600 * 3 / 2 = 3,110,400 bytes.
        byte[] frame = new byte[size.x * size.y * 3 / 2];
        // There are at most four tries. rotate90 runs only after a failed try, so if no turn
        // decodes, the frame last built (three turns) is still the one sent.
        for (int turns = 0; turns < 4; turns++, qr.rotate90()) {
            // The value 128 leaves the chroma plane neutral, so the frame has no colour. Every Y
            // byte is written again below.
            Arrays.fill(frame, (byte) 128);
            // Centres the code. For example, (1920 - 810) / 2 = 555 pixels from the left.
            int left = (size.x - qr.getWidth()) / 2;
            int top = (size.y - qr.getHeight()) / 2;
            for (int y = 0; y < size.y; y++) {
                for (int x = 0; x < size.x; x++) {
                    // A set bit of the code is dark (0), and everything outside the code's square
                    // stays white (255), which is the quiet zone a reader needs around it.
                    boolean dark = x >= left && y >= top && x - left < qr.getWidth() && y - top < qr.getHeight()
                            && qr.get(x - left, y - top);
                    frame[y * size.x + x] = (byte) (dark ? 0 : 255);
                }
            }
            try {
                // ZXing's own reader checks the frame. PlanarYUVLuminanceSource reads only the Y
                // plane, and the first turn that decodes stops the turning.
                new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(frame, size.x, size.y, 0, 0, size.x, size.y, false))));
                break;
            } catch (NotFoundException e) {
                // turn it further
            }
        }
        // Delivers the frame to the preview callback registered on the shadowed Camera, the way a
        // real preview frame would arrive.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void scannedWebSignInIsConfirmed() throws Exception {
        // The domain form asks for a new code. Its data carries text, which is what the QR
        // encodes, and uuid, which is the key for polling.
        JSONObject page = web("qrcode", "domain=www.example.com");
        openScanner();
        showToCamera(page.getString("text"));
        assertTrue(app.follow(10000) instanceof ScanFinishConfirmActivity);
        // Right after the scan, before the head chooses, the page reads state 2.
        assertEquals(2, web("qrcode/" + page.getString("uuid"), null).getInt("state"));

        app.click(R.id.confirm_signin);
        assertTrue(app.follow(10000) instanceof HomeActivity);
        JSONObject signedIn = web("qrcode/" + page.getString("uuid"), null);
        // After confirming, the state is 3, and the code now carries the head's server id as
        // userId.
        assertEquals(3, signedIn.getInt("state"));
        assertEquals(XddServer.user("13900000001").getString("id"), signedIn.getString("userId"));
    }

    @Test
    public void backBeforeScanningLeavesAndCancelTellsThePage() throws Exception {
        JSONObject page = web("qrcode", "domain=www.example.com");
        openScanner();
        // Back is sent as a bare key-down event on the capture screen before any frame has
        // arrived.
        app.current.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(app.follow(5000) instanceof HomeActivity);
        // Leaving without a scan must not raise the app's generic error toast.
        assertNotEquals("出错了，请稍后再试", ShadowToast.getTextOfLatestToast());

        // 扫一扫 is tapped again from the screen now shown, and the new capture screen needs its own
        // surface brought up.
        assertTrue(app.clickText("扫一扫"));
        assertTrue(app.follow(5000) instanceof ScanCodeCaptureActivity);
        surfaceUp();
        showToCamera(page.getString("text"));
        assertTrue(app.follow(10000) instanceof ScanFinishConfirmActivity);
        app.click(R.id.common_cancel);
        assertTrue(app.follow(10000) instanceof HomeActivity);
        // Cancelling on the confirm screen leaves the code in state 4.
        assertEquals(4, web("qrcode/" + page.getString("uuid"), null).getInt("state"));
    }
}

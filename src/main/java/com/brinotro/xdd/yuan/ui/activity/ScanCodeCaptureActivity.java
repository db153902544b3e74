/*
 * Runs a camera barcode scan screen and turns the decoded text into a server request. onResume
 * builds a fresh CameraManager and either opens it at once, when the preview surface survived a
 * pause, or waits for surfaceCreated to do so. initCamera opens the driver and creates the
 * CaptureActivityHandler, which hands decoded results to handleDecode. handleDecode cuts two
 * values out of the text and runs a QrCodeRequest scan task, keeping the first value in
 * resultText. onPause undoes this in order: it quits the handler, pauses the inactivity timer,
 * stops the ambient light manager and only then closes the camera driver.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.google.zxing.DecodeHintType;
import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.QrCodeRequest;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.views.TitleActionBar;
import com.brinotro.xdddev.krcode.camera.CameraManager;
import com.brinotro.xdddev.krcode.capture.CaptureActivityHandler;
import com.brinotro.xdddev.krcode.capture.FinishListener;
import com.brinotro.xdddev.krcode.capture.InactivityTimer;
import com.brinotro.xdddev.krcode.light.AmbientLightManager;
import com.brinotro.xdddev.krcode.view.ViewfinderView;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * @Description :This activity opens the camera and scans the kindergarten code
 *              on a background thread. It draws a viewfinder to help the user
 *              place the code correctly and sends the scanned uuid and domain
 *              to the server.
 */
public class ScanCodeCaptureActivity extends BaseActivity
		implements SurfaceHolder.Callback, TitleActionBar.ButtonClickListener {

	/**
	 * Created by initCamera and set back to null in onPause, so it is null from a pause until the
	 * next successful initCamera.
	 */
	CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * A result held for replay: initCamera posts it to the new handler as decode_succeeded and
	 * then clears it.
	 */
	private com.google.zxing.Result lastResult;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether to open
	 * the camera now or wait for the callback.
	 */
	boolean hasSurface;
	private Collection<com.google.zxing.BarcodeFormat> decodeFormats;
	private Map<DecodeHintType, ?> decodeHints;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	AmbientLightManager ambientLightManager;
	CameraManager cameraManager;
	/**
	 * Set by handleDecode from the scanned text; once it is non-null, the back button starts a
	 * request with it instead of closing the screen.
	 */
	String resultText;
	public int pendingAction;

	/**
	 * Runs the ScanCodeLoopTask with its finish callback and shows a task dialog bound to that
	 * task handle.
	 */
	void startScanAnalysis() {
		showTaskDialog(R.string.edit_kindergarten_scan_analysis,
				TaskRunner.run(new ScanCodeLoopTask(this), new ScanCodeFinishCallback(this)), true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keep the screen on during scanning, to build a better user
		// experience.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.scan_code_capture_layout);
		TitleActionBar titleActionBar = (TitleActionBar) this.findViewById(R.id.common_title);
		titleActionBar.configure(3, getString(R.string.common_back), 0,
				getString(R.string.edit_kindergarten_code), 0, null, 0);
		titleActionBar.setActionListener(this);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		ambientLightManager = new AmbientLightManager(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is quit before the camera driver is closed below; nulling it makes the next
		// initCamera build a new one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}

		inactivityTimer.onPause();
		ambientLightManager.stop();
		cameraManager.closeDriver();

		// Without a surface, the callback added in onResume is still registered; removing it keeps
		// a surface created while paused from opening the camera.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		inactivityTimer.shutdown();
		viewfinderView.release();
	}
	
	// 处理返回的点击事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = true;
		// Menu goes to the default handling, and every other key is reported handled with no
		// action.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// As the title's back button: before a code is scanned there is nothing to cancel.
			onButtonClicked(TitleActionBar.ClickTarget.TARGET_LEFT);
			break;

		case KeyEvent.KEYCODE_MENU:
			handle = super.onKeyDown(keyCode, event);
			break;
		}
		return handle;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new CameraManager is made on every resume because onPause closed the previous driver;
		// the viewfinder and the light manager are pointed at this one.
		cameraManager = new CameraManager(this);
		viewfinderView.setCameraManager(cameraManager);
		viewfinderView.setVisibility(View.VISIBLE);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		ambientLightManager.start(cameraManager);
		inactivityTimer.onResume();
		// Cleared on each resume, so a handler built later in initCamera gets null for both.
		decodeFormats = null;
		characterSet = null;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getDialogContext() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	// 得到扫描后的结果
	public void handleDecode(com.google.zxing.Result obj) {

		// Any decode, recognised or not, first reports activity to the inactivity timer.
		inactivityTimer.onActivity();
		String scanContent = obj.getText();
		// The text must hold both keys in the order that hasCodeFields checks; anything else shows
		// an alert whose OK button goes to a FinishListener.
		if (scanContent != null && !"".equals(scanContent) && hasCodeFields(scanContent)) {
			int uuidIndex = scanContent.indexOf("uuid");
			int domainIndex = scanContent.indexOf("domain");
			// Example: with "uuid" at index 2, "domain" at 30 and a length of 50, resultText is
			// characters 9 to 26 and domain is characters 39 to 47, since substring ends are
			// exclusive.
			resultText = scanContent.substring(uuidIndex + 7, domainIndex - 3);
			String domain = scanContent.substring(domainIndex + 9, scanContent.length() - 2);
			// The scan request runs through TaskRunner and is registered with addTask;
			// ScanCodeResultCallback receives its outcome.
			TaskRunner.TaskHandle task = TaskRunner.run(QrCodeRequest.createScan(resultText, domain),new ScanCodeResultCallback(this));
			this.addTask(task);
		} else {
			String msg = this.getString(R.string.edit_kindergarten_scan_code_unrecognized);
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(this.getString(R.string.edit_kindergarten_scan_code_alert));
			dialog.setMessage(msg);
			dialog.setPositiveButton(this.getString(R.string.common_sure), new FinishListener(this));
			dialog.show();
		}
	}

	// Checks that the uuid and domain values can be cut out of the scanned text.
	private static boolean hasCodeFields(String scanContent) {
		// indexOf finds the first occurrence of each key. The four tests are the bounds of the
		// substring calls in handleDecode: both keys are found, the uuid slice does not end before
		// it starts, and the domain slice fits before the last two characters, so those calls
		// cannot throw.
		int uuidIndex = scanContent.indexOf("uuid");
		int domainIndex = scanContent.indexOf("domain");
		return uuidIndex >= 0 && domainIndex >= 0 && uuidIndex + 7 <= domainIndex - 3
				&& domainIndex + 9 <= scanContent.length() - 2;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// Returns early when there is no holder or the driver is already open, so repeated calls
		// do not reopen the camera.
		if (surfaceHolder == null) {
			return;
		}
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);

			// The handler is built only when none exists; it is reset to null only in onPause.
			if (handler == null) {
				handler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
			}

			if (handler != null) {
				if (lastResult != null) {
					Message message = Message.obtain(handler, R.id.decode_succeeded, lastResult);
					handler.sendMessage(message);
				}
				lastResult = null;
			}
		} catch (IOException ioe) {
			showCameraErrorDialog();
		} catch (RuntimeException e) {
			showCameraErrorDialog();
		}
	}

	private void showCameraErrorDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(this.getString(R.string.edit_kindergarten_scan_code_alert));
		dialog.setMessage(this.getString(R.string.camera_open_failed));
		dialog.setPositiveButton(this.getString(R.string.common_sure), new FinishListener(this));
		// Cancelling the dialog goes to a FinishListener just like the OK button.
		dialog.setOnCancelListener(new FinishListener(this));
		dialog.show();
	}

	@Override
	public void onButtonClicked(int buttonIndex) {
		// Button indexes are one-based: index 1 picks the first entry of ClickTarget.values().
		int target = TitleActionBar.ClickTarget.values()[buttonIndex - 1];
		switch (target) {
		case TitleActionBar.ClickTarget.TARGET_LEFT:
			if (resultText == null) {
				finish();
			} else {
				startRequest(resultText);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first creation opens the camera; hasSurface stays true until surfaceDestroyed.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that the next onResume registers the callback again instead of opening the
		// camera on a surface that no longer exists.
		hasSurface = false;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

}

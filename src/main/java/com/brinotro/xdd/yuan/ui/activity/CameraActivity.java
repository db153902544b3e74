/*
 * Runs a full-screen camera screen that shows a live preview, takes a JPEG photo or records an MP4
 * video, and returns the file path and a type code as the activity result. onCreate turns the
 * intent's flag bits into the mode fields cameraType, captureState, cameraFacing and fromGallery,
 * and onResume wires the views. The SurfaceHolder callbacks open the camera through CameraHelper
 * and size the preview in configureCamera. The shutter path runs through CaptureClickListener,
 * autofocus and takePicture, and SavePictureTask writes the rotated JPEG; onPictureSaved and
 * onPictureSaveFailed then finish the activity or retry. The video path runs through
 * RecordClickListener, RecordTimerTask and stopRecording, which hands the file to
 * AfterCameraActivity; onActivityResult relays that result. The Camera, the MediaRecorder and the
 * flags previewing, recording and capturing are shared by all of these paths and must be released
 * in the order recorder first, then camera.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.VideoCache;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.filter.FilterRegistry;
import com.brinotro.xdd.yuan.util.AppInfo;
import com.brinotro.xdd.yuan.util.ErrorReporter;
import com.brinotro.xdd.yuan.util.HandlerUtils;
import com.brinotro.xdd.yuan.util.ImageUtils;
import com.brinotro.xdd.yuan.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Capture screen for a photo or a short video. It returns the file path under
 * "com.brinotro.xdd.yuan.String" and a type under "com.brinotro.xdd.yuan.Type". captureState is 1 for
 * photo and 2 for video.
 */
@TargetApi(9)
public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Upper bound on the picture width that configureCamera will choose. It is static, so when
     * onPictureSaveFailed lowers it to 760 the smaller limit stays in force for later instances in
     * the same process.
     */
    static int maxPictureWidth = 1024;
    /**
     * Fallback preview size used by configureCamera when findPreviewSize finds nothing.
     * RecordClickListener overwrites both values with the preview size used for the last
     * recording, so the fallback can change after a video is made.
     */
    public static int previewWidth = 320;
    public static int previewHeight = 240;

    /**
     * videoStateImage is the record/stop button; videoSwitchImage shows which mode the photo/video
     * switch is in.
     */
    private ImageView videoStateImage, videoSwitchImage;

    private ImageView cameraSwitchImage;
    private TextView videoSecondsText;

    private ImageView cameraImage;
    private RelativeLayout cameraSwitchContainer;
    private ImageView switchContainerCameraImage;
    private ImageView switchContainerVideoImage;

    private ImageView libraryImage;
    private Button cancelButton;

    private ImageView flashImage;
    ImageView focusImage;

    private SurfaceView surfaceView;
    /**
     * This is the surface view's own LayoutParams object; configureCamera mutates it and sets it
     * back on the view to resize the preview.
     */
    private ViewGroup.LayoutParams surfaceLayoutParams;
    private SurfaceHolder surfaceHolder;

    /**
     * Cached on the first configureCamera call on API 11 or later. When it stays null,
     * RecordClickListener records at the preview size.
     */
    private List<Size> supportedVideoSizes;

    private DeviceOrientationListener orientationListener;

    /**
     * These matrices are reused on every orientation change to counter-rotate the control icons
     * about their PivotPoint centers.
     */
    private final Matrix cameraMatrix = new Matrix();
    private final Matrix libraryMatrix = new Matrix();
    private final Matrix cameraSwitchMatrix = new Matrix();
    private final Matrix switchCameraMatrix = new Matrix();
    private final Matrix switchVideoMatrix = new Matrix();
    private final Matrix flashMatrix = new Matrix();

    /**
     * Values for cameraType: photo only, video only, or both with video as the starting mode.
     */
    private final int typeImage = 0;
    private final int typeVideo = 1;
    private final int typeBoth = 2;

    /**
     * Byte limit given to MediaRecorder.setMaxFileSize; set by applyLengthLimit together with
     * maxRecordSeconds.
     */
    private long maxFileSize;
    private int lengthLimitation;
    /**
     * Starting value of the recording countdown; recordSecondsLeft is reset to it after each
     * recording.
     */
    int maxRecordSeconds;

    /**
     * Supplies a fresh temporary path for each recording.
     */
    private final VideoCache fileStorage = VideoCache.getInstance();
    /**
     * Written by SavePictureTask and read by onPictureSaved to build the result.
     */
    File pictureFile;
    String videoPath;
    /**
     * 0 selects the back slot and 1 the front slot of CameraHelper's id and orientation tables;
     * any other value makes openCamera throw when front cameras are supported.
     */
    int cameraFacing;
    private int cameraType = 0;
    /**
     * 1 means photo mode and 2 means video mode. 0 means not chosen yet; the surface callbacks
     * then pick a mode from cameraType.
     */
    int captureState = 0;
    /**
     * When nonzero, a request-22 result is read as a content URI and this value becomes the
     * returned type. It is reset to 0 after every finished capture.
     */
    int choosePhase = 0;
    private boolean fromGallery = false;
    private boolean recording = false;
    private boolean previewing = false;
    // A default screen orientation for surfaceview
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    /**
     * Latest device orientation from DeviceOrientationListener, snapped to 0, 90, 180 or 270.
     * lastDeviceOrientation keeps the previous value so icons are only rotated when it changes.
     */
    private int deviceOrientation = 0;
    private int lastDeviceOrientation = 0;
    /**
     * Device orientation captured at the moment the shutter is pressed.
     */
    int captureOrientation = 0;
    /**
     * Degrees of display rotation read in onResume and passed to openCamera as the current
     * orientation.
     */
    private int displayRotation = 0;
    /**
     * Seconds left in the recording countdown; RecordTimerTask decrements it once a second.
     */
    int recordSecondsLeft;
    /**
     * Built here and built again in onCreate; each construction queries the cameras and refills
     * CameraHelper's static id and orientation tables.
     */
    CameraHelper cameraHelper = new CameraHelper();

    Camera camera;
    MediaRecorder mediaRecorder;

    /**
     * Blocks a second shutter press while a capture is in flight. It is cleared on save, on save
     * failure and when takePicture throws.
     */
    boolean capturing = false;
    /**
     * startingRecord and stoppingRecord keep the record button from re-entering while a recorder
     * is being set up or torn down; stoppingRecord is cleared only in onResume.
     */
    private boolean startingRecord = false;
    /**
     * Created once, on the first recording, and reused; releaseRecorder cancels any pending run of
     * it.
     */
    private Runnable recordTimerTask;
    boolean stoppingRecord = false;
    /**
     * Mirrors the flash mode last applied to the camera so the flash button knows which way to
     * toggle.
     */
    private boolean flashOff = false;

    /**
     * Icon centers in pixels, filled once on the first orientation change and used as rotation
     * pivots.
     */
    private final PivotPoint cameraPivot = new PivotPoint();
    private final PivotPoint libraryPivot = new PivotPoint();
    private final PivotPoint cameraSwitchPivot = new PivotPoint();
    private final PivotPoint switchCameraPivot = new PivotPoint();
    private final PivotPoint switchVideoPivot = new PivotPoint();
    private final PivotPoint flashPivot = new PivotPoint();

    /**
     * Stays 0 until the pivots and MATRIX scale types have been set up, then becomes nonzero so
     * that setup runs only once.
     */
    private int initCounter = 0;

    /**
     * Armed by startPreviewOnce when a preview starts and cleared after camera.takePicture, so
     * each started preview yields at most one takePicture call.
     */
    boolean takePictureRequested = false;
    final PictureCallback pictureCallback = new CameraPictureCallback(this);

    private final FilterRegistry toaster2 = new FilterRegistry();

    private int pendingState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing PackageManager is treated as no camera, and the activity closes before any
        // layout is set.
        boolean hasCamera = false;
        PackageManager packageManager = getPackageManager();
        if (packageManager != null) {
        	hasCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        }
        if (!hasCamera) {
        	finish();
        	return;
        }

        // CameraHelper relies on Camera.open(int), getNumberOfCameras and CameraInfo, which need
        // API 9.
        if (AppInfo.getSdkVersion() < 9) {
        	finish();
        	return;
        }

        // requestWindowFeature has to run before setContentView, so the window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        this.setContentView(R.layout.camera_acticity);

        Bundle extras = getIntent().getExtras();
        int flag = 0;
        if (extras != null) {
	        // Missing extras leave flag at 0 (photo mode, back camera, no gallery button) and the
	        // length limit at 2.
	        flag = extras.getInt("com.brinotro.xdd.yuan.flag");
            lengthLimitation = extras.getInt("com.brinotro.xdddev.camera_activity.length_limitation", 2);
        } else {
            lengthLimitation = 2;
        }
        applyLengthLimit(lengthLimitation);

        // Example: 22 has bits 2 and 4 set and would otherwise select video-only; it is reset to 0
        // first, so it yields photo mode with the back camera and no gallery button.
        if (flag == 22) {
            flag = 0;
        }

        // Bit 2, or AppInfo.isSdkAtLeast10() returning false, selects video-only; otherwise bit 4
        // selects both modes. Example: flag 5 (bits 1 and 4) on a device where the check passes
        // gives typeBoth, captureState 2 and the front camera.
        if (!AppInfo.isSdkAtLeast10() || (flag & 2) != 0) {
        	cameraType = typeVideo;
        } else {
            if ((flag & 4) != 0) {
            	cameraType = typeBoth;
            } else {
                cameraType = typeImage;
            }
        }

        // Only typeBoth starts in state 2; every other camera type starts in state 1.
        if (cameraType == typeBoth) {
        	captureState = 2;
        } else {
            captureState = 1;
        }

        if ((flag & 1) != 0) {
            cameraFacing = 1;
        } else {
            cameraFacing = 0;
        }

        // Bit 8 enables the gallery button; libraryImage is only looked up when it is set.
        fromGallery = (flag & 8) != 0;

        cameraHelper = new CameraHelper();
        // The listener is enabled only when the device can report orientation; otherwise
        // deviceOrientation stays 0 and the icons are never rotated.
        this.orientationListener = new DeviceOrientationListener(this);
        if (orientationListener.canDetectOrientation()) {
        	orientationListener.enable();
        }

    }

    /**
     * Both branches give 5 * 1024 * 1024 = 5,242,880 bytes and 30 seconds, so every lengthLimit
     * value yields the same limits.
     */
    private void applyLengthLimit(int lengthLimit) {
        switch (lengthLimit) {
            case 1:
                maxFileSize = 5 * 1024 * 1024;
                maxRecordSeconds = 30;
                break;
            default:
                maxFileSize = 5 * 1024 * 1024;
                maxRecordSeconds = 30;
                break;
        }
    }

    @Override
    public void onResume() {
        // Views are looked up and listeners attached on every resume. Adding the surface callback
        // here is what leads to surfaceCreated and surfaceChanged opening and configuring the
        // camera.
        super.onResume();

        // Clears the flag left set by stopRecording, so the record button works again after
        // returning from AfterCameraActivity.
        stoppingRecord = false;

        videoStateImage = (ImageView) findViewById(R.id.video_state_image);
        RecordClickListener recordClickListener = new RecordClickListener();
        videoStateImage.setOnClickListener(recordClickListener);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        CameraFocusClickListener surfaceClickListener = new CameraFocusClickListener(this);
        surfaceView.setOnClickListener(surfaceClickListener);
        surfaceLayoutParams = surfaceView.getLayoutParams();
        SurfaceHolder sh = surfaceView.getHolder();
        sh.addCallback(this);
        // Push buffers are required for camera preview surfaces on older platforms; newer ones
        // ignore the setting.
        sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder = sh;

        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        cameraImage = (ImageView) findViewById(R.id.camera_image);
        cameraImage.setOnClickListener(new CaptureClickListener());

        // libraryImage stays null unless fromGallery is set, so every later use is also guarded by
        // fromGallery.
        if (fromGallery) {
            libraryImage = (ImageView) findViewById(R.id.library);
            libraryImage.setOnClickListener(this);
        }

        // The photo/video switch views exist only for typeImage; updateControls and the
        // orientation listener check cameraType before touching them.
        if (cameraType == typeImage) {
            cameraSwitchContainer = (RelativeLayout) findViewById(R.id.camera_switch_container);
            videoSwitchImage = (ImageView) findViewById(R.id.camera_video_switch);
            cameraSwitchContainer.setOnClickListener(new ModeSwitchClickListener());

            switchContainerCameraImage = (ImageView) findViewById(R.id.switch_container_camera);
            switchContainerVideoImage = (ImageView) findViewById(R.id.switch_container_video);
        }

        // cameraSwitchImage is only looked up when a front camera is available, and later uses
        // repeat that check.
        if (this.cameraHelper.isFrontCameraAvailable()) {
            cameraSwitchImage = (ImageView) findViewById(R.id.camera_switch);
            cameraSwitchImage.setOnClickListener(this);
            cameraSwitchImage.setVisibility(View.VISIBLE);
        }

        recordSecondsLeft = maxRecordSeconds;
        videoSecondsText = (TextView) findViewById(R.id.video_seconds);
        videoSecondsText.setText(String.valueOf(recordSecondsLeft));

        focusImage = (ImageView) findViewById(R.id.camera_focus);
        flashImage = (ImageView) findViewById(R.id.camera_flash);
        flashImage.setOnClickListener(this);

        //get current display orientation
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // Converts the Surface rotation constant into degrees; for example ROTATION_90 becomes 90.
        // Unknown values fall back to 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                displayRotation = 0;
                break;
            case Surface.ROTATION_90:
                displayRotation = 90;
                break;
            case Surface.ROTATION_180:
                displayRotation = 180;
                break;
            case Surface.ROTATION_270:
                displayRotation = 270;
                break;
            default:
                displayRotation = 0;
                break;
        }

        this.updateControls();
    }

    @Override
    public void onDestroy() {
    	// The listener can be null when onCreate returned early because there was no camera or the
    	// API level was too low.
    	if (orientationListener != null) {
    		orientationListener.disable();
    	}
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the six mode fields under keys that onRestoreInstanceState reads back; camera and
        // recorder state are not kept.
        if (outState != null) {
            outState.putInt("bundle-saved-current-camera", cameraFacing);
            outState.putInt("bundle-saved-current-choose-type", choosePhase);
            outState.putInt("bundle-saved-current-type", cameraType);
            outState.putInt("bundle-saved-current-state", captureState);
            outState.putBoolean("bundle-saved-from-gallery", fromGallery);
            outState.putInt("bundle-saved-length_limitation", lengthLimitation);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate has set the fields from the intent and before onResume, so
        // saved values win. Missing keys fall back to front camera, choosePhase 1, video-only,
        // state 1, gallery on and limit 2.
        if (savedInstanceState != null) {
            cameraFacing = savedInstanceState.getInt("bundle-saved-current-camera", 1);
            choosePhase = savedInstanceState.getInt("bundle-saved-current-choose-type", 1);
            cameraType = savedInstanceState.getInt("bundle-saved-current-type", typeVideo);
            captureState = savedInstanceState.getInt("bundle-saved-current-state", 1);
            fromGallery = savedInstanceState.getBoolean("bundle-saved-from-gallery", true);
            lengthLimitation = savedInstanceState.getInt("bundle-saved-length_limitation", 2);
            applyLengthLimit(lengthLimitation);
        }
    }

    /**
     * Brings every control's visibility in line with captureState, recording, cameraType and
     * fromGallery. When captureState is 0, the record and shutter buttons are left as they were.
     */
    private void updateControls() {
        if (captureState == 1) {
            videoStateImage.setVisibility(View.GONE);
            cameraImage.setVisibility(View.VISIBLE);
        } else if (captureState == 2) {
            videoStateImage.setVisibility(View.VISIBLE);
            cameraImage.setVisibility(View.GONE);
            if (recording) {
                videoStateImage.setImageResource(R.drawable.video_review_button_icon_recording);
            } else {
                videoStateImage.setImageResource(R.drawable.video_review_button_icon_record);
            }
        }

        cancelButton.setVisibility(View.VISIBLE);

        // The nested check hides the gallery button in video mode and whenever both modes are
        // offered.
        if (fromGallery) {
            // 录像时需要隐藏相册
            if (cameraType != typeBoth && captureState != 2) {
                libraryImage.setVisibility(View.VISIBLE);
            } else {
                libraryImage.setVisibility(View.GONE);
            }
        }

        // The camera switch is hidden only while a video is being recorded.
        if (this.cameraHelper.isFrontCameraAvailable()) {
            if (captureState == 2 && recording) {
                cameraSwitchImage.setVisibility(View.GONE);
            } else {
                cameraSwitchImage.setVisibility(View.VISIBLE);
            }
        }

        // flashSupported is only set by openCamera, so the flash button stays hidden until a
        // camera has been opened.
        if (CameraHelper.isFlashSupported() && captureState == 1) {
            flashImage.setVisibility(View.VISIBLE);
        } else {
            flashImage.setVisibility(View.GONE);
        }


        // The countdown text is visible only while recording.
        if (recording) {
            videoSecondsText.setVisibility(View.VISIBLE);
        } else {
            videoSecondsText.setVisibility(View.GONE);
        }

        // Shows the mode switch icon that matches captureState: the camera icon in photo mode, the
        // video icon otherwise.
        if (cameraType == typeImage) {
            int resId = captureState == 1 ? R.drawable.camera_capture_switch_camera
                : R.drawable.camera_capture_switch_video;
            videoSwitchImage.setImageResource(resId);
            // 拍照和录像都可以时, 显示切换按钮
            cameraSwitchContainer.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Starts the preview only when it is not already running, and arms takePictureRequested so the
     * next takePicture call can fire.
     */
    private void startPreviewOnce(Camera camera) {
        if (!previewing) {
            camera.startPreview();
            takePictureRequested = true;
            previewing = true;
        }
    }

    /**
     * Because previewing stays true after a shot, later calls skip camera.takePicture until the
     * preview is restarted, for example by onPictureSaveFailed. Any exception clears capturing so
     * the shutter works again, reports the error and shows a toast.
     */
    final void takePicture(Camera camera, PictureCallback callback) {
        try {
            startPreviewOnce(camera);
            if (takePictureRequested) {
                camera.takePicture(null, null, callback);
                takePictureRequested = false;
            }
        } catch (Exception e) {
            capturing = false;
            ErrorReporter.reportException("[UM_ERROR]: ", "Camera", e);
            this.toaster.showResMessage(R.string.camera_generic_error, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows the focusing indicator; the focusImage null check covers calls made before onResume
     * has looked the view up.
     */
    final void startFocusing() {
        if (focusImage != null) {
            focusImage.setVisibility(View.VISIBLE);
            focusImage.setImageResource(R.drawable.camera_focusing);
        }
    }

    /**
     * Switches to the focused image and schedules HideViewRunnable to run 500 ms later.
     */
    final void showFocused() {
        if (focusImage != null) {
            focusImage.setImageResource(R.drawable.camera_focused);
            HandlerUtils.postDelayed(500, new HideViewRunnable(this));
        }
    }

    /**
     * stoppingRecord is set first so the record button and the timer do not start a second stop.
     * The recorder is released before the camera, and AfterCameraActivity is launched with request
     * 22 even if releasing threw; its result arrives in onActivityResult.
     */
    final void stopRecording() {
        stoppingRecord = true;

        if (mediaRecorder != null) {
            try {
                releaseRecorder();
                releaseCamera();
            } catch (IllegalStateException e) {
                Toast.makeText(this, R.string.camera_video_record_failed, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(this, R.string.camera_video_record_failed, Toast.LENGTH_LONG).show();
            }
        }
        choosePhase = 0;
        // Resets the countdown so the next recording starts from the full limit.
        recordSecondsLeft = maxRecordSeconds;
        Intent intent = new Intent(this, AfterCameraActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", videoPath);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 2);
        startActivityForResult(intent, 22);
    }

    /**
     * Releases the camera before finishing and returns the saved JPEG's absolute path with type 1.
     */
    final void onPictureSaved() {
        releaseCamera();
        capturing = false;
        choosePhase = 0;
        Intent intent = new Intent();
        intent.putExtra("com.brinotro.xdd.yuan.String", pictureFile.getAbsolutePath());
        intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Clearing previewing makes startPreviewOnce restart the preview and re-arm
     * takePictureRequested, so the next shutter press uses the reconfigured picture size.
     */
    final void onPictureSaveFailed() {
        capturing = false;
        // retry with a smaller picture size
        maxPictureWidth = 760;
        previewing = false;
        configureCamera();
        startPreviewOnce(camera);
        Toast.makeText(this, R.string.camera_save_picture_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A null holder or surface means there is nothing to show the preview on, so camera setup
        // is skipped.
        if (holder == null || holder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        // The preview is stopped before new parameters are applied, because the preview size
        // cannot be changed while it is running.
        if (previewing) {
            camera.stopPreview();
            previewing = false;
        }

        surfaceHolder = holder;
        // configureCamera reads these dimensions and overwrites one of them to match the picture's
        // aspect ratio.
        surfaceWidth = width;
        surfaceHeight = height;

        try {
            configureCamera();

            camera.setPreviewDisplay(surfaceHolder);

            startPreviewOnce(camera);

            // Fills in a mode only if none has been chosen yet, with the same rule onCreate uses.
            if (captureState == 0) {
                if (cameraType == typeBoth) {
                    captureState = 2;
                } else {
                    captureState = 1;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;

        if (camera == null) {
            try {
                // Exceptions from opening are swallowed, so the null check below handles both a
                // failed open and a null result.
                camera = cameraHelper.openCamera(cameraFacing, displayRotation);
            } catch (Exception e) {
            }
            if (camera == null) {
                // Without a camera the screen cannot work, so it shows a toast and closes.
                Toast.makeText(this, R.string.camera_open_failed, Toast.LENGTH_LONG).show();
                this.finish();
            } else {
                camera.setErrorCallback(new CameraErrorCallback());
                try {
                    camera.setPreviewDisplay(surfaceHolder);

                    startPreviewOnce(camera);

                    if (captureState == 0) {
                        if (cameraType == typeBoth) {
                            captureState = 2;
                        } else {
                            captureState = 1;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseRecorder();
        releaseCamera();
    }

    /**
     * Reopens the camera if it was released, configures it, restarts the preview and forces photo
     * mode. Camera switching, returning to photo mode and camera-server recovery all call it right
     * after releaseCamera. Any failure, including a null camera, ends in a toast.
     */
    private void getDialogContext() {
        try {
        	if (camera == null) {
	            camera = cameraHelper.openCamera(cameraFacing, displayRotation);
	            camera.setErrorCallback(new CameraErrorCallback());
	            // lock makes sure this process holds the camera before it is configured.
	            camera.lock();
        	}

            configureCamera();

            camera.setPreviewDisplay(surfaceHolder);

            startPreviewOnce(camera);

            captureState = 1;
            videoStateImage.setImageResource(R.drawable.video_review_button_icon_record);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.camera_open_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel: {
                // Cancel finishes only once a mode is set; in state 0 the click does nothing.
                if (captureState == 1 || captureState ==2) {
                    finish();
                }
                break;
            }

            // Flash toggles only in photo mode with an open camera. Errors from setParameters are
            // swallowed.
            case R.id.camera_flash: {
            	if (!CameraHelper.isFlashSupported()) {
            		return;
            	}
            	if (camera != null && captureState == 1) {
            		try{
                		Parameters p = camera.getParameters();
                		if (flashOff) {
                    		p.setFlashMode(Parameters.FLASH_MODE_ON);
                			flashImage.setImageResource(R.drawable.camera_flash_on);
                    		flashOff = false;
                    	} else {
                    		p.setFlashMode(Parameters.FLASH_MODE_OFF);
                			flashImage.setImageResource(R.drawable.camera_flash_off);
                    		flashOff = true;
                    	}
                		camera.setParameters(p);
            		}catch (Exception e){
            		}
            	}
                break;
            }

            // Flips between slot 0 and slot 1, then releases the current camera and reopens the
            // newly selected one through getDialogContext.
            case R.id.camera_switch: {
    			if (cameraFacing == 0) {
    				cameraFacing = 1;
    			} else {
    				cameraFacing = 0;
    			}
                releaseCamera();
                getDialogContext();
                updateControls();
                break;
            }

            // Opens the picture picker with request 31; onActivityResult passes its result
            // straight back to the caller.
            case R.id.library: {
                Intent intent = new Intent(this, ImageSelectActivity.class);
                startForResultWithTitleOrPic(intent, 31, pendingTitle, pendingTitlePicId);
                break;
            }

        }
    }

    @SuppressWarnings("deprecation")
	final void releaseCamera() {
        if (camera != null) {
            if (previewing) {
            	camera.lock();
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
            recording = false;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    final void configureCamera() {
        if (camera != null) {
            Parameters p = camera.getParameters();

            // 3.0+才能用
            if (supportedVideoSizes == null && AppInfo.getSdkVersion() >= 11) {
                supportedVideoSizes = p.getSupportedVideoSizes();
            }

            Size best = null;

            if (camera != null) {
                // Copies the supported list before sorting it by width, smallest first.
                List<Size> supportedSizes = new ArrayList<Size>(camera.getParameters().getSupportedPictureSizes());
                Collections.sort(supportedSizes, new PictureSizeComparator());
                int n = supportedSizes.size();
                if (n > 0) {
                    // Screen height over width, e.g. 1920 / 1080 ≈ 1.778 on a portrait phone. A
                    // picture size qualifies only if its width/height is below this value and its
                    // width is at most maxPictureWidth.
                    float ratio = (float) getResources().getDisplayMetrics().heightPixels / (float) getResources().getDisplayMetrics().widthPixels;
                    // Scans from the middle of the sorted list down toward the smallest size.
                    // Example: sizes 640x480, 1024x768, 1280x720, 2048x1536 and 4000x3000 give n =
                    // 5, so the scan starts at index 2. 1280x720 (1.778, and wider than 1024)
                    // fails; 1024x768 (1.333) passes and is chosen.
                    for (int i = (n - 1) / 2; i >= 0; --i) {
                        Size s = supportedSizes.get(i);
                        if ((((float) s.width / (float) s.height) >= ratio) || (s.width > maxPictureWidth)) {
                            continue;
                        }
                        best = s;
                        break;
                    }

                    if (best == null) {
                        // If nothing at or below the middle qualifies, the scan goes upward from
                        // the middle.
                        for (int i = (n - 1) / 2 + 1; i < n; ++i) {
                            Size s = supportedSizes.get(i);
                            if ((((float) s.width / (float) s.height) >= ratio) || (s.width > maxPictureWidth)) {
                                continue;
                            }
                            best = s;
                            break;
                        }

                        if (best == null) {
                            // 莫非没有比高更高的，随便挑一个
                            if (n > 1 && (supportedSizes.get(0).width > supportedSizes.get(1).width
                                    || supportedSizes.get(0).height > supportedSizes.get(1).height)) {
                                best = supportedSizes.get(n - 1);
                            } else {
                                best = supportedSizes.get(0);
                            }
                        }
                    }
                }
            }

            // The size is applied only when one was found; reading it back gives the size actually
            // in effect.
            if (best != null) {
                p.setPictureSize(best.width, best.height);
            }

            Size pictureSize = p.getPictureSize();

            List<Integer> rates;
            rates = p.getSupportedPreviewFrameRates();
            // If the first supported rate is higher than the second, the list is taken to be
            // descending and its first entry is used; otherwise its last. Example: 15, 24, 30
            // gives 30 and 30, 15 gives 30. Lists with one entry leave the rate unchanged.
            if (rates != null && rates.size() > 1) {
                if (rates.get(0) - rates.get(1) > 0) {
                    p.setPreviewFrameRate(rates.get(0));
                } else {
                    p.setPreviewFrameRate(rates.get(rates.size() - 1));
                }
            }

            Logger.debug("width " + pictureSize.width + " height " + pictureSize.height);

            double w = pictureSize.width;
            double h = pictureSize.height;

            // Shrinks or grows one side of the stored surface size to the picture's aspect ratio.
            // Example: picture 1024x768 and portrait surface 480x800 make surfaceHeight = 1024 /
            // 768 * 480 = 640. The stored values stay changed, so later calls start from them.
            if (surfaceWidth > surfaceHeight) {
                surfaceWidth = (int) ((h / w) * surfaceHeight);
            } else {
                surfaceHeight = (int) ((w / h) * surfaceWidth);
            }

            // Both values are 0 until surfaceChanged has run; in that case the preview size and
            // layout are left alone.
            if (surfaceWidth != 0 && surfaceHeight != 0) {
            	List<Size> supportSize = p.getSupportedPreviewSizes();
            	// Camera preview sizes are in sensor (landscape) order, so height and width are
            	// swapped. Camera.Size equality compares width and height, which lets contains
            	// match a newly built Size. Example: a 480x640 surface uses preview 640x480 when
            	// it is supported.
            	if (surfaceWidth <= 640 && supportSize.contains(camera.new Size(surfaceHeight, surfaceWidth))) {
	                p.setPreviewSize(surfaceHeight, surfaceWidth);
	                surfaceLayoutParams.width = surfaceWidth;
	                surfaceLayoutParams.height = surfaceHeight;
                    Logger.debug("preView size " + surfaceHeight + " " + surfaceWidth);
            	} else {
	                // No exact match, or a surface wider than 640, falls back to the closest-ratio
	                // search; the layout again swaps the preview's sides into portrait.
	                Size previewSize = findPreviewSize(surfaceHeight, surfaceWidth);
	                if (previewSize != null) {
	                	p.setPreviewSize(previewSize.width, previewSize.height);
	                	surfaceLayoutParams.width = previewSize.height;
	                	surfaceLayoutParams.height = previewSize.width;
                        Logger.debug("preView size " + previewSize.width + " " + previewSize.height);
	                } else {
	                	// With no usable preview size at all, the static 320x240 default (or the
	                	// last recording's size) is used.
	                	p.setPreviewSize(previewWidth, previewHeight);
                        surfaceLayoutParams.width = previewHeight;
                        surfaceLayoutParams.height = previewWidth;
	                }
            	}

            	// Scales the layout to the full screen width and keeps the aspect ratio. Example:
            	// a 480x640 layout on a 720-pixel-wide screen becomes 720 x (640 / 480 * 720) =
            	// 720x960.
            	if (surfaceLayoutParams.width != getResources().getDisplayMetrics().widthPixels) {
                    float sh = (float)surfaceLayoutParams.height/surfaceLayoutParams.width;
                    surfaceLayoutParams.width = getResources().getDisplayMetrics().widthPixels;
                    surfaceLayoutParams.height = (int)(sh*surfaceLayoutParams.width);
            	}
                surfaceView.setLayoutParams(surfaceLayoutParams);
            }

            // Flash stays off if the camera reports off; any other mode is forced on. flashOff and
            // the icon follow that choice.
            if (CameraHelper.isFlashSupported()) {
            	flashImage.setVisibility(View.VISIBLE);
            	if (p.getFlashMode().equals(Parameters.FLASH_MODE_OFF)) {
            		flashImage.setImageResource(R.drawable.camera_flash_off);
            		flashOff = true;
            	} else {
            		p.setFlashMode(Parameters.FLASH_MODE_ON);
            		flashImage.setImageResource(R.drawable.camera_flash_on);
            		flashOff = false;
            	}
            }

            camera.setParameters(p);
        }
    }

    /**
     * The countdown is cancelled before stopping so RecordTimerTask cannot act on a released
     * recorder. MediaRecorder.stop throws when too little was recorded, and that exception is
     * swallowed so reset and release still run.
     */
    final void releaseRecorder() {
        if (mediaRecorder != null) {
            if (recording) {
                HandlerUtils.cancelPending(recordTimerTask);

                try {
                    mediaRecorder.stop();
                } catch (Exception e) {
                }
                recording = false;
            }
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 31:
                // Passes the picker's result on unchanged and closes.
                if (data != null) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;

            case 22:
                if (data != null) {
                    String fileName = null;
                    int type = 0;

                    // When choosePhase is set, the result carries a content URI. The MediaStore
                    // DATA column gives the file path, and the raw URI path is kept if the query
                    // fails. Otherwise the path and type come from the extras that
                    // AfterCameraActivity put in.
                    if (choosePhase != 0) {
                        int actionFlag = choosePhase;
                        if (data.getData() == null) {
                            Toast.makeText(this, R.string.cannot_loading_picture, Toast.LENGTH_LONG).show();
                            // break leaves the switch without finishing, so the screen stays open
                            // after the toast.
                            break;
                        }
                        fileName = data.getData().getPath();

                        Uri uri = data.getData();
                        String[] proj = { MediaStore.Images.Media.DATA };
                        try {
                            Cursor cursor = managedQuery(uri, proj, null, null, null);
                            if (cursor != null) {
                                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                cursor.moveToFirst();
                                fileName = cursor.getString(column_index);
                            }
                        } catch (Exception e) {

                        }

                        type = choosePhase;

                    } else {
                        if (data.getExtras() != null) {
                            fileName = data.getExtras().getString("com.brinotro.xdd.yuan.String");
                            type = data.getExtras().getInt("com.brinotro.xdd.yuan.Type");
                        }

                    }

                    // Every handled request-22 result resets choosePhase, returns the path and
                    // type and finishes.
                    choosePhase = 0;
                    Intent intent = new Intent();
                    intent.putExtra("com.brinotro.xdd.yuan.String", fileName);
                    intent.putExtra("com.brinotro.xdd.yuan.Type", type);
                    setResult(RESULT_OK, intent);

                    finish();
                }

                break;

            }
        }

    }

    /**
     * Finds the back and front camera ids and sensor orientations, opens a camera by slot, sets
     * its display rotation and records whether flash and autofocus are supported. The tables and
     * support flags are static, so every instance shares them.
     */
    static final class CameraHelper {
        /**
         * Updated each time openCamera succeeds; false until the first open.
         */
        private static boolean focusSupported = false;
        private static boolean flashSupported = false;

        private boolean frontCameraSupported;
        private int cameraCount;
        /**
         * Slot 0 holds the back camera and slot 1 the front camera; both arrays are filled by
         * initCameras.
         */
        private static int cameraIds[];
        private static int cameraOrientations[];

        public CameraHelper() {
            // Starts as true above API 9, then initCameras narrows it to devices with exactly two
            // cameras.
            this.frontCameraSupported = (AppInfo.getSdkVersion() > 9);
            initCameras();
        }

        public static boolean isFocusSupported() {
            return focusSupported;
        }

        public static boolean isFlashSupported() {
            return flashSupported;
        }

        /**
         * facing must be 0 or 1, and the tables must already be filled by a constructed
         * CameraHelper.
         */
        public static int getSensorOrientation(int facing ) {
            return cameraOrientations[facing];
        }

        public final boolean isFrontCameraAvailable() {
            return this.frontCameraSupported;
        }

        /**
         * Front camera on a multi-camera device: (sensor - device + 360) % 360, e.g. 270 and 90
         * give 180. Otherwise: (sensor + device) % 360, e.g. 90 and 90 give 180.
         */
        public final int getDisplayOrientation(int which, int curDeviceOrientation) {
            if (which != 1 && which != 0) {
                throw new IllegalArgumentException("Invalid camera type");
            }

            Logger.debug("CameraOri: "+ cameraOrientations[which] + " curOri: " + curDeviceOrientation);
            if (this.cameraCount > 1 && which == 1) {
                return (cameraOrientations[which] - curDeviceOrientation + 360) % 360;
            } else {
                return (cameraOrientations[which] + curDeviceOrientation) % 360;
            }

        }

        /**
         * Without front support it opens the default camera with Camera.open(); otherwise it opens
         * the id stored for the slot. The display orientation is set right after opening, and the
         * flash and focus flags are refreshed from the camera's parameters.
         */
        public final Camera openCamera(int which, int curDeviceOrientation) {
            Camera c = null;

            if (!this.frontCameraSupported) {
                c = Camera.open();
            } else {
                if (which != 1 && which != 0) {
                    throw new IllegalArgumentException("Invalid camera type");
                }
                c = Camera.open(cameraIds[which]);
            }

            if (c != null) {
            	int displayOrientation;
	            if (this.frontCameraSupported) {
                    if(which == 1){
	            		// Front preview: (360 - (sensor + rotation) % 360) % 360, e.g. sensor 270
	            		// at rotation 0 gives 90.
	            		displayOrientation = (360 - (cameraOrientations[1] + curDeviceOrientation) % 360) % 360;
	            	} else {
	                    // Back preview: (sensor - rotation + 360) % 360, e.g. sensor 90 at
	                    // rotation 0 gives 90.
	                    displayOrientation = (cameraOrientations[0] - curDeviceOrientation + 360) % 360;
	            	}
	            } else {
	                // Without front support, the stored sensor orientation of slot 0 is used as
	                // is.
	                displayOrientation = cameraOrientations[0];
	            }


                Logger.debug("camera setDisplayOrientation " + displayOrientation);
                c.setDisplayOrientation(displayOrientation);

                Parameters parameters = c.getParameters();
                List<String> flashModes = parameters.getSupportedFlashModes();
                // Flash counts as supported only if both off and on are offered, the two modes the
                // flash button switches between.
                flashSupported = flashModes != null &&
                        flashModes.contains(Parameters.FLASH_MODE_OFF) &&
                        flashModes.contains(Parameters.FLASH_MODE_ON);

                List<String> focusModes = parameters.getSupportedFocusModes();
                focusSupported = focusModes != null &&
                                    focusModes.contains(Parameters.FOCUS_MODE_AUTO);
            }

            return c;
        }

        /**
         * With one camera, both slots are filled from it so that either facing value opens it.
         * With more than two cameras the arrays match the count but only slots 0 and 1 are used,
         * and a later camera of the same facing replaces an earlier one.
         */
        private void initCameras() {
            if (this.frontCameraSupported) {
                Logger.debug("initCameras, front supported");
                try {
                    this.cameraCount = Camera.getNumberOfCameras();
                    if (this.cameraCount <= 0) {
                        this.frontCameraSupported = false;
                    } else {
                        this.frontCameraSupported = (this.cameraCount == 2);

                        // Example: a single camera gives two-entry tables; three cameras give
                        // three-entry tables.
                        int count = (this.cameraCount == 1)?2:this.cameraCount;
                        cameraIds = new int[count];
                        cameraOrientations = new int[count];


                        if (this.cameraCount > 2) {
                            ErrorReporter.reportError("[UM_INFO]: ", "This device has 3 more cameras!");
                        }

                        Logger.debug("Traversing all cameras...");
                        int cameraId, facing, orient;
                        for (cameraId = 0; cameraId < this.cameraCount; cameraId++) {
                            CameraInfo ci = new CameraInfo();
                            Camera.getCameraInfo(cameraId, ci);
                            facing = ci.facing;
                            orient = ci.orientation;
                            Logger.debug("====Camera id " + cameraId + ", facing = " + facing + ", orientation = " + orient);
                            if (facing == CameraInfo.CAMERA_FACING_BACK) {

                                cameraIds[0] = cameraId;
                                cameraOrientations[0] = orient;
                                if (this.cameraCount == 1) {
                                    cameraIds[1] = cameraId;
                                    cameraOrientations[1] = orient;
                                }
                            } else if (facing == CameraInfo.CAMERA_FACING_FRONT) {
                                cameraIds[1] = cameraId;
                                cameraOrientations[1] = orient;
                                if (this.cameraCount == 1) {
                                    cameraIds[0] = cameraId;
                                    cameraOrientations[0] = orient;
                                }
                            }
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            } else {
            	// Without the multi-camera API, both slots are assumed to be camera 0 with a
            	// sensor orientation of 90.
            	this.cameraCount = 1;
            	cameraIds = new int[2];
                cameraOrientations = new int[2];
                cameraIds[0] = 0;
                cameraOrientations[0] = 90;
                
                cameraIds[1] = 0;
                cameraOrientations[1] = 90;
            }
        }
    }

    /**
     * Saves a captured JPEG on a background task. It decodes the bytes, rotates them when needed,
     * re-encodes at quality 100 into a new temp file stored in pictureFile, then adds the file to
     * the gallery. Every failure is turned into AppException(100000).
     */
    final class SavePictureTask extends BackgroundTask {
        int rotationDegrees = 0;
        private byte[] jpegData;

        public SavePictureTask(byte[] jpegData, int rotation) {
            this.jpegData = jpegData;
            this.rotationDegrees = rotation;
        }

        @Override
        public final void execute() throws Exception {
            ImageFileCache.getInstance();
            pictureFile = ImageFileCache.newTempFile();

            FileOutputStream fos = null;
            Bitmap outBitmap = null;
            try {
            	fos = new FileOutputStream(pictureFile);
                // decodeByteArray returns null for bytes it cannot decode; the later compress call
                // then throws and becomes the AppException.
                outBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
                Logger.debug("direct: " + rotationDegrees);

                // A rotation of 0 keeps the decoded bitmap without making a copy.
                if (rotationDegrees != 0) {
                    outBitmap = rotateBitmap(outBitmap, rotationDegrees);
                }

                outBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } catch (Exception e) {
            	throw new AppException(100000);
            } finally {
                // The stream is closed and the bitmap recycled even on failure, and the JPEG bytes
                // are dropped so they can be freed while the task object lives on.
                if (fos != null) {
                	fos.close();
                }
                if (outBitmap != null) {
                	outBitmap.recycle();
                }
                jpegData = null;
            }

            try {
            	ImageUtils.insertImageToGallery(pictureFile.getAbsolutePath());
            } catch (IllegalArgumentException e) {
        		throw new AppException(100000);
            } catch (Exception e) {
        		throw new AppException(100000);
            }
        }

        /**
         * Rotates with filtering into a new bitmap. On any exception, or when memory runs out, it
         * returns the unrotated source so the photo is still saved.
         */
        private static Bitmap rotateBitmap(Bitmap source, int degree) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degree);
            try {
                return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            } catch (Exception e) {
                Logger.debug(e.getMessage());
                Logger.debug("rotate bitmap fail!");
            } catch (OutOfMemoryError e) {
                Logger.debug(e.getMessage());
                Logger.debug("rotate bitmap fail!");
            }
            return source;
        }
    }

    /**
     * Center of an icon in pixels, used as the pivot for its rotation matrix.
     */
    private final class PivotPoint {
        public int pivotX;
        public int pivotY;
    }

    /**
     * Starts a recording when none is running; otherwise stops the current one. Guards keep it
     * from re-entering while a start or a stop is in progress.
     */
    private final class RecordClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            if (!recording) {
                if (startingRecord || stoppingRecord) {
                    return;
                }
                try {
                    startingRecord = true;
                    try {
                        // initialize video camera
                        if (mediaRecorder == null) {
                            // The recorder is reused after a reset, or created on first use.
                            mediaRecorder = new MediaRecorder();
                        } else {
                            mediaRecorder.reset();
                        }

                        // The preview size is read while this process still holds the camera,
                        // before it is handed to the recorder.
                        Parameters p = camera.getParameters();
                        Size sz = p.getPreviewSize();
                        // reconnect takes back the camera after a previous recording used it;
                        // unlock then lets MediaRecorder take it. setCamera must follow unlock.
                        camera.reconnect();

                        camera.unlock();

                        mediaRecorder.setCamera(camera);
                        // Step 2: Set sources
                        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                        // MediaRecorder demands this order: sources, then output format, then
                        // size, rate and encoders, then prepare. Calls out of order throw
                        // IllegalStateException.
                        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

                        // Records at the preview size unless a known list of video sizes leaves it
                        // out; in that case the first supported video size is used.
                        if (supportedVideoSizes != null && !supportedVideoSizes.contains(camera.new Size(sz.width, sz.height))) {
                            mediaRecorder.setVideoSize(supportedVideoSizes.get(0).width,
                                    supportedVideoSizes.get(0).height);
                        } else {
                            mediaRecorder.setVideoSize(sz.width, sz.height);
                        }
                        // Saves the recording size in the statics that configureCamera uses as its
                        // preview fallback.
                        previewWidth = sz.width;
                        previewHeight = sz.height;
                        CamcorderProfile cp = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                        Logger.verbose(""+cp.videoBitRate);
                        // Caps the high-quality bitrate at 2,000,000 bps, e.g. 12,000,000 becomes
                        // 2,000,000 while 1,500,000 stays.
                        cp.videoBitRate = cp.videoBitRate >= 2000000 ? 2000000 : cp.videoBitRate;
                        mediaRecorder.setVideoEncodingBitRate(cp.videoBitRate);
                        cp = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                        // The frame rate comes from the low-quality profile, not the high one.
                        mediaRecorder.setVideoFrameRate(cp.videoFrameRate);
                        cp = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                        // Uses the high profile's codec if it is H.264 or MPEG-4 SP, otherwise the
                        // low profile's codec if it is H.264, H.263 or MPEG-4 SP, and otherwise
                        // the platform default.
                        if (cp.videoCodec == MediaRecorder.VideoEncoder.H264 ||
                            cp.videoCodec == MediaRecorder.VideoEncoder.MPEG_4_SP) {
                            Logger.verbose(" " + cp.videoCodec);
                            mediaRecorder.setVideoEncoder(cp.videoCodec);
                        } else {
                            cp = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                            if (cp.videoCodec == MediaRecorder.VideoEncoder.H264 ||
                                cp.videoCodec == MediaRecorder.VideoEncoder.H263 ||
                                cp.videoCodec == MediaRecorder.VideoEncoder.MPEG_4_SP) {
                                Logger.verbose(" " + cp.videoCodec);
                                mediaRecorder.setVideoEncoder(cp.videoCodec);
                            } else {
                                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
                            }
                        }
                        mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());

                        // Step 5: Set the output file
                        videoPath = fileStorage.newTempFilePath();
                        mediaRecorder.setOutputFile(videoPath);
                        // The recorder is given the byte limit from applyLengthLimit;
                        // CameraRecordInfoListener receives its info events.
                        mediaRecorder.setMaxFileSize(maxFileSize);

                        mediaRecorder.setOnInfoListener(new CameraRecordInfoListener(CameraActivity.this));

                        try {
                        	int orientationHint = 0;
                            // Back camera: (sensor + device) % 360, e.g. 90 + 270 gives 0. Front
                            // camera: sensor - device, e.g. 270 - 90 gives 180.
                            if (CameraActivity.this.cameraFacing == 0) {
                                orientationHint = (CameraHelper.getSensorOrientation(0) + deviceOrientation)%360;
                            } else {
                                orientationHint = CameraHelper.getSensorOrientation(1) - deviceOrientation;
                            }
                            mediaRecorder.setOrientationHint(orientationHint);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }

                        // Step 6: Prepare configured MediaRecorder
                        mediaRecorder.prepare();

                        // Recording always uses video mode, even when it was started from a
                        // state-1 screen.
                        captureState = 2;

                        Logger.debug("media prepare");

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        Toast.makeText(CameraActivity.this, R.string.camera_video_record_failed, Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        releaseRecorder();
                        camera.lock();
                        throw e;
                    }

                    try {
                        // The first countdown tick is posted one second after a successful start.
                        mediaRecorder.start();

                        recording = true;

                        if (recordTimerTask == null) {
                            recordTimerTask = new RecordTimerTask();
                        }
                        HandlerUtils.postDelayed(1000, recordTimerTask);

                        videoStateImage.setImageResource(R.drawable.video_review_button_icon_recording);

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    Toast.makeText(CameraActivity.this, R.string.camera_video_record_failed, Toast.LENGTH_LONG).show();
                }

                // Cleared on every path so a failed start does not lock the button.
                startingRecord = false;
            } else {
                // Stopping needs at least two countdown ticks. With maxRecordSeconds 30,
                // recordSecondsLeft must be 28 or less, so presses in the first two seconds are
                // ignored.
                if (recordSecondsLeft < (maxRecordSeconds-1) && !stoppingRecord) {
                    stopRecording();
                }
            }
            updateControls();
        }
    }

    /**
     * Orders sizes by width, smallest first. It never returns 0; equal widths return 1, so sizes
     * with the same width keep no defined height order.
     */
    private final class PictureSizeComparator implements Comparator {
        private PictureSizeComparator() {
        }

        @Override
        public final int compare(Object a, Object b) {
            Size sa = (Size) a;
            Size sb = (Size) b;
            if (sa.width >= sb.width) return 1;
            return -1;
        }
    }

    /**
     * The check-and-set on capturing is synchronized, so rapid presses start at most one capture
     * at a time.
     */
    final class CaptureClickListener implements View.OnClickListener {
        final CameraActivity activity = CameraActivity.this;

        @Override
        public final void onClick(View v) {
            synchronized (this) {
                if (capturing) {
                    return;
                }
                capturing = true;
            }

            if (camera != null) {
                // 获取拍摄的方向 (0 默认竖屏)
                captureOrientation = deviceOrientation;

                // With autofocus, the picture is not taken here; FocusCallback gets control once
                // focusing ends. If autoFocus throws, the focused image is shown and the picture
                // is taken right away.
                if (CameraHelper.isFocusSupported()) {
                    if (CameraActivity.this.focusImage != null) {
                        CameraActivity.this.focusImage.setVisibility(View.VISIBLE);
                        CameraActivity.this.focusImage.setImageResource(R.drawable.camera_focusing);
                    }

                    try {
                        camera.autoFocus(new FocusCallback(this));
                        return;
                    } catch (Exception e) {
                        showFocused();
                    }
                }
                takePicture(camera, pictureCallback);
            }
        }
    }

    /**
     * Snaps sensor angles to quarter turns and, when the snapped value changes, counter-rotates
     * the control icons so they stay upright.
     */
    private final class DeviceOrientationListener extends OrientationEventListener {
        public DeviceOrientationListener(Context context) {
            super(context);
        }

        @Override
        public final void onOrientationChanged(int orientation) {
            // Rounds to the nearest quarter turn: 44 gives 0, 46 gives 90 and 350 gives 360 % 360
            // = 0. The unknown value -1 also gives 0.
            deviceOrientation = ((orientation + 45) / 90 * 90) % 360;
            if (deviceOrientation != lastDeviceOrientation) {
                lastDeviceOrientation = deviceOrientation;
                Logger.verbose(lastDeviceOrientation+"");
                int curOri = lastDeviceOrientation;
                // 方向改变
                if (initCounter == 0) {
                    // On the first change, the icons switch to MATRIX scaling and their centers
                    // are taken from their current sizes; initCounter keeps this from running
                    // again.
                    cameraImage.setScaleType(ScaleType.MATRIX);
                    if (fromGallery) {
                	    libraryImage.setScaleType(ScaleType.MATRIX);
                        libraryPivot.pivotX = libraryImage.getWidth() / 2;
                        libraryPivot.pivotY = libraryImage.getHeight() / 2;
                    }
                    if (cameraHelper.isFrontCameraAvailable()) {
                        cameraSwitchImage.setScaleType(ScaleType.MATRIX);
                    }
                    flashImage.setScaleType(ScaleType.MATRIX);
                    flashPivot.pivotX = flashImage.getWidth() / 2;
                    flashPivot.pivotY = flashImage.getHeight() / 2;
                    if (cameraType == typeImage) {
                    	switchContainerCameraImage.setScaleType(ScaleType.MATRIX);
                        switchContainerVideoImage.setScaleType(ScaleType.MATRIX);

                        switchCameraPivot.pivotX = switchContainerCameraImage.getWidth() / 2;
                        switchCameraPivot.pivotY = switchContainerCameraImage.getHeight() / 2;

                        switchVideoPivot.pivotX = switchContainerVideoImage.getWidth() / 2;
                        switchVideoPivot.pivotY = switchContainerVideoImage.getHeight() / 2;
                    }

                    cameraPivot.pivotX = cameraImage.getWidth() / 2;
                    cameraPivot.pivotY = cameraImage.getHeight() / 2;


                    if (cameraHelper.isFrontCameraAvailable()) {
                        cameraSwitchPivot.pivotX = cameraSwitchImage.getWidth() / 2;
                        cameraSwitchPivot.pivotY = cameraSwitchImage.getHeight() / 2;
                    }

                    initCounter++;
                }

                // Rotating by 360 - orientation turns the icon against the device, e.g. a device
                // at 90 gives 270.
                cameraMatrix.setRotate(360 - curOri, cameraPivot.pivotX, cameraPivot.pivotY);
                cameraImage.setImageMatrix(cameraMatrix);

                if (cameraHelper.isFrontCameraAvailable()) {
                    cameraSwitchMatrix.setRotate(360 - curOri, cameraSwitchPivot.pivotX, cameraSwitchPivot.pivotY);
                    cameraSwitchImage.setImageMatrix(cameraSwitchMatrix);
                }

                if (fromGallery) {
                    libraryMatrix.setRotate(360 - curOri, libraryPivot.pivotX, libraryPivot.pivotY);
                    libraryImage.setImageMatrix(libraryMatrix);
                }

                if (cameraType == typeImage) {
                	switchCameraMatrix.setRotate(360 - curOri, switchCameraPivot.pivotX, switchCameraPivot.pivotY);
                    switchVideoMatrix.setRotate(360 - curOri, switchVideoPivot.pivotX, switchVideoPivot.pivotY);

                	switchContainerCameraImage.setImageMatrix(switchCameraMatrix);
                	switchContainerVideoImage.setImageMatrix(switchVideoMatrix);
                }

                if (CameraHelper.isFlashSupported()) {
                    flashMatrix.setRotate(360 - curOri, flashPivot.pivotX, flashPivot.pivotY);
                    flashImage.setImageMatrix(flashMatrix);
                }
            }
        }
    }

    /**
     * Going from photo to video only changes the mode, and the open camera is kept. Going from
     * video to photo releases the recorder and camera, reopens the camera through getDialogContext
     * and resets the countdown.
     */
    private final class ModeSwitchClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            int resId;
            if (captureState == 1) {
                resId = R.drawable.camera_capture_switch_video;
                captureState = 2;
            } else {
                resId = R.drawable.camera_capture_switch_camera;
                captureState = 1;
                releaseRecorder();
                releaseCamera();
                getDialogContext();
                recordSecondsLeft = maxRecordSeconds;
            }
            videoSwitchImage.setImageResource(resId);
            updateControls();
        }
    }

    /**
     * Runs once a second while recording. Starting from 30, the 30th tick shows 0 and the 31st
     * tick calls stopRecording. If recording has ended, it cancels itself instead of reposting.
     */
    private final class RecordTimerTask implements Runnable {
        @Override
        public final void run() {
            if (recording) {
                if (recordSecondsLeft <= 0) {
                    stopRecording();
                } else {
                    videoSecondsText.setText(String.valueOf(--recordSecondsLeft));
                    HandlerUtils.postDelayed(1000, recordTimerTask);
                }
            } else {
                HandlerUtils.cancelPending(recordTimerTask);
            }
        }
    }

    private final class CameraErrorCallback implements android.hardware.Camera.ErrorCallback {
        @Override
        public final void onError(int error, Camera cam) {
            // Only a camera-server death is handled: the camera is released and reopened in photo
            // mode. Other errors are ignored.
            switch (error) {
            case Camera.CAMERA_ERROR_SERVER_DIED: {
            	releaseCamera();
                getDialogContext();
                updateControls();
                break;
            }
            }
        }
    }

    /**
     * Picks the supported preview size closest in ratio to width/height. It skips sizes larger
     * than the screen in either direction and sizes wider than 640. It returns null only when the
     * list is null or empty.
     */
    private Size findPreviewSize(int width, int height) {
        Size previewSize = null;
        int whichSize = 0;
        List<Size> supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
        if (supportedPreviewSizes != null) {
        	int n = supportedPreviewSizes.size();
        	// With two or more sizes and none qualifying, whichSize stays 0 and the first listed
        	// size is returned.
        	if (n >= 2) {
	            float targetRatio = (float) width/height;
	            int maxAllowedPreViewWidth = 640;
	            float findRatio = -1;
	            // An ascending list is scanned from the end down to index 1; any other list is
	            // scanned from the start. The strict less-than means the first size reached wins a
	            // tie.
	            if (supportedPreviewSizes.get(0).width <= supportedPreviewSizes.get(1).width &&
	            	supportedPreviewSizes.get(0).height <= supportedPreviewSizes.get(1).height) {
	        		for (int i=n-1; i>0; --i) {
	        			Size s = supportedPreviewSizes.get(i);
	        			if ((s.width > getResources().getDisplayMetrics().heightPixels) || (s.height > getResources().getDisplayMetrics().widthPixels)) {
	        				continue;
	        			}
	        			// Example: target 640 / 480 on a 720x1280 screen, with sizes 176x144,
	        			// 320x240, 640x480 and 1280x720. 1280x720 fails the 640 width limit,
	        			// 640x480 differs by 0 and is kept, and 320x240 also differs by 0 but does
	        			// not replace it.
	        			float curRatio = Math.abs((float) s.width/s.height-targetRatio);
	        			if ((findRatio == -1 || curRatio < findRatio) && s.width <= maxAllowedPreViewWidth) {
	        				findRatio = curRatio;
	        				whichSize = i;
	        			}
	        		}
	            } else {
	        		for (int i=0; i<n; ++i) {
	        			Size s = supportedPreviewSizes.get(i);
	        			if ((s.width > getResources().getDisplayMetrics().heightPixels) || (s.height > getResources().getDisplayMetrics().widthPixels)) {
	        				continue;
	        			}
	        			float curRatio = Math.abs((float) s.width/s.height-targetRatio);
	        			if ((findRatio == -1 || curRatio < findRatio) && s.width <= maxAllowedPreViewWidth) {
	        				findRatio = curRatio;
	        				whichSize = i;
	        			}
	        		}
	            }
	            previewSize = supportedPreviewSizes.get(whichSize);
	        } else if (n == 1) {
	        	previewSize = supportedPreviewSizes.get(0);
	        }
        }
        return previewSize;
    }
}

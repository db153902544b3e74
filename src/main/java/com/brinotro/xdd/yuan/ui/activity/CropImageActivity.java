/*
 * Lets the user pan, pinch-zoom and turn a picture in quarter turns under a square crop frame as
 * wide as the screen, then writes the framed part to a PNG in the temp directory and returns its
 * path to the caller. LoadImageTask loads the picture off the UI thread from a file path or
 * content Uri, downsampled and redrawn so its shorter side equals the screen width, and records
 * failures in loadStatus for handleLoadFailure. All geometry lives in imageMatrix: the touch
 * handler and the rotate buttons rewrite it and push it to highLightView, while baseMatrix and
 * rotationMatrix hold the centred start pose and the accumulated turns. initImageMatrix must run
 * once the bitmap exists and before any gesture, because onTouch reads sourceBitmap and rotations
 * build on rotationMatrix. SaveCropTask maps the on-screen bounds back to bitmap pixels to cut out
 * the square.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.cache.ImageCache;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskCallback;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskHandle;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.DisplayUtil;
import com.brinotro.xdd.yuan.util.FileUtil;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.StreamUtil;
import com.brinotro.xdd.yuan.views.HighLightView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 图像剪裁
 */
public class CropImageActivity extends BaseActivity implements
		OnTouchListener {

	// 裁剪框
	HighLightView highLightView;

	// 裁剪后的输出位置
	String outputPath;

	/**
	 * Screen size in pixels, read in onCreate; the height minus the bottom bar's height becomes
	 * cropAreaHeight.
	 */
	int displayWidth;
	int displayHeight;
	
	/**
	 * Outcome of the last load: 0 success, 1 source absent or unreadable, 2 decode failed or ran
	 * out of memory; handleLoadFailure picks its message from it.
	 */
	Integer loadStatus = 0;

	// 要裁剪的原始图像
	Bitmap sourceBitmap;
	/**
	 * 0 saves the result as cover.png, any other value as icon.png.
	 */
	int cropType;

	// 原始图像
	private Uri imageUri;
	/**
	 * Takes precedence over imageUri when both are set.
	 */
	String imagePath;
	TaskHandle loadTask;

	/**
	 * Copied from the starting Intent into every result, cancelled or not, so the caller can tell
	 * which source the picture came from.
	 */
	int imageSource;

	// 正方形，裁剪区域的长宽
	int cropSize;
	// 可能小于屏幕
	int cropAreaHeight;
	/**
	 * Screen y of the crop square's top, centring a cropSize square in the area; e.g. (1700 -
	 * 1080) / 2 = 310.
	 */
	int cropAreaTop;
	// 图片放大缩小
	float initialScale = 1f;
	/**
	 * Live transform from bitmap pixels to view coordinates; every gesture and rotation ends by
	 * writing it to highLightView.
	 */
	Matrix imageMatrix = new Matrix();
	/**
	 * Snapshot taken when a drag or pinch starts; each move rebuilds from it, so deltas are
	 * measured from the start and don't pile up.
	 */
	Matrix savedMatrix = new Matrix();
	Matrix tempMatrix = new Matrix();
	Matrix scratchMatrix = new Matrix();
	Matrix scratchMatrix2 = new Matrix();

	/**
	 * Rebuilt on each second-finger release as the fitted pose for the current rotation, used to
	 * undo a zoom that leaves gaps.
	 */
	Matrix landscapeMatrix = new Matrix();
	Matrix portraitMatrix = new Matrix();
	// 记录变换矩阵
	Matrix rotationMatrix = new Matrix();

	/**
	 * Centred but unscaled start pose from initImageMatrix; the reference from which fitted poses
	 * are rebuilt.
	 */
	Matrix baseMatrix = new Matrix();

	/**
	 * Screen bounds of the picture, refreshed after every touch event and before saving.
	 */
	CropRect imageRect;
	// 记录图像边缘点的屏幕坐标
	CropRect frameBoundsPortrait;
	/**
	 * Filled by initImageMatrix with width and height swapped relative to frameBoundsPortrait.
	 */
	CropRect frameBoundsLandscape;
	// 图像的长边对应x，还是对应y，0为y, 1为x
	int landscape;
	// 方向，判断是长边还是短边旋转90度
	int rotationMode;
	// 旋转角度
	float rotationDegrees;
	// 旋转90度的倍数
	int rotationCount = 0;

	/**
	 * Overwritten in onCreate with the rotate drawable's height; being static, it is shared by all
	 * instances.
	 */
	public static int rotateIconSize = 40;

	ImageView rotateClockView;
	ImageView rotateReverseView;

	// Touch Mode
	int touchMode = 0;
	// New pinch/zoom stuff
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * Finger spacing at pinch start; the current spacing divided by it is the zoom factor.
	 */
	float startDistance = 1f;
	int flag = 0;

	/**
	 * 图像的边缘
	 */
	public final class CropRect {
		/**
		 * Coordinates are view pixels, as produced by mapping the bitmap through imageMatrix.
		 */
		public float left;

		public float top;

		public float right;

		public float bottom;

		public CropRect(CropRect rect) {
			this.left = rect.left;
			this.right = rect.right;
			this.top = rect.top;
			this.bottom = rect.bottom;
		}

		public CropRect() {
			super();
		}

	}

	/**
	 * The loaders store the output bitmap's height in shortSide and its width in longSide,
	 * whichever is actually longer.
	 */
	final class ImageSize {
		// imageSize
		int shortSide;

		int longSide;
	}

	ImageSize imageSize;

	/**
	 * 旋转窗体点击
	 */
	private final class RotateClickListener implements OnClickListener {
		@Override
		public final void onClick(View v) {
			if (v.getId() == R.id.rotate_clock_click) {
				// Turns about the crop area's centre, halved with integer division; rotationMatrix
				// keeps the fitted scale from initImageMatrix plus every turn so far.
				rotationMatrix.postRotate(90f, cropSize / 2, cropAreaHeight / 2);
				++rotationCount;
				// Grows without wrapping; a reverse turn adds 270, equal to -90 modulo 360, and
				// SaveCropTask rotates the bitmap by this total.
				rotationDegrees = rotationDegrees + 90f;
			} else {
				rotationMatrix
						.postRotate(270f, cropSize / 2, cropAreaHeight / 2);
				--rotationCount;
				rotationDegrees = rotationDegrees + 270f;
			}

			// After an even number of turns rotationMode equals landscape, after an odd number it
			// is flipped, so 1 means the picture's long side currently lies horizontal.
			if (Math.abs(rotationCount) % 2 == 0) {
				if (landscape != 1) {
					rotationMode = 0;
				} else {
					rotationMode = 1;
				}
			} else {
				if (landscape == 1) {
					rotationMode = 0;
				} else {
					rotationMode = 1;
				}
			}

			// Replacing the live matrix drops any pan or zoom, so the picture snaps to the fitted,
			// rotated pose.
			imageMatrix.set(rotationMatrix);
			highLightView.setImageMatrix(imageMatrix);
		}
	}

	/**
	 * 初始化界面并开始加载图像
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		
		// contentViewFailed comes from BaseActivity; nothing below runs when the layout could not
		// be set.
		if (contentViewFailed) {
			return;
		}
		highLightView = (HighLightView) findViewById(R.id.imageView);
		Method method;
		try {
			// setLayerType is looked up by reflection so the code still runs where the method is
			// absent; NoSuchMethodException is swallowed and the view keeps its default layer,
			// otherwise layer type 1 (software) is applied.
			method = View.class.getMethod("setLayerType",
					new Class[] { int.class, Paint.class });
			method.invoke(highLightView, new Object[] { Integer.valueOf(1),
					null });

		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			System.err.println("unexpected " + e1);
		} catch (NoSuchMethodException e1) {
		} catch (InvocationTargetException e1) {
			System.err.println("unexpected " + e1);
		}
		findViewById(R.id.saveCrop).setOnClickListener(
				new CropImageFilterClickListener(this));
		rotateClockView = (ImageView) findViewById(R.id.rotate_clock);
		rotateReverseView = (ImageView) findViewById(R.id.rotate_reverse);
		findViewById(R.id.dropCrop).setOnClickListener(
				new CropImageCancelClickListener(this));

		Bundle extras = getIntent().getExtras();
		cropType = extras.getInt("crop_type");
		imagePath = extras.getString("image_path");
		imageSource = extras.getInt("image_source");
		imageUri = (Uri) extras.getParcelable("uri");
		// The crop square's side is the full screen width, so it spans the view edge to edge.
		displayWidth = cropSize = getResources().getDisplayMetrics().widthPixels;
		displayHeight = getResources().getDisplayMetrics().heightPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.bottom_lable))
				.getLayoutParams();
		cropAreaHeight = displayHeight - lp.height;
		cropAreaTop = (cropAreaHeight - cropSize) / 2;
		highLightView.setCropArea(
				(cropAreaHeight - cropSize) / 2, cropSize);

		imageSize = new ImageSize();

		// The whole drawable is decoded only to read its height, which sizes the icon margins
		// below.
		rotateIconSize = BitmapFactory.decodeResource(getResources(),
				R.drawable.crop_rotate_clock).getHeight();
		RelativeLayout.LayoutParams rotate_anti_params = (RelativeLayout.LayoutParams) rotateReverseView
				.getLayoutParams();
		// With margin m of 12dp, the reverse icon sits m from the left edge and its bottom m above
		// the crop square.
		rotate_anti_params.leftMargin = DisplayUtil.dpToPx(this, 12.0F);

		rotate_anti_params.topMargin = cropAreaTop - rotateIconSize
				- rotate_anti_params.leftMargin;
		rotateReverseView.setLayoutParams(rotate_anti_params);
		RelativeLayout.LayoutParams rotate_clock_params = (RelativeLayout.LayoutParams) rotateClockView
				.getLayoutParams();
		rotate_clock_params.topMargin = rotate_anti_params.topMargin;
		// Mirrors the reverse icon on the right: m from the right edge, same top margin.
		rotate_clock_params.leftMargin = cropSize
				- rotate_anti_params.leftMargin - rotateIconSize;
		rotateClockView.setLayoutParams(rotate_clock_params);
		RotateClickListener rotateClick = new RotateClickListener();
		View rotateClockFilterView = findViewById(R.id.rotate_clock_click);
		View reverseRotateClockFilterView = findViewById(R.id.rotate_reverse_click);
		rotateClockFilterView.setOnClickListener(rotateClick);
		reverseRotateClockFilterView.setOnClickListener(rotateClick);
		int medium = rotate_anti_params.leftMargin;
		RelativeLayout.LayoutParams reverse_rate_params = (RelativeLayout.LayoutParams) reverseRotateClockFilterView
				.getLayoutParams();
		RelativeLayout.LayoutParams rate_params = (RelativeLayout.LayoutParams) rotateClockFilterView
				.getLayoutParams();
		// Touch targets are larger than the icons: the reverse one is 3m + icon wide and 2m + icon
		// high, the clockwise one a square of that height, flush with the right edge.
		reverse_rate_params.width = medium * 3 + rotateIconSize;
		reverse_rate_params.height = medium * 2 + rotateIconSize;
		rate_params.width = reverse_rate_params.height;
		rate_params.height = reverse_rate_params.height;
		reverse_rate_params.leftMargin = 0;
		rate_params.leftMargin = cropSize - rate_params.width;

		// When there is room above the square the targets end exactly at cropAreaTop; otherwise
		// their height shrinks to cropAreaTop and their top margin stays as laid out.
		if (cropAreaTop - reverse_rate_params.height >= 0) {
			reverse_rate_params.topMargin = cropAreaTop
					- reverse_rate_params.height;
			rate_params.topMargin = reverse_rate_params.topMargin;
		} else {
			reverse_rate_params.height = cropAreaTop;
			rate_params.height = cropAreaTop;
		}
		rotateClockFilterView.setLayoutParams(rate_params);
		reverseRotateClockFilterView.setLayoutParams(reverse_rate_params);
		// The load task reports to loadListener, a field initialised at construction, so it is
		// ready before onCreate runs.
		loadTask = TaskRunner.run(new LoadImageTask(), loadListener);
		showTaskDialog(R.string.processing_setting_info, loadTask, true);
		addTask(loadTask);

	}

	/**
	 * 监听加载任务
	 */
	private TaskCallback loadListener = new CropImageLoadCallback(this);

	/**
	 * 监听保存任务
	 */
	TaskCallback saveListener = new CropImageResultCallback(this);

	/**
	 * 图像加载失败时按失败原因提示并关闭页面
	 */
	void handleLoadFailure(Bitmap bitmap) {
		// Does nothing for a loaded bitmap; with loadStatus 0 a null bitmap closes the screen
		// without a message.
		if (bitmap == null) {
			if (loadStatus.intValue() == 1) {
				toaster.showMessage(getResources().getString(R.string.err_file_not_found), 1);
			} else if (loadStatus.intValue() == 2) {
				toaster.showMessage(getResources().getString(R.string.err_out_of_memory), 1);
			}
			finish();
		}
	}

	/**
	 * 根据加载的图像初始化矩阵和图像边缘
	 */
	void initImageMatrix() {
		// landscape is 1 only when the bitmap is strictly wider than tall; a square counts as
		// portrait.
		float frameLeft = 0.0F;
		if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
			landscape = 1;
		} else {
			landscape = 0;
		}
		rotationMode = landscape;
		// Centres the bitmap vertically in the crop area using int arithmetic; height 1920 in an
		// area of 1700 gives -(220) / 2 = -110.
		float offsetTop = -(imageSize.shortSide - cropAreaHeight) / 2;
		float offsetLeft;
		// A portrait load is exactly screen wide, so only a wider bitmap needs horizontal
		// centring.
		if (imageSize.longSide > cropSize) {
			offsetLeft = -(imageSize.longSide - cropSize) / 2;
		} else {
			offsetLeft = 0.0F;
		}
		imageRect = new CropRect();
		imageRect.left = offsetLeft;
		imageRect.top = offsetTop;
		imageRect.right = imageRect.left + sourceBitmap.getWidth();
		imageRect.bottom = imageRect.top + sourceBitmap.getHeight();
		imageMatrix.postTranslate(offsetLeft, offsetTop);
		// imageMatrix itself is not scaled, so the picture first appears at loaded size covering
		// the square; only rotationMatrix receives the fit scale, so the first rotation shows the
		// fitted view.
		baseMatrix.set(imageMatrix);
		rotationMatrix.set(baseMatrix);
		float scale;
		if (landscape == 1) {
			// Scales the long side to the crop width; a 1440x1080 landscape load with cropSize
			// 1080 gives 0.75.
			scale = cropSize * 1.0F / sourceBitmap.getWidth();
		} else {
			scale = cropSize * 1.0F / sourceBitmap.getHeight();
		}
		rotationMatrix.postScale(scale, scale, cropSize / 2,
				cropAreaHeight / 2);
		// These bounds swap width and height, describing the picture after a quarter turn; the
		// copy of imageRect goes to the rect matching the current orientation.
		if (imageSize.shortSide > cropSize) {
			frameLeft = -(imageSize.shortSide - cropSize) / 2;
		}
		float frameTop = -(imageSize.longSide - cropAreaHeight) / 2;
		if (landscape == 1) {
			frameBoundsPortrait = new CropRect(imageRect);
			frameBoundsLandscape = new CropRect();
			frameBoundsLandscape.left = frameLeft;
			frameBoundsLandscape.top = frameTop;
			frameBoundsLandscape.right = frameBoundsLandscape.left
					+ imageSize.shortSide;
			frameBoundsLandscape.bottom = imageRect.top + imageSize.longSide;
		} else if (landscape == 0) {
			frameBoundsLandscape = new CropRect(imageRect);
			frameBoundsPortrait = new CropRect();
			frameBoundsPortrait.left = frameLeft;
			frameBoundsPortrait.top = frameTop;
			frameBoundsPortrait.right = frameBoundsPortrait.left
					+ imageSize.shortSide;
			frameBoundsPortrait.bottom = imageRect.top + imageSize.longSide;
		}
	}

	/**
	 * 后台加载原始图像
	 */
	private final class LoadImageTask extends BackgroundTask {
		@Override
		public final void execute() throws Exception {
			// Either loader leaves null on failure with the reason in loadStatus; the null is
			// turned into AppException(100000) for the task's callback.
			if (imagePath != null) {
				sourceBitmap = loadBitmapFromPath(imagePath, imageSize);
			} else if (imageUri != null) {
				sourceBitmap = loadBitmapFromUri(imageUri);
			}

			if (sourceBitmap == null) {
				throw new AppException(100000);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Reports a cancel but still returns image_source to the caller.
		Intent result = new Intent();
		result.putExtra("image_source", imageSource);
		setResult(RESULT_CANCELED, result);
		super.onBackPressed();
	}

	/**
	 * A null path yields RESULT_CANCELED; the path extra and image_source are attached either way.
	 */
	final void finishWithResult(final String outputPath) {
		final Intent result = new Intent();
		result.putExtra("com.brinotro.xdd.yuan.String", outputPath);
		result.putExtra("image_source", imageSource);
		if (outputPath != null) {
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED, result);
		}
		finish();
	}

	final class SaveCropTask extends BackgroundTask {

		@Override
		public final void execute() throws Exception {
			// 保存图片到本地文件
			Matrix rotateMatrix = imageMatrix;
			// Captures where the picture sits on screen now, after all pans, zooms and turns, to
			// locate the crop square inside the bitmap.
			imageRect = getImageRect();
			int canvasSize = getResources().getDisplayMetrics().widthPixels;
			Bitmap rotatedBmp = null;
			Matrix bmMatrix = new Matrix();
			// Rotates about the origin; createBitmap with a matrix shifts the result to start at
			// 0,0, giving the bitmap turned as it appears on screen.
			bmMatrix.postRotate(rotationDegrees);

			// 图像完全覆盖裁剪区域时才裁剪
			if (imageRect.left <= 0 && imageRect.right >= cropSize
					&& imageRect.top <= cropAreaTop
					&& imageRect.bottom >= cropAreaTop + cropSize) {

				Bitmap bmRotated = null;
				try {
					rotatedBmp = Bitmap.createBitmap(sourceBitmap, 0, 0,
							sourceBitmap.getWidth(), sourceBitmap.getHeight(),
							bmMatrix, true);
					bmRotated = Bitmap.createBitmap(canvasSize, canvasSize,
							Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bmRotated);
					RectF dstRect = new RectF(0.0F, 0.0F, canvasSize, canvasSize);
					float left = imageRect.left;
					float right = imageRect.right;
					float top = imageRect.top;
					float offsetD = 0;
					// All three branches equal cropAreaTop - top, the distance from the picture's
					// top edge down to the crop square's top.
					if (top > 0) {
						offsetD = cropAreaTop - top;
					} else if (top == 0) {
						offsetD = cropAreaTop;
					} else if (top < 0) {
						offsetD = -top + cropAreaTop;
					}
					// Screen pixels per bitmap pixel; e.g. shown 2160 wide from a 1080-wide bitmap
					// gives 2, so left -540 becomes column 270, offsetD 400 becomes row 200, and a
					// 540-pixel source square is drawn into the 1080 output.
					float radio = ((Math.abs(left - right) * 1f) / rotatedBmp
							.getWidth());
					float radioTop = Math.abs(left) / radio;
					float radioD = Math.abs(offsetD) * 1f / radio;
					// Shadows the field: the crop square's side in bitmap pixels, not screen
					// pixels.
					int cropSize = (int) (canvasSize * 1f / radio);
					Rect srcRect = new Rect((int) radioTop, (int) radioD,
							(int) (radioTop + cropSize),
							(int) (radioD + cropSize));
					canvas.drawBitmap(rotatedBmp, srcRect, dstRect, null);
				} catch (Exception e) {
					throw new AppException(100000);
				} catch (OutOfMemoryError e) {
					throw new AppException(100000);
				} finally {
					// The full rotated copy is recycled whether or not drawing succeeded; the
					// square bmRotated becomes the bitmap to save.
					if (rotatedBmp != null && !rotatedBmp.isRecycled()) {
						rotatedBmp.recycle();
					}
				}
				rotatedBmp = bmRotated;
			} else {
				try {
					rotatedBmp = Bitmap.createBitmap(sourceBitmap, 0, 0,
							sourceBitmap.getWidth(), sourceBitmap.getHeight(),
							bmMatrix, true);
				} catch (Exception e) {
					throw new AppException(100000);
				} catch (OutOfMemoryError e) {
					throw new AppException(100000);
				}

			}
			String path = ImageCache.getTempDir();
			String fileName = "icon.png";
			if (cropType == 0) {
				// 裁剪的封面图片
				fileName = "cover.png";
			}
			File outputFile = new File(path, fileName);
			FileOutputStream fos = null;
			try {
				// outputPath is set only after compress returns; stream failures become
				// AppException(40000), memory failures 100000, and the saved bitmap is recycled
				// and the stream closed in every case.
				fos = FileUtil.openOutput(outputFile);
				rotatedBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				outputPath = outputFile.getAbsolutePath();
			} catch (Exception e) {
				throw new AppException(40000, e);
			} catch (OutOfMemoryError e) {
				throw new AppException(100000);
			} finally {
				if (rotatedBmp != null && !rotatedBmp.isRecycled()) {
					rotatedBmp.recycle();
				}
				StreamUtil.closeQuietly(fos);
			}
		}

	}

	/**
	 * Two passes over the Uri, bounds then pixels; the stream is reopened for the second because
	 * the first has been consumed.
	 */
	private Bitmap loadBitmapFromUri(Uri path) {
		Bitmap resultBitmap = null;
		Bitmap tmpBitmap = null;

		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			is = getContentResolver().openInputStream(path);
			bis = new BufferedInputStream(is);
			BitmapFactory.decodeStream(bis, null, op);
			bis.close();
		} catch (Exception e) {
			// Any failure reading bounds marks the source unreadable and returns null before any
			// sizing.
			loadStatus = 1;
			op = null;
		} finally {
			StreamUtil.closeQuietly(bis);
			StreamUtil.closeQuietly(is);
		}
		if (op == null) {
			return resultBitmap;
		}

		// Ratios of image to screen; a 4000x3000 image on a 1080x1920 screen gives 3.70 and 1.56.
		float scaleW = (op.outWidth * 1f) / width;
		float scaleH = (op.outHeight * 1f) / height;
		int outWidth;
		int outHeight;
		// The shorter side becomes the screen width: 4000x3000 gives outHeight 1080, outWidth 4000
		// * 1080 / 3000 = 1440.
		if (op.outWidth > op.outHeight) {
			outHeight = width;
			outWidth = (op.outWidth * outHeight) / op.outHeight;
		} else {
			outWidth = width;
			outHeight = (op.outHeight * outWidth) / op.outWidth;
		}
		imageSize.shortSide = outHeight;
		imageSize.longSide = outWidth;
		// When the image is smaller than the screen in either dimension it is decoded at full size
		// and stretched into the output bitmap.
		if ((int) scaleW == 0 || (int) scaleH == 0) {
			Rect r = new Rect(0, 0, outWidth, outHeight);
			resultBitmap = Bitmap.createBitmap(outWidth, outHeight,
					Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(resultBitmap);
			tmpBitmap = decodeImageUri(op);
			if (tmpBitmap == null) {
				loadStatus = 2;
				return null;
			}
			cv.drawBitmap(tmpBitmap, null, r, null);
		} else {
			// Subsamples by the larger ratio when the image exceeds the screen; 3.70 gives 3,
			// which BitmapFactory rounds down to a power of two, 2.
			if (scaleW > 1 || scaleH > 1) {
				if (scaleH > scaleW) {
					op.inSampleSize = (int) FloatMath.floor(scaleH);
				} else {
					op.inSampleSize = (int) FloatMath.floor(scaleW);
				}
			}

			try {
				op.inJustDecodeBounds = false;
				tmpBitmap = decodeImageUri(op);
			} catch (OutOfMemoryError e) {
			}
			if (tmpBitmap == null) {
				loadStatus = 2;
				return null;
			}
			Rect r = new Rect(0, 0, outWidth, outHeight);
			resultBitmap = Bitmap.createBitmap(outWidth, outHeight,
					Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(resultBitmap);
			cv.drawBitmap(tmpBitmap, null, r, null);
			loadStatus = 0;
		}

		return resultBitmap;
	}

	/**
	 * Always opens the imageUri field, not a passed value, forces a full decode and returns null
	 * on any exception or OutOfMemoryError.
	 */
	private Bitmap decodeImageUri(Options op) {
		Bitmap result = null;
		Bitmap tmpBitmap = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		try {
			is = getContentResolver().openInputStream(imageUri);
			bis = new BufferedInputStream(is);
			op.inJustDecodeBounds = false;
			tmpBitmap = BitmapFactory.decodeStream(bis, null, op);
			bis.close();
		} catch (Exception e) {
			result = null;
		} catch (OutOfMemoryError e) {
			result = null;
		} finally {
			StreamUtil.closeQuietly(bis);
			StreamUtil.closeQuietly(is);
		}
		result = (tmpBitmap != null) ? tmpBitmap : result;
		return result;

	}

	/**
	 * 生成位图
	 * 
	 * @param path
	 *            位图路径
	 */
	private Bitmap loadBitmapFromPath(String path, ImageSize imageSize) {
		// Same sizing as loadBitmapFromUri but reading the file directly; the imageSize parameter
		// shadows the field.
		Bitmap resultBitmap = null;
		Bitmap tmpBitmap = null;
		if (path == null) {
			loadStatus = 1;
			return resultBitmap;
		}
		File file = new File(path);
		if (!file.exists()) {
			loadStatus = 1;
			return resultBitmap;
		}
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();

		BitmapFactory.Options op = new BitmapFactory.Options();

		op.inJustDecodeBounds = true;
		// Fills only outWidth and outHeight; no pixels are decoded yet.
		BitmapFactory.decodeFile(path, op);

		float scaleW = (op.outWidth * 1f) / width;
		float scaleH = (op.outHeight * 1f) / height;
		int outWidth;
		int outHeight;
		if (op.outWidth > op.outHeight) {
			outHeight = width;
			outWidth = (op.outWidth * outHeight) / op.outHeight;
		} else {
			outWidth = width;
			outHeight = (op.outHeight * outWidth) / op.outWidth;
		}
		imageSize.shortSide = outHeight;
		imageSize.longSide = outWidth;
		if ((int) scaleW == 0 || (int) scaleH == 0) {
			try {
				Rect r = new Rect(0, 0, outWidth, outHeight);
				resultBitmap = Bitmap.createBitmap(outWidth, outHeight,
						Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(resultBitmap);
				tmpBitmap = BitmapFactory.decodeFile(path);
				cv.drawBitmap(tmpBitmap, null, r, null);
			} catch (OutOfMemoryError e) {
				resultBitmap = null;
			}
		} else {
			if (scaleW > 1 || scaleH > 1) {
				if (scaleH > scaleW) {
					op.inSampleSize = (int) FloatMath.floor(scaleH);
				} else {
					op.inSampleSize = (int) FloatMath.floor(scaleW);
				}
			}
			try {
				op.inJustDecodeBounds = false;
				tmpBitmap = BitmapFactory.decodeFile(path, op);
			} catch (OutOfMemoryError e) {
			}
			if (tmpBitmap == null) {
				loadStatus = 2;
				return null;
			}
			Rect r = new Rect(0, 0, outWidth, outHeight);
			resultBitmap = Bitmap.createBitmap(outWidth, outHeight,
					Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(resultBitmap);
			cv.drawBitmap(tmpBitmap, null, r, null);
			loadStatus = 0;
		}

		return resultBitmap;
	}

	/**
	 * 判断在图像移动，旋转，缩放之后图像的坐标
	 */
	private CropRect getImageRect() {
		// mapRect yields the axis-aligned bounding box of the mapped bitmap, which matches its
		// corners for quarter-turn rotations.
		CropRect result = new CropRect();
		RectF rf = new RectF();
		rf.left = 0;
		rf.top = 0;
		rf.right = sourceBitmap.getWidth();
		rf.bottom = sourceBitmap.getHeight();

		imageMatrix.mapRect(rf);
		result.left = rf.left;
		result.right = rf.right;
		result.top = rf.top;
		result.bottom = rf.bottom;
		return result;
	}

	/**
	 * 图像旋转 判断的时候需要提供一个最小的边长，即短边等于裁剪区域长度
	 */
	private float getDialogContext() {
		// With rotationMode 0, gives the picture's short side when its long side is fitted to
		// cropSize, used as the horizontal band it must cover; 1440x1080 with cropSize 1080 gives
		// 810. Otherwise cropSize.
		if (landscape == 1) {
			if (rotationMode == 0) {
				float A = (sourceBitmap.getHeight() * 1f)
						/ (sourceBitmap.getWidth() * 1f / cropSize);
				return A;
			} else {
				float A = cropSize * 1f;
				return A;
			}
		} else {
			if (rotationMode == 0) {
				float A = (sourceBitmap.getWidth() * 1f)
						/ (sourceBitmap.getHeight() * 1f / cropSize);
				return A;
			} else {
				float A = cropSize * 1f;
				return A;
			}
		}
	}

	/**
	 * 长边填充
	 */
	private float getFillScale() {
		// The mirror of getDialogContext: with rotationMode 1 returns the fitted short side, used
		// as the vertical band to cover; otherwise cropSize.
		if (landscape == 1) {
			if (rotationMode == 1) {
				float A = (sourceBitmap.getHeight() * 1f)
						/ (sourceBitmap.getWidth() * 1f / cropSize);
				return A;
			} else {
				float A = cropSize * 1f;
				return A;
			}
		} else {
			if (rotationMode == 1) {
				float A = (sourceBitmap.getWidth() * 1f)
						/ (sourceBitmap.getHeight() * 1f / cropSize);
				return A;
			} else {
				float A = cropSize * 1f;
				return A;
			}
		}
	}

	/**
	 * 缩放处理
	 */
	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		// Events from any other view are left unhandled and return false.
		boolean handled = false;
		if (v != highLightView)
			return handled;
		HighLightView view = (HighLightView) v;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// One finger starts a drag (touchMode 1) from the current pose.
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(imageMatrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = 1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger starts a zoom (touchMode 2) only when the fingers are more than 10
			// pixels apart, which keeps the scale divisor away from zero.
			startDistance = spacing(event);
			// save the base matrix if there is a significant
			// distance between two fingers
			if (startDistance > 10f) {
				savedMatrix.set(imageMatrix);
				midPoint.set((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				touchMode = 2;
			}
			break;
		// two-finger zoom
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 1) {
				imageMatrix.set(savedMatrix);
				imageMatrix.postTranslate(event.getX() - startPoint.x,
						event.getY() - startPoint.y);
			} else if (touchMode == 2) {
				float newDist = spacing(event);
				Logger.printDebug("newDist=" + newDist);
				if (newDist > 10f) {
					imageMatrix.set(savedMatrix);
					// Scales about the midpoint fixed at pinch start; spreading from 200 to 300
					// pixels gives 1.5 relative to the snapshot.
					float scale = (newDist / startDistance);
					imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// On lift the picture is pushed back so it covers the required band; all four checks
			// use the bounds measured before any correction.
			Matrix m = imageMatrix;
			CropRect rect = new CropRect();
			RectF rf = new RectF();
			rf.left = 0;
			rf.top = 0;
			rf.right = sourceBitmap.getWidth();
			rf.bottom = sourceBitmap.getHeight();

			imageMatrix.mapRect(rf);
			rect.left = rf.left;
			rect.right = rf.right;
			rect.top = rf.top;
			rect.bottom = rf.bottom;

			// Long side horizontal: it must span the full width and the centred vertical band;
			// area 1700 with fill 810 gives 445 to 1255.
			if (rotationMode == 1) {
				Logger.printVerbose(cropAreaHeight + " " + getFillScale());
				int cropAreaTop2 = (cropAreaHeight - Math.round(getFillScale())) / 2;
				int cropAreaBottom = (cropAreaHeight + Math.round(getFillScale())) / 2;
				Logger.printVerbose(cropAreaTop2 + " " + cropAreaBottom);
				Logger.printVerbose(rect.left + " " + rect.top + " "
						+ rect.right + " " + rect.bottom);
				if (rect.left > 0) {
					imageMatrix.postTranslate(-rect.left, 0);
				}

				if (rect.top > cropAreaTop2) {
					imageMatrix.postTranslate(0, -(rect.top - cropAreaTop2));
				}
				if (rect.right < cropSize) {
					imageMatrix.postTranslate(cropSize - rect.right, 0);
				}
				if (rect.bottom < cropAreaBottom) {
					imageMatrix.postTranslate(0, cropAreaBottom - rect.bottom);
				}

			} else if (rotationMode == 0) {
				// Long side vertical: it must span the centred horizontal band and the crop
				// square's full height.
				int cropAreaLeft2 = (cropSize - Math.round(getDialogContext())) / 2;
				int cropAreaRight2 = (cropSize + Math.round(getDialogContext())) / 2;

				if (rect.left > cropAreaLeft2) {
					imageMatrix.postTranslate(cropAreaLeft2 - rect.left, 0);
				}

				if (rect.top > cropAreaTop) {
					imageMatrix.postTranslate(0, -(rect.top - cropAreaTop));
				}
				if (rect.right < cropAreaRight2) {
					imageMatrix.postTranslate(cropAreaRight2 - rect.right, 0);
				}
				if (rect.bottom < cropAreaTop + cropSize) {
					imageMatrix.postTranslate(0, cropAreaTop + cropSize
							- rect.bottom);
				}
			}

			touchMode = 0;
			break;
		case MotionEvent.ACTION_POINTER_UP: // 双指针释放站
			// 现有缩放处理
			m = imageMatrix;
			rect = getImageRect();

			// Both matrices are rebuilt identically; uniform scaling and rotation about the same
			// pivot commute, so they equal the pose a rotate click produces.
			landscapeMatrix.set(baseMatrix);
			landscapeMatrix.postRotate(rotationDegrees, cropSize / 2,
					cropAreaHeight / 2);
			portraitMatrix.set(baseMatrix);
			portraitMatrix.postRotate(rotationDegrees, cropSize / 2,
					cropAreaHeight / 2);

			if (rotationMode == 1) {
				float scale = 1f;
				if (landscape == 1) {
					scale = cropSize * 1f / sourceBitmap.getWidth();
				} else {
					scale = cropSize * 1f / sourceBitmap.getHeight();
				}
				landscapeMatrix.postScale(scale, scale, cropSize / 2,
						cropAreaHeight / 2);
				portraitMatrix.postScale(scale, scale, cropSize / 2,
						cropAreaHeight / 2);

			} else {
				float scale = 1f;
				if (landscape == 1) {
					scale = cropSize * 1f / sourceBitmap.getWidth();
				} else {
					scale = cropSize * 1f / sourceBitmap.getHeight();
				}
				landscapeMatrix.postScale(scale, scale, cropSize / 2,
						cropAreaHeight / 2);
				portraitMatrix.postScale(scale, scale, cropSize / 2,
						cropAreaHeight / 2);
			}

			if (rotationMode == 1) {
				int cropAreaTop2 = (cropAreaHeight - Math.round(getFillScale())) / 2;
				int cropAreaBottom = (cropAreaHeight + Math.round(getFillScale())) / 2;

				// A zoom that leaves any part of the band uncovered is discarded in favour of the
				// fitted pose.
				if (rect.left > 0 || rect.top > cropAreaTop2
						|| rect.right < cropSize
						|| rect.bottom < cropAreaBottom) {

					imageMatrix.set(landscapeMatrix);

				}
			} else {
				int cropAreaLeft2 = (cropSize - Math.round(getDialogContext())) / 2;
				int cropAreaRight2 = (cropSize + Math.round(getDialogContext())) / 2;

				if (rect.left > cropAreaLeft2 || rect.top > cropAreaTop
						|| rect.right < cropAreaRight2
						|| rect.bottom < cropAreaTop + cropSize) {
					imageMatrix.set(portraitMatrix);

				}
			}
			touchMode = 0;
			break;
		}
		// Runs for every action, including ones not listed above, and keeps imageRect in step with
		// the view.
		view.setImageMatrix(imageMatrix);
		handled = true;
		imageRect = getImageRect();

		return handled;
	}

	/**
	 * Determine the space between the first two fingers
	 */
	@SuppressLint("FloatMath")
	final static private float spacing(MotionEvent event) {
		// Uses pointers 0 and 1, so it needs at least two touches in the event.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
}

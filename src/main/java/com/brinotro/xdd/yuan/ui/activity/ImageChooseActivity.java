/*
 * Routes the user through picking or capturing an image or video and then onward. On first
 * creation the mode taken from the launching intent either opens a chooser dialog, starts the
 * camera or starts the system content picker. Results come back to onActivityResult under request
 * codes 21 (camera), 22 (content picker), 23 (system covers), 24 (crop) and 25 (filter). From
 * there the media goes to the crop, filter or publish screens, or straight back to the caller. The
 * fields carry state between these launches and are saved and restored across recreation.
 * cancelAndFinish is the common exit for backing out or failing.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.AppInfo;
import com.brinotro.xdd.yuan.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public class ImageChooseActivity extends BaseActivity {

	/**
	 * Read from the intent, true by default. It picks the item array for dialog 6, and it decides
	 * whether finished media goes to PublishActivity (true) or back to the caller (false).
	 */
	private boolean coverMode = true;
	/**
	 * Routing mode, set from the intent only on first creation and otherwise restored. The values
	 * handled are 0, 1, 10, 20, 30, 31 and 40.
	 */
	private int destType;
	/**
	 * Content Uri returned by the picker. It is used instead of a file path whenever no existing
	 * file could be resolved.
	 */
	private Uri streamUri;
	/**
	 * Output target for the camera on legacy SDKs, read back when request code 21 returns.
	 */
	private Uri captureUri;
	private String userId;
	/**
	 * Set by pickImage or pickVideo so that a code-22 result is typed as 2 (video) or 1 (image).
	 */
	private boolean isVideo = false;
	/**
	 * Bit flags passed to the inherited openCamera. For modes 20 and 40 a value of 0 is altered
	 * before use.
	 */
	private int cameraFlag;
	private int cameraDeviceFlag;
	/**
	 * Passed unchanged to openCamera, with 2 as the default here and on restore.
	 */
	private int lengthLimit;

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.image_chooser_activity);
		// Returns early, leaving every field at its default, when the inherited contentViewFailed
		// is set.
		if (contentViewFailed) {
			return;
		}

		Intent intent = getIntent();
		int type = intent.getIntExtra("com.brinotro.xdd.yuan.Type", 1);
		userId = intent.getStringExtra("com.brinotro.xdd.yuan.String");
		coverMode = intent.getBooleanExtra("com.brinotro.xdd.yuan.flag", true);
		cameraFlag = intent.getIntExtra("com.brinotro.xdd.imagechoose.cameraflag", 0);
		cameraDeviceFlag = intent.getIntExtra("com.brinotro.xdd.imagechoose.camera.device.flag", 0);
		lengthLimit = intent.getIntExtra("com.brinotro.xdddev.camera_activity.length_limitation", 2);
		
		// Launches only on first creation. After recreation the fields are restored instead, and
		// launching again would open a second dialog or picker.
		if (state == null) {
			destType = type;
			switch (destType) {
			case 0:
				// show dialog
				try {
					// Any exception from showDialog is swallowed, which leaves the activity open
					// with no dialog.
					showDialog(6);
				} catch (Exception e) {
					// ignore
				}
				break;
			case 1:
				try {
					showDialog(3);
				} catch (Exception e) {
					// ignore
				}
				break;
			case 20: {
				// A flag of 0 becomes 8. On a legacy SDK, bit 8 decides between dialog 20 (camera
				// or album) and going straight to the camera. For example, cameraFlag 2 has bit 8
				// clear, so launchCamera runs.
				int flag = cameraFlag;
				if (flag == 0) {
					flag |= 8;
				}
				if (AppInfo.isLegacySdk()) {
					if ((flag & 8) == 0) {
						launchCamera();
						break;
					}
					try {
						showDialog(20);
					} catch (Exception e) {
						// ignore
					}
					break;
				}
				openCamera(flag, lengthLimit);
				break;
			}
			case 30:
				pickImage();
				break;
			case 31:
				pickVideo();
				break;
			case 40:
				if (AppInfo.isLegacySdk()) {
					if (StoragePaths.isSdCardMounted()) {
						// Same capture path as the legacy branch of launchCamera; its result
						// returns under code 21.
						Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						ImageFileCache.getInstance();
						captureUri = ImageFileCache.newTempUri();
						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
						startActivityForResult(openCameraIntent, 21);
					} else {
						toaster.showResMessage(R.string.camera_err_no_sdcard, 0);
					}
				} else {
					// A cameraFlag of 22 is dropped, so openCamera gets 0; any other value passes
					// through unchanged.
					int flag = 0;
					if ( cameraFlag != 22 ) {
						flag |= cameraFlag;
					}
					openCamera( flag, lengthLimit );
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs are built on first showDialog for each id. OptionClickListener reads item
		// positions as 0 camera, 1 album, 2 system covers, so each item array's order must match.
		// Cancelling any of the dialogs finishes with RESULT_CANCELED.
		switch (id) {
		case 6:
			return new AlertDialog.Builder(this)
	        .setTitle(R.string.settings_cover_chooser_title)
	        .setOnCancelListener(new CancelListener())
	        .setItems(coverMode ? R.array.cover_chooser_items : R.array.settings_image_chooser_items, new OptionClickListener())
	        .create();
		case 3:
	        return new AlertDialog.Builder(this)
	        .setTitle(R.string.settings_icon_chooser_title)
	        .setItems(R.array.settings_image_chooser_items, new OptionClickListener())
	        .setOnCancelListener(new CancelListener())
	        .create();
		case 20:
	        return new AlertDialog.Builder(this)
	        .setTitle(R.string.home_timeline_share_photo)
	        .setItems(R.array.settings_image_chooser_items, new OptionClickListener())
	        .setOnCancelListener(new CancelListener())
	        .create();		
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		// Keys must match those written in onSaveInstanceState exactly, or the fields silently
		// fall back to defaults.
		destType = state.getInt("com.brinotro.xdd.image_choose.dest");
		streamUri = (Uri) state.getParcelable("com.brinotro.xdd.image_choose.stream_uri");
		captureUri = (Uri) state.getParcelable("com.brinotro.xdd.image_choose.uri");
		userId = state.getString("com.brinotro.xdd.image_choose.userid");
		coverMode = state.getBoolean("com.brinotro.xdd.image_choose.flag");
		cameraFlag = state.getInt("com.brinotro.xdd.imagechoose.cameraflag");
		cameraDeviceFlag = state.getInt("com.brinotro.xdd.imagechoose.camera.device.flag");
		isVideo = state.getBoolean("com.komoox.xdd.image_choose.is_video");
		lengthLimit = state.getInt("com.brinotro.xdddev.camera_activity.length_limitation", 2);
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// captureUri has to survive here because the camera app can run while this activity is
		// destroyed. If it were lost, a legacy code-21 result would find it null and cancel.
		outState.putInt("com.brinotro.xdd.image_choose.dest", destType);
		outState.putParcelable("com.brinotro.xdd.image_choose.stream_uri", streamUri);
		outState.putParcelable("com.brinotro.xdd.image_choose.uri", captureUri);
		outState.putString("com.brinotro.xdd.image_choose.userid", userId);
		outState.putBoolean("com.brinotro.xdd.image_choose.flag", coverMode);
		outState.putInt("com.brinotro.xdd.imagechoose.cameraflag", cameraFlag);
		outState.putInt("com.brinotro.xdd.imagechoose.camera.device.flag", cameraDeviceFlag);
		outState.putBoolean("com.komoox.xdd.image_choose.is_video", isVideo);
		outState.putInt("com.brinotro.xdddev.camera_activity.length_limitation", lengthLimit);
		super.onSaveInstanceState(outState);
	}

	private final class OptionClickListener implements android.content.DialogInterface.OnClickListener {

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			// The dialog is dismissed after whichever action is started.
			switch (which) {
			case 0: // take a photo
				launchCamera();
				break;
			case 1: // choose from album
				pickImage();
				break;
			case 2: // system covers
				Intent coversIntent = new Intent(ImageChooseActivity.this,
						SystemCoversActivity.class);
				// The user id is forwarded only when one was supplied.
				if (userId != null) {
					coversIntent.putExtra("com.brinotro.xdd.yuan.String", userId);
				}
				// The chosen cover comes back under code 23.
				startForResultWithTitleOrPic(coversIntent,
						23, pendingTitle,
						pendingTitlePicId);
				break;
			default:
				break;
			}
			dialog.dismiss();
		}
	}

	private final class CancelListener implements
			android.content.DialogInterface.OnCancelListener {
		@Override
		public final void onCancel(DialogInterface dialog) {
			// Backing out of any chooser dialog ends the activity as cancelled.
			cancelAndFinish();
		}
	}
	
	/**
	 * On a legacy SDK this needs mounted external storage and writes to a fresh temp Uri.
	 * Otherwise the flag depends on the mode: mode 20 uses cameraFlag, with 0 becoming 8. Any
	 * other mode uses 2, or 3 when the mode is 1 and cameraDeviceFlag is 1.
	 */
	private void launchCamera() {
		if (AppInfo.isLegacySdk()) {
			if (StoragePaths.isSdCardMounted()) {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ImageFileCache.getInstance();
				captureUri = ImageFileCache.newTempUri();
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
				startActivityForResult(cameraIntent, 21);
			} else {
				toaster.showResMessage(R.string.camera_err_no_sdcard, 0);
			}
		} else {
			int flag;
			if ( destType == 20 ) {
				flag = cameraFlag;
				if ( flag == 0 )
					flag |= 8;
			}
			else {
				flag = 2;
				if ( destType == 1 && cameraDeviceFlag == 1 ) {
					flag = 3;
				}
			}
			openCamera( flag, lengthLimit );
		}
	}

	/**
	 * Both pickers share request code 22. The isVideo field is the only thing that tells their
	 * results apart.
	 */
	private void pickImage() {
		isVideo = false;
		Intent getImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
		getImageIntent.setType("image/*");
		startActivityForResult(getImageIntent, 22);
	}

	private void pickVideo() {
		isVideo = true;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("video/*");
		startActivityForResult(i, 22);
	}

	/**
	 * Passes the file path when one is known and otherwise streamUri. image_source records which
	 * source fed the filter, so a non-OK return can reopen that source.
	 */
	private void openFilter(int requestCode, String imagePath) {
		Intent filterIntent = new Intent(this,
				FilterImageActivity.class);
		if ( imagePath != null ) {
			filterIntent.putExtra("image_path", imagePath);
		}
		else {
			filterIntent.putExtra("uri", streamUri);
		}
		filterIntent.putExtra("image_source", requestCode);
		startActivityForResult(filterIntent, 25);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A failed camera, picker or covers result simply cancels. When crop (24) or filter (25)
		// is backed out of, its image_source reopens the source instead. For example, source 22
		// with mode 31 reopens the video picker. Non-OK results under any other request code are
		// ignored.
		if (resultCode != RESULT_OK) {
			if (!(requestCode == 24
					|| requestCode == 25)) {
				if (requestCode == 21
						|| requestCode == 22
						|| requestCode == 23) {
					cancelAndFinish();
				}
			} else {
				// Only if return from backbutton from these two actvities
				if (data == null) {
					cancelAndFinish();
				} else {
					int imageSource = data.getIntExtra("image_source", -1);
					if (imageSource == -1) {
						cancelAndFinish();
					} else {
						switch (imageSource) {
						case 21:
							launchCamera();
							break;
						case 22:
							if (destType == 30) {
								pickImage();
							} else if (destType == 31) {
								pickVideo();
							} else {
								pickImage();
							}
							break;
						default:
							cancelAndFinish();
						}
					}
				}
			}
			return;
		}

		// Type 1 means image and 2 means video; 0 stays when the source sets neither.
		String imagePath = null;
		int imageType = 0;
		try {
			switch (requestCode) {
			case 21:
				// On a legacy SDK the photo is read from the file behind captureUri.
				if (AppInfo.isLegacySdk()) {
					if (captureUri != null) {
						imagePath = captureUri.getPath();
						imageType = 1;
					} else {
						cancelAndFinish();
						return;
					}
				} else {
					// A returned list of paths skips filtering and goes straight to
					// PublishActivity. A single path must exist as a file to continue.
					if (data != null) {
						imageType = data.getIntExtra("com.brinotro.xdd.yuan.Type", 1);
						ArrayList<String> imagePaths = data
								.getStringArrayListExtra("com.brinotro.xdd.filter_image_list");
						imagePath = data.getStringExtra("com.brinotro.xdd.yuan.String");
						if ( imagePaths != null && imagePaths.size() > 0 ) {
							// forward directly to publish act
							Intent publishIntent = new Intent(this,
									PublishActivity.class);
							publishIntent.putStringArrayListExtra(
									"com.brinotro.xdd.yuan.Object", imagePaths);
							publishIntent.putExtra("com.brinotro.xdd.yuan.Type", 1);
							publishIntent.putExtra("com.brinotro.xdd.yuan.flag", false);
							startWithTitleOrPic(publishIntent, title, titlePicId);
							setResult(RESULT_OK, null);
							finish();
							return;
						} else if (imagePath != null && new File(imagePath).exists()) {
							// A non-image result in modes 0, 1 or 10 throws, and the outer catch
							// then cancels.
							if (imageType != 1
									&& (destType == 0
											|| destType == 1 || destType == 10)) {
								throw new RuntimeException("Type is video for cover and icon, impossible!");
							} else {
								break;
							}
						} else {
							cancelAndFinish();
							return;
						}
					} else {
						cancelAndFinish();
						return;
					}
				}
				break;
				
			case 22:
				// The Uri's own path is tried first and then replaced by the MediaStore DATA
				// column. If the query fails, the Uri path is kept. A path whose file does not
				// exist is cleared so later steps fall back to streamUri.
				if (data != null && data.getData() != null) {
					imageType = isVideo?2:1;
					imagePath = data.getData().getPath();
					streamUri = data.getData();
					try {
						String[] projection = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(streamUri, projection, null, null, null);
						int columnIndex = cursor.getColumnIndexOrThrow(
								MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						imagePath = cursor.getString(columnIndex);
					} catch (Exception e) {
						// keep the path taken from the URI
					}

					if ( imagePath != null ) {
						File source = new File( imagePath );
						if ( !source.exists() ) {
							imagePath = null;
						}
					}
				} else {
					Toast.makeText(this, R.string.cannot_loading_picture, 1).show();
					cancelAndFinish();
					return;
				}
				break;
			case 23:
				// return directly
				String coverId = data.getStringExtra("com.brinotro.xdd.yuan.String");
				Intent retUserCover = new Intent();
				retUserCover.putExtra("com.brinotro.xdd.yuan.Type", 10);
				retUserCover.putExtra("com.brinotro.xdd.yuan.String", coverId);
				setResult(RESULT_OK, retUserCover);
				finish();
				return;
			default:
				break;
			}

			// Code 22 always continues, while code 21 continues only with a path or stream Uri.
			// Mode 30 goes to the filter, mode 31 is a size-checked video, and modes 20 and 40
			// split by imageType. Every other mode goes to the crop screen.
			if ((requestCode == 22
					|| (requestCode == 21 && (imagePath != null || streamUri != null)))) {
				if (destType == 30) {
					openFilter(requestCode, imagePath);
				} else if (destType == 31) {
					if (imagePath == null) {
						cancelAndFinish();
					} else if (new File(imagePath).length() > 5242880L) {
						Toast.makeText(ImageChooseActivity.this, R.string.upload_video_too_large, Toast.LENGTH_LONG).show();
						cancelAndFinish();
					} else if (coverMode) {
						publishMedia(imagePath, true);
					} else {
						returnResult(imagePath, true);
					}
				} else if (destType == 20
						|| destType == 40) {
					if (imageType == 2) {
						if (new File(imagePath).length() > 5242880L) {
							Toast.makeText(ImageChooseActivity.this, R.string.upload_video_too_large, Toast.LENGTH_LONG).show();
							cancelAndFinish();
						} else if (coverMode) {
							publishMedia(imagePath, true);
						} else {
							returnResult(imagePath, true);
						}
					} else if (imageType == 1) {
						// Images in modes 20 and 40 go through the filter, returning under code
						// 25.
						openFilter(requestCode, imagePath);
					}
				} else {
					// Covers modes such as 0, 1 and 10. The crop result returns under code 24.
					Intent cropIntent = new Intent(ImageChooseActivity.this,
							CropImageActivity.class);
					cropIntent.putExtra("crop_type", destType);
					if ( imagePath != null ) {
						cropIntent.putExtra("image_path", imagePath);
					}
					else {
						cropIntent.putExtra("uri", streamUri);
					}
					cropIntent.putExtra("image_source", requestCode);
					startActivityForResult(cropIntent, 24);
				}
			} else if (requestCode == 24
					|| requestCode == 25) {
				// A crop result goes back to the caller tagged with the mode. A filter result is
				// an image, so its video flag is false.
				String filePath = data.getStringExtra("com.brinotro.xdd.yuan.String");
				if (requestCode == 24) {
					Intent retCropIntent = new Intent();
					retCropIntent.putExtra("com.brinotro.xdd.yuan.Type", destType);
					retCropIntent.putExtra("com.brinotro.xdd.yuan.String", filePath);
					setResult(RESULT_OK, retCropIntent);
					finish();
				} else if (requestCode == 25) {
					if ( coverMode ) {
						publishMedia(filePath, false);
					}
					else {
						returnResult(filePath, false);
					}
				}
			}
		} catch (Exception e) {
			// Any exception during routing ends the activity as cancelled.
			cancelAndFinish();
		}
	}

	/**
	 * Hands the file back to the caller with the mode as its type and the video flag.
	 */
	private void returnResult(String filePath, boolean isVideo) {
		Intent ret = new Intent();
		ret.putExtra("com.brinotro.xdd.yuan.Type", destType);
		ret.putExtra("com.brinotro.xdd.yuan.String", filePath);
		ret.putExtra("com.brinotro.xdd.yuan.flag", isVideo);
		setResult(RESULT_OK, ret);
		finish();
	}

	/**
	 * Starts publishing with type 1 and the video flag, then finishes as OK without data.
	 */
	private void publishMedia(String filePath, boolean isVideo) {
		Intent retIntent = new Intent(ImageChooseActivity.this,
				PublishActivity.class);
		retIntent.putExtra("com.brinotro.xdd.yuan.String", filePath);
		retIntent.putExtra("com.brinotro.xdd.yuan.Type", 1);
		retIntent.putExtra("com.brinotro.xdd.yuan.flag", isVideo);
		startWithTitleOrPic(retIntent, title, titlePicId);

		setResult(RESULT_OK, null);
		finish();
	}

	/**
	 * Shared exit for every cancel and failure path.
	 */
	private void cancelAndFinish() {
		setResult(RESULT_CANCELED);
		finish();
	}
}

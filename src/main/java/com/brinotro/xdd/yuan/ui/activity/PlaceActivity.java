/*
 * Shows a place on a map image, taking the location from the launching intent's extras. onCreate
 * reads either a plain place name (mode 1) or a string holding latitude, longitude and name, then
 * sets the title bar from the name. It sizes the map area from the screen and caps it, then starts
 * a PlaceLoadTask on TaskRunner with a progress dialog. The map bitmap held in mapBitmap is
 * released in onDestroy.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.DisplayUtil;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.views.TitleActionBar;

/**
 * 地理位置信息展示Activity
 */
public class PlaceActivity extends BaseActivity {
	String rawLocation;
	private String placeName;
	ImageView mapView;
	/**
	 * Stays null in mode 1, where only a place name is known.
	 */
	Float latitude;
	Float longitude;
	/**
	 * Read from the launching extras; 1 means the whole location string is the place name, and any
	 * other value means it is parsed for coordinates.
	 */
	int mode;
	Bitmap mapBitmap;
	int mapWidth;
	int mapHeight;
	/**
	 * Upper bound in pixels for both map dimensions; the longer side is scaled to it and the
	 * aspect ratio is kept.
	 */
	private final int maxSize = 640;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_activity);
		if (contentViewFailed) {
			return;
		}
		// Both a missing bundle and a missing location string close the activity before any view
		// is set up.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			rawLocation = bundle.getString("com.brinotro.xdd.yuan.String");
			mode = bundle.getInt("com.brinotro.xdd.yuan.flag");
			boolean sendMode = bundle.getBoolean("com.brinotro.xdd.yuan.Type", false);
			if (rawLocation == null) {
				finish();
			} else {
				if (mode == 1) {
					placeName = rawLocation;
					latitude = null;
					longitude = null;
				} else {
					// Parse latitude, longitude and place name from the location string
					String subLocation = rawLocation.substring(4);
					if (subLocation != null && subLocation.length() > 0) {
						String[] stringsplit = subLocation.split(",");
						String latitudeString = stringsplit[0];
						String[] stringsplitl = stringsplit[1].split("\\?");
						String longitudeString = stringsplitl[0];
						latitude = Float.parseFloat(latitudeString);
						longitude = Float.parseFloat(longitudeString);
						placeName = stringsplitl[1].substring(2);
						Logger.error("stringsplit", latitudeString + "  " + longitudeString + "atName" + placeName);
					}
				}
				// sendMode only chooses the first value passed to configure (1 or 3); the same
				// flag also goes to the title bar listener.
				int rightButtonResId = 0;
				if (sendMode) {
					rightButtonResId = 1;
				} else {
					rightButtonResId = 3;
				}
				// An empty title is used when no name was parsed, so the title bar never receives
				// null.
				pendingTitle = placeName == null || placeName.length() <= 0 ? "" : placeName;
				TitleActionBar mTitleBar = (TitleActionBar) findViewById(R.id.title_bar);
				mTitleBar.configure(rightButtonResId, getString(R.string.common_back), titlePicId, pendingTitle, 0,
						getString(R.string.common_save), 0);
				mTitleBar.setActionListener(new PlaceTitleBarListener(this, sendMode));
				mapView = (ImageView) findViewById(R.id.map_imageview);
				mapView.setOnClickListener(new PlaceMapClickListener(this));
				int statusHeight = DisplayUtil.getStatusBarHeight();
				Display display = getWindowManager().getDefaultDisplay();
				RelativeLayout mTitleView = (RelativeLayout) findViewById(R.id.title_bar);
				int titleHeight = mTitleView.getLayoutParams().height;
				// Height left for the map is the screen height minus the status bar and the title
				// bar's fixed layout height.
				mapHeight = display.getHeight() - statusHeight - titleHeight;
				mapWidth = display.getWidth();
				// Scale the map size down so that neither side exceeds maxSize
				if (mapHeight > maxSize || mapWidth > maxSize) {
					// Worked example: a 720x1280 screen with a 50 px status bar and 100 px title
					// gives 720x1130; the height is longer, so it becomes 640 and the width
					// becomes (640/1130)*720, truncated to 407.
					if (mapHeight > mapWidth) {
						int originalHeight = mapHeight;
						mapHeight = maxSize;
						mapWidth = (int) ((((float) maxSize) / originalHeight) * mapWidth);
					} else {
						int originalWidth = mapWidth;
						mapWidth = maxSize;
						mapHeight = (int) ((((float) maxSize) / originalWidth) * mapHeight);
					}
				}
				// The map size and parsed fields are all set before this point, so the task and
				// callback, which get this activity, start after them; the handle ties the
				// progress dialog and the task list to the running task.
				TaskRunner.TaskHandle handle = TaskRunner.run(new PlaceLoadTask(this), new PlaceResultCallback(this));
				showTaskDialog(R.string.note_detail_update_note, handle, true);
				addTask(handle);
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// The bitmap is recycled only once and then dropped, so a destroy after a failed or
		// unfinished load does nothing.
		if (mapBitmap != null && !mapBitmap.isRecycled()) {
			mapBitmap.recycle();
			mapBitmap = null;
		}
		super.onDestroy();
	}
}

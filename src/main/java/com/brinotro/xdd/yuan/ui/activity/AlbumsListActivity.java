/*
 * Lists image albums for the user to pick from and hands the pick back to the caller. onCreate
 * sets up the title bar and the album list, then starts a background task that reloads the images,
 * with AlbumsUpdateListener as its listener. Item clicks go to AlbumItemClickListener;
 * returnResult sends RESULT_OK with the chosen string. Back and the left title button both end
 * with RESULT_CANCELED.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.ImageAlbumStore;
import com.brinotro.xdd.yuan.entity.ImageInfo;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.AlbumListAdapter;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;

public class AlbumsListActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

	AlbumListAdapter albumsAdapter;

	List<ImageInfo> images = new ArrayList<ImageInfo>();

	private TitleActionBar titleBar;

	private ListView albumList;

	// Hands the selection back to the caller and closes the list.
	static void returnResult(AlbumsListActivity activity, String result) {
		Intent intent = new Intent();
		// The result string is stored under the "Object" extra key.
		intent.putExtra("com.brinotro.xdd.yuan.Object", result);
		activity.setResult(RESULT_OK, intent);
		activity.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.albums_list_activity);

		titleBar = (TitleActionBar) this.findViewById(R.id.tile_bar);
		titleBar.setActionListener(this);
		titleBar.setTitle(3, this.getResources().getString(
				R.string.common_back), 0, this.getResources().getString(R.string.select_wanted_albums), null);

		albumsAdapter = new AlbumListAdapter(this);

		albumList = (ListView) this.findViewById(R.id.lv_albums);
		albumList.setAdapter(albumsAdapter);
		albumList.setOnItemClickListener(new AlbumItemClickListener(this));
		// The task handle is passed to addTask.
		addTask(TaskRunner.run(new LoadImagesCallback(), new AlbumsUpdateListener(this)));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private final class LoadImagesCallback extends BackgroundTask {
		
		@Override
		public final void execute() {
			// The old list is emptied before the field is replaced by the query result, so
			// anything still holding the old list sees it empty.
			images.clear();
			images = ImageAlbumStore.queryAll(ImageInfo.class);
		}

	}

	@Override
	public void onBackPressed() {
		// An intent with no extras is returned along with the cancel code.
		Intent intent = new Intent();
		this.setResult(RESULT_CANCELED, intent);
		this.finish();
	}

	@Override
	public final void onButtonClicked(int btn) {
		// btn is 1-based: btn 1 maps to values()[0]. The right target does nothing.
		switch (TitleActionBar.ClickTarget.values()[btn - 1]) {
		case TitleActionBar.ClickTarget.TARGET_LEFT:
			this.onBackPressed();
			break;
		case TitleActionBar.ClickTarget.TARGET_RIGHT:
			break;
		}
	}
}

/*
 * On a long press with a non-empty image path, opens PhotoViewActivity with the path and type 1 as
 * extras and a zoom-in, fade-out transition.
 */
package com.brinotro.xdd.yuan.views;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.activity.PhotoViewActivity;

/**
 * 照片长按事件侦听器
 * 
 */
public final class PhotoLongClickListener implements View.OnLongClickListener {
	
	private String imagePath;
	private Activity activity;
	
	/**
	 * 创建照片长按事件侦听器
	 * @param imagePath 图像路径
	 * @param activity 
	 */
	public PhotoLongClickListener(String imagePath, Activity activity) {
		this.imagePath = imagePath;
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		if (imagePath != null && imagePath.length() > 0) {
			//打开大图
			Intent intent = new Intent(activity, PhotoViewActivity.class);
			intent.putExtra("com.brinotro.xdd.yuan.String", imagePath);
			intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.anim_photoview_zoom_enter, R.anim.anim_splash_fade_out);
		}
		// True is returned even when no path is set, so every long press counts as handled.
		return true;
	}
	
}

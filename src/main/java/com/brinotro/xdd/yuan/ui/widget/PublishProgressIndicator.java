/*
 * RelativeLayout that inflates publish_progress_indicator into itself and keeps its
 * progress_progress ImageView. It clears that image so the view starts blank. FRAME_IDS pairs
 * frame numbers with the 25 publish progress drawables.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinotro.xdd.yuan.R;

public class PublishProgressIndicator extends RelativeLayout
{
	private ImageView progressView;
	
	/**
	 * Entry 0 is 0 rather than a drawable id, so entry n is publish_progress_n for n from 1 to 25,
	 * giving 26 entries in all.
	 */
	private static final int[] FRAME_IDS = new int[]{
		0,
		R.drawable.publish_progress_01,
		R.drawable.publish_progress_02,
		R.drawable.publish_progress_03,
		R.drawable.publish_progress_04,
		R.drawable.publish_progress_05,
		R.drawable.publish_progress_06,
		R.drawable.publish_progress_07,
		R.drawable.publish_progress_08,
		R.drawable.publish_progress_09,
		R.drawable.publish_progress_10,
		R.drawable.publish_progress_11,
		R.drawable.publish_progress_12,
		R.drawable.publish_progress_13,
		R.drawable.publish_progress_14,
		R.drawable.publish_progress_15,
		R.drawable.publish_progress_16,
		R.drawable.publish_progress_17,
		R.drawable.publish_progress_18,
		R.drawable.publish_progress_19,
		R.drawable.publish_progress_20,
		R.drawable.publish_progress_21,
		R.drawable.publish_progress_22,
		R.drawable.publish_progress_23,
		R.drawable.publish_progress_24,
		R.drawable.publish_progress_25,
	};
	
	public PublishProgressIndicator(Context context, AttributeSet attrs)
	{
		this(context, attrs, -1);
	}
	
	public PublishProgressIndicator(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(R.layout.publish_progress_indicator, this);
		progressView = (ImageView) v.findViewById(R.id.progress_progress);
		// Removes any image the layout gave the ImageView, so nothing shows at first.
		progressView.setImageBitmap(null);
	}
}

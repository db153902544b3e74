/*
 * Voice clip widget made of an icon strip and a duration label from the voice_view layout. The
 * styled mode value picks a VoiceStyle, SMALL for 1 and NORMAL otherwise. The constructor turns
 * that style into heights, text size, background and an icon width scaled to the screen width.
 * bind shows the formatted duration and installs a click handler that asks the VoicePlayable to
 * play the clip. clearClickListener removes that handler, and setRepost swaps the background.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.activity.bases.VoicePlayable;
import com.brinotro.xdd.yuan.util.DisplayUtil;
import com.brinotro.xdd.yuan.util.StringUtils;

public class VoiceView extends LinearLayout
{
	/**
	 * These defaults hold when there are no attributes, giving a normal-sized view.
	 */
	private int mode = MODE_NORMAL;
	private VoiceStyle style = VoiceStyle.NORMAL;

	private TextView iconView;
	private TextView lengthView;

	public VoiceView(Context context)
	{
		this(context, null);
	}

	public VoiceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		TypedArray t = null;
		if (attrs != null)
		{
			t = context.obtainStyledAttributes(attrs, R.styleable.VoiceView);
			if (t != null)
			{
				mode = t.getInt(0, MODE_NORMAL);
				// Unknown values fall to the NORMAL style while mode keeps the raw value. So mode
				// 5 gets normal sizing but neither the repost background nor the margin change
				// below.
				switch (mode)
				{
					case MODE_SMALL:
						style = VoiceStyle.SMALL;
						break;
					case MODE_NORMAL:
					default:
						style = VoiceStyle.NORMAL;
						break;
				}

				t.recycle();
			}
		}

		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(R.layout.voice_view, this, true);
		
		final View wrapperView = v.findViewById(R.id.voice_wrapper);
		iconView = (TextView) v.findViewById(R.id.voice_icon);
		lengthView = (TextView) v.findViewById(R.id.voice_len);

		final Resources res = context.getResources();

		// Holds pixels: getDimensionPixelSize converts the dimension resource and rounds it.
		final int heightDp = res.getDimensionPixelSize(style.heightRes);
		final int textSizePx = res.getDimensionPixelSize(style.textSizeRes);
		final int iconBg = style.backgroundRes;

		// On a screen 1080 px wide, NORMAL gives 1080 * 0.4 = 432 and SMALL gives 1080 / 7 = 154
		// after truncation.
		final int iconWidth = (int) (DisplayUtil.getScreenWidth(context) * style.widthRatio);

		iconView.setBackgroundResource(iconBg);
		// The size is already in pixels, so it is set with COMPLEX_UNIT_PX; the default unit would
		// scale it a second time.
		lengthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
		
		// These casts need each child's parent in voice_view to be a LinearLayout, or a
		// ClassCastException is thrown.
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) wrapperView.getLayoutParams();
		lp1.height = heightDp;
		lp1.width = ViewGroup.LayoutParams.FILL_PARENT;
		wrapperView.setLayoutParams(lp1);

		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) iconView.getLayoutParams();
		lp2.height = heightDp;
		lp2.width = iconWidth;
		iconView.setLayoutParams(lp2);

		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) lengthView.getLayoutParams();
		lp3.height = heightDp;
		lp3.width = ViewGroup.LayoutParams.WRAP_CONTENT;

		// SMALL mode halves the label's left margin, for example from 10 to 5 pixels.
		if (mode == 1) {
			lp3.setMargins((int) (lp3.leftMargin/2f), lp3.topMargin, lp3.rightMargin, lp3.bottomMargin);
		}
		
		lengthView.setLayoutParams(lp3);
	}

	public final void setRepost(boolean isRepost)
	{
		// Only mode 0 gets the repost drawable. Any other call restores the style's background, so
		// passing false undoes an earlier repost.
		if(mode == 0 && isRepost) {
			iconView.setBackgroundResource(R.drawable.note_item_voice_normal_repost);
		} else {
			iconView.setBackgroundResource(style.backgroundRes);
		}
	}
	
	public final void bind(VoicePlayable callback, String url, int duration)
	{
		lengthView.setText(StringUtils.formatDuration(duration));
		iconView.setOnClickListener(new VoiceClickHandler(callback,
																		url,
																		lengthView,																		
																		duration));
	}

	public final void clearClickListener()
	{
		iconView.setOnClickListener(null);
	}

	private static final int MODE_NORMAL = 0;
	private static final int MODE_SMALL = 1;

	/**
	 * Size preset; only NORMAL and SMALL are built, through the private constructor.
	 */
	static final class VoiceStyle
	{
		int heightRes;
		// icon width = screen width * widthRatio
		float widthRatio;
		int backgroundRes;
		int textSizeRes;

		private VoiceStyle(int heightRes, float widthRatio, int backgroundRes, int textSizeRes)
		{
			this.heightRes = heightRes;
			this.widthRatio = widthRatio;
			this.backgroundRes = backgroundRes;
			this.textSizeRes = textSizeRes;
		}

		public static final VoiceStyle NORMAL = new VoiceStyle(R.dimen.voice_view_normal_height,
																			0.4f,
																			R.drawable.note_item_voice_normal,
																			R.dimen.voice_view_normal_text_size);
		
		public static final VoiceStyle SMALL = new VoiceStyle(R.dimen.voice_view_small_height,
																		1f/7f,
																		R.drawable.note_item_voice_small,
																		R.dimen.voice_view_small_text_size);
	}
	
	/**
	 * Forwards clicks to VoicePlayable.playVoice with the path, the label, the duration and an
	 * iconView field that the constructor sets to null.
	 */
	private final class VoiceClickHandler implements OnClickListener
	{
		private VoicePlayable callback;
		private String path;
		private String extra;
		private TextView lengthView;
		private ImageView iconView;
		private int duration;
		
		public VoiceClickHandler(VoicePlayable callback,
										String path, 										
										TextView lengthView, 										
										int duration)
		{
			this.callback = callback;
			this.path = path;;
			this.extra = null;
			this.lengthView = lengthView;
			this.iconView = null;
			this.duration = duration;
		}
		
		@Override
		public final void onClick(View v)
		{			
			callback.playVoice(path, lengthView, iconView, duration);
		}
		
	}
}

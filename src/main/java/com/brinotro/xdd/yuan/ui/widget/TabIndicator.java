/*
 * Tab button built from the tab_indicator layout: a label, an icon and an unread marker. Both
 * constructors run init, which inflates the children and makes the view its own click listener.
 * setTab stores the tab's index and tag next to its label and icon, and setUnreadVisible toggles
 * the marker.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;

public class TabIndicator extends LinearLayout implements View.OnClickListener
{
	private int tabIndex;
	private String tag;

	private TextView labelView;
	private ImageView iconView;
	private TextView unreadView;

	private TabListener listener;

	public TabIndicator(Context context)
	{
		super(context);
		init(context);
	}

	public TabIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		LayoutInflater lif = LayoutInflater.from(context);
		// Attaching to this means v is this view, so looking up tab_unread on this or on v finds
		// the same child.
		View v = lif.inflate(R.layout.tab_indicator, this, true);

		labelView = (TextView) v.findViewById(R.id.tab_label);
		iconView = (ImageView) v.findViewById(R.id.tab_icon);
		unreadView = (TextView) findViewById(R.id.tab_unread);

		setOnClickListener(this);
	}

	public final void setTab(int index, String tag, CharSequence label, int drawableId)
	{
		tabIndex = index;
		this.tag = tag;
		labelView.setText(label);
		iconView.setImageResource(drawableId);
	}

	public final void setUnreadVisible(boolean visible)
	{
		// GONE frees the marker's space rather than leaving a blank.
		unreadView.setVisibility(visible ? VISIBLE : GONE);
	}

	@Override
	public void onClick(View v)
	{
		if (listener != null)
		{
			TabListener tabListener = listener;
			int index = tabIndex;
			String tabTag = tag;
		}
	}

	public static interface TabListener
	{
	}
}

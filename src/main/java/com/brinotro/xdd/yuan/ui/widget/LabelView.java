/*
 * Builds a settings-style row from an inflated layout: a text label, an optional square icon
 * inside a container, a trailing arrow and a divider. The constructor takes its starting values
 * from styled attributes or from fixed defaults. It then inflates the layout, adds the icon view
 * made by createIconView, and pushes those values through the same setters that callers use later.
 * Each setter records the value in its field and updates the matching child view. keepIconSpace
 * decides whether clearing the icon collapses the container or leaves its space blank.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;

public class LabelView extends RelativeLayout
{
	protected Context context;
	private LinearLayout iconContainer;
	private ImageView iconView;
	private TextView nameView;
	private ImageView arrowView;
	private View dividerView;
	private Drawable icon;
	private CharSequence text;
	private boolean arrowVisible;
	private boolean dividerVisible;
	private int iconSize;
    private boolean keepIconSpace;

	/**
	 * Override to supply another ImageView. It runs from the constructor, so an override cannot
	 * rely on fields that the subclass constructor sets.
	 */
	protected ImageView createIconView()
	{
		return new ImageView(context);
	}

	public final ImageView getIconView()
	{
		return iconView;
	}

	public LabelView(Context context)
	{
		this(context, null, 0);
	}

	public LabelView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);

	}

	public LabelView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		this.context = context;

		TypedArray t = null;
		// Without attributes these defaults apply and t stays null, so the block below is skipped.
		// Either way the icon size can fall back to the default dimension resource.
		if (attrs != null)
		{
			t = context.obtainStyledAttributes(attrs, R.styleable.LabelView);
		} else {
            text = "";
            icon = null;
            arrowVisible = true;
            dividerVisible = false;
            iconSize = getResources().getDimensionPixelSize(
                    R.dimen.label_view_icon_default_size);
            keepIconSpace = false;
        }
		if (t != null)
		{
            // Values are read by index into R.styleable.LabelView, and recycle comes only after
            // the last read.
            text = t.getString(0);
            icon = t.getDrawable(1);
            arrowVisible = t.getBoolean(3, true);
            dividerVisible = t.getBoolean(4, false);

            iconSize = t.getDimensionPixelSize(
                    2,
                    getResources().getDimensionPixelSize(
                            R.dimen.label_view_icon_default_size));
            keepIconSpace = t.getBoolean(5, false);

            t.recycle();
        }

		final LayoutInflater inflater = LayoutInflater.from(context);
		final View v = inflater.inflate(R.layout.set_item_view_layout, this);

		nameView = (TextView) v.findViewById(R.id.tv_name);
		iconContainer = (LinearLayout) v.findViewById(R.id.ll_icon);
		arrowView = (ImageView) v.findViewById(R.id.iv_arrow);
		dividerView = v.findViewById(R.id.item_divider);

		// The icon view must exist and sit in its container before setIcon runs below, since
		// setIcon writes to both.
		iconView = createIconView();
		iconContainer.addView(iconView,
				new ViewGroup.LayoutParams(iconSize, iconSize));

		nameView.setText(text);
		setIcon(icon);
		setArrowVisible(arrowVisible);
		setDividerVisible(dividerVisible);
	}

	public final void setLabelText(CharSequence text)
	{
		this.text = text;
		nameView.setText(this.text);
	}

	public final void setIcon(Drawable drawable)
	{
		this.icon = drawable;

		if (icon != null)
		{
			iconView.setImageDrawable(icon);
			iconContainer.setVisibility(View.VISIBLE);
		} else {
			iconView.setImageDrawable(null);

            // With keepIconSpace true and no icon, the container keeps whatever visibility it
            // already had.
            if (!keepIconSpace) {
                iconContainer.setVisibility(View.GONE);
            }
		}
	}

	/**
	 * A resid of 0 or below clears the icon instead of loading a drawable.
	 */
	public final void setIconResource(int resid)
	{
		if (resid > 0)
		{
			setIcon(getResources().getDrawable(resid));
		} else {
			setIcon((Drawable) null);
		}
	}

	public final void setArrowVisible(boolean visible)
	{
		arrowVisible = visible;
		arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public final void setDividerVisible(boolean visible)
	{
		dividerVisible = visible;
		dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

}

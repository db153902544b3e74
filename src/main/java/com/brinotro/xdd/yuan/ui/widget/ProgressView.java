/*
 * LinearLayout whose only work is inflating R.layout.progress_view into itself; the one-argument
 * constructor passes null attributes to the two-argument one.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brinotro.xdd.yuan.R;

public class ProgressView extends LinearLayout
{

    public ProgressView(Context context)
    {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.progress_view, this);
    }

}

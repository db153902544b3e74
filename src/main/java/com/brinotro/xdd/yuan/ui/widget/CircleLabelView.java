/*
 * Makes a LabelView whose icon view, returned by the createIconView override, is a CircularImage
 * built with the inherited context.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brinotro.xdd.yuan.views.CircularImage;

public class CircleLabelView extends LabelView {
    
    public CircleLabelView(Context context){
        super(context);
    }

    public CircleLabelView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CircleLabelView(Context context, AttributeSet attrs, int defaultStyle){
        super(context, attrs, defaultStyle);
    }

    @Override
    public final ImageView createIconView() {
        return new CircularImage(context);
    }
}

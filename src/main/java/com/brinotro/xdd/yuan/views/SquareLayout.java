/*
 * RelativeLayout that makes itself and its children a square whose side is the width it is given.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent allows for each spec, with 0 as the fallback for an
        // unspecified spec.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),  
                getDefaultSize(0, heightMeasureSpec));  
        int childWidthSize = getMeasuredWidth();  
        // Child height depends on child width.  
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);  
        // Both specs become EXACTLY the width, so 300px wide gives a 300x300 layout whatever
        // height was offered.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
    }

}

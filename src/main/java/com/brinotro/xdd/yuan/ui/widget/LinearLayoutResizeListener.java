/*
 * LinearLayout that calls a registered ResizeListener after every layout pass, once super.onLayout
 * has positioned the children; with no listener set it behaves as a plain LinearLayout.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutResizeListener extends LinearLayout {
    private ResizeListener resizeListener;
    
    public LinearLayoutResizeListener(Context context, AttributeSet attrs) {
           super(context, attrs);
       }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
           super.onLayout(changed, l, t, r, b);
           if (resizeListener != null) {
           resizeListener.getDialogContext();
           }
       }
    
    public final void setResizeListener(ResizeListener resizeListener){
        this.resizeListener = resizeListener;
    }
    
    /**
     * Its single method is called on each onLayout, whether or not the size changed.
     */
    public interface ResizeListener{
        void getDialogContext();
    }

}

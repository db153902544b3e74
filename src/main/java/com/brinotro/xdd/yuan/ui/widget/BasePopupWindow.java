/*
 * Base popup shown as a full-width drop-down below an anchor view, focusable and closable by
 * touches outside it. Subclasses supply the content view and height. show() and the platform
 * dismiss callback report visibility to an optional VisibilityListener. The dismissed flag is set
 * only by dismissPopup() and cleared by show().
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brinotro.xdd.yuan.ui.BaseActivity;

public abstract class BasePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    protected BaseActivity activity;

    protected View anchor;
    
    private boolean dismissed = false;

    private VisibilityListener visibilityListener;

    public BasePopupWindow(BaseActivity activity, final View anchor, View contentView, int height) {
        super(contentView, ViewGroup.LayoutParams.FILL_PARENT, height, true);
        this.activity = activity;
        this.anchor = anchor;
        setOnDismissListener(this);
        setOutsideTouchable(true);
        // Older platform versions apply setOutsideTouchable only when a background is set; an
        // empty BitmapDrawable meets that without drawing anything.
        setBackgroundDrawable(new BitmapDrawable(activity.getResources(),
                (Bitmap)null));
    }

    @Override
    public void onDismiss() {
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(this, false);
        }
    }

    public final void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /**
     * The flag is cleared before showing, so isDismissed() reports false while the popup is up,
     * even after an outside-touch dismissal that bypassed dismissPopup().
     */
    public void show() {
        dismissed = false;
        showAsDropDown(anchor);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(this, true);
        }
    }
    
    public final void dismissPopup() {
    	dismissed = true;
    	if(dismissed) {
    		dismiss();
    	}
	}
    
    public final boolean isDismissed() {
    	return dismissed;
    }

    public static interface ResultListener {
        void onResult(int result);
    }

    public static interface VisibilityListener {
        void onVisibilityChanged(BasePopupWindow popupWindow, boolean visible);
    }

}

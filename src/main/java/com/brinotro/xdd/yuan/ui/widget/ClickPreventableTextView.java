/*
 * A text view that keeps a tap on a clickable span from also firing the view's own click listener.
 * The view registers itself as its own click handler and keeps the real listener aside. When a
 * span of either nested type is clicked outside the superclass's touch handling, it sets a
 * suppress flag, and the next view click consumes that flag instead of reaching the stored
 * listener.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ClickPreventableTextView extends KTextView implements View.OnClickListener {

    public static abstract class ClickableAction extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // A click that arrives while the superclass is handling a touch is ignored. Any other
            // click runs the action and marks the next view click to be dropped. For other
            // widgets, the action runs directly.
            if (widget instanceof ClickPreventableTextView) {
                ClickPreventableTextView textView = (ClickPreventableTextView) widget;
                if (textView.isInTouchEvent()) {
                    return;
                }
                textView.suppressClick();
            }
            onClicked();
        }
        
        public abstract void onClicked();
    }
    
    public static abstract class TrickyUrlSpan extends URLSpan {
        public TrickyUrlSpan(String url) {
            super(url);
        }
        
        @Override
        public void onClick(View widget) {
            if (widget instanceof ClickPreventableTextView) {
                ClickPreventableTextView textView = (ClickPreventableTextView) widget;
                if (textView.isInTouchEvent()) {
                    return;
                }
                textView.suppressClick();
            }
            super.onClick(widget);
        }
    }
    
    private boolean inTouchEvent;
    private OnClickListener clickListener;
    private boolean clickSuppressed;
    
    public ClickPreventableTextView(Context context) {
        super(context);
    }
    
    public ClickPreventableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ClickPreventableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getMovementMethod() != null) {
            // Spans are dispatched here, before inTouchEvent is raised, so their clicks pass the
            // guard; the cast throws if the text is not Spannable.
            getMovementMethod().onTouchEvent(this, (Spannable) getText(), event);
        }
        inTouchEvent = true;
        boolean processed = super.onTouchEvent(event);
        inTouchEvent = false;
        return processed;
    }

    public final boolean isInTouchEvent() {
        return inTouchEvent;
    }

    public final void suppressClick() {
        clickSuppressed = true;
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The real listener is stored and this view registers itself, so that onClick can drop the
        // click that follows a span click.
        clickListener = listener;
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The flag is cleared when used, so each span click drops exactly one view click.
        if (clickSuppressed) {
            clickSuppressed = false;
        } else if (clickListener != null) {
            clickListener.onClick(v);
        }
    }
}

/*
 * An image button that belongs to a NumberPicker and clears the picker's pressed flag for its own
 * direction. This happens when a touch or trackball gesture ends or when the centre or Enter key
 * is released. The button's id decides the direction. Events still reach ImageButton afterwards,
 * so click and long-click listeners fire.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.brinotro.xdd.yuan.R;

class NumberPickerButton extends ImageButton {
    private NumberPicker	owner;

    public NumberPickerButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public NumberPickerButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerButton(final Context context) {
        super(context);
    }

    public final void setOwner(final NumberPicker picker) {
        owner = picker;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        handleTouch(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(final MotionEvent event) {
        handleTouch(event);
        return super.onTrackballEvent(event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            performAction();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Cancel also counts as an end, so a gesture that slides off the button does not leave the
     * flag set.
     */
    private void handleTouch(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_UP) {
            performAction();
        }
    }

    /**
     * setOwner must have been called before this runs. A button with neither id does nothing.
     */
    private void performAction() {
        if (R.id.increment == this.getId()) {
            owner.resetIncrement();
        } else if (R.id.decrement == this.getId()) {
            owner.resetDecrement();
        }
    }
}

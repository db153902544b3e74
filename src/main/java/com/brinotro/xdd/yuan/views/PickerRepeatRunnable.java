package com.brinotro.xdd.yuan.views;

/**
 * Auto-repeat for a held button. It reposts itself every picker.delay ms and stops once both flags
 * are false; incrementing wins if both are set.
 */
final class PickerRepeatRunnable implements Runnable {
	@Override
	public void run() {
		if (picker.incrementing) {
			picker.setValue(1 + picker.value);
			picker.handler.postDelayed(this, picker.delay);
		} else if (picker.decrementing) {
			picker.setValue(picker.value - 1);
			picker.handler.postDelayed(this, picker.delay);
		}
	}

	final NumberPicker picker;

    PickerRepeatRunnable(NumberPicker np) {
        picker = np;
    }
}

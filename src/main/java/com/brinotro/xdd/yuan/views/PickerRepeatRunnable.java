/*
 * Repeats a picker step while its increment or decrement button stays pressed. Each run changes
 * the value by one and schedules itself again after picker.speed; once neither flag is set it
 * stops.
 */
package com.brinotro.xdd.yuan.views;

final class PickerRepeatRunnable implements Runnable {
	@Override
	public void run() {
		if (picker.incrementPressed) {
			picker.changeValue(1 + picker.currentValue);
			picker.handler.postDelayed(this, picker.speed);
		} else if (picker.decrementPressed) {
			picker.changeValue(picker.currentValue - 1);
			picker.handler.postDelayed(this, picker.speed);
		}
	}

	final NumberPicker picker;

    PickerRepeatRunnable(NumberPicker np) {
        picker = np;
    }
}

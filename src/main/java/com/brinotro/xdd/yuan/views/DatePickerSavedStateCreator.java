/*
 * Rebuilds DatePicker.SavedState from a Parcel and makes arrays of it, the Parcelable.Creator pair
 * used when picker state is restored.
 */
package com.brinotro.xdd.yuan.views;

import android.os.Parcel;
import android.os.Parcelable;

final class DatePickerSavedStateCreator implements Parcelable.Creator {
    @Override
	public final Object createFromParcel(Parcel in) {
        return new DatePicker.SavedState(in);
    }
    @Override
	public final Object[] newArray(int size) {
        return new DatePicker.SavedState[size];
    }
}

/*
 * Rebuilds a NotesUpdaterNotificationItem from a parcel, reading the type code and both ids in the
 * order writeToParcel wrote them; an unrecognised type code becomes NOTE_UPDATE_TYPE_NONE.
 */
package com.brinotro.xdd.yuan.util;

import android.os.Parcel;
import android.os.Parcelable;

final class NotesUpdaterNotificationItemCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel source) {
		NotesUpdaterNotificationItem model = new NotesUpdaterNotificationItem();
		model.type = NotesUpdaterNotificationItem.NoteUpdateType.fromValue(source.readInt());
		model.combinId = source.readString();
		model.oldCombinId = source.readString();
		return model;
	}

	@Override
	public final Object[] newArray(int size) {
		return null;
	}
	
}

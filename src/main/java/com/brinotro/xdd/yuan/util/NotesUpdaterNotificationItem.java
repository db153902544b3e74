/*
 * Parcelable record of one note change: what happened to the note, its combinId and an older
 * combinId. Its enum travels as a fixed code from 0 to 4, and NotesUpdaterNotificationItemCreator
 * rebuilds the object from the same three values.
 */
package com.brinotro.xdd.yuan.util;

import android.os.Parcel;
import android.os.Parcelable;

public class NotesUpdaterNotificationItem implements Parcelable {
	public static final Parcelable.Creator<NotesUpdaterNotificationItem> CREATOR = new NotesUpdaterNotificationItemCreator();
	
	public static enum NoteUpdateType {
		NOTE_UPDATE_TYPE_NONE,
		
		NOTE_UPDATE_TYPE_ADDED,
		NOTE_UPDATE_TYPE_DELETED,
		NOTE_UPDATE_TYPE_UPDATED,
		NOTE_UPDATE_TYPE_REPLACED;
		
		public final int getValue() {
			switch (this) {
			case NOTE_UPDATE_TYPE_ADDED:
				return 1;
				
			case NOTE_UPDATE_TYPE_DELETED:
				return 2;
				
			case NOTE_UPDATE_TYPE_UPDATED:
				return 3;
				
			case NOTE_UPDATE_TYPE_REPLACED:
				return 4;
				
			default:
			case NOTE_UPDATE_TYPE_NONE:
				return 0;
			}
		}
		
		/**
		 * Unknown codes map to NOTE_UPDATE_TYPE_NONE, so for example 7 reads back as NONE instead
		 * of throwing.
		 */
		public static NoteUpdateType fromValue(int value) {
			switch (value) {
			case 0:
				return NOTE_UPDATE_TYPE_NONE;
				
			case 1:
				return NOTE_UPDATE_TYPE_ADDED;
				
			case 2:
				return NOTE_UPDATE_TYPE_DELETED;
				
			case 3:
				return NOTE_UPDATE_TYPE_UPDATED;
				
			case 4:
				return NOTE_UPDATE_TYPE_REPLACED;
				
			default:
				return NOTE_UPDATE_TYPE_NONE;
			}
		}
	}
	
	public NoteUpdateType type;
	public String combinId;
	public String oldCombinId;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the type code and then both ids, the order in which
	 * NotesUpdaterNotificationItemCreator reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type.getValue());
		dest.writeString(combinId);
		dest.writeString(oldCombinId);
	}
	
	/**
	 * Prints the numeric type code, not the enum name, and writes a null oldCombinId as the text
	 * null.
	 */
	@Override
	public String toString() {
		return String.format("type: %s combinId: %s oldCombinId: %s",
				type.getValue(), combinId, null == oldCombinId ? "null" : oldCombinId);
	}
}

/*
 * Parcelable message describing a change to notes: an update kind, a code, a token, flags, an
 * acknowledged flag and a list of per-note items. The nested enum maps each kind to a fixed
 * integer and back, and that integer, not the enum ordinal, is what goes into the parcel.
 * writeToParcel fixes the field order that CREATOR must read back, and toString renders the same
 * fields as multi-line text for logging.
 */
package com.brinotro.xdd.yuan.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NotesUpdaterNotification implements Parcelable {
	public static final Parcelable.Creator<NotesUpdaterNotification> CREATOR = new NotesUpdaterNotificationCreator();
	
	public static enum UpdateType {
		UPDATE_TYPE_NONE,
		UPDATE_TYPE_LATEST,
		UPDATE_TYPE_MORE,
		UPDATE_TYPE_FRACTURE,
		
		UPDATE_TYPE_UPDATE,
		UPDATE_TYPE_REVIEW,
		UPDATE_TYPE_DRAFT_UPDATED,
		UPDATE_TYPE_DELETED,
		
		UPDATE_TYPE_NOTE_UPDATED,
		UPDATE_TYPE_SLEEP_NOTE_ADDED,
		UPDATE_TYPE_ON_TOP;
		
		/**
		 * Each constant has a fixed code from 0 to 10; keep this switch and fromValue in step when
		 * adding a kind, or parcels will come back as a different type.
		 */
		public final int getValue() {
			switch (this) {
			
			case UPDATE_TYPE_LATEST:
				return 1;
				
			case UPDATE_TYPE_MORE:
				return 2;
				
			case UPDATE_TYPE_FRACTURE:
				return 3;
				
			case UPDATE_TYPE_UPDATE:
				return 4;
				
			case UPDATE_TYPE_REVIEW:
				return 5;
			
			case UPDATE_TYPE_DRAFT_UPDATED:
				return 6;
				
			case UPDATE_TYPE_DELETED:
				return 7;
				
			case UPDATE_TYPE_NOTE_UPDATED:
				return 8;
				
			case UPDATE_TYPE_SLEEP_NOTE_ADDED:
				return 9;
				
			case UPDATE_TYPE_ON_TOP:
				return 10;
				
			default:
			case UPDATE_TYPE_NONE:
				return 0;
			}
		}
		
		/**
		 * Any code outside 0 to 10 falls back to UPDATE_TYPE_NONE instead of failing, so for
		 * example fromValue(11) gives NONE.
		 */
		public static UpdateType fromValue(int value) {
			switch (value) {
			case 0:
				return UPDATE_TYPE_NONE;
				
			case 1:
				return UPDATE_TYPE_LATEST;
				
			case 2:
				return UPDATE_TYPE_MORE;
				
			case 3:
				return UPDATE_TYPE_FRACTURE;

			case 4:
				return UPDATE_TYPE_UPDATE;
				
			case 5:
				return UPDATE_TYPE_REVIEW;
				
			case 6:
				return UPDATE_TYPE_DRAFT_UPDATED;
			
			case 7:
				return UPDATE_TYPE_DELETED;
				
			case 8:
				return UPDATE_TYPE_NOTE_UPDATED;
				
			case 9:
				return UPDATE_TYPE_SLEEP_NOTE_ADDED;
				
			case 10:
				return UPDATE_TYPE_ON_TOP;
				
			default:
				return UPDATE_TYPE_NONE;
			}
		}
	}
	
	public int code;
	public UpdateType updateType;
	public int token;
	public List<NotesUpdaterNotificationItem> items;
	public int updateFlags;
	public Boolean acknowledged;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Field order here is the wire format: code, type code, token, items, flags, then acknowledged
	 * as 1 or 0; the reading side must consume them in exactly this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeInt(updateType.getValue());
		dest.writeInt(token);
		dest.writeList(items);
		dest.writeInt(updateFlags);
		if (!acknowledged) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
		}
	}
	
	@Override
	public String toString() {
		StringBuilderWriter writer = new StringBuilderWriter();
		try {
			writer.write(String.format("NotesUpaterNotification {\n   code: %d\n   updateType: %d\n   token: %d\n   updateFlags: %d\n", code, updateType.getValue(), token, updateFlags));
			// The items block is left out when the list is null, while an empty list prints just
			// its braces.
			if (null != items) {
				writer.write("  items: {\n");
				for (NotesUpdaterNotificationItem item : items) {
					writer.write("\t\t");
					writer.write(item.toString());
					writer.write("\n");
				}
				writer.write("    }\n");
			}
			
			writer.write("}\n");
			return writer.toString();
		} finally {
			writer.close();
		}
	}
}

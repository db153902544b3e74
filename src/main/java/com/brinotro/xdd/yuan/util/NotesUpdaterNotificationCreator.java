/*
 * Rebuilds a NotesUpdaterNotification from a Parcel by reading fields in a fixed order: code,
 * update type, token, item list, flags and the acknowledged flag. The parcel must have been
 * written in exactly this order, or every later field is misread.
 */
package com.brinotro.xdd.yuan.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

final class NotesUpdaterNotificationCreator implements
        Parcelable.Creator {

    @SuppressWarnings("rawtypes")
	@Override
    public final Object createFromParcel(final Parcel p) {
        final NotesUpdaterNotification notification = new NotesUpdaterNotification();
        notification.code = p.readInt();
        notification.updateType = NotesUpdaterNotification.UpdateType.fromValue(p.readInt());
        notification.token = p.readInt();
        notification.items = new ArrayList<NotesUpdaterNotificationItem>();
        // This creator's class loader is used to unmarshal the list elements.
        p.readList(notification.items, this.getClass().getClassLoader());
        notification.updateFlags = p.readInt();
        // Any nonzero int counts as acknowledged.
        notification.acknowledged = p.readInt() == 0 ? false : true;
        return notification;
    }

    @Override
    public final Object[] newArray(final int size) {
        return null;
    }

}

/*
 * Process-wide first-in, first-out holding list for NotesUpdaterNotification objects, created
 * eagerly once: add appends at the tail, and poll removes and returns the head.
 */
package com.brinotro.xdd.yuan.util;

import java.util.ArrayList;
import java.util.List;

/*
 * Singleton queue of notifications.
 */
public final class NotificationQueue {
	private static NotificationQueue INSTANCE = new NotificationQueue();
	
	private List<NotesUpdaterNotification> notifications;
	
	private NotificationQueue() {
		notifications = new ArrayList<NotesUpdaterNotification>();
	}
	
	public static NotificationQueue getInstance() {
		return INSTANCE;
	}
	
	public final void add(final NotesUpdaterNotification n) {
		notifications.add(n);
	}

	/**
	 * Returns null on an empty queue, so callers can loop until null without calling isEmpty
	 * first.
	 */
	public final NotesUpdaterNotification poll() {
		if (notifications.isEmpty()) {
			return null;
		}
		
		final NotesUpdaterNotification n = notifications.get(0);
		notifications.remove(0);
		return n;
	}
	
	public final Boolean isEmpty() {
		return notifications.isEmpty();
	}
}

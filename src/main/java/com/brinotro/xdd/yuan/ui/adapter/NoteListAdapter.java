/*
 * Shows a timeline of notes whose list holds store entries rather than notes; each row looks up
 * the full note by the entry's external id at the moment it is bound. When a lookup finds nothing,
 * the entry is handed to NotesUpdater for deletion and the row is hidden. Notes of unsupported
 * types are replaced by a placeholder note with a localized text, and every bound row receives the
 * activity, the voice host and, if one is set, the change listener.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.NoteStoreItem;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.bases.VoicePlayable;
import com.brinotro.xdd.yuan.ui.widget.NoteItemView;
import com.brinotro.xdd.yuan.util.NotesUpdater;

import java.util.ArrayList;
import java.util.List;

public final class NoteListAdapter extends BaseAdapter {

	/**
	 * Filled by the caller; the row count and positions come straight from this list.
	 */
	public List<NoteStoreItem> items;

	private LayoutInflater inflater;

	private VoicePlayable host;

	private BaseActivity activity;

	private NoteItemView.OnNoteChangedListener listener;

	private boolean showRepost;

	private int mode;

	/**
	 * Delegates to getNote, so each call does a store lookup and may trigger deletion of a missing
	 * note's entry.
	 */
	public final Object getItem(int position) {
		return this.getNote(position);
	}

	private Resources resources;

	/**
	 * Inflation uses the activity, while the placeholder string comes from the application
	 * context's resources.
	 */
	public NoteListAdapter(BaseActivity activity, VoicePlayable host, int mode,
			boolean showRepost) {
		super();
		this.showRepost = false;
		this.mode = -1;
		this.items = new ArrayList<NoteStoreItem>();
		this.resources = XddApp.appContext.getResources();
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.host = host;
		this.mode = mode;
		this.showRepost = showRepost;
	}

	/**
	 * Applies only to rows bound after this call; rows already on screen get it when they are next
	 * bound.
	 */
	public final void setListener(NoteItemView.OnNoteChangedListener listener) {
		this.listener = listener;
	}

	public final int getCount() {
		return items.size();
	}

	/**
	 * Returns null for a position outside the list or a note missing from the store; a found note
	 * has transRepostToNormalNote applied before it is returned.
	 */
	public final Note getNote(int position) {
		Note note = null;
		if (position < items.size() && position >= 0) {
			NoteStoreItem item = items.get(position);
			note = NoteStore.findById(item.extId);
			if (note != null) {
				note.transRepostToNormalNote();
			} else {
				// the stored note is gone, so drop its entry
				NotesUpdater.deleteNote(item.combinId, activity, null);
			}
		}
		return note;
	}

	/**
	 * The id is the position, so ids shift whenever entries are inserted or removed.
	 */
	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		NoteViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.timeline_wrapper_item, parent, false);
			holder = new NoteViewHolder();
			holder.itemView = (NoteItemView) convertView.findViewById(R.id.note_item);
			convertView.setTag(holder);
		} else {
			holder = (NoteViewHolder) convertView.getTag();
		}
		Note note = getNote(position);
		// Visibility is set on every bind because views are recycled, so a row hidden for a
		// missing note is shown again when it later gets a note.
		holder.itemView.setVisibility(note != null ? View.VISIBLE : View.GONE);
		if (note != null) {
			// unsupported note types are shown as a placeholder note
			if (note.unsupportedType()) {
				note = note.getFakeNoteForUnsupportType();
				note.entry = 4;
				note.text = resources.getString(R.string.note_unknown_type);
			}
			holder.itemView.bind(note, activity, host);
			// With no listener set, a recycled row keeps any listener given to it earlier.
			if (listener != null) {
				holder.itemView.setNoteListener(listener);
			}
		}
		return convertView;
	}

	private final class NoteViewHolder {
		NoteItemView itemView;

		private NoteViewHolder() {
			super();
		}

	}
}

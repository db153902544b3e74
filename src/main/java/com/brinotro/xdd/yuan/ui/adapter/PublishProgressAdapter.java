/*
 * Shows the queue of notes waiting to be published. Each row has an icon, a text, a progress bar,
 * and either a status label or a button. setNotes turns Note objects into NoteItem rows and fills
 * in a caption by type when a note has no text. getView reads the stored progress from
 * DictionaryDao, asks PublishService which note is sending or has failed, and records each bound
 * note's position. notifyDataSetChanged clears those positions, so getPositionOf only knows rows
 * bound since the last refresh. bindProgress is static and takes a holder, so it can refresh one
 * row apart from getView.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.services.PublishService;
import com.brinotro.xdd.yuan.ui.activity.PublishProgressActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PublishProgressAdapter extends BaseAdapter {

    private PublishProgressActivity activity;
    private List<NoteItem> items;
    // note id -> list position, filled while rows are bound
    private Map<String, Integer> positionsById;

    public PublishProgressAdapter(final PublishProgressActivity activity) {
        this.activity = activity;
        items = new ArrayList<NoteItem>();
        positionsById = new HashMap<String, Integer>();
    }

    /**
     * Neither the list refresh nor a clear of the position map happens here. The caller must call
     * notifyDataSetChanged for the new rows to show.
     */
    public final void setNotes(final List<Note> notes) {
        items.clear();

        for (Note note : notes) {
            final NoteItem item = new NoteItem();
            item.id = note.id;
            item.type = note.noteType;
            item.createTime = note.createAt.getTimeInMillis();

            // Only the first image's URL is kept as the thumbnail.
            if (note.images != null && note.images.size() > 0) {
                item.thumbnailPath = note.images.get(0).url;
            } else {
                item.thumbnailPath = null;
            }

            if (note.text != null && note.text.length() > 0) {
                item.text = note.text;
            } else {
                String text;

                // Notes without text get a caption by type: 2 image, 17 voice, 10 video. Any other
                // type gets an empty string.
                switch (item.type) {
                case 2:
                    text = activity.getString(R.string.common_share_image);
                    break;
                case 17:
                    text = activity.getString(R.string.common_share_voice);
                    break;
                case 10:
                    text = activity.getString(R.string.common_share_video);
                    break;
                default:
                    text = "";
                    break;
                }

                item.text = text;
            }

            items.add(item);
        }
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return getEntry(position);
    }

    /**
     * Returns null for a position outside the list. getView uses the result without a null check,
     * so it relies on valid positions.
     */
    public final NoteItem getEntry(final int position) {
        if (items != null && position >= 0 && position < items.size()
                && items.size() != 0) {
            return items.get(position);
        }

        return null;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    /**
     * Positions are cleared because the rows may move. Binding rows again fills the map back in.
     */
    @Override
    public final void notifyDataSetChanged() {
        positionsById.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Returns -1 for a note whose row has not been bound since the last refresh.
     */
    public final int getPositionOf(final String noteId) {
        final Integer pos = positionsById.get(noteId);
        return (pos == null) ? -1 : pos.intValue();
    }

    @Override
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(XddApp.appContext).inflate(
                    R.layout.publish_progress_list_item, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.item_draft_icon);
            holder.description = (TextView) view
                    .findViewById(R.id.item_draft_desc);
            holder.progressBar = (ProgressBar) view
                    .findViewById(R.id.item_draft_progressbar);
            holder.button = (TextView) view.findViewById(R.id.item_draft_button);
            holder.label = (TextView) view.findViewById(R.id.item_draft_label);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final NoteItem entry = getEntry(position);

        // The icon is cleared first. Only types 1, 2 and 17 set it here. Type 2 loads its thumbnail
        // only when the path is non-empty.
        ImageLoader.setPlaceholder(holder.icon, -1);
        switch (entry.type) {
        case 2:
            if (entry.thumbnailPath != null && entry.thumbnailPath.length() > 0) {
                ImageLoader.displayImage(ImageFileCache.getInstance(),
                        entry.thumbnailPath, ImageRequest.ImageSize.THUMBNAIL,
                        holder.icon, activity);
            }
            break;
        case 1:
            holder.icon.setImageResource(R.drawable.publish_progress_text);
            break;
        case 17:
            holder.icon.setImageResource(R.drawable.publish_progress_voice);
            break;
        default:
            break;
        }

        EmotionHelper.setEmoticonText(holder.description, entry.text);

        holder.button.setTag(entry);
        // The listener holds the position from this bind, and cancelPublish receives that
        // position, not the note.
        holder.button.setOnClickListener(new RemoveClickListener(position));

        // The value read here is kept in progressKey for this note.
        entry.progressKey = DictionaryDao.getIntValue(
                "com.brinotro.dictionary.key.publish_progress", entry.id);
        // The stored value, which can be -1, goes to bindProgress, where -1 leaves the bar as it
        // was.
        bindProgress(entry.id,
                holder,
                DictionaryDao.getIntValue("com.brinotro.dictionary.key.publish_progress",
                        entry.id));

        // Recorded last, so getPositionOf finds only rows that were fully bound.
        positionsById.put(entry.id, position);

        return view;
    }

    /**
     * Writes 0 as the stored progress of every item, whether or not it was bound.
     */
    public final void clearStoredProgress() {
        for (NoteItem item : items) {
            DictionaryDao.setPublishProgress(item.id,
                    0);
        }
    }

    // A progress value of -1 leaves the bar untouched
    public static void bindProgress(final String noteId, final ViewHolder holder,
            final int progressValue) {
        if (progressValue != -1) {
            holder.progressBar.setProgress(progressValue);
        }

        // Status order: the note being published shows the "sending" label, a failed note shows
        // the button, and every other note shows "waiting". Only failed notes get the button.
        if (noteId.equals(PublishService.getPublishingNoteId())) {
            holder.button.setVisibility(View.GONE);
            holder.label.setText(R.string.publish_progress_sending);
            holder.label.setVisibility(View.VISIBLE);
        } else if (PublishService.isFailed(noteId)) {
            holder.button.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.GONE);
        } else {
            holder.button.setVisibility(View.GONE);
            holder.label.setText(R.string.publish_progress_waiting);
            holder.label.setVisibility(View.VISIBLE);
        }
    }

    /**
     * NoteItem does not override equals, so the row is found by identity. The override of
     * notifyDataSetChanged then clears the positions.
     */
    public final void removeItem(final NoteItem item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    private final class RemoveClickListener implements View.OnClickListener {

        private int position;

        public RemoveClickListener(final int position) {
            this.position = position;
        }

        @Override
        public final void onClick(final View v) {
            activity.cancelPublish(position);
        }
    }

    public final class ViewHolder {
        public ImageView icon;
        public TextView description;
        public ProgressBar progressBar;
        public TextView button;
        public TextView label;
    }

    /**
     * Display data for one queued note. createTime is in milliseconds and thumbnailPath is null
     * when the note has no images.
     */
    public final static class NoteItem {
        public String id;
        public int type;
        public String text;
        public long createTime;
        public int progressKey;
        public String thumbnailPath;
    }
}

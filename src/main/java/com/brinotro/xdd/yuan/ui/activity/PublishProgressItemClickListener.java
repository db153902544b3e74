package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.services.PublishService;
import com.brinotro.xdd.yuan.ui.adapter.PublishProgressAdapter;

/**
 * Offers actions on a queued publish item.
 */
final class PublishProgressItemClickListener implements AdapterView.OnItemClickListener {
    final PublishProgressActivity activity;

    PublishProgressItemClickListener(PublishProgressActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // draftLoaded stops a second dialog opening while one is up; it is cleared again by
        // PublishProgressActionListener or when the dialog is cancelled.
        if (!this.activity.draftLoaded) {
            PublishProgressAdapter.NoteItem item = this.activity.adapter.getEntry(position);
            // the item currently being published cannot be acted on
            if (item != null && !item.id.equals(PublishService.getPublishingNoteId())) {
                this.activity.draftLoaded = true;
                new AlertDialog.Builder(this.activity).setItems(R.array.publish_progress_dialog, new PublishProgressActionListener(this, position)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        activity.draftLoaded = false;
                    }
                }).show();
            }
        }
    }
}

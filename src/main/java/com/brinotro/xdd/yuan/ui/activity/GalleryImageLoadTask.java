/*
 * Background task that builds a note image request from the gallery activity's note id and current
 * photo path, then executes it.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.NoteImageRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class GalleryImageLoadTask extends BackgroundTask {

	final GalleryImageActivity activity;

	GalleryImageLoadTask(GalleryImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void execute() throws Exception {
		// Both fields are read when execute runs, not when the task is built.
		NoteImageRequest.of(activity.noteId, activity.currentPhotoPath).execute();
	}

}

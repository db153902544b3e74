package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * Handles the result of the unread task. clearCurrentRequest runs at the end on both success and failure.
 */
final class ActivityUnreadCallback implements TaskRunner.TaskCallback {
    final ActivityActivity activity;
    
    ActivityUnreadCallback( final ActivityActivity activityActivity ) {
        this.activity = activityActivity;
    }
    
    @Override
    public final void onResult( final int statusCode, final AppException e ) {
        if ( statusCode == 0 ) {
            // On success the unread-activities entry is removed before the reload starts, so the
            // reload no longer sees it.
            DictionaryDao.removeDictionary( "com.brinotro.dictionary.key.hometimeline",
                    "com.brinotro.dictionary.values.unread_activities" );
            this.activity.addTask( TaskRunner.run(
                    this.activity.refreshListener,
                    this.activity.loadListener ) );
        }
        else {
            // On failure the error is reported first, and the progress dialog is hidden after
            // onLoadFinished.
            this.activity.handleError( statusCode, e, -1 );
            ActivityActivity.onLoadFinished( this.activity );
            this.activity.hideProgressDialog();
        }
        ActivityActivity.clearCurrentRequest( this.activity );
    }
}

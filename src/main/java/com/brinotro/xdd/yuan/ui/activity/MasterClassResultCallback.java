/*
 * Reports the outcome of a class request with toasts for usages 4 and 6. On result 0, usage 4
 * shows its success message and finishes, and usage 6 shows its message and refreshes the list.
 * Result 400 shows the duplicate message for any usage. Other codes show a failure message for
 * usage 4 or 6. The progress dialog is hidden last on every path.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class MasterClassResultCallback implements TaskRunner.TaskCallback {
    final MasterClassManageActivity activity;

    MasterClassResultCallback(MasterClassManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int result, AppException e) {
        
        if (result == 0) {
            
            // Other usages succeed silently: no toast, no finish and no refresh.
            if (activity.usage == 4) {
                Toast.makeText(activity,
                        R.string.class_manage_created_promote_success,
                        Toast.LENGTH_LONG).show();
                activity.finish();
            }
            else if (activity.usage == 6) {
                Toast.makeText(activity, R.string.common_modified_success_class,
                        Toast.LENGTH_LONG).show();
                activity.refreshList();
            }
            
        }
        else if (result == 400) {
            Toast.makeText(activity,
                    R.string.class_manage_created_modify_duplicate,
                    Toast.LENGTH_LONG).show();
        }
        else {
            
            if (activity.usage == 4) {
                Toast.makeText(activity,
                        R.string.class_manage_created_promote_failed,
                        Toast.LENGTH_LONG).show();
            }
            else if (activity.usage == 6) {
                Toast.makeText(activity,
                        R.string.common_modified_failed_class,
                        Toast.LENGTH_LONG).show();
            }
            
        }
        
        // This runs after the toasts on every branch, including after finish() in usage 4.
        activity.hideProgressDialog();
        
    }
    
}

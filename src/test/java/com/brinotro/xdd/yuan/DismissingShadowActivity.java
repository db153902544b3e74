package com.brinotro.xdd.yuan;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's Activity shadow forgets a managed dialog on removeDialog but leaves it showing,
 * where Android dismisses it (as BaseActivity.hideProgressDialog expects). This one dismisses it.
 */
@Implements(Activity.class)
public class DismissingShadowActivity extends ShadowActivity {

    @Implementation
    @Override
    protected void removeDialog(int id) {
        Dialog dialog = getDialogById(id);
        if (dialog != null) {
            dialog.dismiss();
        }
        super.removeDialog(id);
    }
}

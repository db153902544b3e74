package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;

final class AddClassConfirmClickListener implements View.OnClickListener {
    final /* synthetic */ AddClassActivity this$0;

    AddClassConfirmClickListener(final AddClassActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    public final void onClick(final View arg1) {
        final int v0 = this.this$0.itemContainer.getChildCount();
        // In mode 1, only the last added row is checked. An empty name sets a hint and an invalid
        // mobile shows a toast. Neither case proceeds.
        if(v0 != 0 && this.this$0.mode == 1) {
            View v0_1 = this.this$0.itemContainer.getChildAt(v0 - 1);
            EditText v1 = (EditText)v0_1.findViewById(R.id.add_class_edit);
            Object v0_2 = ((EditText)v0_1.findViewById(R.id.add_mobile_edit));
            if(v1.getText().toString().length() == 0) {
                v1.setHint(this.this$0.getString(R.string.need_name));
            }
            else if(!this.this$0.isValidMobile(((EditText)v0_2))) {
                Toast.makeText(this.this$0, this.this$0.getString(R.string.security_bind_mobile_invalid_number), Toast.LENGTH_LONG).show();
            }
            else {
                AddClassActivity.appendRow(this.this$0, arg1);
            }
        }
        else {
            AddClassActivity.appendRow(this.this$0, arg1);
        }

        // Recorded on every click, even when validation stopped it.
        this.this$0.flag = arg1.getTop();
    }
}

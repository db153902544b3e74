/*
 * Shows three selectable rows, each wired to its own listener, under a title bar whose back button
 * closes the screen. The optional string extra "com.brinotro.xdd.yuan.String" is kept in
 * extraString, and startSecurityActivity opens SecurityActivity with type 3, the given flag and,
 * where the flag allows it, that string.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.views.TitleActionBar;

public class SecuritySelectActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {
	String extraString;
	private TitleActionBar titleBar;
	private RelativeLayout seItem,emailItem,phoneItem;

    /** Opens the security screen; the passed string is forwarded unless the flag is 3, and for flag 2 only if it is an e-mail address. */
    static void startSecurityActivity(SecuritySelectActivity activity, int flag) {
        Intent intent = new Intent(activity, SecurityActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 3);
        if (activity.extraString != null && (flag != 2
                || activity.extraString.matches("^([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+){0,}@([a-zA-Z0-9_-])+((\\.[a-zA-Z0-9_-]{2,3}){1,2})$"))
                && flag != 3) {
            intent.putExtra("com.brinotro.xdd.yuan.Object", activity.extraString);
        }
        intent.putExtra("com.brinotro.xdd.yuan.flag", flag);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_select_activity);
        // If the layout could not be set, setup stops before any view is looked up.
        if(contentViewFailed){
           return; 
        }
        if(getIntent()!=null&&getIntent().getExtras()!=null){
            extraString=getIntent().getExtras().getString("com.brinotro.xdd.yuan.String");
        }
        this.pendingTitle = this.getResources().getString(R.string.se_qu_account_title);
        titleBar=(TitleActionBar)this.findViewById(R.id.pwd_confirm_qa_bar);
        titleBar.setActionListener(this);
        titleBar.setTitle(3, this.getResources().getString(R.string.common_back), 0, pendingTitle, null);
        seItem=(RelativeLayout)findViewById(R.id.ll_se_item);
        seItem.setOnClickListener(new SecuritySelectFirstListener(this));
        emailItem=(RelativeLayout)findViewById(R.id.ll_email_item);
        emailItem.setOnClickListener(new SecuritySelectSecondListener(this));
        phoneItem=(RelativeLayout)findViewById(R.id.ll_phone_item);
        phoneItem.setOnClickListener(new SecuritySelectThirdListener(this));
    }
    @Override
    public final void onButtonClicked(final int idAsAction) {
        switch (idAsAction) {
        // Only the left target is handled; other targets do nothing.
        case TitleActionBar.ClickTarget.TARGET_LEFT:
            finish();
            break;
        }
    }
    
}

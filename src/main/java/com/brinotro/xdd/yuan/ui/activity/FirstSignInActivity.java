/*
 * Shows the first sign-in screen and hands one button to FirstSignInCreateClickListener and the
 * other to FirstSignInLoginClickListener.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;
import android.widget.Button;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.BaseActivity;

public class FirstSignInActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_sign_in_layout);

        Button openingBtn = (Button) findViewById(R.id.btn_opening);
        Button signBtn = (Button) findViewById(R.id.btn_sign);

        // 点击开通按钮时的触发事件响应
        openingBtn.setOnClickListener(new FirstSignInCreateClickListener(this));
        
        // 点击登陆按钮时的触发事件响应
        signBtn.setOnClickListener(new FirstSignInLoginClickListener(this));
    }
    
    /**
     * onPause and onResume only call through to BaseActivity.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
  
}

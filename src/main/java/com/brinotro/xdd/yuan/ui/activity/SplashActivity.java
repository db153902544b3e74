/*
 * Shows the splash layout and posts a SplashRunnable, built with this activity, on the main
 * handler to run after one second. Back is ignored meanwhile. startNextActivity picks the home
 * screen when the current account has a non-empty token. Otherwise it picks the introduction while
 * the show_intro flag holds, and the sign-in screen after that.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.ui.BaseActivity;

public class SplashActivity extends BaseActivity {
	// Opens the home screen when signed in, otherwise the introduction or the sign-in screen.
	static void startNextActivity(SplashActivity activity) {
		Account account = AccountDao.getCurrentAccount();
		Intent intent;
		if (account != null && account.token != null && account.token.length() > 0) {
			intent = new Intent(XddApp.appContext, HomeActivity.class);
		} else {
			// The flag defaults to true, so with no stored value the introduction opens, with
			// slide animations, and the method returns early.
			if (XddApp.preferences.getBoolean("com.brinotro.xdd.show_intro", true)) {
				activity.startActivity(new Intent(XddApp.appContext, IntroductionActivity.class));
				activity.finish();
				activity.overridePendingTransition(R.anim.pull_slide_left_in, R.anim.pull_slide_left_out);
				return;
			}
			intent = new Intent(XddApp.appContext, SignInActivity.class);
			// A non-empty string extra given to the splash screen is passed on to sign-in under
			// the same key.
			Bundle extras = activity.getIntent().getExtras();
			if (extras != null) {
				String value = extras.getString("com.brinotro.xdd.yuan.String");
				if (value != null && value.length() > 0) {
					intent.putExtra("com.brinotro.xdd.yuan.String", value);
				}
			}
		}
		activity.startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.anim_splash_fade_in, R.anim.anim_splash_fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.splash_activity);
		// When the layout failed, neither suspend nor the delayed forward runs.
		if (contentViewFailed) return;
		XddApp.suspend();
		XddApp.mainHandler.postDelayed(new SplashRunnable(this), 1000L);
	}
	
	@Override
	public void onBackPressed() {
		return;
	}

}

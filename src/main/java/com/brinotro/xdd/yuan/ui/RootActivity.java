/*
 * Entry activity that routes every launch by the extras of its intent. No extras opens the splash
 * screen, the flag extra clears the image caches, and a notification launch forwards to the
 * activity intent it carries. Routing runs on each resume, and onNewIntent stores the newest
 * intent so a reused instance is routed by it.
 */
package com.brinotro.xdd.yuan.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.SysImageCache;
import com.brinotro.xdd.yuan.ui.activity.SplashActivity;
import com.brinotro.xdd.yuan.util.AppInfo;
import com.brinotro.xdd.yuan.util.UpdateChecker;

public class RootActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The update check runs once per creation and is skipped when AppInfo reports that
        // channel.
        if (AppInfo.isNotSamsungChannel()) {
            UpdateChecker.checkUpdate(XddApp.appContext, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            //正常启动
            Intent i = new Intent(this, SplashActivity.class);
            startActivity(i);
            finish();
        }
        else if (bundle.getBoolean("com.brinotro.xdd.yuan.flag", false)) {
            //清除缓存
            SysImageCache.getInstance().clearCaches();
            ImageFileCache.getInstance().clearCaches();
            // Closes without opening any screen once both image caches are emptied.
            finish();
        }
        else {
            Intent i = null;
            if (bundle.getBoolean("com.brinotro.xdd.yuan.notify", false)) {
                // A missing target, or one that does not resolve to an activity of this package,
                // falls back to the splash screen.
                i = (Intent) bundle.getParcelable("com.brinotro.xdd.yuan.activity");
                if (i == null || !isOwnActivity(i)) {
                    i = new Intent(this, SplashActivity.class);
                }
            }
            else {
                i = new Intent(this, SplashActivity.class);
            }
            // Whichever target was chosen, it is marked as a notification launch.
            i.putExtra("com.brinotro.xdd.yuan.notify", true);
            // When the app is suspended, the root closes after forwarding. Otherwise it stays open
            // and the target also gets the foreground flag.
            if (XddApp.suspended) {
                startActivity(i);
                finish();
            }
            else {
                i.putExtra("com.brinotro.xdd.yuan.notify_foreground", true);
                startActivity(i);
            }
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in onResume would still return the first launch intent.
        setIntent(intent);
    }

    private boolean isOwnActivity(final Intent intent) {
        // Null means no installed activity matches the intent.
        final ComponentName component = intent.resolveActivity(getPackageManager());
        return component != null
                && getPackageName().equals(component.getPackageName());
    }
    
    @Override
    protected final int getEnterAnim() {
        return R.anim.app_exit_fade_in;
    }

    @Override
    protected final int getExitAnim() {
        return R.anim.app_exit_fade_out;
    }

    @Override
    protected final int getStartEnterAnim() {
        return 0;
    }

    @Override
    protected final int getStartExitAnim() {
        return 0;
    }
}

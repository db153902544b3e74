/*
 * Runs app update checks through the com.umeng.update library, showing toasts unless the check is
 * silent. checkUpdateWithin throttles by lastCheckTime and sets checking. It saves the context and
 * silent flag in static fields that UpdateListener reads when the result arrives. A found update
 * is kept in pendingUpdate until installPendingUpdate hands it on.
 */
package com.brinotro.xdd.yuan.util;

import android.content.Context;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;

import java.util.Calendar;

public final class UpdateChecker {
    private static boolean updateReady;
    private static long lastCheckTime = 0l;
    
    private static boolean checking;
    private static boolean silent;
    
    private static Toast progressToast;
    private static Context context;

    private static UpdateListener listener = new UpdateListener();
    private static com.umeng.update.o pendingUpdate = null;
    
    static {
        com.umeng.update.c.b();
        com.umeng.update.c.a(listener);
	com.umeng.update.c.a();
	com.umeng.update.c.c();
    }

    public static void checkUpdate(Context ctx, boolean silentCheck) {
	// Clears the ready flag and uses a 1 ms window, so the throttle only blocks two calls made
	// within the same millisecond.
	updateReady = false;
	checkUpdateWithin(ctx, silentCheck, 1);
    }

    public static void checkUpdateWithin(Context ctx, boolean silentCheck, long waitMillis) {
        if (!checking) {
	    long now = Calendar.getInstance().getTimeInMillis();
	    if (now - lastCheckTime < waitMillis) 
	    {
		if (!silentCheck) {
		    Toast.makeText(ctx, R.string.settings_no_update, Toast.LENGTH_SHORT).show();
		}
	    } else {
                // The time is stored before the network test, so a check refused for lack of
                // connection still starts the throttle window.
                lastCheckTime = now;
		// A silent check goes ahead even without a network connection.
		if (!NetworkUtil.isNetworkConnected() && !silentCheck) {
		    Toast.makeText(ctx, R.string.settings_no_connection, Toast.LENGTH_SHORT).show();
		} else {
		    if (!silentCheck) {
			progressToast = Toast.makeText(ctx, R.string.settings_checking_update, Toast.LENGTH_SHORT);
			progressToast.show();
		    }
		    checking = true;
		    UpdateChecker.context = ctx;
		    UpdateChecker.silent = silentCheck;
		    com.umeng.update.c.a(ctx);
		}
	    }
        } else {
	    if (!silentCheck) {
		Toast.makeText(ctx, R.string.settings_app_is_checking, Toast.LENGTH_SHORT).show();
	    }
	}
    }

    public static final class UpdateListener implements com.umeng.update.k {
	@Override
            public final void a(int resCode, com.umeng.update.o updateInfo) {
	    // Cleanup runs for every result code, so the next call can check again; codes outside 0 to
	    // 3 do nothing else.
	    checking = false;
	    updateReady = false;
	    if (!silent) {
		if (progressToast != null) {
		    progressToast.cancel();
		    progressToast = null;
		}
	    }
	    switch (resCode) {
	    case 0: // update
		updateReady = true;
		pendingUpdate = updateInfo;
		if (!silent) {
		    installPendingUpdate(UpdateChecker.context);
		}
		break;
	    case 1: // no update
		if (!silent) {
		    Toast.makeText(UpdateChecker.context, R.string.settings_no_update, Toast.LENGTH_SHORT).show();
		}
		break;
	    case 2: // none wifi
		if (!silent) {
		    Toast.makeText(UpdateChecker.context, R.string.settings_not_wifi, Toast.LENGTH_SHORT).show();
		}
		break;
	    case 3: // time out
		if (!silent) {
		    Toast.makeText(UpdateChecker.context, R.string.settings_update_timeout, Toast.LENGTH_SHORT).show();
		}
		break;
	    }
	}
    }

    public static void installPendingUpdate(Context parent) {
	// Acts once per found update: updateReady is cleared after the update is handed on.
	if (updateReady && parent != null && pendingUpdate != null) {
	    com.umeng.update.c.a(parent, pendingUpdate);
	    updateReady = false;
	}
    }
}

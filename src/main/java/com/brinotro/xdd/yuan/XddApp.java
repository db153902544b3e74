/*
 * Sets up process-wide state when the application starts and exposes it through static fields that
 * the rest of the app reads: the application context, default preferences, the writable database
 * and the server base URLs. onCreate works in a fixed order. It first does push setup, strict mode
 * for beta or dev channels, any pending backup export and then import, the crash handler and URL
 * selection. Only in the process whose name matches the package does it then load preferences and
 * the database, record version changes, migrate a legacy account and warm caches. Static helpers
 * start and stop the push alarm and publish service, and read, save or clear the file server
 * settings kept in their own preferences file. The crash handler counts unhandled crashes and
 * rebuilds the database on the third.
 */
package com.brinotro.xdd.yuan;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.db.DbHelper;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.services.PublishService;
import com.brinotro.xdd.yuan.cache.AreaDataLoader;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.AppInfo;
import com.brinotro.xdd.yuan.util.AppLocationManager;
import com.brinotro.xdd.yuan.util.BackupUtils;
import com.brinotro.xdd.yuan.util.ImageUtils;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.PushServiceAlarm;
import com.brinotro.xdd.yuan.util.push.BaiduPushManager;
import com.umeng.a.f;

import java.util.List;

import org.json.JSONObject;

public class XddApp extends Application {

    /**
     * Assigned at the start of onCreate; every static helper below dereferences it, so none may
     * run before the application object is created.
     */
    public static Context appContext;
    /**
     * Stays null in any process whose name differs from the package, because onCreate returns
     * before assigning it; CrashHandler checks for that null.
     */
    public static SharedPreferences preferences;
    /**
     * Like preferences, only assigned in the main process, so code running in other processes must
     * not rely on it.
     */
    public static SQLiteDatabase database;

    /**
     * Start with the dev values; onCreate overwrites both fields from the app_type resource, so
     * read them only after startup.
     */
    public static String apiBaseUrl = "https://dev.service.example/2/";
    public static String noteShareUrl = "http://dev.service.example/2/service/show/note/%s?from=app";
    
    /**
     * Uses the same app_type test as onCreate, so a "0" resource means the dev URLs were chosen.
     */
    public static boolean isDevServer() {
        return appContext.getString(R.string.app_type).equals("0");
    }

    /**
     * 标记APP状态
     */
    // 是程序运行是否暂停（切到后台）
    public static boolean suspended = false;
    // 判断程序是否重新被加载
    public static boolean resumed = false;
    // App是否可用
    public static boolean enabled = true;

    // 主线程Handler
    public static Handler mainHandler = new Handler();
    /**
     * 是否为测试模式
     */
    public static boolean testMode = false;

    /**
     * StrictMode needs API level 9; the runtime SDK check inside onCreate keeps older devices from
     * reaching those calls.
     */
    @TargetApi(9)
    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first because BackupUtils.init, isDevServer and the file-server helpers all
        // read this field.
        appContext = this.getApplicationContext();

        BaiduPushManager.init();

        // Both conditions must hold; release channels never install the strict-mode policies, and
        // matching violations are only logged.
        if (AppInfo.isBetaOrDevChannel() && AppInfo.getSdkVersion() >= 9) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog().build());
        }

        // 如果有要导出的备份，进行导出操作
        if (BackupUtils.hasExportableFlag()) {
            // Export runs before import, so when both flags are set the current data is written
            // out before a backup replaces it.
            BackupUtils.init(appContext);
            BackupUtils.exportData();
        }

        // 如果有要导入的备份，进行导入操作
        if (BackupUtils.hasImportableFlag()) {
            BackupUtils.init(appContext);
            BackupUtils.importData();
        }

        // Keeps the handler that was installed before, so CrashHandler can pass each crash on to
        // it after counting.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));

        if (appContext.getString(R.string.app_type).equals("0")) {
            apiBaseUrl = "https://dev.service.example/2/";
            noteShareUrl = "http://dev.service.example/2/service/show/note/%s?from=app";
        } else {
            apiBaseUrl = "https://service.example/2/";
            noteShareUrl = "http://service.example/2/service/show/note/%s?from=app";
        }

        // 只在主进程中继续初始化
        ActivityManager am = (ActivityManager)appContext.getSystemService(ACTIVITY_SERVICE);
        // Starts true, so initialization continues if the process list is null or this pid is not
        // found.
        boolean bNameIsMatch = true;
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo p : processes) {
                    // Only the entry for this pid matters; the loop stops there whether or not its
                    // name matched.
                    if (p.pid == android.os.Process.myPid()) {
                        if (!appContext.getPackageName().equalsIgnoreCase(p.processName)) {
                            bNameIsMatch = false;
                        }

                        break;
                    }
                }
            }
        }

        if (!bNameIsMatch) {
            Logger.debug("Process name is different from package name, returned!");
            // Secondary processes stop here with preferences and database still null and no
            // services or caches loaded.
            return;
        }

        f.a();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        database = DbHelper.getInstance().getWritableDatabase();
        // 判断是否是新装，升级等。
        String currentVersion = AppInfo.getVersionName();
        final int currentVersionCode = AppInfo.getVersionCode();
        // On a first install this default is compared with the current name below. For example, a
        // fresh 2.8.0 install stores 2.8.0, then "2.8.0" differs from "1.0.0", so the upgrade
        // branch runs once and writes the same values again.
        String localVersion = "1.0.0";
        if (!preferences.contains("com.brinotro.xdd.installed_version.name")) {
            // 首次安装，记录当前版本
            preferences.edit().putString("com.brinotro.xdd.installed_version.name", currentVersion)
                    .putInt("com.brinotro.xdd.installed_version.code", currentVersionCode).commit();
        } else {
            localVersion = preferences.getString("com.brinotro.xdd.installed_version.name", "1.0.0");
        }
        if (!currentVersion.equals(localVersion)) {
            // 升级或者重装了。
            if (currentVersion.equals("2.7.0")) {
                // Runs both on an upgrade to this exact version and on a fresh install of it,
                // leaving getFileServerHost and getFileServerNamespace returning null until
                // saveFileServerConfig stores new values.
                clearFileServerConfig();
            }
            preferences.edit().putString("com.brinotro.xdd.installed_version.name", currentVersion)
                    .putInt("com.brinotro.xdd.installed_version.code", currentVersionCode).commit();
        }
        // 没有账号时，从旧的账号配置中迁移账号
        List<Account> accounts = AccountDao.getAllAccounts();
        // Migration is attempted only when the account table is empty, so an existing account is
        // never overwritten by legacy settings.
        if (accounts == null || accounts.size() == 0) {
            SharedPreferences sharedpreferences = appContext.getSharedPreferences("account.preferences", MODE_PRIVATE);
            if (sharedpreferences != null) {
                String userId = sharedpreferences.getString("account.preferences.userid", "");
                String token = sharedpreferences.getString("account.preferences.token", "");

                // Both legacy values must be non-empty; a user id without a token is left in place
                // and nothing is migrated.
                if (userId.length() > 0 && token.length() > 0) {
                    Logger.debug("userid" + userId);
                    Account account = new Account();
                    account.userid = userId;
                    account.token = token;
                    account.status = 1;

                    AccountDao.insert(account);

                    // Removing the legacy keys after the insert means the migration cannot repeat
                    // even if the account table is emptied later.
                    sharedpreferences.edit().remove("account.preferences.userid")
                            .remove("account.preferences.token").commit();
                }
            }
        }

        // Test mode skips the background area-data loading and the emotion preloading, which saves
        // work during tests.
        if (!testMode) {
            // 缓冲区域数据
            new AreaDataLoader().start();
            // 预加载所有表情
            EmotionHelper.initEmotions();
        }

        ImageUtils.initDensity();
    }

    @Override
    public void onTerminate() {
        // Stops the push alarm and publish service before the location providers, then lets the
        // base class finish.
        stopPushService();// 停止后台服务
        stopPublishService();
        AppLocationManager.getInstance().stopProviders();
        super.onTerminate();
    }

    public static void suspend() {
        suspended = true;
    }

    public static void resume() {
        suspended = false;
        // Nothing here resets resumed to false, so once set it stays true until other code clears
        // it.
        resumed = true;
    }

    public static void startServices() {
        if (testMode) {
            Logger.debug("----Service not started because Testing ----");
            return;
        }
        startPushService();
        startPublishService();
    }

    public static void startPushService() {
        if (testMode) {
            Logger.debug("----Push Service not started because Testing ----");
            return;
        }

        // Push delivery is driven by scheduling an alarm, not by starting a service directly;
        // stopPushService cancels that same alarm.
        PushServiceAlarm.scheduleAlarm();
    }

    public static void stopPushService() {
        if (testMode) {
            Logger.debug("----Push Service not stopped because Testing ----");
            return;
        }

        PushServiceAlarm.cancelAlarm();
    }

    public static void startPublishService() {
        if (testMode) {
            Logger.debug("----Push Service not started because Testing ----");
            return;
        }

        // 启动异步发布服务
        Intent i = new Intent(appContext, PublishService.class);
        // startService and stopService both build an Intent for PublishService from appContext, so
        // the two calls pair up.
        appContext.startService(i);
        Logger.debug("----Publish service started----");
    }

    public static void stopPublishService() {
        if (testMode) {
            Logger.debug("----Publish Service not stopped because Testing ----");
            return;
        }

        // 停止异步发布服务
        Intent i = new Intent(appContext, PublishService.class);
        appContext.stopService(i);
        Logger.debug("----Publish service stopped----");
    }

    @Override
    protected void finalize() throws Throwable {
        if (!testMode) {
            // Closes the shared database helper when this object is finalized, except in test
            // mode.
            DbHelper.getInstance().close();
        }
        super.finalize();
    }

    public static String getFileServerHost() {
        SharedPreferences sp = appContext.getSharedPreferences(
                "com.brinotro.xdd.file_server", Context.MODE_PRIVATE);
        if (sp != null) {
            // Returns null when nothing was ever saved or after clearFileServerConfig wiped the
            // file.
            return sp.getString("host", null);
        }
        return null;
    }

    public static String getFileServerNamespace() {
        SharedPreferences sp = appContext.getSharedPreferences(
                "com.brinotro.xdd.file_server", Context.MODE_PRIVATE);
        if (sp != null) {
            return sp.getString("namespace", null);
        }
        return null;
    }

    public static void saveFileServerConfig(JSONObject jResp) {
        SharedPreferences sp = appContext.getSharedPreferences(
                "com.brinotro.xdd.file_server", Context.MODE_PRIVATE);
        // optString yields an empty string for a missing key, so an incomplete response stores ""
        // rather than null, and the getters then return "" too.
        sp.edit()
                .putString("host", jResp.optString("host"))
                .putString("namespace", jResp.optString("namespace"))
                .commit();
    }

    public static void clearFileServerConfig() {
        SharedPreferences sp = appContext.getSharedPreferences(
                "com.brinotro.xdd.file_server", Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().clear().commit();
        }
    }

    /**
     * Counts unhandled crashes in the default preferences and forwards every crash to the
     * previously installed handler.
     */
    private final class CrashHandler implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler defaultHandler;

        public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
            this.defaultHandler = defaultHandler;
        }

        @Override
        public final void uncaughtException(Thread thread, Throwable ex) {
            ex.printStackTrace();

            // Dev channel builds, and processes where preferences is null, skip the counter and go
            // straight to the previous handler.
            if (AppInfo.isDevChannel() || preferences == null)
            {
                if (defaultHandler != null)
                    defaultHandler.uncaughtException(thread, ex);
            }
            else
            {
                // 累计崩溃三次就把数据库删除重建
                int cnt = preferences.getInt("com.brinotro.xdd.unhandled_crash_count", 0) + 1;

                // Example: with a stored count of 2, this crash makes cnt 3, which rebuilds the
                // database and stores 0, so the next rebuild needs three more crashes.
                if (cnt >= 3)
                {
                    cnt = 0;
                    DbHelper.rebuildDatabase(XddApp.database);
                }

                // commit writes synchronously, so the count is persisted before the previous
                // handler can end the process.
                preferences.edit().putInt("com.brinotro.xdd.unhandled_crash_count", cnt).commit();

                if (defaultHandler != null)
                    defaultHandler.uncaughtException(thread, ex);
            }
        }
    }
}

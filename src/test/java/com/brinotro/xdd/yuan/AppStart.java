package com.brinotro.xdd.yuan;

import android.app.Activity;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.brinotro.xdd.yuan.ui.activity.FirstSignInActivity;
import com.brinotro.xdd.yuan.ui.activity.GuideFirstSignInActivity;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.IntroductionActivity;
import com.brinotro.xdd.yuan.ui.activity.SignInActivity;
import com.brinotro.xdd.yuan.ui.widget.TabIndicator;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app from the manifest's launcher against the server
 * stand-in and prints each screen it reaches, with a PNG of it in target/start. On a first start
 * it swipes through the introduction and opens the sign-in screen; with -Dstart.account and
 * -Dstart.password it signs in there and goes on to the home screen (through the first sign-in's
 * guide, for an account that never signed in) and its tabs. Not a test: surefire runs it only
 * when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String account = System.getProperty("start.account");
        String password = System.getProperty("start.password", "");
        int port = AppDriver.startServer();
        System.out.println("Server stand-in on 127.0.0.1:" + port + ", the app's proxy");
        try {
            AppDriver app = new AppDriver();
            Activity screen = app.launch();
            for (int n = 1; screen != null && n <= 10; n++) {
                app.run(2000);
                show(app, String.format("%02d", n));
                if (screen instanceof IntroductionActivity) {
                    app.swipeToEnd(R.id.intro_flipper);
                    app.clickShown(R.id.intro_start);
                } else if (screen instanceof FirstSignInActivity) {
                    app.click(R.id.btn_sign);
                } else if (screen instanceof SignInActivity && account != null) {
                    app.type(R.id.login_name, account);
                    app.type(R.id.edit_passwd, password);
                    app.click(R.id.btn_submit);
                } else if (screen instanceof HomeActivity && app.clickText(screen.getString(R.string.common_ok))) {
                    // a first sign-in's guide: its OK opens GuideFirstSignInActivity
                } else if (screen instanceof GuideFirstSignInActivity) {
                    app.click(R.id.common_title_right_clickable);
                } else if (screen instanceof HomeActivity) {
                    // each other tab in turn, tapped as a user would (the publish tab is the composer's)
                    TabWidget tabs = ((TabHost) app.view(R.id.tab_host)).getTabWidget();
                    for (int i = 1; i < tabs.getTabCount(); i++) {
                        if (tabs.getChildTabViewAt(i) instanceof TabIndicator) {
                            tabs.getChildTabViewAt(i).performClick();
                            app.run(3000);
                            show(app, String.format("%02d.%d", n, i));
                        }
                    }
                    break;
                } else if (screen instanceof SignInActivity) {
                    break;
                }
                screen = app.follow(10000);
                if (screen == null) {
                    show(app, String.format("%02d", n) + "b");
                }
            }
        } finally {
            AppDriver.stopServer();
        }
    }

    private static void show(AppDriver app, String n) {
        System.out.println("\n==== screen " + n + ": " + app.describe());
        File png = new File("target/start", String.format("%s-%s.png", n,
                app.current.getClass().getSimpleName()));
        if (app.screenshot(png)) {
            System.out.println("(picture: " + png.getPath() + ")");
        }
    }
}

/*
 * The app's start under Robolectric (there is no device here): the stand-in servers start where
 * the settings point, Robolectric creates the Application named in the manifest, the launcher
 * activity opens the index mini program, and what the start did is printed. Run by the README's
 * start command.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.apache.weex.WXSDKEngine;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.belvabex.zq.ui.WXPageActivity;

import app.galvarix.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void startServers() throws Exception {
        StubServers.start();
    }

    @Test
    public void start() throws Exception {
        System.out.println("Weex modules registered: " + WXSDKEngine.getModules().keySet());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent index = shadowOf(launcher).getNextStartedActivity();
        System.out.println("Launcher opened " + index.getComponent().getShortClassName() + " with " + index.getExtras().get("params"));
        ActivityController<WXPageActivity> page = Robolectric.buildActivity(WXPageActivity.class, index).setup();
        for (int i = 0; i < 500 && (page.get().getWXSDKInstance() == null || page.get().getWXSDKInstance().getBundleUrl() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        System.out.println("Index page " + page.get().getTitle() + " rendered " + page.get().getWXSDKInstance().getBundleUrl());
        StubServers.stopBackend();
        StubServers.stopOss();
    }
}

/*
 * The app's start under Robolectric (there is no device here): Robolectric creates the
 * Application named in the manifest, then the launcher activity is started, and what the start
 * set up is printed. Run by the README's start command.
 */
package stubs;

import org.apache.weex.WXSDKEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.galvarix.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        System.out.println("Weex modules registered: " + WXSDKEngine.getModules().keySet());
        Robolectric.buildActivity(LauncherActivity.class).setup();
    }
}

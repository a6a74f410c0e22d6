/*
 * Checks under Robolectric that application start has initialised Weex and registered every
 * expected module name.
 */
package app.galvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.weex.WXSDKEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sensor.CompassModule;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRegistersEveryModuleWithWeex() {
        assertTrue(WXSDKEngine.isInitialized());
        // Only compass is checked against its class; the other names only need to be present.
        assertEquals(CompassModule.class, WXSDKEngine.getModules().get("compass"));
        for (String name : new String[] {"accelerometer", "proximity", "light", "locale", "battery",
                "vibrate", "audio", "screen", "email", "location", "map", "dialog", "modal", "navigator",
                "address", "sms", "call", "galvarix", "imagePicker", "upload", "scan", "qrcode"}) {
            // The name is the failure message, so a failed run shows which module is missing.
            assertTrue(name, WXSDKEngine.getModules().containsKey(name));
        }
    }
}

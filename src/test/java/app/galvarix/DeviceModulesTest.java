/*
 * Calls the locale, battery, vibrate, audio, screen and email modules by name on a WXSDKInstance
 * bound to a fresh Robolectric activity, then checks both the answer recorded in Replies and the
 * Android state that Robolectric's shadows expose. openPage builds a new activity and page before
 * every test. JUnit creates a new test instance per method, so the replies field also starts empty
 * for each test. Several tests call a module more than once and read only the latest answer, so
 * each assertion must follow the call it belongs to.
 */
package app.galvarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Vibrator;

import java.util.Arrays;
import java.util.Collections;

import org.apache.weex.WXSDKInstance;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class DeviceModulesTest {
    private Activity activity;
    private WXSDKInstance page;
    private final Replies replies = new Replies();

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The page is bound to this activity, so modules reach its system services and start
        // activities from it, which is where the shadows look.
        page = new WXSDKInstance(activity);
    }

    @Test
    @Config(qualifiers = "fr-rCA")
    public void localeReportsLanguageAndRegion() {
        // The qualifiers set the device locale to French (Canada) for this test only; the module
        // must split it into language "fr" and region "CA".
        page.callModuleMethod("locale", "getLanguage", replies);
        assertEquals("fr", replies.last().get("language"));
        assertEquals("CA", replies.last().get("region"));
    }

    @Test
    public void batteryReportsRawLevelAndPlug() {
        // The sticky broadcast is in place before the module is called, so battery-changed data
        // with level 42 and USB power is already present; the level comes back unscaled and USB
        // power reads as isPlugged true.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        page.callModuleMethod("battery", "status", replies);
        assertEquals(42, replies.last().get("level"));
        assertEquals(true, replies.last().get("isPlugged"));
    }

    @Test
    public void vibrateStartsOneHalfSecondPulse() {
        // Called without a callback; the result shows only on the vibrator shadow, as one 500 ms
        // pulse.
        page.callModuleMethod("vibrate", "vibrate");
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(500, vibrator.getMilliseconds());
    }

    @Test
    public void audioVolumeIsSetAndReadBackAsRoundedStep() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The maximum differs by stream, so expected values are derived from it. With a maximum of
        // 15, 0.5 × 15 = 7.5 rounds to step 8, and the reply reports 8 / 15 ≈ 0.533 rather than
        // the 0.5 that was asked for.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        page.callModuleMethod("audio", "set", 0.5, replies, "music");
        assertEquals(Math.round(0.5f * max), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(Math.round(0.5f * max) / (float) max, (Float) replies.last().get("volume"), 0.001f);
        // Above 1 is clamped to the stream's maximum; unknown names mean the system stream.
        page.callModuleMethod("audio", "set", 3, replies, "other");
        // A request of 3 ends at STREAM_SYSTEM's maximum, and the reported volume is 1.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals(1f, (Float) replies.last().get("volume"), 0.001f);
    }

    @Test
    public void screenBrightnessAndOrientation() {
        // Brightness 0.3 is echoed back, and -2 comes back as 0, so values below zero are clamped.
        page.callModuleMethod("screen", "set", 0.3, replies);
        assertEquals(0.3f, (Float) replies.last().get("brightness"), 0.001f);
        page.callModuleMethod("screen", "set", -2, replies);
        assertEquals(0f, (Float) replies.last().get("brightness"), 0.001f);

        // "landscape-primary" maps to SCREEN_ORIENTATION_LANDSCAPE, "portrait" maps to
        // SENSOR_PORTRAIT and is echoed back in the reply, and unlocking returns the activity to
        // UNSPECIFIED.
        page.callModuleMethod("screen", "lockOrientation", "landscape-primary", replies);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        page.callModuleMethod("screen", "lockOrientation", "portrait", replies);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("portrait", replies.last().get("orientation"));
        page.callModuleMethod("screen", "unlockOrientation", replies);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void emailOpensMailtoForValidAddressesOnly() {
        // Both addresses are joined with ';' into one mailto URI. The subject comes from the map,
        // and a missing body becomes an empty EXTRA_TEXT rather than null.
        page.callModuleMethod("email", "invoke", Arrays.asList("a@b.com", "c.d@e.org"),
                Collections.singletonMap("subject", "Hi"), replies);
        // getNextStartedActivity takes the intent off the shadow's queue, so the null check at the
        // end only sees activities started after this point.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:a@b.com;c.d@e.org", sent.getDataString());
        assertEquals("Hi", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("success", replies.last().get("result"));

        // One bad address rejects the whole list, and an empty list gets "non-to". Neither call
        // starts an activity, as the null next started activity shows.
        page.callModuleMethod("email", "invoke", Arrays.asList("a@b.com", "not-an-address"), null, replies);
        assertEquals("illegal email address", replies.last().get("message"));
        page.callModuleMethod("email", "invoke", Collections.emptyList(), null, replies);
        assertEquals("non-to", replies.last().get("message"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

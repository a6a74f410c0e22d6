/*
 * Lets JavaScript read and set the brightness of the current window and read, lock and unlock the
 * screen orientation. get reads the window's own brightness and falls back to the system setting
 * when the window defers to it. set clamps a 0 to 1 value, writes it to the window, then reports
 * it through get. lockOrientation and unlockOrientation set the requested orientation, then report
 * through getOrientation. Each method casts the instance context to Activity or reads resources
 * from it.
 */
package app.screen;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class ScreenModule extends WXModule {

    private static final String ORIENTATION_ANY = "any";
    private static final String ORIENTATION_PORTRAIT_PRIMARY = "portrait-primary";
    private static final String ORIENTATION_PORTRAIT_SECONDARY = "portrait-secondary";
    private static final String ORIENTATION_LANDSCAPE_PRIMARY = "landscape-primary";
    private static final String ORIENTATION_LANDSCAPE_SECONDARY = "landscape-secondary";
    private static final String ORIENTATION_PORTRAIT = "portrait";
    private static final String ORIENTATION_LANDSCAPE = "landscape";

    /**
     * Top of the system brightness range that brightnessToByte expects; the HLG_ constants are the
     * curve parameters it uses.
     */
    private static final int BRIGHTNESS_MAX = 1023;
    private static final float HLG_R = 0.5F;
    private static final float HLG_A = 0.17883277F;
    private static final float HLG_B = 0.28466892F;
    private static final float HLG_C = 0.5599107F;

    private static float squareValue(float f) {
        return f * f;
    }

    private static float lerp(float start, float end, float fraction) {
        return start + (end - start) * fraction;
    }

    // Maps a 0..1023 brightness setting to 0..255 along the HLG curve
    private static int brightnessToByte(int brightness) {
        // Examples: 255 gives 0.249, which is below HLG_R, so the result is (0.4985²)/12·255 ≈ 5.
        // 512 gives 0.5005, so the result is (exp(−0.332)+0.2847)/12·255 ≈ 21. 1023 gives ≈
        // 12.0/12·255 = 255.
        final float normalized = (brightness - 0.0F) / BRIGHTNESS_MAX;
        final float linear;
        // Quadratic on the lower half and exponential on the upper half. Both branches meet near
        // 1.0 at HLG_R.
        if (normalized <= HLG_R) {
            final float scaled = normalized / HLG_R;
            linear = scaled * scaled;
        } else {
            linear = (float) (Math.exp((normalized - HLG_C) / HLG_A) + HLG_B);
        }
        // Dividing by 12 scales the curve's peak of about 12.0, reached at 1023, onto 255.
        return Math.round(linear / 12.0F * 255.0F + 0.0F);
    }

    private static float normalizeBrightness(float brightness) {
        return (brightness - 0) / 1023;
    }

    @JSMethod(uiThread = true)
    public void get(JSCallback callback) {
        if (null != callback) {
            // Stays 0.0 if the window attributes cannot be read.
            float brightness = 0.0f;
            try {
                final Window window = ((Activity) mWXSDKInstance.getContext()).getWindow();
                brightness = window.getAttributes().screenBrightness;
                // A negative window value means the system brightness applies
                if (brightness < 0.0f) {
                    try {
                        final ContentResolver resolver = mWXSDKInstance.getContext().getContentResolver();
                        // If reading the setting throws, brightness keeps the negative window
                        // value, and that is what gets reported.
                        final int value = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
                        // From Android P on, the setting is taken as 0 to 1023 and mapped through
                        // the curve. Earlier versions divide a 0 to 255 value directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            brightness = brightnessToByte(value) / 255.0f;
                        } else {
                            brightness = value / 255.0f;
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
            final Map<String, Object> map = new HashMap<>();
            map.put("brightness", brightness);
            callback.invoke(map);
        }
    }

    @JSMethod
    public void getOrientation(JSCallback callback) {
        // Only landscape is told apart; every other configuration value, undefined included, is
        // reported as portrait.
        final Configuration configuration = mWXSDKInstance.getContext().getResources().getConfiguration();

        final String orientation;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientation = ORIENTATION_LANDSCAPE;
        } else {
            orientation = ORIENTATION_PORTRAIT;
        }

        final Map<String, Object> map = new HashMap<>();
        map.put("orientation", orientation);
        // The callback is not null-checked here; lockOrientation and unlockOrientation return
        // early before calling in with null.
        callback.invoke(map);
    }

    @JSMethod
    public void lockOrientation(String orientation, JSCallback callback) {
        // With no callback, the orientation is left unchanged as well.
        if (callback == null) {
            return;
        }

        Activity activity = (Activity) mWXSDKInstance.getContext();
        int o;
        // The plain "landscape" and "portrait" map to sensor variants that allow both directions.
        // The primary and secondary names fix one direction, and unknown strings unlock, like
        // "any".
        if (orientation.equals(ORIENTATION_ANY)) {
            o = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } else if (orientation.equals(ORIENTATION_LANDSCAPE_PRIMARY)) {
            o = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (orientation.equals(ORIENTATION_PORTRAIT_PRIMARY)) {
            o = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation.equals(ORIENTATION_LANDSCAPE)) {
            o = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        } else if (orientation.equals(ORIENTATION_PORTRAIT)) {
            o = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        } else if (orientation.equals(ORIENTATION_LANDSCAPE_SECONDARY)) {
            o = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (orientation.equals(ORIENTATION_PORTRAIT_SECONDARY)) {
            o = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else {
            o = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        activity.setRequestedOrientation(o);

        getOrientation(callback);
    }

    @JSMethod(uiThread = true)
    public void set(float brightness, JSCallback callback) {
        // Values within 0.0001 above 1 pass unchanged. Negative values become 0.0, so this method
        // never sets the negative value that makes get fall back to the system setting.
        if (brightness > 1.0001f) {
            brightness = 1.0f;
        } else if (brightness < .0001f) {
            brightness = 0.0f;
        }

        Activity activity = ((Activity) mWXSDKInstance.getContext());
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        activity.getWindow().setAttributes(layoutParams);

        // get reads back the attribute just written, so the reply echoes the clamped value.
        if (callback != null) {
            get(callback);
        }
    }

    @JSMethod
    public void unlockOrientation(JSCallback callback) {
        // A null callback returns before the orientation is unlocked.
        if (callback == null) {
            return;
        }

        ((Activity) mWXSDKInstance.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Reports the orientation in the current configuration through the same path as
        // getOrientation.
        getOrientation(callback);
    }

}

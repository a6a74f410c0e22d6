/*
 * Weex module whose vibrate method runs on the UI thread, stops any ongoing vibration and starts a
 * new 500 ms one; destroy cancels vibration when the module is torn down.
 */
package app.vibrate;

import android.content.Context;
import android.os.Vibrator;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.annotation.JSMethod;

public class VibrateModule extends WXSDKEngine.DestroyableModule {

    private static final int VIBRATE_MILLISECONDS = 500;

    @Override
    public void destroy() {
        Vibrator vibrator = (Vibrator) mWXSDKInstance.getContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    @JSMethod(uiThread = true)
    public void vibrate() {
        Vibrator vibrator = (Vibrator) mWXSDKInstance.getContext()
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Cancelling first makes repeated calls restart the 500 ms pulse.
        vibrator.cancel();
        vibrator.vibrate(VIBRATE_MILLISECONDS);
    }

}

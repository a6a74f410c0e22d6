/*
 * Opens the SMS app with the given recipients and a prefilled body after checking each number with
 * CallModule.isValidPhoneNumber. Replies follow the same result-map shape as the other contact
 * modules.
 */
package app.contact;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class SmsModule extends WXModule {

    @JSMethod
    public void invoke(String[] to, String body, JSCallback callback) {
        if (to != null && to.length > 0) {
            for (final String phone : to) {
                // The first invalid number stops the loop with an error, so no activity starts. A
                // null entry throws inside the regex match.
                if (!CallModule.isValidPhoneNumber(phone)) {
                    if (callback != null) {
                        HashMap<String, Object> ret = new HashMap<>();
                        ret.put("result", "error");
                        ret.put("message", "illegal number");
                        callback.invoke(ret);
                    }
                    return;
                }
            }
            Uri uri;
            String toList = "";
            for (int i = 0; i < to.length; i++) {
                // Numbers are joined with ';'. For example, {"123","456"} gives "smsto:123;456",
                // encoded by fromParts so that a '#' stays in the number.
                toList += to[i] + (i == to.length -1 ? "" : ";");
            }
            uri = Uri.fromParts("smsto", toList, null);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // A null body becomes "", so the "sms_body" extra is always a string.
            if (body == null) {
                body = "";
            }
            intent.putExtra("sms_body", body);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Exceptions from startActivity are not caught, so the callback is not invoked in that
            // case.
            mWXSDKInstance.getContext().startActivity(intent);
            if (callback != null) {
                HashMap<String, Object> ret = new HashMap<>();
                ret.put("result", "success");
                callback.invoke(ret);
            }
            return;
        }
        // A null or empty recipient array gets the "non-number" error.
        if (callback != null) {
            HashMap<String, Object> ret = new HashMap<>();
            ret.put("result", "error");
            ret.put("message", "non-number");
            callback.invoke(ret);
        }
    }

}

/*
 * Opens a mail app to compose a message to addresses from JS after checking each with a regex. It
 * replies success once the compose activity is started, or error for an invalid address or an
 * empty or null list.
 */
package app.contact;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;

public class EmailModule extends WXModule {

    private static boolean isValidEmail(final String email) {
        Pattern pattern = Pattern.compile("^(\\w)+([\\.\\-\\_]\\w+)*@(\\w)+(([\\.\\-\\_]\\w+)+)$");
        return pattern.matcher(email).matches();
    }

    @JSMethod
    public void invoke(String[] to, HashMap<String, String> options, JSCallback callback) {
        if (to != null && to.length > 0) {
            for (String email : to) {
                if (!isValidEmail(email)) {
                    if (callback != null) {
                        HashMap<String, Object> ret = new HashMap<>();
                        ret.put("result", "error");
                        ret.put("message", "illegal email address");
                        callback.invoke(ret);
                    }
                    return;
                }
            }
            Uri uri;
            String toList = "";
            for (int i = 0; i < to.length; i++) {
                toList += to[i] + (i == to.length -1 ? "" : ";");
            }
            uri = Uri.parse("mailto:" + toList);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            if (options != null) {
                // A missing subject or body becomes "". With null options, no extras are added at
                // all.
                String subject = options.containsKey("subject") ? options.get("subject") : "";
                String text = options.containsKey("body") ? options.get("body") : "";
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Exceptions from startActivity are not caught here, so in that case the callback gets
            // no reply.
            mWXSDKInstance.getContext().startActivity(intent);
            if (callback != null) {
                HashMap<String, Object> ret = new HashMap<>();
                ret.put("result", "success");
                callback.invoke(ret);
            }
            return;
        }
        // A null or empty recipient array gets the "non-to" error.
        if (callback != null) {
            HashMap<String, Object> ret = new HashMap<>();
            ret.put("result", "error");
            ret.put("message", "non-to");
            callback.invoke(ret);
        }
    }

}

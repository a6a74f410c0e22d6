/*
 * Builds a dialog from JS options through DialogHelper and relays the user's choice to the
 * callback. Each create replaces the dialog field, so destroy dismisses only the most recently
 * built dialog.
 */
package app.dialog;

import com.belvabex.zq.ui.WXAbstractActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.WXSDKEngine;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;

@SuppressWarnings("unused")
public class DialogModule extends WXSDKEngine.DestroyableModule {

    private DialogHelper dialog;

    @JSMethod
    public void create(Map<String, Object> options, final JSCallback callback) {
        // Null options throw here, before the context check below.
        Object title = options.get("title");
        Object message = options.get("message");
        Object items = options.get("items");
        // When getContext() is not a WXAbstractActivity, no dialog is built and the callback is never
        // invoked, so the JS side gets no reply.
        if (!(mWXSDKInstance.getContext() instanceof WXAbstractActivity)) {
            return;
        }
        DialogHelper.Builder builder = DialogHelper.builder((WXAbstractActivity) mWXSDKInstance.getContext());
        if (title != null) {
            // String.valueOf turns non-string values, such as numbers, into their text form.
            builder.title = String.valueOf(title);
        }
        if (message != null) {
            builder.message = String.valueOf(message);
        }
        // Items are used only when they form a List, any other type is ignored, and the elements
        // are not checked.
        if (items != null && (items instanceof List)) {
            builder.items = (List) items;
        }
        // There are three outcomes. Cancel sends "cancel" with null data, an item click sends
        // "success" with the index and item text, and onMessage sends "error" with the message as
        // data.
        builder.callback = new DialogHelper.Callback() {
            @Override
            public void onCancel() {
                Map<String, Object> result = new HashMap<>(2);
                result.put("result", "cancel");
                result.put("data", null);
                callback.invoke(result);
            }

            @Override
            public void onItemClick(int index, String item) {
                Map<String, Object> data = new HashMap<>(2);
                data.put("index", index);
                data.put("message", item);
                Map<String, Object> result = new HashMap<>(2);
                result.put("result", "success");
                result.put("data", data);
                callback.invoke(result);
            }

            @Override
            public void onMessage(String message) {
                Map<String, Object> result = new HashMap<>(2);
                result.put("result", "error");
                result.put("data", message);
                callback.invoke(result);
            }
        };
        // The built dialog is kept so that destroy can dismiss it when the module is torn down.
        dialog = builder.build();
    }

    @Override
    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}

/*
 * Stand-in for Weex's default storage (short name c): a store kept in the app's
 * SharedPreferences, one file per namespace.
 */
package org.apache.weex.j.b;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class c implements b_2 {
    private final Context context;

    public c(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences store(String namespace) {
        return context.getSharedPreferences("weex_storage_" + namespace, Context.MODE_PRIVATE);
    }

    @Override
    public void g(String namespace, String key, String value, a_2 listener) {
        boolean saved = store(namespace).edit().putString(key, value).commit();
        if (listener != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("result", saved ? "success" : "failed");
            listener.onReceived(result);
        }
    }

    /** The value stored under key in the namespace, or null. */
    public String j(String namespace, String key) {
        return store(namespace).getString(key, null);
    }
}

/*
 * Stand-in for Weex's default storage: a store kept in the app's
 * SharedPreferences, one file per namespace.
 */
package org.apache.weex.appfram.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class DefaultWXStorage implements IWXStorageAdapter {
    private final Context context;

    public DefaultWXStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences store(String namespace) {
        return context.getSharedPreferences("weex_storage_" + namespace, Context.MODE_PRIVATE);
    }

    @Override
    public void setItem(String namespace, String key, String value, OnResultReceivedListener listener) {
        boolean saved = store(namespace).edit().putString(key, value).commit();
        if (listener != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("result", saved ? "success" : "failed");
            listener.onReceived(result);
        }
    }

    /** The value stored under key in the namespace, or null. */
    public String getItem(String namespace, String key) {
        return store(namespace).getString(key, null);
    }
}

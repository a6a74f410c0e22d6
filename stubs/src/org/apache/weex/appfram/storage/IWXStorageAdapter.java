/* Stand-in for Weex's IWXStorageAdapter: a page's key-value store. */
package org.apache.weex.appfram.storage;

import java.util.Map;

public interface IWXStorageAdapter {

    /** Stores value under key in the namespace; the listener, if any, hears the result. */
    void setItem(String namespace, String key, String value, OnResultReceivedListener listener);

    interface OnResultReceivedListener {
        void onReceived(Map<String, Object> data);
    }
}

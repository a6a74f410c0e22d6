/* Stand-in for Weex's IWXStorageAdapter (short name b_2): a page's key-value store. */
package org.apache.weex.j.b;

import java.util.Map;

public interface b_2 {

    /** Stores value under key in the namespace; the listener, if any, hears the result. */
    void g(String namespace, String key, String value, a_2 listener);

    interface a_2 {
        void onReceived(Map<String, Object> data);
    }
}

/* Stand-in for Weex's state record (short name f.d): the actions recorded for a page instance. */
package org.apache.weex.q;

import org.apache.weex.utils.WXLogUtils;

public class f {

    public static class d {
        private static final d instance = new d();

        public static d a() {
            return instance;
        }

        /** Records an action of the instance. */
        public void j(String instanceId, String action) {
            WXLogUtils.d("WXStateRecord", instanceId + ": " + action);
        }
    }
}

/* Stand-in for Weex's state record: the actions recorded for a page instance. */
package org.apache.weex.performance;

import org.apache.weex.utils.WXLogUtils;

public class WXStateRecord {
    private static final WXStateRecord instance = new WXStateRecord();

    public static WXStateRecord getInstance() {
        return instance;
    }

    /** Records an action of the instance. */
    public void recordAction(String instanceId, String action) {
        WXLogUtils.d("WXStateRecord", instanceId + ": " + action);
    }
}

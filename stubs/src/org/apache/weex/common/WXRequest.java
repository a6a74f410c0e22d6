/* Stand-in for Weex's WXRequest: one HTTP request handed to the HTTP adapter. */
package org.apache.weex.common;

import java.util.Map;

public class WXRequest {
    public Map<String, String> paramMap;
    public String url;
    public String method;
    public String body;
    public int timeoutMs = 3000;
    public String instanceId;
}

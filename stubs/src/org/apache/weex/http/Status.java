/* Stand-in for Weex's stream Status: the text of an HTTP status code. */
package org.apache.weex.http;

import java.util.HashMap;
import java.util.Map;

public class Status {
    private static final Map<String, String> texts = new HashMap<>();

    static {
        texts.put("200", "OK");
        texts.put("201", "Created");
        texts.put("202", "Accepted");
        texts.put("204", "No Content");
        texts.put("301", "Moved Permanently");
        texts.put("302", "Found");
        texts.put("304", "Not Modified");
        texts.put("400", "Bad Request");
        texts.put("401", "Unauthorized");
        texts.put("403", "Forbidden");
        texts.put("404", "Not Found");
        texts.put("405", "Method Not Allowed");
        texts.put("413", "Request Entity Too Large");
        texts.put("500", "Internal Server Error");
        texts.put("502", "Bad Gateway");
        texts.put("503", "Service Unavailable");
        texts.put("504", "Gateway Timeout");
    }

    public static String getStatusText(String code) {
        String text = texts.get(code);
        return text == null ? "unknown status" : text;
    }
}

/*
 * Stand-in for Weex's stream Options (short name a_2): one request of a page's stream call, its
 * builder b_2 and its response type c.
 */
package org.apache.weex.m;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    /** The method. */
    public String a;
    /** The address. */
    public String b;
    /** The headers. */
    public Map<String, String> c_3;
    /** The body. */
    public String d;
    /** How the response is read. */
    public c e;

    public enum c {
        json, jsonp, text
    }

    public static class b_2 {
        public String a;
        public String b;
        public String d;
        private final Map<String, String> headers = new HashMap<>();
        private c type = c.text;

        /** The response type by its name; anything but json or jsonp is text. */
        public b_2 b(String type) {
            if (c.json.name().equals(type)) {
                this.type = c.json;
            } else if (c.jsonp.name().equals(type)) {
                this.type = c.jsonp;
            } else {
                this.type = c.text;
            }
            return this;
        }

        /** Adds a header. */
        public b_2 c(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public a_2 e() {
            a_2 options = new a_2();
            options.a = a;
            options.b = b;
            options.c_3 = headers;
            options.d = d;
            options.e = type;
            return options;
        }
    }
}

/*
 * Stand-in for Weex's stream Options: one request of a page's stream call, its Builder and its
 * response Type.
 */
package org.apache.weex.http;

import java.util.HashMap;
import java.util.Map;

public class Options {
    public String method;
    public String url;
    public Map<String, String> headers;
    public String body;
    /** How the response is read. */
    public Type type;

    public enum Type {
        json, jsonp, text
    }

    public static class Builder {
        public String method;
        public String url;
        public String body;
        private final Map<String, String> headers = new HashMap<>();
        private Type type = Type.text;

        /** The response type by its name; anything but json or jsonp is text. */
        public Builder setType(String type) {
            if (Type.json.name().equals(type)) {
                this.type = Type.json;
            } else if (Type.jsonp.name().equals(type)) {
                this.type = Type.jsonp;
            } else {
                this.type = Type.text;
            }
            return this;
        }

        /** Adds a header. */
        public Builder putHeader(String key, String value) {
            headers.put(key, value);
            return this;
        }

        public Options createOptions() {
            Options options = new Options();
            options.method = method;
            options.url = url;
            options.headers = headers;
            options.body = body;
            options.type = type;
            return options;
        }
    }
}

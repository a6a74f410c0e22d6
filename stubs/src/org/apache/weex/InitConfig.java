/* Stand-in for Weex's InitConfig: the adapters the app hands Weex when it starts it. */
package org.apache.weex;

import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.adapter.URIAdapter;

public class InitConfig {
    IWXImgLoaderAdapter imgAdapter;
    URIAdapter uriAdapter;

    public static class Builder {
        private final InitConfig config = new InitConfig();

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            config.imgAdapter = adapter;
            return this;
        }

        public Builder setURIAdapter(URIAdapter adapter) {
            config.uriAdapter = adapter;
            return this;
        }

        public InitConfig build() {
            return config;
        }
    }
}

/*
 * Holds only the callback type through which the HTTP client reports each finished request; it is
 * never instantiated.
 */
package app.weex;

import java.util.Map;

/**
 * Callbacks of the Weex HTTP client.
 */
public final class WeexCallbacks {

    private WeexCallbacks() {
    }

    /**
     * Receives the outcome of one request: ok, the status code (-1 when the transfer failed), the
     * parsed body and the response headers.
     */
    public interface ResultCallback {
        void onResult(boolean success, int code, Object result, Map<String, String> headers);
    }
}

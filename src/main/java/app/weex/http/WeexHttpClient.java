/*
 * Builds HTTP requests for the Weex adapter and turns each response into a success flag, a status,
 * a parsed body and headers for a ResultCallback. Every public entry point funnels into doRequest.
 * doRequest puts the data object into the query string, then form-encodes the body or forwards the
 * payload. It then hands the headers and every collected parameter to the subclass hook
 * sendRequest before the adapter sends the request. One ResponseHandler per request stores the
 * response headers, then on finish decodes the bytes with the charset from Content-Type and parses
 * them in the format named by the request tag. The get, postJson and postFormSafe families catch
 * every exception and report it as a failed result with status -1.
 */
package app.weex.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.weex.WeexCallbacks.ResultCallback;

import net.yiim.yicrypto.YiCryptoException;

import org.apache.weex.WXEnvironment;
import org.apache.weex.adapter.DefaultWXHttpAdapter;
import org.apache.weex.common.WXRequest;
import org.apache.weex.common.WXResponse;
import org.apache.weex.adapter.IWXHttpAdapter;
import org.apache.weex.http.Options;
import org.apache.weex.http.WXHttpUtil;
import org.apache.weex.utils.WXLogUtils;

public abstract class WeexHttpClient {
    /**
     * The constructor overwrites this with 5000, and the value is read into each request as it is
     * built.
     */
    private int timeout = -1;
    private String baseUrl;
    private DefaultWXHttpAdapter adapter;
    /**
     * Matches only lowercase text, so decodeBody lowercases the Content-Type first: "text/html;
     * Charset=GBK" yields "gbk".
     */
    private static final Pattern CHARSET_PATTERN = Pattern
            .compile("charset=([a-z0-9-]+)");

    /**
     * The adapter is created once here and used for every request this client sends.
     */
    public WeexHttpClient(String baseUrl) {
        this.adapter = new DefaultWXHttpAdapter();
        this.baseUrl = baseUrl;
        timeout = 5000;
    }

    /**
     * Uses form-style UTF-8 encoding, so a space becomes "+"; if the charset were unsupported the
     * string would go out unencoded.
     */
    private static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * The tag passed by these overloads also selects how ResponseHandler parses the body, so they
     * differ only in whether they pass headers and a tag.
     */
    public void request(String url, String method, String contentType, JSONObject data, JSONObject body, String payload, ResultCallback callback) throws UnsupportedEncodingException, YiCryptoException {
        doRequest(this.baseUrl, url, method, contentType, null, data, body, payload, callback, null);
    }

    public void requestWithTag(String url, String method, String contentType, JSONObject data, JSONObject body, String payload, ResultCallback callback, String tag) throws UnsupportedEncodingException, YiCryptoException {
        doRequest(this.baseUrl, url, method, contentType, null, data, body, payload, callback, tag);
    }

    public void requestWithHeaders(String url, String method, String contentType, Map<String, String> headers, JSONObject data, JSONObject body, String payload, ResultCallback callback) throws UnsupportedEncodingException, YiCryptoException {
        doRequest(this.baseUrl, url, method, contentType, headers, data, body, payload, callback, null);
    }

    public void requestWithHeadersAndTag(String url, String method, String contentType, Map<String, String> headers, JSONObject data, JSONObject body, String payload, ResultCallback callback, String tag) throws UnsupportedEncodingException, YiCryptoException {
        doRequest(this.baseUrl, url, method, contentType, headers, data, body, payload, callback, tag);
    }

    /**
     * Checked and runtime exceptions from here and from sendRequest reach the caller; only the
     * getSafe, postJson and postFormSafe wrappers turn them into a failed callback.
     */
    public void doRequest(String baseUrl, String url, String method, String contentType, Map<String, String> headers, JSONObject data, JSONObject body, String payload, ResultCallback callback, String tag) throws UnsupportedEncodingException, YiCryptoException {
        String userAgent = WXHttpUtil.assembleUserAgent(WXEnvironment.getConfig());
        WXRequest request = new WXRequest();
        request.body = payload;
        request.timeoutMs = this.timeout;
        request.instanceId = null;
        request.paramMap = new HashMap<>();
        // These defaults go in before the caller's headers, so a caller header with the same key
        // replaces them.
        request.paramMap.put("user-agent", userAgent);
        request.paramMap.put("Accept", "application/json");
        if (headers != null) {
            request.paramMap.putAll(headers);
        }
        HashMap<String, String> params = new HashMap<>();
        StringBuilder qstr = new StringBuilder();
        // Each pair is followed by "&", and the last character is cut off when the URL is
        // assembled.
        qstr.append("?");
        if (data != null) {
            for (String k : data.keySet()) {
                String v = data.getString(k);
                // Null and blank values are dropped from both the query and params, so a key whose
                // value is "  " never reaches the server.
                if (v != null && !"".equals(v.trim())) {
                    params.put(k, v);
                    qstr.append(urlEncode(k));
                    qstr.append("=");
                    qstr.append(urlEncode(v));
                    qstr.append("&");
                }
            }
        }
        // Dropping the last character removes the trailing "&", or the lone "?" when nothing was
        // added: data {"a":"1","b":" "} gives url + "?a=1", while null data leaves the URL without
        // a query. The base URL and path are joined as given, with no slash added.
        request.url = baseUrl + url + qstr.substring(0, qstr.length() - 1);
        // In form mode the encoded body replaces any payload. Pairs are joined with "&" only
        // between entries and follow the object's key order, so {"x":"a b","y":"2"} becomes
        // "x=a+b&y=2".
        if ("application/x-www-form-urlencoded".equals(contentType)) {
            StringBuilder encodeStr = new StringBuilder();
            for (String k : body.keySet()) {
                String v = body.getString(k);
                if (v != null && !"".equals(v.trim())) {
                    params.put(k, v);
                    if (encodeStr.length() > 0) {
                        encodeStr.append("&");
                    }
                    try {
                        encodeStr.append(URLEncoder.encode(k, "utf8"));
                        encodeStr.append("=");
                        encodeStr.append(URLEncoder.encode(v, "utf8"));
                    } catch (Exception e) {
                    }
                }
            }
            request.body = encodeStr.toString();
        }
        // A request with no body, such as a plain GET, gets no Content-Type header; a form request
        // always gets one, since its body is at least an empty string.
        if (request.body != null) {
            request.paramMap.put("Content-Type", contentType);
        }
        // params now holds query pairs, form pairs and, for a non-empty payload, the raw body
        // under "entity"; a key present in both query and form keeps the form value because that
        // is put later.
        if (!TextUtils.isEmpty(payload)) {
            params.put("entity", payload);
        }
        // request.paramMap itself is passed, so header changes the subclass makes here go out with
        // the request; the method has not yet been normalised at this point.
        sendRequest(url, request.paramMap, params, tag);
        if (method != null) {
            method = method.toUpperCase();
        }
        // Any other method, or null, such as "OPTIONS", falls back to GET while keeping the body
        // and headers already set.
        if ("GET".equals(method) || "POST".equals(method) || "PUT".equals(method) || "DELETE".equals(method) || "HEAD".equals(method) || "PATCH".equals(method)) {
            request.method = method;
        } else {
            request.method = "GET";
        }
        if (this.adapter != null) {
            // A new handler per request keeps each response's stored headers apart from those of
            // other requests in flight.
            this.adapter.sendRequest(request, new ResponseHandler(callback, tag));
            return;
        }
        WXLogUtils.e("WXHttpUtils", "No HttpAdapter found,request failed.");
    }

    /**
     * Called with the request headers and the collected query, form and entity
     * parameters before the request is handed to the adapter; subclasses may
     * change the headers here.
     */
    abstract protected void sendRequest(String url, Map<String, String> headers, HashMap<String, String> params, String tag) throws UnsupportedEncodingException, YiCryptoException;

    public int getTimeout() {
        return this.timeout;
    }


    public void get(String url, JSONObject data, ResultCallback callback) {
        getSafe(this.baseUrl, url, null, data, callback, null);
    }

    public void getWithTag(String url, JSONObject data, ResultCallback callback, String tag) {
        getSafe(this.baseUrl, url, null, data, callback, tag);
    }

    public void getWithBaseUrl(String baseUrl, String url, JSONObject data, ResultCallback callback, String tag) {
        getSafe(baseUrl, url, null, data, callback, tag);
    }

    /**
     * Any exception, from building the request or from sendRequest, is logged and reported as
     * onResult(false, -1, null, null); with a null callback the failure shows only in the log.
     */
    public void getSafe(String baseUrl, String url, Map<String, String> headers, JSONObject data, ResultCallback callback, String tag) {
        try {
            doRequest(baseUrl, url, "GET", null, headers, data, null, null, callback, tag);
        } catch (Exception e) {
            WXLogUtils.e("galvarix", "fetch failed: " + e.getMessage());
            if (callback != null) {
                callback.onResult(false, -1, null, null);
            }
        }
    }

    public void getWithHeaders(String url, Map<String, String> headers, JSONObject data, ResultCallback callback, String tag) {
        getSafe(this.baseUrl, url, headers, data, callback, tag);
    }

    public void post(String url, JSONObject data, ResultCallback callback) {
        postJson(this.baseUrl, url, null, data, callback, null);
    }

    public void postWithTag(String url, JSONObject data, ResultCallback callback, String tag) {
        postJson(this.baseUrl, url, null, data, callback, tag);
    }

    public void postWithBaseUrl(String baseUrl, String url, JSONObject data, ResultCallback callback, String tag) {
        postJson(baseUrl, url, null, data, callback, tag);
    }

    /**
     * data is serialised to a JSON string and sent as the payload, not as query pairs; a null data
     * throws inside the try and is therefore reported as a failed result.
     */
    public void postJson(String baseUrl, String url, Map<String, String> headers, JSONObject data, ResultCallback callback, String tag) {
        try {
            doRequest(baseUrl, url, "POST", "application/json", headers, null, null, data.toJSONString(), callback, tag);
        } catch (Exception e) {
            WXLogUtils.e("galvarix", "fetch failed: " + e.getMessage());
            if (callback != null) {
                callback.onResult(false, -1, null, null);
            }
        }
    }

    public void postJsonWithHeaders(String url, Map<String, String> headers, JSONObject data, ResultCallback callback, String tag) {
        postJson(this.baseUrl, url, headers, data, callback, tag);
    }

    public void postForm(String url, JSONObject data, ResultCallback callback) {
        postFormSafe(this.baseUrl, url, null, data, callback, null);
    }

    public void postFormWithTag(String url, JSONObject data, ResultCallback callback, String tag) {
        postFormSafe(this.baseUrl, url, null, data, callback, tag);
    }

    public void postFormWithBaseUrl(String baseUrl, String url, JSONObject data, ResultCallback callback, String tag) {
        postFormSafe(baseUrl, url, null, data, callback, tag);
    }

    /**
     * data becomes the form body rather than the query string; a null data fails inside doRequest
     * and is reported as a failed result.
     */
    public void postFormSafe(String baseUrl, String url, Map<String, String> headers, JSONObject data, ResultCallback callback, String tag) {
        try {
            doRequest(baseUrl, url, "POST", "application/x-www-form-urlencoded", headers, null, data, null, callback, tag);
        } catch (Exception e) {
            WXLogUtils.e("galvarix", "fetch failed: " + e.getMessage());
            if (callback != null) {
                callback.onResult(false, -1, null, null);
            }
        }
    }

    public void postFormWithHeaders(String url, Map<String, String> headers, JSONObject data, ResultCallback callback, String tag) {
        postFormSafe(this.baseUrl, url, headers, data, callback, tag);
    }

    /**
     * Affects only requests built after the call; the value goes straight into
     * WXRequest.timeoutMs.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Adapter listener that collects headers in onHeadersReceived and delivers the result in
     * onHttpFinish; headers must arrive before the finish for Content-Type to choose the charset.
     */
    public static class ResponseHandler implements IWXHttpAdapter.OnHttpListener {
        private Map<String, String> headers;
        private ResultCallback callback;
        private String format;

        /**
         * format is the request's tag: a page's format (json, jsonp or text) for its body, json
         * when it names none of them.
         */
        private ResponseHandler(ResultCallback callback, String format) {
            this.callback = callback;
            this.format = format;
        }

        /**
         * Tries the key exactly, then its lowercase form, so "Content-Type" also finds
         * "content-type"; other casings such as "CONTENT-TYPE" are not matched.
         */
        private static String getHeader(Map<String, String> headers, String key) {
            if (headers == null) {
                return null;
            }
            if (!headers.containsKey(key)) {
                key = key.toLowerCase();
            }
            return headers.get(key);
        }

        /**
         * For jsonp, the text between the first "(" and the last ")" is parsed: "cb({\"a\":1})"
         * gives {"a":1}. Missing or misordered parentheses give an empty object. Any other type
         * returns the raw string.
         */
        private static Object parseBody(String raw, Options.Type dataType) throws JSONException {
            if (dataType == Options.Type.json) {
                return JSON.parse(raw);
            }
            if (dataType == Options.Type.jsonp) {
                if (raw == null || raw.isEmpty()) {
                    return new JSONObject();
                } else {
                    // start is 0 when there is no opening parenthesis
                    int start = raw.indexOf("(") + 1;
                    int end = raw.lastIndexOf(")");
                    if (start == 0 || start >= end || end <= 0) {
                        return new JSONObject();
                    } else {
                        return JSON.parse(raw.substring(start, end));
                    }
                }
            }
            return raw;
        }

        /**
         * Defaults to UTF-8 when the Content-Type is null, empty or names no charset; an
         * unsupported charset name is logged and the platform default charset is used instead.
         */
        private static String decodeBody(byte[] data, String contentType) {
            String charset = "utf-8";
            if (contentType != null) {
                Matcher m = WeexHttpClient.CHARSET_PATTERN.matcher(contentType.toLowerCase());
                if (m.find()) {
                    charset = m.group(1);
                }
            }
            try {
                return new String(data, charset);
            } catch (UnsupportedEncodingException e) {
                WXLogUtils.e("", e);
                return new String(data);
            }
        }

        @Override
        public void onHttpStart() {
        }

        @Override
        public void onHeadersReceived(int statusCode, Map<String, List<String>> responseHeaders) {
            Map<String, String> headersMap = new HashMap<>();
            if (responseHeaders != null) {
                for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
                    // Only the first value of each header is kept, and headers with an empty value
                    // list are skipped; a null key, which some stacks use for the status line, is
                    // stored under "_".
                    if (entry.getValue().size() > 0) {
                        headersMap.put(entry.getKey() == null ? "_" : entry.getKey(), entry.getValue().get(0));
                    }
                }
            }
            // The map replaces any earlier one, and onHttpFinish hands it to the callback as it
            // is.
            this.headers = headersMap;
        }

        /**
         * Upload and download progress are ignored, so the callback hears only about the finished
         * response.
         */
        @Override
        public void onHttpUploadProgress(int uploadProgress) {
        }

        @Override
        public void onHttpResponseProgress(final int loadedLength) {
        }

        /**
         * ok is true only for a 2xx status whose body also parses in the request's format. A null
         * response reports status -1, a null body and ok false. The headers passed on are
         * whatever onHeadersReceived stored, or null if it was never called.
         */
        @Override
        public void onHttpFinish(WXResponse response) {
            int statusCode;
            boolean ok;
            if (this.callback != null) {
                String contentType = null;
                boolean success = false;
                Object bodyData = null;
                if (response != null) {
                    // The adapter reports a transport failure with status "-1"; the body is then
                    // the adapter's error message instead of decoded data.
                    if (!"-1".equals(response.statusCode)) {
                        statusCode = Integer.parseInt(response.statusCode);
                        ok = statusCode >= 200 && statusCode <= 299;
                        // A 400 body is the adapter's error message rather than the decoded
                        // response, and the status already makes ok false.
                        if (statusCode == 400) {
                            bodyData = response.errorMsg;
                        } else if (response.originalData != null) {
                            if (this.headers != null) {
                                contentType = getHeader(this.headers, "Content-Type");
                            } else {
                                // An empty type finds no charset, so the body decodes as UTF-8.
                                contentType = "";
                            }
                            bodyData = decodeBody(response.originalData, contentType);
                            try {
                                // Tag "text" keeps the decoded string, "jsonp" unwraps the
                                // callback, and anything else, null included, is parsed as JSON.
                                // For example, a 200 whose body is "not json" under a null tag
                                // gives ok false.
                                bodyData = parseBody((String) bodyData, "text".equals(format) ? Options.Type.text
                                        : "jsonp".equals(format) ? Options.Type.jsonp : Options.Type.json);
                            } catch (JSONException e) {
                                WXLogUtils.e("", e);
                                // The fallback body is a plain String, not a parsed object, so
                                // callers expecting JSON receive a String here.
                                bodyData = "{'err':'Data parse failed!'}";
                                ok = false;
                            }
                        }
                    } else {
                        statusCode = -1;
                        bodyData = response.errorMsg;
                        ok = false;
                    }
                    // ok may already have been cleared by a parse failure, so a 2xx status alone
                    // does not make success true.
                    success = ok;
                } else {
                    statusCode = -1;
                }

                this.callback.onResult(success, statusCode, bodyData, this.headers);
            }
            // Logging runs after the callback, and even when there is none; it decodes the raw
            // bytes with the platform charset, not the charset used for the callback.
            if (WXEnvironment.isApkDebugable()) {
                String logInfo = "response data is NUll!";
                if (!(response == null || response.originalData == null)) {
                    logInfo = new String(response.originalData);
                }
                WXLogUtils.d("WXHttpUtils", logInfo);
            }
        }
    }
}

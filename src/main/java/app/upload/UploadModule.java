/*
 * Uploads one local image to a URL as a multipart/form-data request for Weex script, after
 * checking for storage read permission. uploadfile keeps its arguments in fields, then either
 * sends at once or requests permission, in which case onPermissionsGranted resumes the send with
 * those stored values. sendRequest validates the arguments, builds Options and defines how the
 * finished response becomes the script's result map. sendUploadRequest writes the part header into
 * the request body and streams the re-encoded bitmap through the HTTP adapter's body writer.
 * UploadListener passes progress states to the progress callback and hands the final response to
 * the ResponseCallback built in sendRequest.
 */
package app.upload;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import pub.devrel.easypermissions.EasyPermissions;
import com.belvabex.zq.ui.WXAbstractActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.galvarix.R;
import app.weex.http.DialogUtils;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.apache.weex.common.WXRequest;
import org.apache.weex.common.WXResponse;
import org.apache.weex.WXEnvironment;
import org.apache.weex.WXSDKManager;
import org.apache.weex.adapter.IWXHttpAdapter;
import org.apache.weex.http.Options;
import org.apache.weex.http.Status;
import org.apache.weex.http.WXHttpUtil;
import org.apache.weex.performance.WXStateRecord;
import org.apache.weex.utils.WXLogUtils;

public class UploadModule extends WXModule implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code for the storage permission prompt; onPermissionsGranted and onPermissionsDenied
     * act only when the result carries this value.
     */
    private static final int REQUEST_CODE_STORAGE = 1;
    /**
     * Created once per module instance, so every upload from this instance uses the same boundary;
     * it must match in the Content-Type header and in the body delimiters.
     */
    private String boundary = UUID.randomUUID().toString();

    private static final int EXTRA_CODE = 7534;
    private static final String DASHES = "--";                                  // MIME 协议
    private static final String CRLF = "\r\n";
    private static final int TIMEOUT_MS = 5000;
    private static final String FILE_SCHEME = "file://";
    private static final String PNG_EXT = "png";


    /**
     * Applied to the lowercased Content-Type, so "text/html; Charset=GBK" yields "gbk"; the
     * character class holds only lowercase letters, digits and hyphens, which is why decodeBody
     * lowercases first.
     */
    static final Pattern CHARSET_PATTERN = Pattern.compile("charset=([a-z0-9-]+)");
    /**
     * Status text key. The status text of the request will be set in the params of callback
     */
    public static final String STATUS_TEXT_KEY = "statusText";

    /**
     * Set status code key.The status code of request will be set in the params of callback
     */
    public static final String STATUS_KEY = "status";

    /**
     * Final and null, so sendUploadRequest always takes the adapter from WXSDKManager.
     */
    final IWXHttpAdapter httpAdapter = null;

    /**
     * These three fields hold the latest uploadfile arguments so a later permission grant can send
     * them; a second call before the answer overwrites the first.
     */
    private JSCallback pendingProgressCallback;
    private JSCallback resultCallback;
    private JSONObject pendingParams;

    /**
     * Links UploadListener to sendRequest: it receives the finished response together with the
     * headers collected in onHeadersReceived.
     */
    interface ResponseCallback {
        void onResponse(WXResponse response, Map<String, String> header);
    }

    /**
     * Below API 16 it sends at once; otherwise it sends only when READ_EXTERNAL_STORAGE is held,
     * else it asks for it and returns without a result. The context must be a WXAbstractActivity
     * for the cast in the request.
     */
    @JSMethod
    public void uploadfile(JSONObject param, final JSCallback callback, final JSCallback progressCallback) {
        pendingParams=param;
        resultCallback=callback;
        pendingProgressCallback=progressCallback;
        boolean hasPerm;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            sendRequest(param, callback, progressCallback, mWXSDKInstance.getInstanceId(), mWXSDKInstance.getBundleUrl());
        } else {
            String perms[] = {Manifest.permission.READ_EXTERNAL_STORAGE};
            hasPerm = EasyPermissions.hasPermissions(mWXSDKInstance.getContext(), perms);
            if (!hasPerm) {
                // The answer arrives through onRequestPermissionsResult tagged with
                // REQUEST_CODE_STORAGE.
                EasyPermissions.requestPermissions((WXAbstractActivity) mWXSDKInstance.getContext(),
                        mWXSDKInstance.getContext().getString(R.string.galvarix_upload_file_perms), REQUEST_CODE_STORAGE, perms);
            } else {

                sendRequest(param, callback, progressCallback, mWXSDKInstance.getInstanceId(), mWXSDKInstance.getBundleUrl());
            }
        }

    }

    /**
     * nameSpace is passed on as bizId, which sendUploadRequest uses when rewriting the URL.
     */
    private void sendRequest(JSONObject requestParams, final JSCallback callback, final JSCallback progressCallback, final String instanceId, final String nameSpace) {
        String error = null;
        // The body names the file to send: a request without one has nothing to upload.
        if (requestParams == null || requestParams.getString("url") == null
                || requestParams.getJSONObject("body") == null
                || requestParams.getJSONObject("body").getString("filePath") == null) {
            error = "ERR_INVALID_REQUEST";
        }

        // An invalid request gets a map with ok false and statusText ERR_INVALID_REQUEST, and no
        // status key.
        if (error != null) {
            if (callback != null) {
                Map<String, Object> ret = new HashMap<String, Object>();
                ret.put("ok", false);
                ret.put(STATUS_TEXT_KEY, error);
                callback.invoke(ret);
            }
            return;
        }

        String url = requestParams.getString("url");
        JSONObject headers = requestParams.getJSONObject("headers");
        // The body object is read back as JSON text; sendUploadRequest parses it again for
        // fileName, filePath, fileSize and mimeType.
        String body = requestParams.getString("body");

        // Because method is POST here, the mapping below resolves to POST; any name outside the
        // listed six would fall back to GET.
        String method = "POST";

        String type = requestParams.getString("type");

        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(instanceId);
        // A non-empty forward URL from the instance's stream network handler replaces the URL
        // given by script.
        if (instance != null && instance.getStreamNetworkHandler() != null) {
            String forwardUrl = instance.getStreamNetworkHandler().getForwardUrl();
            if (!TextUtils.isEmpty(forwardUrl)) {
                url = forwardUrl;
            }
        }

        method = method.toUpperCase(Locale.ROOT);
        Options.Builder builder = new Options.Builder();
        builder.method = "GET".equals(method) ? "GET" :
                "POST".equals(method) ? "POST" :
                        "PUT".equals(method) ? "PUT" :
                                "DELETE".equals(method) ? "DELETE" :
                                        "HEAD".equals(method) ? "HEAD" :
                                                "PATCH".equals(method) ? "PATCH" : "GET";
        builder.url = url;
        builder.body = body;
        // The type set here returns as request.type and chooses how parseResponse treats the body.
        builder = builder.setType(type);
        applyHeaders(headers, builder);

        final Options request = builder.createOptions();
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(WXResponse response,  Map<String, String>   headers) {
                if (callback != null) {
                    Map<String, Object> ret = new HashMap<String, Object>();
                    String statusText;
                    // A null response or status "-1" gives status -1 and ERR_CONNECT_FAILED, with
                    // no ok or data keys.
                    if (response == null || "-1".equals(response.statusCode)) {
                        ret.put(STATUS_KEY, -1);
                        statusText = "ERR_CONNECT_FAILED";
                    } else {
                        int statusCode = Integer.parseInt(response.statusCode);
                        ret.put(STATUS_KEY, statusCode);
                        // ok is true only for 200 to 299, so 201 gives true and 304 gives false.
                        ret.put("ok", (statusCode >= 200 && statusCode <= 299));
                        if (response.originalData == null) {
                            ret.put("data", null);
                        } else {

                            // With no headers the content type is "", so decodeBody keeps its
                            // utf-8 default.
                            String rspData = decodeBody(response.originalData, headers == null ? "" : getHeaderIgnoreCase(headers, "Content-Type"));
                            try {
                                ret.put("data", parseResponse(rspData, request.type));
                            } catch (JSONException e) {
                                WXLogUtils.e("", e);
                                ret.put("ok", false);
                                ret.put("data", "{'err':'Data parse failed!'}");
                            }
                        }
                        statusText = Status.getStatusText(response.statusCode);
                    }
                    ret.put(STATUS_TEXT_KEY, statusText);
                    ret.put("headers", headers);
                    // Recorded for every response, with "null" when no response arrived.
                    WXStateRecord.getInstance().recordAction(instanceId,"stream response code:"+(response!=null?response.statusCode:"null"));
                    callback.invoke(ret);
                }
            }
        };
        sendUploadRequest(request, responseCallback, progressCallback, instanceId, nameSpace);
    }

    /**
     * Looks up a header by its key, falling back to the lower-case key.
     */
    static String getHeaderIgnoreCase(Map<String, String> headers, String key) {
        if (headers == null) {
            return null;
        } else if (headers.containsKey(key)) {
            return headers.get(key);
        } else {
            return headers.get(key.toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Uses the charset from the content type, else utf-8; an unsupported charset name is logged
     * and the bytes are decoded with the platform default charset.
     */
    static String decodeBody(byte[] data, String contentType)  {
        String charset = "utf-8";

        if (contentType != null) {
            Matcher matcher = CHARSET_PATTERN.matcher(contentType.toLowerCase(Locale.ROOT));
            if (matcher.find()) {
                charset = matcher.group(1);
            }
        }

        try {
            return new String(data,charset);
        } catch (UnsupportedEncodingException e) {
            WXLogUtils.e("",e);
        }

        return new String(data);
    }

    /**
     * json is parsed whole; jsonp has its padding removed, so "cb({"a":1})" gives start 3 and end
     * 10 and parses {"a":1}; any other type returns the text unchanged.
     */
    static Object parseResponse(String rspData, Options.Type type) throws JSONException {
        if (type == Options.Type.json) {
            return JSON.parse(rspData);
        } else if (type == Options.Type.jsonp) {
            if (rspData == null || rspData.isEmpty()) {
                return new JSONObject();
            }
            int start=rspData.indexOf("(")+1;
            int end=rspData.lastIndexOf(")");
            // No "(" leaves start at 0, and a missing ")" or one before the "(" fails the range
            // test; both give an empty object.
            if(start==0||start>=end||end<=0){
                return new JSONObject();
            }else{
                rspData=rspData.substring(start,end);
            }
            return JSON.parse(rspData);
        }
        return rspData;
    }

    /**
     * Every header is copied except the exact key "user-agent", whose value replaces the default
     * agent built from the SDK config; the builder gets exactly one "user-agent" entry either way.
     */
    private static void applyHeaders(JSONObject headers, Options.Builder builder) {
        String ua = WXHttpUtil.assembleUserAgent(WXEnvironment.getConfig());
        if (headers != null) {
            for (String k : headers.keySet()) {
                if (k.equals("user-agent")) {
                    ua = headers.getString(k);
                } else {
                    builder.putHeader(k, headers.getString(k));
                }
            }
        }
        builder.putHeader("user-agent", ua);
    }

    /**
     * The request body string holds only the part header; the file bytes follow it through the
     * body writer. The URL passes through the SDK's URI adapter with bizId before sending.
     */
    private void sendUploadRequest(final Options httpRequest, final ResponseCallback responseCallback, JSCallback progressCallback, String instanceId, String bizId) {
        WXRequest wxRequest = new WXRequest();
        wxRequest.method = httpRequest.method;
        wxRequest.url = WXSDKManager.getInstance().getURIAdapter().rewrite(WXSDKManager.getInstance().getSDKInstance(instanceId), bizId, "request", Uri.parse(httpRequest.url)).toString();
        final JSONObject fileInfo = JSON.parseObject(httpRequest.body);
        final String fileKey = "img";
        final String fileName = fileInfo.getString("fileName");
        final String filePath = fileInfo.getString("filePath");
        final String path = filePath.startsWith(FILE_SCHEME) ? filePath.replace(FILE_SCHEME, "") : filePath;
        final long fileSize = fileInfo.getLongValue("fileSize");
        final String mimeType = fileInfo.getString("mimeType");
        // The part header is "--" plus boundary, a Content-Disposition naming field "img" and the
        // file name, and the Content-Type line; writeBody adds the blank line that ends it.
        wxRequest.body = DASHES + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + fileKey +"\"; filename=\"" + fileName + "\"" + CRLF
                + "Content-Type:" + mimeType + CRLF;
        wxRequest.timeoutMs = TIMEOUT_MS;
        wxRequest.instanceId = instanceId;

        if (null != httpRequest.headers) {
            if (wxRequest.paramMap == null) {
                wxRequest.paramMap = httpRequest.headers;
            } else {
                wxRequest.paramMap.putAll(httpRequest.headers);
            }
        }
        // Set after copying script headers, so this multipart type with the boundary always
        // overrides any Content-Type from script.
        wxRequest.paramMap.put("Content-Type", "multipart/form-data;boundary=" + boundary);

        IWXHttpAdapter wxhttpAdapter = httpAdapter;
        // 检查adapter
        if (wxhttpAdapter == null) {
            wxhttpAdapter = WXSDKManager.getInstance().getIWXHttpAdapter();
        }

        if (wxhttpAdapter != null) {
            // The image is decoded and re-encoded rather than copied byte for byte: PNG when
            // mimeType contains "png", otherwise JPEG, at quality 100. After the bytes come CRLF
            // and the closing "--boundary--" line.
            wxhttpAdapter.setBodyWriter(new IWXHttpAdapter.BodyWriter() {
                @Override
                public void writeBody(DataOutputStream outputStream) {
                    try {
                        // This CRLF follows the header's own final CRLF, forming the blank line
                        // that separates part headers from data.
                        outputStream.write(CRLF.getBytes());
                        // 从本地上传文件
                        final Bitmap bitmap = BitmapFactory.decodeFile(path);
                        // If the file cannot be decoded, only the blank line has been written when
                        // this returns.
                        if (bitmap == null) {
                            WXLogUtils.e("WXFileUploadModule", "bitmap is null, stop transfer.");
                            return;
                        }
                        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(mimeType != null && mimeType.toLowerCase().contains(PNG_EXT) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, bos);
                        outputStream.write(bos.toByteArray());
                        outputStream.write(CRLF.getBytes());
                        outputStream.write(DASHES.getBytes());
                        outputStream.write(boundary.getBytes());
                        outputStream.write(DASHES.getBytes());
                        outputStream.write(CRLF.getBytes());
                    } catch (IOException e) {
                        WXLogUtils.e("WXFileUploadModule", "A error occured when transferring file.");
                    }
                }

                @Override
                public void writeTrailer(DataOutputStream outputStream) {

                }
            });
            // The listener reports progress to script and passes the final response to
            // responseCallback.
            wxhttpAdapter.sendRequest(wxRequest, new UploadListener(responseCallback, progressCallback));
        } else {
            WXLogUtils.e("WXFileUploadModule", "No HttpAdapter found,request failed.");
        }
    }

    /**
     * One state map lives across all callbacks: readyState 1 on start, 2 once headers arrive, and
     * length on each response progress. Each notification sends a copy, so later changes do not
     * alter maps already handed to script.
     */
    static final class UploadListener implements IWXHttpAdapter.OnHttpListener {

        private Map<String, Object> state = new HashMap<String, Object>();
        private JSCallback progressCallback;
        private ResponseCallback responseCallback;
        private Map<String, String> responseHeaders;

        private UploadListener(ResponseCallback responseCallback, JSCallback progressCallback) {
            this.responseCallback = responseCallback;
            this.progressCallback = progressCallback;
        }

        @Override
        public void onHttpStart() {
            if (progressCallback != null) {
                state.put("readyState", 1);
                state.put("length", 0);
                // invokeAndKeepAlive leaves the callback usable for the later progress
                // notifications.
                progressCallback.invokeAndKeepAlive(new HashMap<String, Object>(state));
            }
        }

        @Override
        public void onHeadersReceived(int statusCode, Map<String, List<String>> headers) {
            // State and headers are kept even without a progress callback, because onHttpFinish
            // needs responseHeaders.
            state.put("readyState", 2);
            state.put("status", statusCode);
            Map<String, Object> ret = new HashMap<>();
            if (headers != null) {
                Iterator<Map.Entry<String, List<String>>> iterator = headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<String>> next = iterator.next();
                    // Empty value lists are skipped, a single value is stored as is, and several
                    // values are stored as the list's text, such as "[a, b]". A null key is stored
                    // under "_".
                    if (next.getValue().size() == 0) {
                    } else if (next.getValue().size() == 1) {
                        ret.put(next.getKey() != null ? next.getKey() : "_", next.getValue().get(0));
                    } else {
                        ret.put(next.getKey() != null ? next.getKey() : "_", next.getValue().toString());
                    }
                }
            }
            state.put("headers", ret);
            // The raw cast is possible because every value put into ret above is a String.
            responseHeaders = (Map) ret;
            if (progressCallback != null) {
                progressCallback.invokeAndKeepAlive(new HashMap<String, Object>(state));
            }
        }

        @Override
        public void onHttpUploadProgress(int uploadProgress) {
        }

        @Override
        public void onHttpResponseProgress(int loadedLength) {
            state.put("length", loadedLength);
            if (progressCallback != null) {
                progressCallback.invokeAndKeepAlive(new HashMap<String, Object>(state));
            }
        }

        @Override
        public void onHttpFinish(WXResponse response) {
            // If headers never arrived, responseHeaders is null and the response is decoded as
            // utf-8.
            if (responseCallback != null) {
                responseCallback.onResponse(response, responseHeaders);
            }

            if (WXEnvironment.isApkDebugable()) {
                //print result for native log
                WXLogUtils.d("WXFileUploadModule", response == null || response.originalData == null ? "response data is NUll!" : new String(response.originalData));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == REQUEST_CODE_STORAGE) {

                // Resumes the upload stored by uploadfile.
                sendRequest(pendingParams, resultCallback, pendingProgressCallback, mWXSDKInstance.getInstanceId(), mWXSDKInstance.getBundleUrl());

        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A permanent denial also opens the settings dialog; in every denial the stored result
        // callback gets ok false and ERR_PERMISSION_DENIED.
        if (requestCode == REQUEST_CODE_STORAGE && EasyPermissions.somePermissionPermanentlyDenied((WXAbstractActivity) mWXSDKInstance.getContext(), perms)) {
            DialogUtils.showPermissionSettingsDialog(mWXSDKInstance.getContext(), null);
        }
        // The upload is not sent; the script hears so.
        if (requestCode == REQUEST_CODE_STORAGE && resultCallback != null) {
            Map<String, Object> ret = new HashMap<String, Object>();
            ret.put("ok", false);
            ret.put(STATUS_TEXT_KEY, "ERR_PERMISSION_DENIED");
            resultCallback.invoke(ret);
        }
    }
}

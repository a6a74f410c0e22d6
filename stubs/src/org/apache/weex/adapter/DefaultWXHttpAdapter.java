/*
 * Stand-in for Weex's default HTTP adapter: sends the request with
 * HttpURLConnection on a background thread and reports through the listener. A body writer handed
 * over with setBodyWriter() streams the rest of the next request's body after its text body.
 */
package org.apache.weex.adapter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.weex.common.WXRequest;
import org.apache.weex.common.WXResponse;

public class DefaultWXHttpAdapter implements IWXHttpAdapter {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private BodyWriter bodyWriter;

    /**
     * Weex's own IWXHttpAdapter has no setBodyWriter. Here the writer is taken and cleared by the
     * next sendRequest only, so it streams into exactly one request's body.
     */
    @Override
    public synchronized void setBodyWriter(BodyWriter bodyWriter) {
        this.bodyWriter = bodyWriter;
    }

    @Override
    public void sendRequest(final WXRequest request, final OnHttpListener listener) {
        final BodyWriter writer;
        synchronized (this) {
            writer = bodyWriter;
            bodyWriter = null;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                WXResponse response = send(request, writer, listener);
                if (listener != null) {
                    listener.onHttpFinish(response);
                }
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
        }
        return out.toByteArray();
    }

    private static WXResponse send(WXRequest request, BodyWriter writer, OnHttpListener listener) {
        WXResponse response = new WXResponse();
        try {
            if (listener != null) {
                listener.onHttpStart();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(request.timeoutMs);
            connection.setReadTimeout(request.timeoutMs);
            connection.setRequestMethod(request.method == null ? "GET" : request.method);
            if (request.paramMap != null) {
                for (Map.Entry<String, String> header : request.paramMap.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.body != null || writer != null) {
                connection.setDoOutput(true);
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                if (request.body != null) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
                if (writer != null) {
                    writer.writeBody(out);
                    writer.writeTrailer(out);
                }
                out.close();
                if (listener != null) {
                    listener.onHttpUploadProgress(100);
                }
            }
            int status = connection.getResponseCode();
            if (listener != null) {
                listener.onHeadersReceived(status, connection.getHeaderFields());
            }
            response.statusCode = String.valueOf(status);
            if (status >= 200 && status <= 299) {
                response.originalData = readAll(connection.getInputStream());
                if (listener != null) {
                    // This reports response progress once, with the whole body's length after it
                    // is read, unlike Weex's default adapter, which reports the running byte count
                    // after each chunk it reads.
                    listener.onHttpResponseProgress(response.originalData.length);
                }
            } else {
                response.errorMsg = new String(readAll(connection.getErrorStream()), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            response.statusCode = "-1";
            response.errorCode = "-1";
            response.errorMsg = e.getMessage();
        }
        return response;
    }
}

/*
 * Stand-in for Weex's default HTTP adapter (short name a_2): sends the request with
 * HttpURLConnection on a background thread and reports through the listener. A body writer handed
 * over with a() streams the rest of the next request's body after its text body.
 */
package org.apache.weex.h;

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

public class a_2 implements g {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private g.a_2 bodyWriter;

    @Override
    public synchronized void a(g.a_2 bodyWriter) {
        this.bodyWriter = bodyWriter;
    }

    @Override
    public void b(final WXRequest request, final b_2 listener) {
        final g.a_2 writer;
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

    private static WXResponse send(WXRequest request, g.a_2 writer, b_2 listener) {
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
                    writer.a(out);
                    writer.b(out);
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

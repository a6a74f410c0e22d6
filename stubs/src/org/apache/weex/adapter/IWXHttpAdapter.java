/*
 * Stand-in for Weex's IWXHttpAdapter, its listener OnHttpListener and the writer BodyWriter of
 * a request body's streamed part.
 */
package org.apache.weex.adapter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.weex.common.WXRequest;
import org.apache.weex.common.WXResponse;

public interface IWXHttpAdapter {

    /** The writer of the next request's body, after its text body. */
    void setBodyWriter(BodyWriter bodyWriter);

    void sendRequest(WXRequest request, OnHttpListener listener);

    interface BodyWriter {
        /** Writes the streamed part of the body. */
        void writeBody(DataOutputStream outputStream) throws IOException;

        /** Writes what follows it. */
        void writeTrailer(DataOutputStream outputStream) throws IOException;
    }

    interface OnHttpListener {
        void onHttpStart();

        void onHeadersReceived(int statusCode, Map<String, List<String>> headers);

        void onHttpUploadProgress(int uploadProgress);

        void onHttpResponseProgress(int loadedLength);

        void onHttpFinish(WXResponse response);
    }
}

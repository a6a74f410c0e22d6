/*
 * Stand-in for Weex's IWXHttpAdapter (short name g), its listener b_2 and the writer a_2 of a
 * request body's streamed part.
 */
package org.apache.weex.h;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.weex.common.WXRequest;
import org.apache.weex.common.WXResponse;

public interface g {

    /** The writer of the next request's body, after its text body. */
    void a(a_2 bodyWriter);

    void b(WXRequest request, b_2 listener);

    interface a_2 {
        /** Writes the streamed part of the body. */
        void a(DataOutputStream outputStream) throws IOException;

        /** Writes what follows it. */
        void b(DataOutputStream outputStream) throws IOException;
    }

    interface b_2 {
        void onHttpStart();

        void onHeadersReceived(int statusCode, Map<String, List<String>> headers);

        void onHttpUploadProgress(int uploadProgress);

        void onHttpResponseProgress(int loadedLength);

        void onHttpFinish(WXResponse response);
    }
}

/* Stand-in for Weex's IWXHttpAdapter (short name g) and its listener b_2. */
package org.apache.weex.h;

import java.util.List;
import java.util.Map;

import org.apache.weex.common.WXRequest;
import org.apache.weex.common.WXResponse;

public interface g {

    void b(WXRequest request, b_2 listener);

    interface b_2 {
        void onHttpStart();

        void onHeadersReceived(int statusCode, Map<String, List<String>> headers);

        void onHttpUploadProgress(int uploadProgress);

        void onHttpResponseProgress(int loadedLength);

        void onHttpFinish(WXResponse response);
    }
}

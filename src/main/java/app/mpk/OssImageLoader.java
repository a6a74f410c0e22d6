/*
 * Wraps an Alibaba OSS client for a single bucket. init builds the client from plaintext
 * access-key credentials with fixed timeouts. buildImageUrl turns an object key into a presigned
 * URL valid for one hour, optionally with image-resize processing. download fetches an object
 * asynchronously. init must run first; until then buildImageUrl returns an empty string.
 */
package app.mpk;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GeneratePresignedUrlRequest;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

/**
 * OSS上的图片加载
 */
public final class OssImageLoader {

    /**
     * Set by init; public, so callers can also use it directly.
     */
    public OSS client = null;
    public String bucket = null;

    /**
     * 获取原始的地址
     */
    private String getOriginalUrl(String url) {
        // The four private helpers only fix buildImageUrl's type codes 0 to 3.
        return buildImageUrl(url, 0);
    }

    /**
     * 获得缩略图地址
     */
    private String getTinyUrl(String url) {
        return buildImageUrl(url, 1);
    }

    /**
     * 获得小图
     */
    private String getSmallUrl(String url) {
        return buildImageUrl(url, 2);
    }
    /**
     * 获得中等图
     */
    private String getMediumUrl(String url) {
        return buildImageUrl(url, 3);
    }

    /**
     * 初始化
     */
    public void init(Context context, String endpoint, String id, String key, String bucket) {
        // id and key form the access-key pair, held by a plaintext credential provider.
        OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(id, key);
        ClientConfiguration conf = new ClientConfiguration();
        // The client uses 15-second connect and socket timeouts, at most 5 concurrent requests and
        // 2 retries on error.
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxConcurrentRequest(5);
        conf.setMaxErrorRetry(2);
        client = new OSSClient(context, endpoint, credentialProvider, conf);
        this.bucket = bucket;
    }


    // 签名URL
    private String signUrl(String url, String option) {
        String signedUrl = "";
        try {
            // The signature stays valid for 3600 seconds from the moment of signing.
            GeneratePresignedUrlRequest get = new GeneratePresignedUrlRequest(bucket, url, 3600L);
            // 缩略图参数 ?x-oss-process=image/resize,m_fill,w_300,h_300,limit_0/auto-orient,0/quality,q_90
            // 如果option有就设置
            if(!TextUtils.isEmpty(option)) {
                // The option is attached only when non-empty, so type 0 gives a plain signed URL.
                get.addQueryParameter("x-oss-process", option);
            }
            // A ClientException leaves signedUrl empty, so signing failures return "" just like
            // bad arguments.
            signedUrl = client.presignConstrainedObjectURL(get);
        } catch (ClientException clientException) {
        }
        return signedUrl;
    }


    /**
     * 生成对应尺寸的图像地址
     * @param url   URL(已经是URL则直接返回，否则签名后返回)
     * @param type  0=原始,1=缩略图,2=小图,3=中等
     */
    public final String buildImageUrl(String url, int type) {
        // 如果参数错误了
        if (TextUtils.isEmpty(url) || client == null || bucket == null) {
            return  "";
        }

        // Strings that already look like URLs or local storage paths are returned unchanged,
        // whatever the type.
        if (url.startsWith("http://") ||
                url.startsWith("https://") ||
                url.startsWith("file://") ||
                url.startsWith("/storage/")) {
            return url;
        }

        String option = "";
        switch (type) {
            case 1: {   // 微缩图
                // Type 1 gives 64x64, type 2 gives 128x128 and type 3 gives 300x300 fill crops at
                // quality 90. Any other type, 0 included, is signed without processing.
                option = "image/resize,m_fill,w_64,h_64,limit_0/auto-orient,0/quality,q_90";
                break;
            }
            case 2: {   // 小图
                option = "image/resize,m_fill,w_128,h_128,limit_0/auto-orient,0/quality,q_90";
                break;
            }
            case 3: {   // 中等图
                option = "image/resize,m_fill,w_300,h_300,limit_0/auto-orient,0/quality,q_90";
                break;
            }
            default: {  // 原图，不带处理参数
            }
        }

        return signUrl(url, option);
    }

    /**
     * 下载一个文件
     */
    public final void download(String url, OSSCompletedCallback<GetObjectRequest, GetObjectResult> resp) {
        // url is the object key within the bucket, not a full URL; results arrive only through
        // resp.
        GetObjectRequest get = new GetObjectRequest(bucket, url);
        client.asyncGetObject(get, resp);
    }
}

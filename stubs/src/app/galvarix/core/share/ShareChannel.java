/*
 * Stand-in for the WeChat share channel (WeChat's SDK and app are not rebuilt). It shares nothing:
 * it keeps and logs what it was asked to share, so a run can see it, and answers success once
 * WeChat was registered with an app key.
 */
package app.galvarix.core.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ShareChannel {

    public interface ShareCallback {
        void onSuccess(JSONObject result);

        void onFailure(JSONObject result);
    }

    /** One share the channel was asked for. */
    public static final class Share {
        public final String url;
        public final String title;
        public final String description;
        public final Bitmap image;
        public final int shareType;

        Share(String url, String title, String description, Bitmap image, int shareType) {
            this.url = url;
            this.title = title;
            this.description = description;
            this.image = image;
            this.shareType = shareType;
        }
    }

    private String appKey;
    public final List<Share> shares = new ArrayList<>();

    public void registerWechat(String appKey, String appSecret) {
        this.appKey = appKey;
    }

    public void share(Activity activity, String url, String title, String description, Bitmap image,
                      int shareType, ShareCallback callback) {
        JSONObject result = new JSONObject();
        result.put("url", url);
        result.put("scene", shareType);
        if (TextUtils.isEmpty(appKey)) {
            result.put("message", "wechat not registered");
            callback.onFailure(result);
            return;
        }
        shares.add(new Share(url, title, description, image, shareType));
        Log.i("ShareChannel", "share to " + (shareType == 1 ? "moments" : "friends") + ": " + title + " " + url
                + (image == null ? " without image" : " with image " + image.getWidth() + "x" + image.getHeight()));
        callback.onSuccess(result);
    }

    /** One WeChat mini-program launch the channel was asked for. */
    public static final class Launch {
        public final String appId;
        public final String userName;
        public final String path;
        public final int type;
        public final String extData;

        Launch(String appId, String userName, String path, int type, String extData) {
            this.appId = appId;
            this.userName = userName;
            this.path = path;
            this.type = type;
            this.extData = extData;
        }
    }

    public final List<Launch> launches = new ArrayList<>();

    /**
     * Opens the WeChat mini program userName at path (type 0 release, 1 test, 2 preview) for the
     * WeChat app appId. It opens nothing: it keeps the launch and answers "success".
     */
    public String launchMiniProgram(Context context, String appId, String userName, String path, int type, String extData) {
        launches.add(new Launch(appId, userName, path, type, extData));
        return "success";
    }
}

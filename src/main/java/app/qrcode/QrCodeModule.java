/*
 * Draws a QR code into an image component that JavaScript names by ref. gen checks the ref and
 * parameters, finds the component, and downloads the optional logo first if one is given.
 * renderQrCode then encodes the content into a bitmap on an AsyncTask background thread.
 * onPostExecute sets the bitmap on the component's ImageView and reports "success", or reports
 * "cancel" if no bitmap was produced. When validation fails, gen reports "cancel" at once and
 * starts nothing.
 */
package app.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.WXSDKManager;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.common.WXModule;
import org.apache.weex.dom.WXImageQuality;
import org.apache.weex.ui.component.WXComponent;

import app.weex.http.DialogUtils;

public class QrCodeModule extends WXModule {

    private static final String VALUE_SUCCESS = "success";
    private static final String VALUE_CANCEL = "cancel";
    private static final String KEY_RESULT = "result";

    /**
     * size is in dp and is converted to pixels on the background thread. logo may be null, which
     * is the no-logo path.
     */
    private void renderQrCode(final String content, final String type, final String color, final int size, final Bitmap logo, final WXComponent component, final JSCallback callback) {
        final AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected final Bitmap doInBackground(Void[] v) {
                // Black is used when color is empty or is not a string Color.parseColor accepts,
                // because the exception is swallowed before c is reassigned.
                int c = Color.BLACK;
                try {
                    if (!TextUtils.isEmpty(color)) {
                        c = Color.parseColor(color);
                    }
                } catch (Exception e) {
                }

                String dataContent = content;
                // With type "base64", the decoded bytes become characters 0 to 255 one to one
                // through ISO-8859-1, so byte values survive into the encoder's string. If
                // decoding fails, the raw content is encoded instead.
                if ("base64".equals(type)) {
                    try {
                        byte[] bytes = Base64.decode(content, Base64.NO_WRAP);
                        dataContent = new String(bytes, "ISO-8859-1");
                    } catch (Exception e) {
                    }
                }

                // Encodes the content as a QR code bitmap of the given size, colour and logo
                return com.belvabex.zq.zxing.client.android.QRCodeEncoder.encodeAsBitmap(dataContent, DialogUtils.dpToPx(mWXSDKInstance.getContext(), size), c, logo);
            }

            @Override
            protected final void onPostExecute(Bitmap bitmap) {
                // onPostExecute runs on the main thread, so touching the host view here is
                // allowed.
                final Map<String, Object> map = new HashMap<>();

                String r;
                // A null bitmap leaves the ImageView unchanged and is reported as "cancel".
                if (bitmap != null) {
                    r = VALUE_SUCCESS;
                    ((ImageView) component.getHostView()).setImageBitmap(bitmap);
                } else {
                    r = VALUE_CANCEL;
                }
                map.put(KEY_RESULT, r);

                // The callback is optional; drawing still happens without one.
                if (callback != null) {
                    callback.invoke(map);
                }
            }
        };

        task.execute();
    }

    @JSMethod
    public void gen(@NonNull String ref, @NonNull JSONObject param, @Nullable JSCallback callback) {
        // Stays false on every validation failure, so the fallback below sends "cancel" exactly in
        // those cases.
        boolean started = false;

        if (!TextUtils.isEmpty(ref) && param != null) {
            // Looks the ref up among the components of this Weex instance only.
            final WXComponent component = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(), ref);
            final String content = param.getString("content");
            final String type = param.getString("type");
            final Integer size = param.getInteger("size");
            final String color = param.getString("color");
            final String logoUrl = param.getString("logo");
            // All of these must hold to start. For example, size 0, no size, or a host view that
            // is not an ImageView each lead to "cancel".
            if (component != null && component.getHostView() != null &&
                    component.getHostView() instanceof ImageView &&
                    !TextUtils.isEmpty(content) && null != size && size > 0) {

                // With a logo, rendering waits until the download listener fires. The listener
                // passes on whatever bitmap it receives and does not check the result flag.
                if (!TextUtils.isEmpty(logoUrl)) {
                    WXImageStrategy imageStrategy = new WXImageStrategy();
                    imageStrategy.setImageDownloadListener(new WXImageStrategy.ImageDownloadListener() {
                        @Override
                        public final void onImageFinish(String url, Bitmap bitmap, boolean result, Map extra) {
                            renderQrCode(content, type, color, size, bitmap, component, callback);
                        }
                    });
                    mWXSDKInstance.getImgLoaderAdapter().downloadImage(mWXSDKInstance.getContext(), logoUrl, WXImageQuality.AUTO, imageStrategy);
                } else {
                    renderQrCode(content, type, color, size, null, component, callback);
                }
                // Set while the logo download may still be running, so the later reply comes from
                // onPostExecute and not from the fallback.
                started = true;
            }
        }

        if (!started && callback != null) {
            final Map<String, Object> map = new HashMap<>();
            map.put(KEY_RESULT, VALUE_CANCEL);
            callback.invoke(map);
        }
    }
}

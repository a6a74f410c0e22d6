/*
 * Static helpers for page parameters held as fastjson objects. The typed reads fall back to a
 * default instead of throwing, and the theme helpers work on the "themepar" key. attachParams
 * copies a page's parameters, with extra values laid over them, into an Intent for the next page.
 * putExtras builds on it and then moves a nested "params" value into its own "pageParams" extra.
 * The last method only forwards to the Weex SDK's share channel.
 */
package app.mpk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.weex.WXSDKManager;

/**
 * Reads typed values out of page parameters, hands parameters on to the next page, and opens
 * WeChat mini programs.
 */
public final class IntentExtras {

    private IntentExtras() {
    }

    /**
     * The value under key, or def when the object or the value is missing or not a number.
     */
    public static int getInt(JSONObject json, String key, int def) {
        try {
            // getInteger also converts numeric text; a value that can't be converted throws, and
            // the catch below turns that into def.
            Integer value = json == null ? null : json.getInteger(key);
            // Unboxing happens only after the null check, so a missing key returns def instead of
            // throwing.
            return value == null ? def : value;
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * The value under key, or def when the object is missing or the value null or empty.
     */
    public static String getStringOrDefault(JSONObject json, String key, String def) {
        String value = json == null ? null : json.getString(key);
        // An empty string counts as missing, so "" under key yields def as well.
        return TextUtils.isEmpty(value) ? def : value;
    }

    /**
     * The colour under key (#RRGGBB or #AARRGGBB), or def when it is missing or not a colour.
     */
    public static int getColor(JSONObject json, String key, String def) {
        try {
            // The key's text is parsed, or def when the key is absent or empty. Example:
            // {"c":"#12"} makes parseColor throw, so the catch falls back to def.
            return Color.parseColor(getStringOrDefault(json, key, def));
        } catch (IllegalArgumentException e) {
            // def is parsed here with no guard, so def itself must be a valid colour string or
            // this call throws.
            return Color.parseColor(def);
        }
    }

    /**
     * Turns nested objects given as JSON text (the theme) into objects.
     */
    public static void normalize(JSONObject json) {
        // json must not be null. Only a non-empty string value is replaced; an object or a missing
        // key is left alone, so a second call changes nothing.
        Object theme = json.get("themepar");
        if (theme instanceof String && !TextUtils.isEmpty((String) theme)) {
            // Malformed theme text makes the parser throw, and that reaches the caller.
            json.put("themepar", JSON.parseObject((String) theme));
        }
    }

    /**
     * Lays the theme of params ("themepar"), if any, over theme, so the caller's values win.
     */
    public static void mergeTheme(JSONObject params, JSONObject theme) {
        JSONObject own = params == null ? null : params.getJSONObject("themepar");
        if (own != null && theme != null) {
            // theme is changed in place and params is only read. On a shared key the value from
            // params wins.
            theme.putAll(own);
        }
    }

    /**
     * Gives params an empty theme, so its readers use their own defaults.
     */
    public static void putDefaultTheme(JSONObject params) {
        // params must not be null. Any existing theme, including one turned into an object by
        // normalize, is replaced.
        params.put("themepar", new JSONObject());
    }

    /**
     * Puts a copy of params, with the values of extra laid over it, into the intent as the next
     * page's "params", and returns that copy.
     */
    public static JSONObject attachParams(Intent intent, JSONObject params, JSONObject extra) {
        // The copy takes extra's keys, so the putAll below does not add them to the caller's
        // params.
        JSONObject merged = params == null ? new JSONObject() : (JSONObject) params.clone();
        if (extra != null) {
            // On a shared key extra wins: params {a:1,b:2} with extra {b:3} gives {a:1,b:3}.
            merged.putAll(extra);
        }
        // The intent keeps a reference to merged until it is sent, so later changes to merged also
        // show in this extra; putExtras depends on that.
        intent.putExtra("params", merged);
        return merged;
    }

    /**
     * As attachParams; a "params" value in extra goes to the next page as its page params.
     */
    public static void putExtras(Intent intent, JSONObject params, JSONObject extra) {
        JSONObject merged = attachParams(intent, params, extra);
        // merged is the same object the intent holds, so removing "params" here also takes it out
        // of the "params" extra and leaves it only in "pageParams".
        Object pageParams = merged.remove("params");
        if (pageParams != null) {
            // Sent as JSON text, not as an object. Example: extra {"params":{"id":7}} gives
            // pageParams {"id":7} as a string.
            intent.putExtra("pageParams", JSON.toJSONString(pageParams));
        }
    }

    /**
     * Opens the WeChat mini program mpid at path (type 0 release, 1 test, 2 preview) for the
     * WeChat app wxAppId, with params handed to it; answers "success" or what went wrong.
     */
    public static String launchWxMiniProgram(Context context, String wxAppId, String mpid, String path, int type, String params) {
        // Both the "success" answer and any failure text come from the share channel; nothing here
        // checks type or mpid.
        return WXSDKManager.getInstance().getShareChannel().launchMiniProgram(context, wxAppId, mpid, path, type, params);
    }
}

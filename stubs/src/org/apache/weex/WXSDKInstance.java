/*
 * Stand-in for Weex's WXSDKInstance: one page's instance. It runs no JS: render
 * checks the page's bundle, shows the page's container and reports success. A page that handed
 * over a web-view adapter (setWebViewAdapter) also gets a web view in its container: the adapter answers the
 * web view's requests and is its script's "galvarix" object; what the web view opens is the page
 * script's choice, which is not run here. It creates the registered modules for itself and
 * reaches their @JSMethod methods by name, as a page's calls would, hands activity and
 * permission results to its modules, and records the global events the app fires at the page.
 */
package org.apache.weex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.adapter.IWXWebViewAdapter;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.common.WXErrorCode;
import org.apache.weex.common.WXModule;
import org.apache.weex.common.WXRenderStrategy;
import org.apache.weex.utils.WXLogUtils;

public class WXSDKInstance {
    private static final AtomicInteger ids = new AtomicInteger();
    private final Map<String, WXModule> modules = new LinkedHashMap<>();
    private final String instanceId = String.valueOf(ids.incrementAndGet());
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private String mpId;
    private String baseUrl;
    private String bundleUrl;
    private String cryptoKey;
    private JSONObject pageParams;
    private JSONObject mpParams;
    private IWXWebViewAdapter webViewAdapter;
    private IWXRenderListener renderListener;
    private RenderContainer renderContainer;
    /** The global events fired at the page, each as {name, params}. */
    public final List<Object[]> globalEvents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        this.context = context;
        WXSDKManager.getInstance().register(this);
    }

    public WXSDKInstance(Context context, String mpId) {
        this(context);
        this.mpId = mpId;
    }

    public Context getContext() {
        return context;
    }

    /** The instance id. */
    public String getInstanceId() {
        return instanceId;
    }

    /** The mini program id. */
    public String getMpId() {
        return mpId;
    }

    /** The page's params, handed over with setPageParams. */
    public JSONObject getPageParams() {
        return pageParams;
    }

    public void setPageParams(JSONObject pageParams) {
        this.pageParams = pageParams;
    }

    /** The mini program's info, handed over with setMpParams. */
    public JSONObject getMpParams() {
        return mpParams;
    }

    public void setMpParams(JSONObject mpParams) {
        this.mpParams = mpParams;
    }

    /** The folder the page's files lie in. */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** The address of the rendered bundle. */
    public String getBundleUrl() {
        return bundleUrl;
    }

    /** The key the page's encrypted files are read with. */
    public void setCryptoKey(String cryptoKey) {
        this.cryptoKey = cryptoKey;
    }

    /** Forwards a page's stream requests elsewhere: getForwardUrl() is the address to use instead. */
    public interface StreamNetworkHandler {
        String getForwardUrl();
    }

    /** The page's stream network handler; none is set in this stand-in. */
    public StreamNetworkHandler getStreamNetworkHandler() {
        return null;
    }

    public void setWebViewAdapter(IWXWebViewAdapter webViewAdapter) {
        this.webViewAdapter = webViewAdapter;
    }

    public IWXWebViewAdapter getWebViewAdapter() {
        return webViewAdapter;
    }

    /** The image loader pages load their images with. */
    public IWXImgLoaderAdapter getImgLoaderAdapter() {
        return WXSDKManager.getInstance().getIWXImgLoaderAdapter();
    }

    /** Rewrites an address the page uses through the app's URI adapter. */
    public Uri rewriteUri(Uri uri, String type) {
        return WXSDKManager.getInstance().getURIAdapter().rewrite(this, type, uri);
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.renderListener = listener;
    }

    public void setRenderContainer(RenderContainer container) {
        this.renderContainer = container;
    }

    /**
     * Renders the bundle at url: a bundle that is not there is reported to the render listener
     * as an exception; otherwise the container is handed over as the page's view and the render
     * reported as done, on the main thread as Weex does.
     */
    public void renderByUrl(String pageName, final String url, Map<String, Object> options,
                            String jsonInitData, WXRenderStrategy strategy) {
        bundleUrl = url;
        final boolean found = url != null && new File(url.startsWith("file://") ? Uri.parse(url).getPath() : url).isFile();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (renderListener == null) {
                    return;
                }
                if (!found) {
                    onRenderError(WXErrorCode.WX_DEGRAD_ERR_NETWORK_CHECK_CONTENT_LENGTH_FAILED.getErrorCode(), "file not found.");
                    return;
                }
                WXLogUtils.jsLog(Log.INFO, "render " + url);
                if (webViewAdapter != null && renderContainer != null) {
                    renderContainer.addView(createWebView(webViewAdapter));
                }
                renderListener.onViewCreated(WXSDKInstance.this, renderContainer);
                renderListener.onRenderSuccess(WXSDKInstance.this,
                        renderContainer == null ? 0 : renderContainer.getWidth(),
                        renderContainer == null ? 0 : renderContainer.getHeight());
            }
        });
    }

    private WebView createWebView(final IWXWebViewAdapter adapter) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return adapter.shouldInterceptRequest(view, url);
            }
        });
        webView.addJavascriptInterface(adapter, "galvarix");
        return webView;
    }

    /** Reports a render error to the render listener. */
    public void onRenderError(String errCode, String msg) {
        if (renderListener != null) {
            renderListener.onException(this, errCode, msg);
        }
    }

    /** Fires a global event at the page's script. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        globalEvents.add(new Object[]{eventName, params});
    }

    /** Whether the page's script took the back press; no script runs here, so never. */
    public boolean onBackPressed() {
        return false;
    }

    public void onNewIntent(Intent intent) {
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public void onActivityCreate() {
    }

    /**
     * These lifecycle calls do nothing here, and onCreateOptionsMenu answers false without asking
     * anyone. Modules never see onActivityStart, Resume, Pause or Stop, which Weex's instance
     * passes on to each of its modules.
     */
    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    /** The module registered under name, created for this instance on first use. */
    public WXModule getModule(String name) {
        WXModule module = modules.get(name);
        if (module == null) {
            Class<? extends WXModule> moduleClass = WXSDKEngine.getModules().get(name);
            if (moduleClass == null) {
                throw new IllegalArgumentException("module not registered: " + name);
            }
            try {
                module = moduleClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            module.mWXSDKInstance = this;
            modules.put(name, module);
        }
        return module;
    }

    /**
     * Calls module.method(args) as a page's script would: JSON arguments (strings, maps) are cast
     * to the method's parameter types, with decimal numbers as Double and integers as Integer or
     * Long, and missing trailing arguments are passed as null.
     */
    public Object callModuleMethod(String module, String method, Object... args) {
        WXModule target = getModule(module);
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(method) || !m.isAnnotationPresent(JSMethod.class)
                    || m.getParameterTypes().length < args.length) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                Object arg = i < args.length ? args[i] : null;
                if (arg instanceof String && !types[i].isAssignableFrom(String.class)
                        && ((String) arg).trim().startsWith("{")) {
                    arg = JSON.parse((String) arg, JSON.DEFAULT_PARSER_FEATURE & ~Feature.UseBigDecimal.mask);
                }
                if (arg == null || types[i].isInstance(arg)) {
                    values[i] = arg;
                } else if (arg instanceof Map && Map.class.isAssignableFrom(types[i])) {
                    values[i] = types[i] == JSONObject.class ? new JSONObject((Map) arg) : new HashMap<>((Map) arg);
                } else {
                    values[i] = TypeUtils.cast(arg, types[i], ParserConfig.getGlobalInstance());
                }
            }
            try {
                return m.invoke(target, values);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                        : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no method " + module + "." + method);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : new ArrayList<>(modules.values())) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : new ArrayList<>(modules.values())) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityDestroy() {
        // The modules' own onActivityDestroy is never called here, while Weex passes the destroy
        // on to each module before it tears the instance down. Only DestroyableModule.destroy
        // runs.
        destroy();
    }

    public void destroy() {
        WXSDKManager.getInstance().unregister(this);
        List<WXModule> all = new ArrayList<>(modules.values());
        modules.clear();
        for (WXModule module : all) {
            if (module instanceof WXSDKEngine.DestroyableModule) {
                ((WXSDKEngine.DestroyableModule) module).destroy();
            }
        }
    }
}

/*
 * Stand-in for Weex's WXSDKEngine (Weex, a JS engine and renderer, is not served by a registry).
 * It keeps the module registry that WXSDKInstance creates its modules from; it runs no JS.
 */
package org.apache.weex;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import org.apache.weex.appfram.storage.DefaultWXStorage;
import org.apache.weex.appfram.storage.IWXStorageAdapter;
import org.apache.weex.common.WXModule;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();
    private static Application application;
    private static DefaultWXStorage storage;

    public static void initialize(Application app, InitConfig config) {
        application = app;
        storage = new DefaultWXStorage(app);
        WXSDKManager.getInstance().setInitConfig(config);
    }

    /** The storage adapter pages keep their data in. */
    public static IWXStorageAdapter getIWXStorageAdapter() {
        return storage;
    }

    public static boolean isInitialized() {
        // This is true as soon as initialize has stored the application, while Weex's own flag
        // waits for its JS framework to finish loading.
        return application != null;
    }

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        if (name == null || moduleClass == null) {
            return false;
        }
        modules.put(name, moduleClass);
        return true;
    }

    public static Map<String, Class<? extends WXModule>> getModules() {
        return modules;
    }

    public static Application getApplication() {
        return application;
    }

    /** A module that is told when its instance is destroyed. */
    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}

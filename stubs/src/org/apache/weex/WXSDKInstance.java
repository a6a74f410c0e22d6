/*
 * Stand-in for Weex's WXSDKInstance: one page's instance. It runs no JS; it creates the registered
 * modules for itself and reaches their @JSMethod methods by name, as a page's calls would, and
 * hands activity and permission results to its modules.
 */
package org.apache.weex;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.common.WXModule;

public class WXSDKInstance {
    private static final AtomicInteger ids = new AtomicInteger();
    private final Map<String, WXModule> modules = new LinkedHashMap<>();
    private final String instanceId = String.valueOf(ids.incrementAndGet());
    private Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context h0() {
        return context;
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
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
     * to the method's parameter types, and missing trailing arguments are passed as null.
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
                    arg = JSON.parse((String) arg);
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
        destroy();
    }

    public void destroy() {
        List<WXModule> all = new ArrayList<>(modules.values());
        modules.clear();
        for (WXModule module : all) {
            if (module instanceof WXSDKEngine.DestroyableModule) {
                ((WXSDKEngine.DestroyableModule) module).destroy();
            }
        }
    }
}

/*
 * Reports the device's preferred locale to script as a map with "language" and "region" codes. On
 * Android N and later it takes the first entry of the default locale list; on older versions it
 * uses the default locale.
 */
package app.locale;

import android.os.Build;
import android.os.LocaleList;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.apache.weex.annotation.JSMethod;

public class LocaleModule extends WXModule {

  @JSMethod(uiThread = false)
  public void getLanguage(JSCallback callback) {
    if (null == callback) {
      return;
    }
    Locale locale;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      locale = LocaleList.getDefault().get(0);
    } else {
      locale = Locale.getDefault();
    }
    Map<String,Object> obj = new HashMap<>();
    obj.put("language", locale.getLanguage());
    obj.put("region", locale.getCountry());
    callback.invoke(obj);
  }
}

/*
 * Gives Weex pages native alert, confirm and prompt dialogs, a progress dialog and toasts, all run
 * on the UI thread. Each dialog method reads its texts from the page's JSON parameter and fills
 * empty button titles from string resources. It then builds the dialog through DialogUtils and
 * hands it to setActiveDialog, which closes any earlier dialog. Results go back through the page's
 * JSCallback. They arrive either as the bare string "success" or "cancel", or, for prompt, as a
 * map that also carries the typed text.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.galvarix.R;
import app.weex.http.DialogUtils;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.utils.WXLogUtils;

/**
 * The "modal" module: alert, confirm and prompt dialogs, a progress dialog and toasts.
 *
 */

public class ModalModule extends WXSDKEngine.DestroyableModule {

  private static final String SUCCESS = "success";
  private static final String CANCEL = "cancel";
  public static final String RESULT_KEY = "result";
  public static final String DATA_KEY = "data";
  public static final String TITLE_KEY = "title";
  public static final String MESSAGE_KEY = "message";
  public static final String DURATION_KEY = "duration";
  public static final String OK_TITLE_KEY = "okTitle";
  public static final String CANCEL_TITLE_KEY = "cancelTitle";
  public static final String DEFAULT_KEY = "default";
  public static final String HINT_KEY = "hint";
  public static final String WIDTH_KEY = "width";

  /**
   * The one dialog this module tracks. Each new dialog replaces it, and its own dismiss listener
   * clears it, so dismiss() and destroy() only ever close the latest one.
   */
  private Dialog activeDialog;

  /**
   * Shared by alert, confirm and prompt: DialogUtils builds and shows the dialog, and this
   * callback turns its button result into what the page receives.
   */
  private Dialog createDialog(String title, String message, String okTitle, String cancelTitle,
                              String defaultValue, String hint, boolean showInput, final JSCallback jsCallback) {
    return DialogUtils.showConfirmDialog(mWXSDKInstance.getContext(), title, message, okTitle, cancelTitle, defaultValue,
        hint, showInput, new DialogUtils.DialogCallback() {
          @Override
          public void onCancel(boolean withInput, String inputText) {
            if (null != jsCallback) {
              // With an input field the page receives {result: "cancel", data: typed text};
              // without one it receives just the string "cancel".
              if (withInput) {
                Map<String, Object> result = new HashMap<>();
                result.put(RESULT_KEY, CANCEL);
                result.put(DATA_KEY, inputText);
                jsCallback.invoke(result);
              } else {
                jsCallback.invoke(CANCEL);
              }
            }
          }

          @Override
          public void onConfirm(boolean withInput, String inputText) {
            if (null != jsCallback) {
              if (withInput) {
                Map<String, Object> result = new HashMap<>();
                result.put(RESULT_KEY, SUCCESS);
                result.put(DATA_KEY, inputText);
                jsCallback.invoke(result);
              } else {
                jsCallback.invoke(SUCCESS);
              }
            }
          }
        });
  }

  private void setActiveDialog(Dialog dialog) {
    // Runs before activeDialog changes, so destroy() still sees, and dismisses, the previous
    // dialog.
    destroy();
    activeDialog = dialog;
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // A dialog replaced by a newer one is dismissed late; the newer one stays active.
        if (activeDialog == dialog) {
          activeDialog = null;
        }
      }
    });
  }


  @JSMethod(uiThread = true)
  public void alert(JSONObject param, final JSCallback jsCallback) {
    String message = "";
    String title = "";
    String okTitle = "";
    // Dialogs need an Activity context. With any other context the call only logs an error, and
    // the callback is never invoked.
    if (mWXSDKInstance.getContext() instanceof Activity) {
      if (null != param) {
        // fastjson's getString returns null for a missing key, and the checks below fill in
        // defaults. If one read throws, the fields read before it keep their values.
        try {
          title = param.getString(TITLE_KEY);
          message = param.getString(MESSAGE_KEY);
          okTitle = param.getString(OK_TITLE_KEY);
        } catch (Exception e) {
          WXLogUtils.e("[WXModalUIModule] alert param parse error ",e);
        }

      }

      // Turns a null message into an empty string; a null title is passed on as it is.
      if (TextUtils.isEmpty(message)) {
        message = "";
      }
      if (TextUtils.isEmpty(okTitle)) {
        okTitle = mWXSDKInstance.getContext().getResources().getString(R.string.galvarix_ok);
      }
      setActiveDialog(createDialog(title, message, okTitle, null, null, null, false, jsCallback));
    } else {
      WXLogUtils.e("[WXModalUIModule] when call alert mWXSDKInstance.getContext() must instanceof Activity");
    }
  }

  @JSMethod(uiThread = true)
  public void confirm(JSONObject param, final JSCallback jsCallback) {
    String message = "";
    String title = "";
    String okTitle = "";
    // This literal only survives when param is null. With a param that lacks cancelTitle,
    // getString gives null and the resource string replaces it.
    String cancelTitle = CANCEL;
    if (mWXSDKInstance.getContext() instanceof Activity) {
      if (null != param) {
        try {
          title = param.getString(TITLE_KEY);
          message = param.getString(MESSAGE_KEY);
          okTitle = param.getString(OK_TITLE_KEY);
          cancelTitle = param.getString(CANCEL_TITLE_KEY);
        } catch (Exception e) {
          WXLogUtils.e("[WXModalUIModule] confirm param parse error ",e);
        }
      }

      if (TextUtils.isEmpty(message)) {
        message = "";
      }
      if (TextUtils.isEmpty(okTitle)) {
        okTitle = mWXSDKInstance.getContext().getResources().getString(R.string.galvarix_ok);
      }

      if (TextUtils.isEmpty(cancelTitle)) {
        cancelTitle = mWXSDKInstance.getContext().getResources().getString(R.string.galvarix_cancel);
      }
      setActiveDialog(createDialog(title, message, okTitle, cancelTitle, null,null, false, jsCallback));
    } else {
      WXLogUtils.e("[WXModalUIModule] when call confirm mWXSDKInstance.getContext() must instanceof Activity");
    }
  }

  /**
   * Dismisses the active dialog if it is still showing.
   */
  @Override
  public void destroy() {
    if (activeDialog != null && activeDialog.isShowing()) {
      WXLogUtils.w("Dismiss the active dialog");
      // activeDialog is not cleared here; the dismiss listener set in setActiveDialog does that.
      activeDialog.dismiss();
    }
  }

  @JSMethod(uiThread = true)
  public void dismiss() {
    // Lets a page close whichever dialog is active, including a progress dialog shown with
    // cancelable false.
    destroy();
  }

  @JSMethod(uiThread = true)
  public void progress(JSONObject param, final JSCallback jsCallback) {
    if (mWXSDKInstance.getContext() instanceof Activity) {
      if (param == null) {
        param = new JSONObject();
      }
      // getBoolean returns null for a missing key, so cancelable falls back to false.
      Boolean cancelable = param.getBoolean("cancelable");
      if(cancelable==null){
        cancelable=false;
      }
      setActiveDialog(DialogUtils.showProgressDialog(mWXSDKInstance.getContext(), param.getString(MESSAGE_KEY),cancelable,new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          // This listener runs only on a cancel; closing the dialog through dismiss() sends the
          // page nothing.
          if(null != jsCallback){
            jsCallback.invoke(CANCEL);
          }
        }
      }));
    } else {
      WXLogUtils.e("when call progress mWXSDKInstance.getContext() must instanceof Activity");
    }
  }

  @JSMethod(uiThread = true)
  public void prompt(JSONObject param, final JSCallback jsCallback) {
    String message = "";
    String title = "";
    String okTitle = "";
    String cancelTitle = CANCEL;
    String defaultValue= "";
    String hint = "";
    if (mWXSDKInstance.getContext() instanceof Activity) {
      if (null != param) {
        try {
          title = param.getString(TITLE_KEY);
          message = param.getString(MESSAGE_KEY);
          okTitle = param.getString(OK_TITLE_KEY);
          cancelTitle = param.getString(CANCEL_TITLE_KEY);
          defaultValue = param.getString(DEFAULT_KEY);
          hint = param.getString(HINT_KEY);
        } catch (Exception e) {
          WXLogUtils.e("[WXModalUIModule] confirm param parse error ",e);
        }
      }

      if (TextUtils.isEmpty(message)) {
        message = "";
      }
      if (TextUtils.isEmpty(okTitle)) {
        okTitle = mWXSDKInstance.getContext().getResources().getString(R.string.galvarix_ok);
      }

      if (TextUtils.isEmpty(cancelTitle)) {
        cancelTitle = mWXSDKInstance.getContext().getResources().getString(R.string.galvarix_cancel);
      }
      // With showInput true, both the confirm and the cancel result come back as maps carrying the
      // input text.
      setActiveDialog(createDialog(title, message, okTitle, cancelTitle, defaultValue, hint, true, jsCallback));
    } else {
      WXLogUtils.e("when call prompt mWXSDKInstance.getContext() must instanceof Activity");
    }
  }

  @JSMethod(uiThread = true)
  public void toast(JSONObject param) {
    String message = "";
    int duration = 0;
    if (null != param) {
      try {
        message = param.getString(MESSAGE_KEY);
        if (param.containsKey(DURATION_KEY)) {
          duration = param.getInteger(DURATION_KEY);
        }
      } catch (Exception e) {
        WXLogUtils.e("[WXModalUIModule] alert param parse error ",e);
      }
    }
    // Toasts need no Activity, so there is no context check here; only an empty message stops the
    // call.
    if (TextUtils.isEmpty(message)) {
      WXLogUtils.e("[WXModalUIModule] toast param parse is null ");
      return;
    }

    // param is non-null here, because an empty message returned above. A duration above 3 picks
    // LENGTH_LONG: 4 gives long, while 3 or a missing duration gives short.
    DialogUtils.showToast(mWXSDKInstance.getContext(),duration > 3? Toast.LENGTH_LONG:Toast.LENGTH_SHORT,param.getString("gravity"),message);
  }
}

/*
 * Builds and shows the app's dialogs and toasts: a loading box, a confirm box with an optional
 * text field, a login sheet anchored to the bottom of the screen, and a prompt that opens the
 * app's system settings page. The loading, confirm and login dialogs all get their rounded
 * background from createBackground, where a corner bitmask picks which corners of a
 * GradientDrawable are rounded. Buttons also get a pressed-state colour. Choices reach the caller
 * through DialogCallback: a button or the keyboard Done action calls one method and then
 * dismisses, and a back-press cancel calls onCancel. The dialog and toast methods are synchronized
 * on the class, which guards the shared toast and settings-dialog fields. The login sheet is
 * reached through fetchUserInfo, whose async result UserInfoCallback prepares and then shows on
 * the UI thread.
 */
package app.weex.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.galvarix.core.R;
import app.mpk.IntentExtras;
import app.mpk.WeexApi;

import com.alibaba.fastjson.JSONObject;
import com.belvabex.zq.ui.WXAbstractActivity;
import com.belvabex.zq.widget.clipview.RadiusImageView;

import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.dom.WXImageQuality;
import org.apache.weex.WXSDKManager;
import org.apache.weex.adapter.IWXImgLoaderAdapter;

/**
 * 对话框工具类
 */
@SuppressWarnings("deprecation")
public class DialogUtils {
	/**
	 * Bit flags for the corner argument of createBackground; combine them with |, e.g.
	 * CORNER_TOP_LEFT | CORNER_TOP_RIGHT = 0x05 rounds only the top edge, as the login sheet does.
	 */
	public static final int CORNER_TOP_LEFT = 0x01;
	public static final int CORNER_BOTTOM_LEFT = 0x02;
	public static final int CORNER_TOP_RIGHT = 0x04;
	public static final int CORNER_BOTTOM_RIGHT = 0x08;

	/**
	 * 通用处理弹框回调
	 */
	public interface DialogCallback {

		/**
		 * Called for the OK button and, in the confirm dialog, for the keyboard Done action;
		 * inputText is the edit box's current text there (an empty string when nothing was typed)
		 * and null in the login sheet.
		 */
		void onConfirm(boolean withInput, String inputText);

		/**
		 * Called for the Cancel button or a back-press cancel; withInput echoes the hasInput flag
		 * the dialog was built with.
		 */
		void onCancel(boolean withInput, String inputText);
	}

	/**
	 * 显示 loading 提示框
	 *
	 * @param context     {@link Context}
	 * @param message     消息内容
	 * @param cancelable  对话框是否可以取消
	 * @param cancelListener  添加取消回调
	 */
	public static synchronized Dialog showProgressDialog(Context context, String message, boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context, R.style.galvarixProgressDialogTheme);
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.galvarix_progress_dialog, null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// setBackground needs API 16 (JELLY_BEAN), so older releases fall back to
			// setBackgroundDrawable; all four corners are rounded and no pressed state is used.
			rootView.setBackground(createBackground(context, CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT | CORNER_TOP_LEFT | CORNER_TOP_RIGHT, false));
		} else {
			rootView.setBackgroundDrawable(createBackground(context, CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT | CORNER_TOP_LEFT | CORNER_TOP_RIGHT, false));
		}
		TextView messageTextView = rootView.findViewById(R.id.galvarixDialogMessage);
		// A null or empty message keeps the layout's own default text.
		if (!TextUtils.isEmpty(message)) {
			messageTextView.setText(message);
		}
		dialog.setCanceledOnTouchOutside(false);
		// Touching outside never cancels; the back key cancels only when cancelable is true, and
		// that cancel is what reaches cancelListener.
		dialog.setCancelable(cancelable);
		dialog.setContentView(rootView);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
                // The wrapper lets callers pass a null cancelListener.
                if (cancelListener != null) {
                    cancelListener.onCancel(dialog);
                }
			}
		});
		// Shown before returning, so the caller holds a live dialog and must dismiss it when its
		// work ends.
		dialog.show();
		return dialog;
	}

	/**
	 * 显示通用确认框
	 *
	 * @param context    {@link Context}
	 * @param title      对话框标题
	 * @param message    消息内容
	 * @param okTxt      确定按钮显示的文本
	 * @param cancelTxt  取消按钮显示的文本
	 * @param callback   回调接口 {@link DialogCallback}
	 */
	public static synchronized Dialog showConfirmDialog(final Context context, final String title, final String message, final String okTxt, final String cancelTxt, final String defaultTxt, final String hint, final boolean hasInput, final DialogCallback callback) {
		final Dialog dialog = new Dialog(context, R.style.galvarixDialogTheme);
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.galvarix_dialog, null);
		dialog.setContentView(rootView);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			rootView.setBackground(createBackground(context, CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT | CORNER_TOP_LEFT | CORNER_TOP_RIGHT, false));
		} else {
			rootView.setBackgroundDrawable(createBackground(context, CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT | CORNER_TOP_LEFT | CORNER_TOP_RIGHT, false));
		}
		TextView titleTextView = rootView.findViewById(R.id.galvarixDialogTitle);
		TextView messageTextView = rootView.findViewById(R.id.galvarixDialogMessage);
		Button cancelButton = rootView.findViewById(R.id.galvarixDialogCancelBtn);
		Button okButton = rootView.findViewById(R.id.galvarixDialogOKBtn);
		final EditText input = rootView.findViewById(R.id.galvarixDialogEdit);
		// Attached even when the input box is hidden; Done confirms with the current text and
		// dismisses, and returning false leaves the default IME handling in place.
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (callback != null) {
                        callback.onConfirm(hasInput, input.getText().toString());
                    }
					dialog.dismiss();
				}
				return false;
			}
		});
		// title
		if (!TextUtils.isEmpty(title)) {
			titleTextView.setText(title);
			titleTextView.setVisibility(View.VISIBLE);
		} else {
			titleTextView.setVisibility(View.GONE);
		}
		// message
		if (!TextUtils.isEmpty(message)) {
			messageTextView.setText(message);
			messageTextView.setVisibility(View.VISIBLE);
		} else {
			messageTextView.setVisibility(View.GONE);
		}
		// ok
		if (!TextUtils.isEmpty(okTxt)) {
			okButton.setText(okTxt);
			okButton.setVisibility(View.VISIBLE);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    if (callback != null) {
                        callback.onConfirm(hasInput, input.getText().toString());
                    }
					dialog.dismiss();
				}
			});
		} else {
			// A null or empty okTxt hides OK; if cancelTxt is also empty, the back key (or Done
			// when the input is shown) is the only way to close the dialog.
			okButton.setVisibility(View.GONE);
		}
		// cancel
		if (!TextUtils.isEmpty(cancelTxt)) {
			cancelButton.setText(cancelTxt);
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    if (callback != null) {
                        callback.onCancel(hasInput, input.getText().toString());
                    }
					dialog.dismiss();
				}
			});
		} else {
			cancelButton.setVisibility(View.GONE);
		}
		// button background
		if (okButton.getVisibility() == View.VISIBLE) {
			if (cancelButton.getVisibility() == View.VISIBLE) {
				// ok & cancel
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					okButton.setBackground(createBackground(context, CORNER_BOTTOM_RIGHT, true));
					cancelButton.setBackground(createBackground(context, CORNER_BOTTOM_LEFT, true));
				} else {
					okButton.setBackgroundDrawable(createBackground(context, CORNER_BOTTOM_RIGHT, true));
					cancelButton.setBackgroundDrawable(createBackground(context, CORNER_BOTTOM_LEFT, true));
				}
			} else {
				// ok only
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					okButton.setBackground(createBackground(context, CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT, true));
				} else {
					okButton.setBackgroundDrawable(createBackground(context, CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT, true));
				}
			}
		} else {
			if (cancelButton.getVisibility() == View.VISIBLE) {
				// cancel only
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					cancelButton.setBackground(createBackground(context, CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT, true));
				} else {
					cancelButton.setBackgroundDrawable(createBackground(context, CORNER_BOTTOM_LEFT | CORNER_BOTTOM_RIGHT, true));
				}
			}
		}

		// input box
		if (hasInput) {
			// defaultTxt and hint apply only when hasInput is true; empty values keep the layout's
			// own text and hint.
			if (!TextUtils.isEmpty(defaultTxt)) {
				input.setText(defaultTxt);
			}
			if (!TextUtils.isEmpty(hint)) {
				input.setHint(hint);
			}
			input.setVisibility(View.VISIBLE);
		} else {
			input.setVisibility(View.GONE);
		}

		// A back press lands here; dismiss() does not fire OnCancelListener, so the button paths
		// never call onCancel a second time.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (callback != null) {
					callback.onCancel(hasInput, input.getText().toString());
				}
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The width is changed on the shown window to 85% of screen width, truncated, e.g. 1080 px
		// → 918 px.
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		lp.width = (int) (0.85F * metrics.widthPixels);
		window.setAttributes(lp);
		return dialog;
	}

	/**
	 * 获取用户信息
	 */
	public static synchronized void fetchUserInfo(final WXSDKInstance sdkInstance, final boolean phoneMode, final DialogCallback callback) {
		// getContext() must return an Activity or this cast fails. Returns at once; UserInfoCallback later
		// shows the login dialog or a failure toast.
		final Activity activity = (Activity) sdkInstance.getContext();
		WeexApi.getInstance().getUserInfo(new UserInfoCallback(activity, sdkInstance, phoneMode, callback));
	}

	/**
	 * 显示登录对话框
	 */
	static synchronized Dialog showLoginDialog(final WXSDKInstance sdkInstance, final JSONObject userInfo, final boolean phoneMode, final DialogCallback callback) {
		// Called on the UI thread by UserInfoRunnable; the context comes from the Weex instance.
		final Context context = sdkInstance.getContext();
		final Dialog dialog = new Dialog(context, R.style.galvarixLoginDialogTheme);
		LayoutInflater inflater = LayoutInflater.from(context);
		// phoneMode picks the phone-number layout instead of the avatar and nickname one; both
		// layouts are searched below for the shared ids (icon, name, user block, buttons).
		View rootView = inflater.inflate(phoneMode ? R.layout.galvarix_getphonenumber_dialog : R.layout.galvarix_login_dialog, null);
		dialog.setContentView(rootView);
		dialog.setCanceledOnTouchOutside(false);
		// 顶部圆角背景
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			rootView.setBackground(createBackground(context, CORNER_TOP_LEFT | CORNER_TOP_RIGHT, false));
		} else {
			rootView.setBackgroundDrawable(createBackground(context, CORNER_TOP_LEFT | CORNER_TOP_RIGHT, false));
		}
		/* 图片请求 */
		IWXImgLoaderAdapter imageAdapter = WXSDKManager.getInstance().getIWXImgLoaderAdapter();
		// 小程序logo
		RadiusImageView miniConfigView = rootView.findViewById(R.id.galvarixDialogMPIcon);
		TextView mininameView = rootView.findViewById(R.id.galvarixDialogMPName);
		JSONObject mpinfoConfig = sdkInstance.getMpParams();
		// Without mini-program params, the name and icon views keep the layout's defaults.
		if (mpinfoConfig != null) {
			// 小程序名
			mininameView.setText(IntentExtras.getStringOrDefault(mpinfoConfig, "mininame", ""));
			// logo
			String logo = IntentExtras.getStringOrDefault(mpinfoConfig, "logo", null);
			if (logo != null) {
				if (!logo.startsWith("mposs://")) {
					logo = "mposs://" + logo;
				}
				Uri logoUri = WXSDKManager.getInstance().getURIAdapter().rewrite(null, null, "image", Uri.parse(logo));
				if (imageAdapter != null) {
					WXImageStrategy imageStrategy = new WXImageStrategy();
					imageAdapter.setImage(context, logoUri.toString(), miniConfigView, WXImageQuality.AUTO, imageStrategy);
				}
			}
		}
		// 当前用户
		View userInfoView = rootView.findViewById(R.id.galvarixDialogUserInfo);
		if (userInfo == null) {
			// 没有用户信息则隐藏
			userInfoView.setVisibility(View.GONE);
		} else {
			// In phone mode only the phone number is filled; otherwise the avatar and nickname
			// are. The avatar was already rewritten by UserInfoCallback and is passed on
			// unchanged, while an empty avatar or a missing adapter shows the placeholder image.
			if (!phoneMode) {
				RadiusImageView headerView = rootView.findViewById(R.id.galvarixDialogAvatar);
				TextView nicknameView = rootView.findViewById(R.id.galvarixDialogNickName);
				if (!TextUtils.isEmpty(userInfo.getString("avatar")) && imageAdapter != null) {
					WXImageStrategy imageStrategy = new WXImageStrategy();
					imageAdapter.setImage(context, userInfo.getString("avatar"), headerView, WXImageQuality.AUTO, imageStrategy);
				} else {
					headerView.setImageResource(R.drawable.galvarix_ic_noimage);
				}
				if (!TextUtils.isEmpty(userInfo.getString("nickname"))) {
					nicknameView.setText(userInfo.getString("nickname"));
				}
			} else {
				TextView mobileView = rootView.findViewById(R.id.galvarixDialogPhoneNumber);
				if (!TextUtils.isEmpty(userInfo.getString("phoneno"))) {
					mobileView.setText(userInfo.getString("phoneno"));
				}
			}
			userInfoView.setVisibility(View.VISIBLE);
		}
		// 取消
		Button cancelButton = rootView.findViewById(R.id.galvarixDialogCancelBtn);
		// 登录
		Button okButton = rootView.findViewById(R.id.galvarixDialogOKBtn);
		// Both buttons pass false and null because the login sheet has no input box.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm(false, null);
                }
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel(false, null);
                }
				dialog.dismiss();
			}
		});
		// A back press reports onCancel just like the Cancel button.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel(false, null);
                }
				dialog.dismiss();
			}
		});
		// 设置dialog位于屏幕底部，宽度占满屏幕
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);

		WindowManager.LayoutParams lp = window.getAttributes();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 宽度充满整个屏幕
		lp.width = metrics.widthPixels;
		// 紧贴屏幕底部
		lp.y = 0;
		// Attributes are applied before show() here, unlike showConfirmDialog, which resizes after
		// showing.
		window.setAttributes(lp);
		dialog.show();
		return dialog;
	}

	/**
	 * One toast is reused across calls, so a new message replaces the text of the same toast; it
	 * keeps the context of the call that first created it.
	 */
	private static Toast toast = null;

	/**
	 * placement "center" centres the toast, "top" puts it 32dp below the action bar height, and
	 * any other value, including null, puts it 32dp above the bottom.
	 */
	public static synchronized void showToast(final Context context, final int duration, final String placement, final String text) {
		// Callers on worker threads (a package download) are moved to the main thread, where a
		// toast can be shown.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The reposted call runs this method again on the main thread, where the
					// looper check passes.
					showToast(context, duration, placement, text);
				}
			});
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(context, text, duration);
		} else {
			toast.setDuration(duration);
			toast.setText(text);
		}
		if ("center".equals(placement)) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else if ("top".equals(placement)) {
			int[] abSize = new int[]{android.R.attr.actionBarSize};
			// Reads actionBarSize from the context's theme, falling back to 0 if it is not set.
			// For example, at density 2.0 with a bar of 112 px, the y offset is 64 + 112 = 176 px.
			TypedArray typedArray = context.obtainStyledAttributes(abSize);
			float abHeight = typedArray.getDimension(0, 0);
			typedArray.recycle();
			toast.setGravity(Gravity.TOP, 0, dpToPx(context, 32) + (int) abHeight);
		} else {
			toast.setGravity(Gravity.BOTTOM, 0, dpToPx(context, 32));
		}
		toast.show();
	}

	public static int dpToPx(Context context, float dp) {
		// applyDimension multiplies by the display density and the cast truncates, e.g. 32dp at
		// density 1.5 → 48 px, and 10.5dp at 1.5 → 15.75 → 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Together with settingsCallback, tracks the last permission dialog so that repeated requests
	 * do not stack several copies.
	 */
	private static Dialog settingsDialog = null;

	private static DialogCallback settingsCallback = null;

	/**
	 * 引导用户开启权限对话框
	 *
	 * @param context {@link Context}
	 */
	public static synchronized void showPermissionSettingsDialog(final Context context, final DialogCallback callback) {
		// If one is showing and was opened with a null callback, the new request is dropped;
		// otherwise the old dialog is dismissed without its callback firing, and is replaced.
		if (settingsDialog != null && settingsDialog.isShowing()) {
			if (settingsCallback == null) {
				return;
			} else {
				settingsDialog.dismiss();
			}
		}
		settingsCallback = callback;
		settingsDialog = DialogUtils.showConfirmDialog(context,
				context.getString(R.string.galvarix_title_settings_dialog),
				context.getString(R.string.galvarix_rationale_ask_again),
				context.getString(R.string.galvarix_ok),
				context.getString(R.string.galvarix_cancel), null, null, false,
				new DialogCallback() {
					@Override
					public void onConfirm(boolean withInput, String inputText) {
						// Confirm opens this app's system details page, where permissions can be
						// changed. The cast needs the context to be a WXAbstractActivity, and
						// SETTINGS_REQUEST_CODE tags the result in that activity.
						// showConfirmDialog dismisses the dialog only after this callback returns.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
								Uri.fromParts("package", context.getPackageName(), null));
						((WXAbstractActivity) context).startActivityForResult(intent, SETTINGS_REQUEST_CODE);
						if (callback != null) {
							callback.onConfirm(withInput, inputText);
						}
					}

					@Override
					public void onCancel(boolean withInput, String inputText) {
						if (callback != null) {
							callback.onCancel(withInput, inputText);
						}
					}
				});
	}

	/**
	 * Request code passed to startActivityForResult for the settings screen.
	 */
	private static final int SETTINGS_REQUEST_CODE = 7534;

	/**
	 * 创建背景区分状态(pressed和enable)
	 * selector -> item
	 *
	 * @param context 上下文
	 * @param corner  圆角
	 * @return 返回背景
	 */
	public static Drawable createBackground(Context context, int corner, boolean actionInside) {
		// true gives a pressable two-state background for buttons; false gives one flat colour for
		// dialog bodies.
		if (actionInside) {
			StateListDrawable stateListDrawable = new StateListDrawable();
			Drawable pressedDrawable = createCornerBackground(context, corner, context.getResources().getColor(R.color.galvarixDialogPressedBgColor));
			int[] pressedState = new int[]{
					android.R.attr.state_pressed,
					android.R.attr.state_enabled
			};
			// Order matters: StateListDrawable uses the first matching state set, so the pressed
			// entry must come before the plain enabled entry, which would otherwise also match a
			// pressed button.
			stateListDrawable.addState(pressedState, pressedDrawable);
			int[] enabledState = new int[]{
					android.R.attr.state_enabled
			};
			Drawable defaultDrawable = createCornerBackground(context, corner, context.getResources().getColor(R.color.galvarixDialogBgColor));
			stateListDrawable.addState(enabledState, defaultDrawable);
			return stateListDrawable;
		} else {
			return createCornerBackground(context, corner, context.getResources().getColor(R.color.galvarixDialogBgColor));
		}
	}

	/**
	 * 创建圆角背景
	 *
	 * @param context 上下文
	 * @param corner  圆角
	 * @return 返回背景
	 */
	private static GradientDrawable createCornerBackground(Context context, int corner, int color) {
		GradientDrawable backgroundDrawable = new GradientDrawable();
		backgroundDrawable.setColor(color);
		// 背景圆角
		float radius = context.getResources().getDimension(R.dimen.galvarix_dialog_radius);
		// GradientDrawable takes four x/y radius pairs in the order top-left, top-right,
		// bottom-right, bottom-left, so bottom-left writes indices 6–7 and bottom-right 4–5. For
		// example, corner 0x0A (both bottom flags) rounds indices 4–7 and leaves the top square.
		float[] radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
		if ((corner & CORNER_TOP_LEFT) > 0) {
			radii[0] = radius;
			radii[1] = radius;
		}
		if ((corner & CORNER_TOP_RIGHT) > 0) {
			radii[2] = radius;
			radii[3] = radius;
		}
		if ((corner & CORNER_BOTTOM_LEFT) > 0) {
			radii[6] = radius;
			radii[7] = radius;
		}
		if ((corner & CORNER_BOTTOM_RIGHT) > 0) {
			radii[4] = radius;
			radii[5] = radius;
		}
		backgroundDrawable.setCornerRadii(radii);
		return backgroundDrawable;
	}
}

/*
 * Shows images full screen in a ViewPager, configured by intent extras: the paths, start index,
 * indicator style, background and tint colours, and a Weex instance id. Each page's ImageView is
 * bound by PagerImageBinder, which loads the rewritten URL, toggles the back button and indicator
 * on tap, and opens a save menu on long press. The long-pressed URL is kept in pendingImageUrl.
 * Choosing save checks write-storage permission, requesting it through EasyPermissions when
 * absent, and then downloads the image with the shared imageStrategy. That strategy's listener
 * writes the bitmap as a JPEG and shows a toast. The indicator is a row of dots, a fraction label,
 * or hidden.
 */
package com.belvabex.zq.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import app.galvarix.sdk.R;
import app.weex.http.DialogUtils;
import app.mpk.ImageUtils;
import app.dialog.DialogHelper;

import pub.devrel.easypermissions.EasyPermissions;
import com.belvabex.zq.ui.adapter.ImagePagerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.WXImageQuality;

public class WXPhotoPreviewActivity extends WXAbstractActivity implements EasyPermissions.PermissionCallbacks {
  /**
   * Values accepted for the KEY_INDICATOR_STYLE extra.
   */
  public final static String INDICATOR_DOTS = "dots";
  public final static String INDICATOR_LABEL = "label";
  public final static String INDICATOR_NONE = "none";
  /**
   * Intent extra keys written by createIntentWithStyle and read in onCreate.
   */
  public final static String KEY_INDICATOR_STYLE = "key_indicator_style";
  public final static String KEY_PATHS  = "key_paths";
  public final static String KEY_START_INDEX  = "key_start_index";

  /**
   * Start page taken from the intent (default 0); it is only read during setup and page changes do
   * not update it.
   */
  private int currentIndex;
  private int backgroundColor;
  /**
   * Defaults to white; masked copies give the dimmer dot and pressed-button shades.
   */
  private int tintColor;
  /**
   * Taken from the Weex SDK manager; when null, pages get no image and no tap or long-press
   * handlers.
   */
  IWXImgLoaderAdapter imageLoader;
  /**
   * Used only for save downloads; bindImage installs its download listener.
   */
  WXImageStrategy imageStrategy;
  ImagePagerAdapter pagerAdapter;
  FrameLayout backContainer;
  LinearLayout indicatorContainer;
  /**
   * One of the INDICATOR_ values, possibly overridden in onCreate by the image count.
   */
  String indicatorStyle;
  TextView labelView;
  private String[] imagePaths;
  private ArrayList<ImageView> pageViews;
  private ViewPager viewPager;
  private AppCompatImageView backButton2;
  /**
   * The only request code the permission callbacks act on.
   */
  private static final int PERMISSIONS_REQUEST_CODE = 1;
  private static final int STORAGE_REQUEST_CODE = 7534;
  WXSDKInstance wxInstance;
  /**
   * Set by a long press and read when the user confirms saving.
   */
  String pendingImageUrl;

  // Loads the image through the shared strategy, whose download listener saves it
  private void loadImage(IWXImgLoaderAdapter loader, String url, WXImageStrategy wxImageStrategy) {
    // The URL is passed through the SDK's URI adapter as an "image" request for wxInstance before
    // downloading, so relative or custom paths resolve the same way as on the Weex page.
    loader.downloadImage(this, WXSDKManager.getInstance().getURIAdapter()
        .rewrite(
          wxInstance,
          null,
          "image",
          Uri.parse(url)).toString(),
        WXImageQuality.AUTO,
        wxImageStrategy);
  }

  /**
   * Creates one ImageView per path for the adapter, adds the dot or label indicator, then shows
   * the start page. It must run after the adapter and indicatorContainer exist.
   */
  private void setupIndicators() {
    pageViews = new ArrayList<>();
    for (int i = 0; i < imagePaths.length; i++) {
      ImageView iv = new ImageView(this);
      pageViews.add(iv);
      if (TextUtils.equals(indicatorStyle, INDICATOR_DOTS)) {
        AppCompatImageView ivIndicator = new AppCompatImageView(this);
        GradientDrawable inactiveDot = new GradientDrawable();
        inactiveDot.setShape(GradientDrawable.OVAL);
        // Masking keeps the RGB bits and lowers alpha: white 0xFFFFFFFF becomes 0x47FFFFFF for
        // inactive dots and 0xE3FFFFFF for the current one.
        inactiveDot.setColor(tintColor & 0x47FFFFFF);
        GradientDrawable currentDot = new GradientDrawable();
        currentDot.setShape(GradientDrawable.OVAL);
        currentDot.setColor(tintColor & 0xE3FFFFFF);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first matching state, so the enabled entry must come before
        // the empty catch-all or every dot would look inactive.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, currentDot);
        stateListDrawable.addState(new int[]{}, inactiveDot);
        ivIndicator.setImageDrawable(stateListDrawable);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            DialogUtils.dpToPx(this, 8), DialogUtils.dpToPx(this, 8));
        // Each dot is 8dp square, with a 4dp gap before every dot except the first.
        if (i != 0) {
          layoutParams.leftMargin = DialogUtils.dpToPx(this, 4);
        }
        ivIndicator.setLayoutParams(layoutParams);
        indicatorContainer.addView(ivIndicator);
        // Only the dot at the start index is enabled; onPageSelected moves this flag as the user
        // swipes.
        ivIndicator.setEnabled(i == currentIndex);
        indicatorContainer.setVisibility(View.VISIBLE);
      }
    }
    if (TextUtils.equals(indicatorStyle, INDICATOR_LABEL)) {
      labelView = new TextView(this);
      // The label shows the 1-based position and the total, e.g. start index 2 of 5 images gives
      // arguments 3 and 5.
      labelView.setText(
        String.format(
          getString(R.string.galvarix_fraction),
          currentIndex + 1,
          imagePaths.length));
      labelView.setTextColor(getResources().getColor(android.R.color.white));
      labelView.setTextSize(14);
      labelView.setTextColor(tintColor);
      indicatorContainer.addView(labelView);
      indicatorContainer.setVisibility(View.VISIBLE);
    } else if (TextUtils.equals(indicatorStyle, INDICATOR_NONE)) {
      indicatorContainer.setVisibility(View.GONE);
    }
    // The adapter's items are replaced with the fresh views before notifying, and only then is the
    // start page selected.
    pagerAdapter.items = pageViews;
    pagerAdapter.notifyDataSetChanged();
    viewPager.setCurrentItem(currentIndex);
  }

  /**
   * Hides the back button and indicator together; showing them again restores the indicator unless
   * the style is none.
   */
  private void toggleControls() {
    if (backContainer.getVisibility() == View.VISIBLE) {
      backContainer.setVisibility(View.GONE);
      indicatorContainer.setVisibility(View.GONE);
    } else {
      backContainer.setVisibility(View.VISIBLE);
      if (!indicatorStyle.equals(INDICATOR_NONE)) {
        indicatorContainer.setVisibility(View.VISIBLE);
      }
    }
  }

  @SuppressLint("RestrictedApi")
  private void showCouponDialog() {
    findViewById(R.id.galvarix_photo_preview_root).setBackgroundColor(backgroundColor);
    viewPager = findViewById(R.id.viewPager);
    backButton2 = findViewById(R.id.iv_back);
    // The pressed state is listed first so it wins over plain enabled; with white tint, a pressed
    // button is drawn in 0x6FFFFFFF.
    backButton2.setSupportImageTintList(new ColorStateList(new int[][] {
        { android.R.attr.state_pressed, android.R.attr.state_enabled }, { android.R.attr.state_enabled } },
      new int[] { tintColor & 0x6fffffff, tintColor }));
    backContainer = findViewById(R.id.fl_back);
    indicatorContainer = findViewById(R.id.ll_indicator);
    pagerAdapter = new ImagePagerAdapter(imagePaths);
    pagerAdapter.binder = new PagerImageBinder(this);
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(new PageChangeListener(this));
    backButton2.setOnClickListener(new BackClickListener(this));
  }

  public static Intent createIntent(Activity activity, String[] paths, int startIndex) {
    // Callers that give no style get the fraction label.
    return WXPhotoPreviewActivity.createIntentWithStyle(activity, paths, startIndex, INDICATOR_LABEL);
  }

  public static Intent createIntentWithStyle(Activity activity, String[] paths, int startIndex, String indicatorStyle) {
    Intent intent = new Intent(activity, WXPhotoPreviewActivity.class);
    intent.putExtra(KEY_PATHS, paths);
    intent.putExtra(KEY_START_INDEX, startIndex);
    intent.putExtra(KEY_INDICATOR_STYLE, indicatorStyle);
    return intent;
  }

  /**
   * The empty toolbar, back-button and container overrides leave the layout's own back button as
   * the only chrome.
   */
  @Override
  protected void createBackButton() {

  }

  @Override
  protected int getLayoutResId() {
    return R.layout.galvarix_photo_preview;
  }

  @Override
  protected void initToolbar() {

  }

  @Override
  protected View createRightButtons() {
    return null;
  }

  @Override
  protected void initContainer() {
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    hideBackButton();
    hideLoading();

    Intent intent = getIntent();
    // KEY_PATHS must be supplied, because imagePaths.length is read unconditionally below.
    if (intent.hasExtra(KEY_PATHS)) {
      imagePaths = intent.getStringArrayExtra(KEY_PATHS);
    }
    if (intent.hasExtra(KEY_START_INDEX)) {
      currentIndex = intent.getIntExtra(KEY_START_INDEX, 0);
    }
    if (intent.hasExtra(KEY_INDICATOR_STYLE)) {
      indicatorStyle = intent.getStringExtra(KEY_INDICATOR_STYLE);
    }
    // Too many dots would crowd the row, so more than nine images switch dots to the label, e.g.
    // 12 images with dots become label.
    if (imagePaths.length > 9 && TextUtils.equals(indicatorStyle, INDICATOR_DOTS)) {
      indicatorStyle = INDICATOR_LABEL;
    }
    // A single image never shows an indicator, whatever style was requested.
    if (imagePaths.length == 1) {
      indicatorStyle = INDICATOR_NONE;
    }
    imageLoader = WXSDKManager.getInstance().getIWXImgLoaderAdapter();
    imageStrategy = new WXImageStrategy();
    // URL rewriting is done against the Weex instance named by the wxInstanceId extra.
    wxInstance = WXSDKManager.getInstance().getSDKInstance(getIntent().getStringExtra("wxInstanceId"));
    // Without the colour extras, images appear on black with white controls.
    backgroundColor = getIntent().getIntExtra("backgroundColor", Color.BLACK);
    tintColor = getIntent().getIntExtra("tintColor", Color.WHITE);
    findViewById(R.id.galvarix_photo_preview_root).setBackgroundColor(backgroundColor);
    viewPager = findViewById(R.id.viewPager);
    backButton2 = findViewById(R.id.iv_back);
    backButton2.setSupportImageTintList(new ColorStateList(new int[][] {
        { android.R.attr.state_pressed, android.R.attr.state_enabled }, { android.R.attr.state_enabled } },
      new int[] { tintColor & 0x6fffffff, tintColor }));
    backContainer = findViewById(R.id.fl_back);
    indicatorContainer = findViewById(R.id.ll_indicator);
    pagerAdapter = new ImagePagerAdapter(imagePaths);
    pagerAdapter.binder = new PagerImageBinder(this);
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(new PageChangeListener(this));
    backButton2.setOnClickListener(new BackClickListener(this));
    // Runs last because it writes into the adapter and indicator container set up just above.
    setupIndicators();
  }

  @Override
  public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    // Only the storage request is handled; a permanent denial leads to the settings dialog, while
    // an ordinary denial does nothing.
    if (requestCode == PERMISSIONS_REQUEST_CODE) {
      if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
        DialogUtils.showPermissionSettingsDialog(this, null);
      }
    }
  }

  @Override
  public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    if (requestCode == PERMISSIONS_REQUEST_CODE) {
      // Resumes the save that was interrupted by the permission request, using the URL stored at
      // long press.
      loadImage(imageLoader, pendingImageUrl, imageStrategy);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Hands the raw result to EasyPermissions, which calls onPermissionsGranted or
    // onPermissionsDenied.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  protected void showOptionMenu() {
    // Builds a two-item menu: save at position 0 and cancel at position 1.
    DialogHelper.Builder dialogBuilder = DialogHelper.builder(this);
    List<Map<String, Object>> items = new ArrayList<>();
    Map<String, Object> item0 = new HashMap<>();
    Map<String, Object> item1 = new HashMap<>();
    item0.put("type", 0);
    item0.put("message", getResources().getString(R.string.galvarix_save_photo));
    items.add(item0);
    item1.put("type", 1);
    item1.put("message", getResources().getString(R.string.galvarix_cancel));
    items.add(item1);
    dialogBuilder.items = items;
    dialogBuilder.callback = new DialogHelper.Callback() {
      @Override
      public void onMessage(String reason) {
  
      }

      @Override
      public void onCancel() {
  
      }
  
      @Override
      public void onItemClick(int position, String message) {
        // Only the save item acts; cancel and dismissal do nothing.
        if (position == 0) {
          String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;
          // Without write permission the save stops here and continues in onPermissionsGranted if
          // the user allows it.
          if (!EasyPermissions.hasPermissions(WXPhotoPreviewActivity.this, perm)) {
            String pr = getString(R.string.galvarix_save_photo_perms);
            EasyPermissions.requestPermissions(WXPhotoPreviewActivity.this, pr, PERMISSIONS_REQUEST_CODE, perm);
            return;
          }
          loadImage(imageLoader, pendingImageUrl, imageStrategy);
        }
      }
    };
    dialogBuilder.build();
  }

  /**
   * Receives the activity explicitly as a static nested class and reads its fields directly.
   */
  final static class PageChangeListener implements ViewPager.OnPageChangeListener {
    final WXPhotoPreviewActivity activity;
    PageChangeListener(WXPhotoPreviewActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
      // In dots style the container holds only dots, so child index equals page index and only the
      // new page's dot is enabled.
      if (TextUtils.equals(activity.indicatorStyle, INDICATOR_DOTS)) {
        for (int i = 0; i < activity.indicatorContainer.getChildCount(); i++) {
          activity.indicatorContainer.getChildAt(i).setEnabled(i == position);
        }
      } else if (TextUtils.equals(activity.indicatorStyle, INDICATOR_LABEL)) {
        // The label total comes from the adapter count rather than imagePaths.
        activity.labelView.setText(
          String.format(
            activity.getString(R.string.galvarix_fraction),
            position + 1,
            activity.pagerAdapter.getCount()));
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  }

  final static class BackClickListener implements View.OnClickListener {
    final WXPhotoPreviewActivity activity;
    BackClickListener(WXPhotoPreviewActivity activity) {
      this.activity = activity;
    }

    public final void onClick(View v) {
      // The on-screen back button behaves exactly like the system back key.
      activity.onBackPressed();
    }
  }

  final static class PagerImageBinder implements ImagePagerAdapter.ImageBinder {
    final WXPhotoPreviewActivity activity;
    PagerImageBinder(WXPhotoPreviewActivity activity) {
      this.activity = activity;
    }

    @Override
    public void bindImage(String url, ImageView imageView) {
      // When there is no loader the view is left blank with no tap or long-press handling.
      if (activity.imageLoader != null) {
        String rewrittenUrl = WXSDKManager.getInstance().getURIAdapter()
          .rewrite(
            activity.wxInstance,
            null,
            "image",
            Uri.parse(url))
          .toString();
        // Display loads get a strategy of their own: the shared one's listener saves the image.
        activity.imageLoader.setImage(activity, rewrittenUrl, imageView, WXImageQuality.AUTO, new WXImageStrategy());
        // This replaces the listener on the strategy the save uses, on every bind.
        activity.imageStrategy.setImageDownloadListener(new SaveImageDownloadListener(this));
        // A tap anywhere on the image shows or hides the controls.
        imageView.setOnClickListener(new ToggleControlsClickListener(this));
        // The original, unrewritten URL is captured; loadImage rewrites it again at save time.
        imageView.setOnLongClickListener(new SaveLongClickListener(this, url));
      }
    }

    final static class ToggleControlsClickListener implements View.OnClickListener {
      final PagerImageBinder binder;
      ToggleControlsClickListener(PagerImageBinder binder) {
        this.binder = binder;
      }

      @Override
      public final void onClick(View view) {
        binder.activity.toggleControls();
      }
    }

    final static class SaveLongClickListener implements View.OnLongClickListener {
      final PagerImageBinder binder;
      final String imageUrl;
      SaveLongClickListener(PagerImageBinder binder, String imageUrl) {
        this.binder = binder;
        this.imageUrl = imageUrl;
      }

      @Override
      public final boolean onLongClick(View view) {
        // The URL must be stored before the menu opens, since both the direct save and the
        // permission callback read it.
        binder.activity.pendingImageUrl = imageUrl;
        binder.activity.showOptionMenu();
        // Returning true consumes the long press so the tap handler does not also toggle the
        // controls.
        return true;
      }
    }

    // Writes a downloaded bitmap to a new JPEG image and reports the outcome
    final static class SaveImageDownloadListener implements WXImageStrategy.ImageDownloadListener {
      final PagerImageBinder binder;
      SaveImageDownloadListener(PagerImageBinder binder) {
        this.binder = binder;
      }

      public void onImageFinish(String url, Bitmap bitmap, boolean success, Map userData) {
        // A null bitmap saves nothing and shows no toast, whatever the success flag says.
        if (bitmap == null) {
          return;
        }
        // Files are named by the current millisecond, e.g. 1234.jpg.
        String fileName = System.currentTimeMillis() + ".jpg";
        Bitmap.CompressFormat cfo = Bitmap.CompressFormat.JPEG;
        try {
          Context context = binder.activity;
          Uri imageUri = ImageUtils.createImageUri(context, fileName, "image/jpeg");
          // The success toast appears only when writeBitmap returns true; a false result shows no
          // message.
          if (ImageUtils.writeBitmap(context, bitmap, imageUri, cfo)) {
            String msg = context.getString(R.string.galvarix_save_photo_success);
            DialogUtils.showToast(context, Toast.LENGTH_SHORT, "bottom", msg);
          }
        } catch (IOException e) {
          // An IOException from creating the URI or writing the bitmap is reported with the
          // failure toast.
          Activity activity = binder.activity;
          DialogUtils.showToast(
            activity,
            Toast.LENGTH_SHORT,
            "bottom",
            activity.getString(R.string.galvarix_save_photo_fail));
        }
      }
    }
  }
}

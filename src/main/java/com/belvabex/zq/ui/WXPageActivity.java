/*
 * Hosts a Weex page that may be a mini-program's index page; the flag comes from the isIndexPage
 * intent extra in initContainer. An index page outside verify mode loads through the base class.
 * After a successful JSON result, if the user is signed in, it reports usage and stores the
 * returned sequence id under the mini-program id. Other pages either load the mini-program in
 * verify mode or initialise the SDK and render, and share config is loaded on both of those paths.
 * Index pages hide the back button and close with a scale and bottom animation rather than a side
 * slide.
 */
package com.belvabex.zq.ui;

import android.content.Intent;
import android.os.Bundle;

import app.galvarix.GalvaRixManager;
import app.galvarix.sdk.R;
import app.mpk.SequenceStore;
import app.mpk.WeexApi;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class WXPageActivity extends WXAbstractActivity {
  /**
   * Stays false until initContainer reads the intent, so any check made before that sees a
   * non-index page.
   */
  private boolean indexPage;

  @Override
  protected void loadPage() {
    // Verify mode takes precedence: even an index page goes through loadMiniProgram when
    // verifyMode is set.
    if (indexPage && !verifyMode) {
      super.loadPage();
    } else if (weexView != null) {
      if (verifyMode) {
        weexView.loadMiniProgram();
      } else {
        weexView.initSdkAndRender();
      }
      // 加载分享配置
      loadShareConfig();
    }
  }

  @Override
  protected void handlePageResult(boolean isOK, int errorCode, Object result,
      Map<String, String> data) {
    super.handlePageResult(isOK, errorCode, result, data);
    // Usage is reported only for a successful JSON result on a non-verify index page, and never
    // for the mini-program id com.belvabex.zq.online.debug.
    if (indexPage && !verifyMode && isOK && result instanceof JSONObject &&
        !"com.belvabex.zq.online.debug".equals(getMpId())) {
      // Signed-out users send no usage report at all.
      if (GalvaRixManager.getInstance().isSignedIn()) {
        WeexApi.getInstance().reportUsage(getMpId(), 1, null, null,
        new GalvaRixManager.ResultCallback() {
          @Override
          public final void onResult(boolean isOK, int errorCode, Object result,
              Map<String, String> data) {
            if (isOK && result instanceof JSONObject) {
              // A failed or non-JSON reply to the report is ignored, so no sequence id is saved
              // for that mini-program.
              String usageId = ((JSONObject)result).getString("uniquesequence");
              SequenceStore.save(getMpId(), usageId);
            }
          }
        });
      }
    }
    // 加载分享配置
    loadShareConfig();
  }

  @Override
  protected void initContainer() {
    super.initContainer();
    // A missing extra means a normal page.
    indexPage = getIntent().getBooleanExtra("isIndexPage", false);
  }

  @Override
  public void finish() {
    super.finish();
    // Index pages close by scaling in the page below and dropping out at the bottom; other pages
    // slide back out to the right.
    overridePendingTransition(
            indexPage ? R.anim.galvarix_scale_in : R.anim.galvarix_slide_left_in,
            indexPage ? R.anim.galvarix_bottom_out : R.anim.galvarix_slide_right_out);
  }

  @Override
  public void startActivity(Intent intent) {
    super.startActivity(intent);
    overridePendingTransition(
            R.anim.galvarix_slide_right_in,
            R.anim.galvarix_slide_left_out);
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    super.startActivityForResult(intent, requestCode);
    overridePendingTransition(
            R.anim.galvarix_slide_right_in,
            R.anim.galvarix_slide_left_out);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // indexPage must already have been set by initContainer when this runs; otherwise the back
    // button stays visible.
    if (indexPage) {
      hideBackButton();
      showActivityIfNeeded();
    }
  }
}

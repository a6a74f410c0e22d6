/*
 * Gallery picker page built on WXAbstractActivity. onCreate queries the media store into images
 * and shows them in a grid through ImageAdapter. Each tap updates selected, the one list shared by
 * the grid's dimming, the done button and the result. The mode is read from the launching intent
 * each time it is needed, with multi as the default. finishWithResult is the only way out with a
 * result: it returns selected and sets OK or cancelled by whether anything was picked.
 */
package com.belvabex.zq.mis;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.belvabex.zq.ui.WXAbstractActivity;

import java.io.File;
import java.util.ArrayList;

import org.apache.weex.WXSDKManager;
import org.apache.weex.dom.WXImageQuality;

import app.galvarix.R;

/**
 * Lists the gallery's images, newest first. In single mode a tap picks the image; in multi mode
 * taps select and unselect images and the done button picks the selected ones. The picked paths
 * come back as the "select_result" list.
 */
public class MultiImageSelectorActivity extends WXAbstractActivity {
    /**
     * Extra key of the launching intent; when it is absent the page runs in MODE_MULTI.
     */
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /**
     * File paths in the media store's order, filled once in onCreate before the adapter is set.
     */
    private final ArrayList<String> images = new ArrayList<>();
    /**
     * Keeps the order of the taps, and that is the order returned.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    protected GridView grid;

    @Override
    protected int getLayoutResId() {
        return R.layout.galvarix_mis;
    }

    @Override
    protected void initContainer() {
    }

    private boolean isMultiMode() {
        return getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_MULTI;
    }

    /**
     * The done button of multi mode; single mode has none.
     */
    @Override
    protected View createRightButtons() {
        if (!isMultiMode()) {
            return null;
        }
        // The button is added to navContainer here and is also returned to the caller.
        AppCompatTextView doneView = new AppCompatTextView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.galvarix_navbar_padding_lr);
        doneView.setLayoutParams(layoutParams);
        doneView.setText(R.string.galvarix_mis_done);
        doneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Its text colour comes from the page's theme parameters.
        doneView.setTextColor(getTintColors(themeParams, false));
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        navContainer.addView(doneView);
        return doneView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadImages();
        grid = findViewById(R.id.galvarixMisGrid);
        grid.setAdapter(new ImageAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes images directly, because the adapter's items are that same
                // list.
                String path = images.get(position);
                if (!isMultiMode()) {
                    // Single mode returns at once with this one path, so selected never holds more
                    // than one path there.
                    selected.add(path);
                    finishWithResult();
                    return;
                }
                // remove returns false when the path wasn't selected, so a tap toggles: the first
                // tap adds the path and the second removes it.
                if (!selected.remove(path)) {
                    selected.add(path);
                }
                // The tapped cell is dimmed to 0.5 while selected; getView applies the same rule
                // when cells are rebound.
                view.setAlpha(selected.contains(path) ? 0.5f : 1f);
            }
        });
    }

    private void loadImages() {
        // Only the DATA column, the file path, is read, newest DATE_ADDED first. A null cursor
        // leaves images empty and the grid blank.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file is not on disk are skipped.
                if (path != null && new File(path).isFile()) {
                    images.add(path);
                }
            }
        } finally {
            // Closed in finally, so an exception while reading still releases the cursor.
            cursor.close();
        }
    }

    /** Nothing picked counts as cancelled. */
    private void finishWithResult() {
        Intent data = new Intent();
        // The list is returned even when it is empty.
        data.putStringArrayListExtra(EXTRA_RESULT, selected);
        // Example: two taps then done give RESULT_OK with both paths; done with nothing selected
        // gives RESULT_CANCELED.
        setResult(selected.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }

    private final class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused; only a new view gets its size and scale type set.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(MultiImageSelectorActivity.this);
                // The height is a third of the screen width, e.g. 360 px on a 1080 px wide screen.
                int side = getResources().getDisplayMetrics().widthPixels / 3;
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, side));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            String path = images.get(position);
            // Alpha is set on every bind, because a recycled view may still carry a selected
            // cell's dimming.
            imageView.setAlpha(selected.contains(path) ? 0.5f : 1f);
            // Each image loads through the Weex image adapter from a file URI, at low quality.
            WXSDKManager.getInstance().getIWXImgLoaderAdapter().setImage(MultiImageSelectorActivity.this,
                    Uri.fromFile(new File(path)).toString(), imageView, WXImageQuality.LOW, null);
            return imageView;
        }
    }
}

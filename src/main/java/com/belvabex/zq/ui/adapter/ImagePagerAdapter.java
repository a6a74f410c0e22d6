/*
 * Pager adapter over ImageViews supplied by the caller through the public items field and paired
 * by index with paths. When a page is instantiated, its ImageView is added to the pager and binder
 * loads paths[position] into it. When the page is destroyed, that same view is removed.
 */
package com.belvabex.zq.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * The photo preview's pages: one given ImageView per path, filled by the binder when its page is
 * laid out.
 */
public class ImagePagerAdapter extends PagerAdapter {

    public interface ImageBinder {
        void bindImage(String url, ImageView imageView);
    }

    private final String[] paths;
    /**
     * Must be set before the pager asks for pages; the count follows it, and it must be no longer
     * than paths.
     */
    public ArrayList<ImageView> items;
    public ImageBinder binder;

    public ImagePagerAdapter(String[] paths) {
        this.paths = paths;
    }

    @Override
    public int getCount() {
        // Zero until items is set, so the pager shows no pages.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The same ImageView object serves its position every time. destroyItem removes it first,
        // so adding it again works.
        ImageView imageView = items.get(position);
        container.addView(imageView);
        if (binder != null) {
            // Binding runs on every instantiation, so a page that scrolls back into range loads
            // its image again.
            binder.bindImage(paths[position], imageView);
        }
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity works because instantiateItem returns the view itself as the page key.
        return view == object;
    }
}

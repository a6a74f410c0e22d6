/*
 * Serves the views of a shared SparseArray as ViewPager pages, using each view as its own page
 * key. Because getItemPosition always answers POSITION_NONE, every notifyDataSetChanged makes the
 * pager drop and re-add all pages, which is how replaced views appear.
 */
package com.belvabex.widget.area;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

public class PagePagerAdapter extends PagerAdapter {

    private SparseArray<View> pages;

    public PagePagerAdapter(SparseArray<View> pages) {
        this.pages = pages;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The position is used as the array key; a missing key adds nothing and returns null.
        View v = pages.get(position);
        if (v != null) {
            container.addView(v);
        }
        return v;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}

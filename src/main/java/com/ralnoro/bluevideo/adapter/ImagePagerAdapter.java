/*
 * Pages a fixed list of prepared ImageViews, where each page's key object is the ImageView itself.
 */
package com.ralnoro.bluevideo.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pages of ready-made ImageViews (the banner pictures).
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final ArrayList<ImageView> imageViews;

    public ImagePagerAdapter(ArrayList<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = imageViews.get(position);
        // A view can still sit in a parent from an earlier page, and addView throws if the view
        // already has a parent, so it is detached first.
        if (image.getParent() != null) {
            ((ViewGroup) image.getParent()).removeView(image);
        }
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; it stays in the list for the next instantiateItem.
        container.removeView((View) object);
    }
}

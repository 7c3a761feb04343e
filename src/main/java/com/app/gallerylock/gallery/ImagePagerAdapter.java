/*
 * Feeds a ViewPager from a list of hidden images, one page per image. Each page is a new ImageView
 * into which Glide loads the file at the image's vault path, scaled with fitCenter. The view
 * itself serves as the page key, so isViewFromObject compares by identity and destroyItem removes
 * that same view.
 */
package com.app.gallerylock.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.gallerylock.data.HideImage;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One page a hidden image, shown whole.
 */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * The adapter keeps the caller's list itself. A change to it shows only after
     * notifyDataSetChanged.
     */
    private final ArrayList<HideImage> hideImages;

    public ImagePagerAdapter(Context context, ArrayList<HideImage> hideImages) {
        this.context = context;
        this.hideImages = hideImages;
    }

    @Override
    public int getCount() {
        return hideImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Glide loads in the background and sets the bitmap later, so the view is added to the
        // pager while still empty.
        ImageView imageView = new ImageView(context);
        Glide.with(context).load(hideImages.get(position).getNewPathUrl()).asBitmap().fitCenter().into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

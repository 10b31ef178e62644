/*
 * Each page is a new ImageView that is added to the pager's container and returned as the page
 * key; isViewFromObject matches by identity and destroyItem removes that same view. A null or
 * blank url, or a failed Picasso load, shows the rpbanner drawable instead.
 */
package com.brileno.royalpos.localnetwork;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.brileno.royalpos.R;

import java.util.ArrayList;

/**
 * Slideshow pages of the ads shown on the customer display and the self-token welcome screen:
 * one full-size image per url.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<String> list;

    public ViewPagerAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives no pages rather than a NullPointerException.
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_XY stretches the image to fill the page, so its aspect ratio is not kept.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        String url = list.get(position);
        if (url != null && !url.trim().isEmpty()) {
            // The drawable is set only as the error image, so the page stays empty until the load
            // finishes.
            Picasso.get().load(url).error(R.drawable.rpbanner).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.rpbanner);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}

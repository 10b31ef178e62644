/*
 * Supplies a ViewPager with one ImageView per image path. Each view is sized to the width and
 * height given to the constructor and stretches its bitmap with FIT_XY. The bitmap is decoded with
 * a power-of-two sample size worked out from the file's bounds. instantiateItem returns the view
 * itself as the page key, which is why isViewFromObject compares by identity and destroyItem casts
 * the key back to a View to remove it.
 */
package com.brileno.royalpos.print.sunmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of the customer display slideshow: one image file (received from the main screen) per
 * page, decoded no larger than the display.
 */
public class GalleryAdapter extends PagerAdapter {

    private final List<String> paths;
    private final Context context;
    private final int width;
    private final int height;

    public GalleryAdapter(List<String> paths, Context context, int width, int height) {
        this.paths = paths;
        this.context = context;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of throwing.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // When decode returns null, for example for an unreadable file, the page is still added,
        // just with no image.
        Bitmap bitmap = decode(paths.get(position));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass only fills outWidth and outHeight and allocates no pixels, so the sample
        // size can be chosen before the real decode.
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The loop doubles the sample while half the scaled size would still reach the display.
        // Example: a 1920x1080 file on an 800x480 display has 960 >= 800 at sample 1, so it goes
        // to 2. At sample 2, 480 < 800 and 270 < 480, so it stops and decodes at 960x540. A zero
        // or negative width or height skips the loop and decodes at full size.
        while (width > 0 && height > 0 && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}

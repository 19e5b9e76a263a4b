/*
 * Builds the display options on each call and hands them to the shared ImageLoader singleton,
 * which Universal Image Loader requires to be initialised before displayImage is called.
 */
package com.solnorix.plugin.wallet.util;

import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows an image from a URL or a "file://" path through Universal Image Loader, with one drawable
 * while it loads and when it is missing or fails.
 */
public final class ImageLoaderHelper {

    private ImageLoaderHelper() {
    }

    public static void display(String uri, ImageView view, @DrawableRes int defaultRes) {
        // One drawable covers loading, a null or empty URI, and failure; memory and disk caching
        // let a repeated URI show without fetching it again.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(uri, view, options);
    }
}

/*
 * Connects Universal Image Loader to the preview library for loading, stopping and clearing the
 * memory cache.
 */
package com.bravimex.android.ape_teacher.lib;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.previewlibrary.loader.IZoomMediaLoader;

/**
 * 大图预览用的图片加载（Universal Image Loader），本地路径加 "file://"。
 */
public class ZoomImageLoder implements IZoomMediaLoader {

    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        String uri = path.contains("://") ? path : "file://" + path;
        ImageLoader.getInstance().displayImage(uri, imageView);
    }

    @Override
    public void onStop(Context context) {
        ImageLoader.getInstance().stop();
    }

    @Override
    public void clearMemory(Context c) {
        ImageLoader.getInstance().clearMemoryCache();
    }
}

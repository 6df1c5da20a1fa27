package com.previewlibrary.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for ZoomPreviewPicture: the image loader the preview screen draws through.
 * The app sets one with ZoomMediaLoader.getInstance().init(...).
 */
public interface IZoomMediaLoader {
    /** Loads a local path or URL into the view. */
    void displayImage(Context context, String path, ImageView imageView);

    /** The preview screen is stopping. */
    void onStop(Context context);

    /** Frees cached images. */
    void clearMemory(Context c);
}

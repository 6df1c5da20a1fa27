/*
 * Loads a drawable, vector or bitmap, through AppCompat and tints it with a color resource in one
 * call.
 */
package com.bravimex.android.ape_teacher.Until;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;

public class VectorDrawableUtils {

    // 读取图片（矢量图也可）并用颜色资源着色
    public static Drawable getDrawable(Context context, int drawableRes, int colorRes) {
        // mutate() gives this drawable its own state, so the tint does not also change other
        // drawables loaded from the same resource.
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, drawableRes)).mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return drawable;
    }
}

/*
 * Resizes the picture an ImageView shows by swapping in a scaled copy of its bitmap; drawables of
 * other kinds are left alone.
 */
package com.renvato.liga1.f;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageScaler {

    /**
     * Replaces the bitmap shown in the view with a copy scaled to width x height. Nothing changes
     * when either size is 0 or less, or when the view shows no bitmap.
     */
    public static void scale(int width, int height, ImageView view) {
        if (width <= 0 || height <= 0) {
            return;
        }

        Drawable drawable = view.getDrawable();
        // Also covers a view with no image, since instanceof is false for null.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }

        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap == null) {
            return;
        }

        // The filter flag smooths the result. The aspect ratio is not kept, so a 100x50 bitmap
        // scaled to 80x80 is stretched.
        view.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
    }
}

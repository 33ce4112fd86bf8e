/*
 * A Picasso Transformation that shrinks a bitmap to fit inside maxWidth x maxHeight while keeping
 * its aspect ratio, and leaves smaller bitmaps untouched.
 */
package com.renvanex.nrtm.utility;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales a picture down, keeping its aspect ratio, so it fits in maxWidth x maxHeight.
 */
public class BitmapTransform implements Transformation {

    private int maxWidth, maxHeight;

    public BitmapTransform(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // Uses the tighter of the two ratios. For example, 2000x1000 into 500x500 gives min(0.25,
        // 0.5) = 0.25, so the result is 500x250.
        float scale = Math.min((float) maxWidth / source.getWidth(), (float) maxHeight / source.getHeight());
        // A scale of 1 or more means the picture already fits; it is returned as is and never
        // enlarged.
        if (scale >= 1) {
            return source;
        }
        // Math.max(1, ...) stops a very thin picture from rounding down to a zero-pixel side.
        Bitmap result = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        if (result != source) {
            // Picasso expects the input to be recycled when a different bitmap is returned.
            // createScaledBitmap may hand back the same instance, and that one must not be
            // recycled.
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // Picasso caches by this key, so transforms with different bounds are cached separately.
        return maxWidth + "x" + maxHeight;
    }
}

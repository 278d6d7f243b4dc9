/*
 * Renders drawables into ARGB_8888 bitmaps at an optional scale and tints the compound drawables
 * of a TextView.
 */
package com.alrilor.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class DrawableUtility {

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return drawableToBitmap(drawable, 1.0f);
    }

    /**
     * Draws the drawable at its intrinsic size times scale (at least 1 x 1 pixel).
     */
    public static Bitmap drawableToBitmap(Drawable drawable, float scale) {
        // A drawable with no intrinsic size reports -1, and rounding can reach 0. createBitmap
        // rejects sizes below 1, hence the floor of 1. A 24-pixel width at scale 1.5 gives 36.
        int width = Math.max(1, Math.round(drawable.getIntrinsicWidth() * scale));
        int height = Math.max(1, Math.round(drawable.getIntrinsicHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawing uses the drawable's bounds, so matching them to the bitmap makes it fill the
        // bitmap exactly.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Tints every compound drawable of the text view with the color.
     */
    public static void setTextViewDrawableColor(TextView textView, int color) {
        // The array holds start, top, end and bottom, and any slot left unset is null.
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                // SRC_IN keeps the drawable's alpha shape and paints it in the color. The filter
                // sits on the drawable object, so anything else drawing that same instance shows
                // the tint.
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }
}

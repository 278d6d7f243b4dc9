/*
 * Resolves colours and drawables from theme attributes against a private Theme built from the
 * current MarioTheme's style, then applies them to views as backgrounds, text colours, images and
 * tinted compound drawables. Colour lookups go through getColorStateListByAttr, and image lookups
 * call resolveAttribute on the same theme. The tint helpers share createTintDrawable. The theme is
 * fixed when the helper is built, so a helper must be obtained again after MarioTheme.setCurrent
 * to see the new colours.
 */
package com.alrilor.android;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.zenreren.android.AlriLorApplication;

/**
 * Colours and drawables of the current MarioTheme, looked up by theme attribute, so views can
 * be recoloured when the theme changes without being rebuilt.
 */
public class MarioResourceHelper {

    private final Context context;
    /**
     * Built from the context's Resources rather than taken from the context, so the context's own
     * theme has no effect on lookups.
     */
    private final Resources.Theme theme;

    private MarioResourceHelper(Context context) {
        // A null context falls back to the running application, so callers without an activity can
        // still build a helper.
        this.context = context != null ? context : AlriLorApplication.getCurrentApplication();
        this.theme = this.context.getResources().newTheme();
        // MarioTheme.current() is read once here; later theme changes are not seen by this
        // instance.
        this.theme.applyStyle(MarioTheme.current().getStyleRes(), true);
    }

    public static MarioResourceHelper getInstance(Context context) {
        // A new helper is made on each call and nothing is cached, which is how each call picks up
        // the theme current at that moment.
        return new MarioResourceHelper(context);
    }

    /**
     * Null when the theme gives the attribute no value.
     */
    public ColorStateList getColorStateListByAttr(int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs=true follows ?attr and @ references through to their final value.
        if (!theme.resolveAttribute(attr, value, true)) {
            return null;
        }
        // An inline colour such as #FF0000 arrives as a colour-int type and becomes a
        // single-colour list.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return ColorStateList.valueOf(value.data);
        }
        // Otherwise the attribute must name a colour or colour-state-list resource; it is loaded
        // against this theme so the selector's own attribute references resolve the same way.
        return ResourcesCompat.getColorStateList(context.getResources(), value.resourceId, theme);
    }

    public int getColorByAttr(int attr, int defaultColor) {
        ColorStateList colors = getColorStateListByAttr(attr);
        // Only the state list's default colour is used; an unresolved attribute gives
        // defaultColor.
        return colors == null ? defaultColor : colors.getDefaultColor();
    }

    public int getColorByAttr(int attr) {
        // With 0, an unresolved attribute gives fully transparent black (0x00000000).
        return getColorByAttr(attr, 0);
    }

    public void setBackgroundColorByAttr(View view, int attr) {
        view.setBackgroundColor(getColorByAttr(attr));
    }

    public void setTextColorByAttr(TextView view, int attr) {
        view.setTextColor(getColorStateListByAttr(attr));
    }

    public Drawable createTintDrawable(Drawable drawable, ColorStateList colors) {
        // mutate() gives this drawable its own state, so tinting it does not recolour other
        // drawables loaded from the same resource; wrap lets setTintList work on older platform
        // levels.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(tinted, colors);
        return tinted;
    }

    public void setTintImageDrawable(ImageView view, Drawable drawable, ColorStateList colors) {
        view.setImageDrawable(createTintDrawable(drawable, colors));
    }

    public void setTintImageDrawableByAttr(ImageView view, Drawable drawable, int attr) {
        setTintImageDrawable(view, drawable, getColorStateListByAttr(attr));
    }

    /**
     * The attribute names a drawable resource.
     */
    public void setImageResourceByAttr(ImageView view, int attr) {
        TypedValue value = new TypedValue();
        // If the attribute does not resolve, the view keeps its current image.
        if (theme.resolveAttribute(attr, value, true)) {
            view.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), value.resourceId, theme));
        }
    }

    /**
     * Puts the tinted drawable at the left of the input; a null mode keeps the default tint mode.
     */
    public void setTintTextInputEditTextDrawableLeftByAttr(TextInputEditText view, Drawable drawable, int attr, PorterDuff.Mode mode) {
        Drawable tinted = createTintDrawable(drawable, getColorStateListByAttr(attr));
        if (mode != null) {
            DrawableCompat.setTintMode(tinted, mode);
        }
        // The tinted drawable is sized to its intrinsic bounds, and the top, right and bottom
        // compound drawables are cleared.
        view.setCompoundDrawablesWithIntrinsicBounds(tinted, null, null, null);
    }
}

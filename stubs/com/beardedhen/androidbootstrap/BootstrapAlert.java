// Fork of Android-Bootstrap's BootstrapAlert (com.beardedhen:androidbootstrap:2.3.1; the served AAR
// stays for its other views and resources, this class replaces the AAR's BootstrapAlert and its
// inner classes, which no other class of the AAR uses). Own code, written from VIPCodeFragment's
// calls, which also set the message at run time (setMessageText): a box in the brand's colours
// with a bold strong text, the message, and a close button while user-dismissible.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.api.defaults.DefaultBootstrapBrand;

public class BootstrapAlert extends RelativeLayout {
    private final TextView messageView;
    private final TextView closeButton;
    private String strongText;
    private String messageText;

    public BootstrapAlert(Context context) {
        this(context, null);
    }

    public BootstrapAlert(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BootstrapAlert);
        DefaultBootstrapBrand brand = DefaultBootstrapBrand.fromAttributeValue(
                a.getInt(R.styleable.BootstrapAlert_bootstrapBrand, -1));
        strongText = a.getString(R.styleable.BootstrapAlert_strongText);
        messageText = a.getString(R.styleable.BootstrapAlert_messageText);
        boolean dismissible = a.getBoolean(R.styleable.BootstrapAlert_dismissible, false);
        a.recycle();

        float density = getResources().getDisplayMetrics().density;
        int brandColor = brand.defaultFill(context);
        GradientDrawable background = new GradientDrawable();
        // A light tint of the brand colour, edged with the brand colour itself.
        background.setColor(Color.rgb((Color.red(brandColor) + 4 * 255) / 5,
                (Color.green(brandColor) + 4 * 255) / 5, (Color.blue(brandColor) + 4 * 255) / 5));
        background.setStroke((int) density, brandColor);
        background.setCornerRadius(4 * density);
        setBackground(background);
        int pad = (int) (12 * density);
        setPadding(pad, pad, pad, pad);
        int textColor = Color.rgb(Color.red(brandColor) * 3 / 5, Color.green(brandColor) * 3 / 5,
                Color.blue(brandColor) * 3 / 5);

        closeButton = new TextView(context);
        closeButton.setId(View.generateViewId());
        closeButton.setText("\u00d7");
        closeButton.setTextColor(textColor);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        closeButton.setPadding(pad, 0, 0, 0);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setVisibility(GONE);
                        setAlpha(1f);
                    }
                }).start();
            }
        });
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        closeParams.addRule(CENTER_VERTICAL);
        addView(closeButton, closeParams);

        messageView = new TextView(context);
        messageView.setTextColor(textColor);
        LayoutParams messageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        messageParams.addRule(LEFT_OF, closeButton.getId());
        messageParams.addRule(CENTER_VERTICAL);
        // With the close button gone, the message reaches the right edge.
        messageParams.alignWithParent = true;
        addView(messageView, messageParams);

        setUserDismissible(dismissible);
        updateText();
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
        updateText();
    }

    public void setUserDismissible(boolean userDismissible) {
        closeButton.setVisibility(userDismissible ? VISIBLE : GONE);
    }

    private void updateText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (strongText != null && !strongText.isEmpty()) {
            text.append(strongText).append(' ');
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, strongText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (messageText != null) {
            text.append(messageText);
        }
        messageView.setText(text);
    }
}

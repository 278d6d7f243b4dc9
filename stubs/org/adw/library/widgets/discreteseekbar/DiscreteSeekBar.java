// Stand-in for DiscreteSeekBar (org.adw.library.widgets:discreteseekbar), which no registry serves.
// Own code, written from SpeedTestWrapperActivity's calls: a SeekBar over whole values from
// android:min to android:max (start value android:progress), reporting values, not offsets.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private int min;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The framework reads android:min only from API 26, so the range is kept from 0 here.
        int max = 100;
        int value = 0;
        if (attrs != null) {
            min = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
            max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
            value = attrs.getAttributeIntValue(ANDROID_NS, "progress", min);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setMin(0);
        }
        setMax(Math.max(0, max - min));
        setProgress(value - min);
    }

    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(DiscreteSeekBar.this, progress + min, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }
}

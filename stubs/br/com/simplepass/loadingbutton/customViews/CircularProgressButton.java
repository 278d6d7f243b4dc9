// Stand-in for loading-button-android's CircularProgressButton (br.com.simplepass:loading-button-android),
// which no registry serves. Own code, written from the app's calls: a button that hides its text
// and shows a spinning arc while a request runs.
package br.com.simplepass.loadingbutton.customViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Keeps the button's size and draws a 270-degree arc, 60% of its shorter side, turning once a
 * second over the hidden label, where the library morphs the button into a circle; revertAnimation
 * here calls its callback at once, spinning or not, rather than after a morph back.
 */
public class CircularProgressButton extends AppCompatButton {
    private final Paint spinnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private ValueAnimator spinner;
    private CharSequence savedText;
    private float angle;

    public CircularProgressButton(Context context) {
        this(context, null);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinnerPaint.setStyle(Paint.Style.STROKE);
        spinnerPaint.setStrokeCap(Paint.Cap.ROUND);
        spinnerPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        spinnerPaint.setColor(getCurrentTextColor());
    }

    public void setSpinningBarColor(int color) {
        spinnerPaint.setColor(color);
        invalidate();
    }

    /** Replaces the label with a spinning arc; clicks are ignored until revertAnimation. */
    public void startAnimation() {
        if (spinner != null) {
            return;
        }
        savedText = getText();
        setText("");
        setClickable(false);
        spinner = ValueAnimator.ofFloat(0f, 360f);
        spinner.setDuration(1000);
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinner.start();
    }

    /** Stops the spinner, restores the label, then runs onAnimationEnd. */
    public void revertAnimation(Function0<Unit> onAnimationEnd) {
        if (spinner != null) {
            spinner.cancel();
            spinner = null;
            setText(savedText);
            setClickable(true);
            invalidate();
        }
        if (onAnimationEnd != null) {
            onAnimationEnd.invoke();
        }
    }

    public void dispose() {
        if (spinner != null) {
            spinner.cancel();
            spinner = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (spinner != null) {
            float size = Math.min(getWidth(), getHeight()) * 0.6f;
            float left = (getWidth() - size) / 2f;
            float top = (getHeight() - size) / 2f;
            arcBounds.set(left, top, left + size, top + size);
            canvas.drawArc(arcBounds, angle, 270f, false, spinnerPaint);
        }
    }
}

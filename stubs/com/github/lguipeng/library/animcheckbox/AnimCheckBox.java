// Stand-in for lguipeng's AnimCheckBox (com.github.lguipeng.library.animcheckbox), which no registry
// serves. Own code, written from DomainNameRuleAdapter's calls: a round check box whose fill and
// tick grow in when checked. Taps go to the row that holds it.
package com.github.lguipeng.library.animcheckbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class AnimCheckBox extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private float fraction;
    private ValueAnimator animator;

    public AnimCheckBox(Context context) {
        this(context, null);
    }

    /**
     * Unlike lguipeng's AnimCheckBox, which implements Checkable and toggles itself when clicked,
     * this stub sets up no click handling and keeps no checked flag. A tap therefore goes to the
     * row that holds it, and only the fill fraction records the state.
     */
    public AnimCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        circlePaint.setColor(a.getColor(0, 0xFF2196F3));
        a.recycle();
        circlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        tickPaint.setColor(0xFFFFFFFF);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    public void setChecked(boolean checked, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        float target = checked ? 1f : 0f;
        if (!animate) {
            fraction = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - circlePaint.getStrokeWidth();
        circlePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, r, circlePaint);
        if (fraction > 0f) {
            circlePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, r * fraction, circlePaint);
            tick.reset();
            tick.moveTo(cx - r * 0.45f, cy);
            tick.lineTo(cx - r * 0.1f, cy + r * 0.35f);
            tick.lineTo(cx + r * 0.45f, cy - r * 0.3f);
            tickPaint.setAlpha((int) (255 * fraction));
            canvas.drawPath(tick, tickPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }
}

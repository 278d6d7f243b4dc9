// Part of the TourGuide stand-in (tourguide.tourguide), own code: the full-window layer of one tour
// step. It dims everything but the target, draws the pointer dot, and places the tooltip on the
// target's side named by the tooltip's gravity.
package tourguide.tourguide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lays out and draws one full-window tour step: the tooltip box is measured to at most four fifths
 * of the layer's width, and each layout rebuilds the hole from the target's window position
 * relative to this layer. A missing or unlaid target gives a zero-size hole at the centre. The box
 * goes beside the hole and is clamped inside the layer. Drawing fills an even-odd path so the hole
 * stays clear, then puts the pointer as a faint and a solid circle at the hole's centre or the
 * edge its gravity names. With click-through, a press inside the hole is declined so it reaches
 * the target; other touches are consumed, and a lift calls the overlay's listener if one is set.
 */
class TourGuideView extends FrameLayout {
    private final View target;
    private final Pointer pointer;
    private final Overlay overlay;
    private final boolean clickThroughTarget;
    private final int toolTipGravity;
    private final LinearLayout toolTipView;
    private final Rect hole = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dim = new Path();
    private final float density;

    TourGuideView(Context context, View target, ToolTip toolTip, Overlay overlay, Pointer pointer,
                  boolean clickThroughTarget) {
        super(context);
        this.target = target;
        this.pointer = pointer;
        this.overlay = overlay;
        this.clickThroughTarget = clickThroughTarget;
        density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        toolTipView = new LinearLayout(context);
        toolTipView.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (12 * density);
        toolTipView.setPadding(pad, pad, pad, pad);
        toolTipGravity = toolTip != null ? toolTip.gravity : Gravity.BOTTOM;
        if (toolTip != null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(toolTip.backgroundColor);
            background.setCornerRadius(6 * density);
            toolTipView.setBackground(background);
            addText(toolTip.title, true);
            addText(toolTip.description, false);
            if (toolTip.onClickListener != null) {
                toolTipView.setOnClickListener(toolTip.onClickListener);
            }
            addView(toolTipView);
        }
    }

    private void addText(String text, boolean bold) {
        if (text == null || text.isEmpty()) {
            return;
        }
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        toolTipView.addView(view);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        toolTipView.measure(MeasureSpec.makeMeasureSpec(width * 4 / 5, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (target != null && target.getWidth() > 0) {
            int[] targetAt = new int[2];
            int[] selfAt = new int[2];
            target.getLocationInWindow(targetAt);
            getLocationInWindow(selfAt);
            int x = targetAt[0] - selfAt[0];
            int y = targetAt[1] - selfAt[1];
            hole.set(x, y, x + target.getWidth(), y + target.getHeight());
        } else {
            hole.set(getWidth() / 2, getHeight() / 2, getWidth() / 2, getHeight() / 2);
        }
        int w = toolTipView.getMeasuredWidth();
        int h = toolTipView.getMeasuredHeight();
        int margin = (int) (8 * density);
        int tx = hole.centerX() - w / 2;
        int ty = hole.bottom + margin;
        switch (toolTipGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                ty = hole.top - h - margin;
                break;
            case Gravity.CENTER_VERTICAL:
                ty = hole.centerY() - h / 2;
                break;
        }
        switch (Gravity.getAbsoluteGravity(toolTipGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                tx = hole.left - w - margin;
                ty = (toolTipGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0 ? hole.centerY() - h / 2 : ty;
                break;
            case Gravity.RIGHT:
                tx = hole.right + margin;
                ty = (toolTipGravity & Gravity.VERTICAL_GRAVITY_MASK) == 0 ? hole.centerY() - h / 2 : ty;
                break;
        }
        tx = Math.max(0, Math.min(tx, getWidth() - w));
        ty = Math.max(0, Math.min(ty, getHeight() - h));
        toolTipView.layout(tx, ty, tx + w, ty + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dim.reset();
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dim.addRect(hole.left, hole.top, hole.right, hole.bottom, Path.Direction.CW);
        paint.setColor(overlay != null && overlay.backgroundColor != null ? overlay.backgroundColor : 0x99000000);
        canvas.drawPath(dim, paint);
        if (pointer != null) {
            float px = hole.centerX();
            float py = hole.centerY();
            int horizontal = Gravity.getAbsoluteGravity(pointer.gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vertical = pointer.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            px = horizontal == Gravity.LEFT ? hole.left : horizontal == Gravity.RIGHT ? hole.right : px;
            py = vertical == Gravity.TOP ? hole.top : vertical == Gravity.BOTTOM ? hole.bottom : py;
            paint.setColor(pointer.color);
            paint.setAlpha(90);
            canvas.drawCircle(px, py, 16 * density, paint);
            paint.setAlpha(255);
            canvas.drawCircle(px, py, 8 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickThroughTarget && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && hole.contains((int) event.getX(), (int) event.getY())) {
            // Not taken here, so the touch reaches the target under this layer.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && overlay != null && overlay.onClickListener != null) {
            overlay.onClickListener.onClick(this);
        }
        return true;
    }
}

/*
 * Keeps up to 30 integer readings in arrival order and draws them as a polyline, optionally over a
 * faint 4 by 4 grid. setReading appends a reading and drops the oldest past 30 but does not
 * redraw, while clearSpeeds empties the list and redraws. Heights are scaled to the largest
 * reading, or to 1 if that is larger.
 */
package com.alrilor.android.customview.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * Draws the last readings as a line over a grid, scaled to the largest of them. The newest
 * reading is at the right edge.
 */
public class GridGraphView extends View {
    private static final int MAX_READINGS = 30;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected boolean drawGrid = true;
    private final LinkedList<Integer> readings = new LinkedList<>();

    public GridGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
    }

    /**
     * The new reading appears only on the next redraw.
     */
    public void setReading(int reading) {
        readings.add(reading);
        if (readings.size() > MAX_READINGS) {
            readings.removeFirst();
        }
    }

    public void clearSpeeds() {
        readings.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 30 slots leave 29 gaps, so step is the x distance between readings; for example, a 290
        // px wide view gives 10 px.
        float w = getWidth(), h = getHeight(), step = w / (MAX_READINGS - 1);
        if (drawGrid) {
            paint.setAlpha(60);
            for (int i = 1; i < 4; i++) {
                canvas.drawLine(0, h * i / 4, w, h * i / 4, paint);
                canvas.drawLine(w * i / 4, 0, w * i / 4, h, paint);
            }
            paint.setAlpha(255);
        }
        // Starting at 1 keeps the divisor non-zero when every reading is 0 or negative.
        int max = 1;
        for (int r : readings) {
            max = Math.max(max, r);
        }
        // The first point is placed so that the last lands at x = w; with 3 readings and a step of
        // 10 on 290 px, x starts at 270. lastY of -1 means there is no previous point yet.
        float x = w - step * (readings.size() - 1), lastY = -1;
        for (int r : readings) {
            // A reading equal to max maps to y 0 (the top) and 0 maps to h; for example, h 100, r
            // 5 and max 10 give 50.
            float y = h - h * r / max;
            if (lastY >= 0) {
                canvas.drawLine(x - step, lastY, x, y, paint);
            }
            lastY = y;
            x += step;
        }
    }
}

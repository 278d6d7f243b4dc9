// Stand-in for Sharp's OnSvgElementListener (com.pixplicity.sharp), which no registry serves. Own
// code, written from PinView's listener. Each shape reaches it as an android.graphics.Path.
package com.pixplicity.sharp;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public interface OnSvgElementListener {
    void onSvgStart(Canvas canvas, RectF bounds);

    void onSvgEnd(Canvas canvas, RectF bounds);

    /** Called before a shape is drawn; the paint may be changed, the returned element is drawn. */
    <T> T onSvgElement(String id, T element, RectF elementBounds, Canvas canvas, RectF canvasBounds, Paint paint);

    <T> void onSvgElementDrawn(String id, T element, Canvas canvas, Paint paint);
}

// Stand-in for Sharp (com.pixplicity.sharp), which no registry serves. Own code, written from the
// app's calls: reads the app's plain SVGs from a raw resource (svg width/height, with the viewBox
// at 0 0 width height; rect and polygon filled with a #RRGGBB colour) and draws them in a
// Drawable, letting the listener see each shape.
package com.pixplicity.sharp;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Only rect and polygon elements are drawn, filled and without stroke, and the picture is scaled
 * from the svg width and height alone; Sharp itself reads full SVG, including path, circle and
 * line elements, the viewBox, styles and transforms.
 */
public class Sharp {
    private final List<Shape> shapes = new ArrayList<>();
    private float width;
    private float height;
    private OnSvgElementListener listener;

    private static class Shape {
        String id;
        Path path;
        int fill;
    }

    public static Sharp loadResource(Resources resources, int rawResId) {
        Sharp sharp = new Sharp();
        try (InputStream in = resources.openRawResource(rawResId)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            sharp.parse(parser);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read SVG resource " + rawResId, e);
        }
        return sharp;
    }

    public void setOnElementListener(OnSvgElementListener listener) {
        this.listener = listener;
    }

    public Drawable getDrawable() {
        return new SvgDrawable();
    }

    private void parse(XmlPullParser parser) throws Exception {
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("svg".equals(name)) {
                // Width and height must be plain numbers here: a unit such as px, which SVG
                // allows, makes parseFloat throw, and loadResource then fails.
                width = attr(parser, "width");
                height = attr(parser, "height");
                continue;
            }
            // Shapes inside a g element are still read, as the loop visits every start tag, but
            // the group's transform and attributes are not applied.
            Path path = new Path();
            if ("rect".equals(name)) {
                float x = attr(parser, "x");
                float y = attr(parser, "y");
                path.addRect(x, y, x + attr(parser, "width"), y + attr(parser, "height"), Path.Direction.CW);
            } else if ("polygon".equals(name)) {
                String[] p = parser.getAttributeValue(null, "points").trim().split("[\\s,]+");
                path.moveTo(Float.parseFloat(p[0]), Float.parseFloat(p[1]));
                for (int i = 2; i + 1 < p.length; i += 2) {
                    path.lineTo(Float.parseFloat(p[i]), Float.parseFloat(p[i + 1]));
                }
                path.close();
            } else {
                continue;
            }
            Shape shape = new Shape();
            shape.id = parser.getAttributeValue(null, "id");
            shape.path = path;
            // A shape with no fill attribute, or with fill="none", makes Color.parseColor throw,
            // so loadResource fails with IllegalArgumentException; in SVG a missing fill means
            // black and none means no fill.
            shape.fill = Color.parseColor(parser.getAttributeValue(null, "fill"));
            shapes.add(shape);
        }
    }

    private static float attr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? 0f : Float.parseFloat(value);
    }

    private class SvgDrawable extends Drawable {
        private int alpha = 255;
        private ColorFilter colorFilter;

        @Override
        public int getIntrinsicWidth() {
            return Math.round(width);
        }

        @Override
        public int getIntrinsicHeight() {
            return Math.round(height);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            if (b.isEmpty() || width <= 0 || height <= 0) {
                return;
            }
            canvas.save();
            canvas.translate(b.left, b.top);
            canvas.scale(b.width() / width, b.height() / height);
            RectF canvasBounds = new RectF(0, 0, width, height);
            if (listener != null) {
                listener.onSvgStart(canvas, canvasBounds);
            }
            for (Shape shape : shapes) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(shape.fill);
                Path path = shape.path;
                if (listener != null) {
                    RectF bounds = new RectF();
                    path.computeBounds(bounds, true);
                    path = listener.onSvgElement(shape.id, path, bounds, canvas, canvasBounds, paint);
                }
                if (path == null) {
                    continue;
                }
                paint.setAlpha(paint.getAlpha() * alpha / 255);
                paint.setColorFilter(colorFilter);
                canvas.drawPath(path, paint);
                if (listener != null) {
                    listener.onSvgElementDrawn(shape.id, path, canvas, paint);
                }
            }
            if (listener != null) {
                listener.onSvgEnd(canvas, canvasBounds);
            }
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            this.colorFilter = colorFilter;
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

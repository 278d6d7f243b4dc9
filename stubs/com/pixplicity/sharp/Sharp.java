// Stand-in for Sharp (com.pixplicity.sharp), which no registry serves. Own code, written from the
// app's calls: reads a plain SVG from a raw resource (svg width/height/viewBox; g, rect, circle,
// ellipse, line, polyline, polygon and path with M/L/H/V/C/Q/Z; fill, stroke, stroke-width, also
// inside style; no transforms) and draws it in a Drawable, letting the listener see each shape.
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
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Sharp {
    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d*\\.\\d+|\\d+\\.?)(?:[eE][-+]?\\d+)?");
    private static final Pattern PATH_TOKEN = Pattern.compile("[MmLlHhVvCcQqZz]|[-+]?(?:\\d*\\.\\d+|\\d+\\.?)(?:[eE][-+]?\\d+)?");

    private final List<Shape> shapes = new ArrayList<>();
    private float width;
    private float height;
    private final RectF viewBox = new RectF();
    private OnSvgElementListener listener;

    private static class Style {
        Integer fill = Color.BLACK;
        Integer stroke;
        float strokeWidth = 1f;

        Style copy() {
            Style s = new Style();
            s.fill = fill;
            s.stroke = stroke;
            s.strokeWidth = strokeWidth;
            return s;
        }
    }

    private static class Shape {
        String id;
        Path path;
        Style style;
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
        Deque<Style> styles = new ArrayDeque<>();
        styles.push(new Style());
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.END_TAG && ("g".equals(parser.getName()) || "svg".equals(parser.getName()))) {
                styles.pop();
            }
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            Style style = readStyle(parser, styles.peek());
            if ("svg".equals(name)) {
                readSize(parser);
                styles.push(style);
            } else if ("g".equals(name)) {
                styles.push(style);
            } else {
                Path path = readPath(parser, name);
                if (path != null) {
                    Shape shape = new Shape();
                    shape.id = parser.getAttributeValue(null, "id");
                    shape.path = path;
                    shape.style = style;
                    shapes.add(shape);
                }
            }
        }
    }

    private void readSize(XmlPullParser parser) {
        width = number(parser.getAttributeValue(null, "width"), 0f);
        height = number(parser.getAttributeValue(null, "height"), 0f);
        String box = parser.getAttributeValue(null, "viewBox");
        if (box != null) {
            float[] v = numbers(box);
            if (v.length == 4) {
                viewBox.set(v[0], v[1], v[0] + v[2], v[1] + v[3]);
            }
        }
        if (viewBox.isEmpty()) {
            viewBox.set(0, 0, width, height);
        }
        if (width <= 0 || height <= 0) {
            width = viewBox.width();
            height = viewBox.height();
        }
    }

    private static Style readStyle(XmlPullParser parser, Style parent) {
        Style style = parent.copy();
        applyStyle(style, "fill", parser.getAttributeValue(null, "fill"));
        applyStyle(style, "stroke", parser.getAttributeValue(null, "stroke"));
        applyStyle(style, "stroke-width", parser.getAttributeValue(null, "stroke-width"));
        String inline = parser.getAttributeValue(null, "style");
        if (inline != null) {
            for (String declaration : inline.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon > 0) {
                    applyStyle(style, declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                }
            }
        }
        return style;
    }

    private static void applyStyle(Style style, String property, String value) {
        if (value == null) {
            return;
        }
        if ("fill".equals(property)) {
            style.fill = color(value);
        } else if ("stroke".equals(property)) {
            style.stroke = color(value);
        } else if ("stroke-width".equals(property)) {
            style.strokeWidth = number(value, style.strokeWidth);
        }
    }

    private static Integer color(String value) {
        value = value.trim();
        if (value.equals("none") || value.isEmpty()) {
            return null;
        }
        if (value.startsWith("#") && value.length() == 4) {
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2)
                    + value.charAt(3) + value.charAt(3);
        }
        float[] c = numbers(value);
        if (value.startsWith("rgb(") && c.length == 3) {
            return Color.rgb((int) c[0], (int) c[1], (int) c[2]);
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    private static float number(String value, float fallback) {
        if (value == null) {
            return fallback;
        }
        Matcher m = NUMBER.matcher(value);
        return m.find() ? Float.parseFloat(m.group()) : fallback;
    }

    private static float[] numbers(String value) {
        List<Float> list = new ArrayList<>();
        Matcher m = NUMBER.matcher(value);
        while (m.find()) {
            list.add(Float.parseFloat(m.group()));
        }
        float[] result = new float[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    private static float attr(XmlPullParser parser, String name) {
        return number(parser.getAttributeValue(null, name), 0f);
    }

    private static Path readPath(XmlPullParser parser, String name) {
        Path path = new Path();
        switch (name) {
            case "rect":
                path.addRect(attr(parser, "x"), attr(parser, "y"), attr(parser, "x") + attr(parser, "width"),
                        attr(parser, "y") + attr(parser, "height"), Path.Direction.CW);
                return path;
            case "circle":
                path.addCircle(attr(parser, "cx"), attr(parser, "cy"), attr(parser, "r"), Path.Direction.CW);
                return path;
            case "ellipse":
                path.addOval(new RectF(attr(parser, "cx") - attr(parser, "rx"), attr(parser, "cy") - attr(parser, "ry"),
                        attr(parser, "cx") + attr(parser, "rx"), attr(parser, "cy") + attr(parser, "ry")), Path.Direction.CW);
                return path;
            case "line":
                path.moveTo(attr(parser, "x1"), attr(parser, "y1"));
                path.lineTo(attr(parser, "x2"), attr(parser, "y2"));
                return path;
            case "polygon":
            case "polyline":
                float[] p = numbers(String.valueOf(parser.getAttributeValue(null, "points")));
                for (int i = 0; i + 1 < p.length; i += 2) {
                    if (i == 0) {
                        path.moveTo(p[0], p[1]);
                    } else {
                        path.lineTo(p[i], p[i + 1]);
                    }
                }
                if ("polygon".equals(name)) {
                    path.close();
                }
                return path;
            case "path":
                String d = parser.getAttributeValue(null, "d");
                return d == null ? null : pathData(d);
            default:
                return null;
        }
    }

    /** Parses path data with the commands M L H V C Q Z, absolute or relative. */
    private static Path pathData(String d) {
        Path path = new Path();
        List<String> tokens = new ArrayList<>();
        Matcher m = PATH_TOKEN.matcher(d);
        while (m.find()) {
            tokens.add(m.group());
        }
        float x = 0, y = 0, startX = 0, startY = 0;
        char command = 'M';
        int i = 0;
        while (i < tokens.size()) {
            String token = tokens.get(i);
            if (Character.isLetter(token.charAt(0))) {
                command = token.charAt(0);
                i++;
                if (command == 'Z' || command == 'z') {
                    path.close();
                    x = startX;
                    y = startY;
                }
                continue;
            }
            boolean rel = Character.isLowerCase(command);
            float ox = rel ? x : 0, oy = rel ? y : 0;
            switch (Character.toUpperCase(command)) {
                case 'M':
                    x = ox + f(tokens, i++);
                    y = oy + f(tokens, i++);
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    // Further pairs after a moveto are lines.
                    command = rel ? 'l' : 'L';
                    break;
                case 'L':
                    x = ox + f(tokens, i++);
                    y = oy + f(tokens, i++);
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = ox + f(tokens, i++);
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = oy + f(tokens, i++);
                    path.lineTo(x, y);
                    break;
                case 'C':
                    float c1x = ox + f(tokens, i++), c1y = oy + f(tokens, i++);
                    float c2x = ox + f(tokens, i++), c2y = oy + f(tokens, i++);
                    x = ox + f(tokens, i++);
                    y = oy + f(tokens, i++);
                    path.cubicTo(c1x, c1y, c2x, c2y, x, y);
                    break;
                case 'Q':
                    float qx = ox + f(tokens, i++), qy = oy + f(tokens, i++);
                    x = ox + f(tokens, i++);
                    y = oy + f(tokens, i++);
                    path.quadTo(qx, qy, x, y);
                    break;
                default:
                    i++;
            }
        }
        return path;
    }

    private static float f(List<String> tokens, int i) {
        return i < tokens.size() && !Character.isLetter(tokens.get(i).charAt(0)) ? Float.parseFloat(tokens.get(i)) : 0f;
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
            if (b.isEmpty() || viewBox.isEmpty()) {
                return;
            }
            canvas.save();
            canvas.translate(b.left, b.top);
            canvas.scale(b.width() / viewBox.width(), b.height() / viewBox.height());
            canvas.translate(-viewBox.left, -viewBox.top);
            RectF canvasBounds = new RectF(viewBox);
            if (listener != null) {
                listener.onSvgStart(canvas, canvasBounds);
            }
            for (Shape shape : shapes) {
                if (shape.style.fill != null) {
                    drawShape(canvas, canvasBounds, shape, Paint.Style.FILL, shape.style.fill);
                }
                if (shape.style.stroke != null) {
                    drawShape(canvas, canvasBounds, shape, Paint.Style.STROKE, shape.style.stroke);
                }
            }
            if (listener != null) {
                listener.onSvgEnd(canvas, canvasBounds);
            }
            canvas.restore();
        }

        private void drawShape(Canvas canvas, RectF canvasBounds, Shape shape, Paint.Style paintStyle, int color) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(paintStyle);
            paint.setColor(color);
            paint.setStrokeWidth(shape.style.strokeWidth);
            Path path = shape.path;
            if (listener != null) {
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                path = listener.onSvgElement(shape.id, path, bounds, canvas, canvasBounds, paint);
            }
            if (path == null) {
                return;
            }
            paint.setAlpha(paint.getAlpha() * alpha / 255);
            paint.setColorFilter(colorFilter);
            canvas.drawPath(path, paint);
            if (listener != null) {
                listener.onSvgElementDrawn(shape.id, path, canvas, paint);
            }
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

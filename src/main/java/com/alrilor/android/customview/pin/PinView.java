/*
 * Draws pin bitmaps on top of a zoomable image at points given in source-image coordinates.
 * setPins stores the points, and for each one it loads an SVG pin and renders a bitmap from it;
 * both are kept in maps keyed by the same PointF. onDraw maps each point into view coordinates and
 * draws its bitmap there. changePinColor re-renders one point's bitmap with a fill colour. Both
 * maps are rebuilt from scratch on each setPins call, so recolouring is lost when the pins are
 * replaced.
 */
package com.alrilor.android.customview.pin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zenreren.android.R;
import com.alrilor.android.util.DrawableUtility;
import com.pixplicity.sharp.OnSvgElementListener;
import com.pixplicity.sharp.Sharp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinView extends SubsamplingScaleImageView {
	/**
	 * Rendered pin bitmaps keyed by source point; onDraw reads only this map.
	 */
	private Map<PointF, Bitmap> pins;
	/**
	 * The SVG is kept for each point so that point's pin can be re-rendered in a new colour later.
	 */
	private Map<PointF, Sharp> svgs;
	/**
	 * Points in source-image coordinates. They are null until setPins runs, so the constructor's
	 * initialise call leaves both maps empty.
	 */
	private List<PointF> positions;

	public PinView(Context context) {
		this(context, null);
	}

	public PinView(Context context, AttributeSet attr) {
		super(context, attr);
		initialise();
	}

	private void initialise() {
		float density = getResources().getDisplayMetrics().densityDpi;
		pins = new HashMap<>();
		svgs = new HashMap<>();
		if (positions != null) {
			for (PointF position : positions) {
				// Each point loads its own Sharp instance, so recolouring one pin does not change
				// the listener of any other pin.
				Sharp sharp = Sharp.loadResource(getResources(), R.raw.map_pin_green);
				Bitmap pin = DrawableUtility.drawableToBitmap(sharp.getDrawable(), 0.1f);
				// Scale factor relative to 420 dpi: at densityDpi 480, w is about 1.14, so a
				// rendered pin 100 pixels wide becomes 114 pixels; at 420 dpi it stays 100.
				float w = density / 420f;
				Bitmap scaledPin = Bitmap.createScaledBitmap(pin, (int)(pin.getWidth() * w),
					(int)(pin.getHeight() * w), true);
				svgs.put(position, sharp);
				pins.put(position, scaledPin);
				// Installs a listener that keeps the SVG's own colours; it runs after rendering,
				// so it only affects later renders of this Sharp.
				reloadSvg(sharp, false, 0);
			}
		}
	}

	/**
	 * Sets a listener that, when customColored is true, sets every FILL-style paint to color as
	 * each element is drawn; stroke paints and null paints keep their colours. The listener
	 * replaces any earlier one, so the latest call decides the colours of the next render.
	 */
	public static void reloadSvg(Sharp sharp, boolean customColored, final int color) {
		sharp.setOnElementListener(new OnSvgElementListener() {
			@Override
			public <T> T onSvgElement(@Nullable String s, @NonNull T t, @Nullable RectF rectF,
			                          @NonNull Canvas canvas, @Nullable RectF rectF1, @Nullable Paint paint) {
				if (customColored) {
					if (paint != null && paint.getStyle() == Paint.Style.FILL) {
						paint.setColor(color);
					}
				}
				return t;
			}
			@Override
			public <T> void onSvgElementDrawn(@Nullable String s, @NonNull T t, @NonNull Canvas canvas, @Nullable Paint paint) {

			}
			@Override
			public void onSvgStart(@NonNull Canvas canvas, @Nullable RectF rectF) {
				// Do nothing.
			}

			@Override
			public void onSvgEnd(@NonNull Canvas canvas, @Nullable RectF rectF) {
				// Do nothing.
			}
		});
	}

	public void changePinColor(PointF position, @ColorInt int color) {
		if (position != null) {
			// Only points in the latest setPins list are recoloured; any other point returns
			// without a change.
			if (positions != null && positions.contains(position)) {
				Sharp sharp = svgs.get(position);
				if (sharp == null) {
					return;
				}

				// The listener must be in place before getDrawable, so that the new render picks
				// up the colour.
				reloadSvg(sharp, true, color);

				Bitmap pin = DrawableUtility.drawableToBitmap(sharp.getDrawable(), 0.1f);
				float density = getResources().getDisplayMetrics().densityDpi;
				float w = density / 420f;
				Bitmap scaledPin = Bitmap.createScaledBitmap(pin, (int)(pin.getWidth() * w), (int)(pin.getHeight() * w), true);
				// Replaces the old bitmap for this point; this method does not invalidate, so the
				// change shows on the next onDraw.
				pins.put(position, scaledPin);
			}
		}
	}

	public List<PointF> getPin() {
		return positions;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Pins are skipped until the base image reports ready, because their view positions depend
		// on the image's current mapping.
		if (!isReady()) {
			return;
		}

		if (positions != null && positions.size() > 0) {
			for (PointF position : positions) {
				Bitmap bmpPin = pins.get(position);
				if (bmpPin != null) {
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					PointF viewCoord = sourceToViewCoord(position);
					float vX = viewCoord.x;
					float vY = viewCoord.y;
					// The offsets put the bitmap's bottom centre on the point: a 40x60 pin at view
					// (200,300) is drawn from (180,240), so its tip sits on the point.
					canvas.drawBitmap(bmpPin,
						vX - (bmpPin.getWidth() / 2),
						vY - bmpPin.getHeight(), paint);
				}
			}
		}
	}

	public void setPins(List<PointF> positions) {
		this.positions = positions;
		// initialise replaces both maps first, then invalidate requests a redraw with the new
		// pins.
		initialise();
		invalidate();
	}
}

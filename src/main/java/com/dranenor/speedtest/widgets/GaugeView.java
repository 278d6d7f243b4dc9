/*
 * Draws a speedometer-style dial. The outer ViewGroup holds an inner GaugeDisplay (dim and lit
 * dial images, seven scale labels, unit label, needle hub, dim hub light) plus a needle image and
 * a lit hub light, and places all of them by hand in onLayout. setSpeedUnit loads an {angle, speed
 * step} table and matching label texts. setSpeed then maps a speed to an angle with speedToAngle
 * and rotates the needle and hub light by posting only the change from their last angle. The fade
 * methods of both classes share needleAlpha and litAlpha as the start values of the next fade.
 */
package com.dranenor.speedtest.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenreren.android.AlriLorApplication;
import com.zenreren.android.R;
import com.alrilor.android.util.Logger;
import com.dranenor.speedtest.utils.AnimationFactory;
import com.dranenor.speedtest.utils.FontFactory;
import com.dranenor.speedtest.utils.Frame;
import com.dranenor.speedtest.utils.SpeedUnit;
import com.dranenor.speedtest.utils.StringUtils;

import java.text.DecimalFormat;

public class GaugeView extends ViewGroup {
    public static final String LOGTAG = "GaugeView";
    public static double piOver180 = 0.0D;
    /**
     * Set by every onLayout and cleared by reset, so reset rewinds the needle at most once per
     * layout pass.
     */
    public boolean laidOut = false;
    /**
     * Origin for the scale labels: centerX is half the view width and baseY sits 19 scaled units
     * above the bottom. Both stay -1 until onLayout sees a size change.
     */
    public float centerX = -1.0F;
    public float baseY = -1.0F;
    /**
     * -1 marks "not yet loaded"; onFinishInflate and setupView fill it from getScaleFromNorm. It
     * scales the needle drawable and both the needle and needle hub matrices, and being static it
     * is shared by every GaugeView.
     */
    public static float normScale = 0.0F;
    public static DecimalFormat mZeroPlaceFormat;
    public static DecimalFormat mOnePlaceFormat;
    public static DecimalFormat mTwoPlaceFormat;
    public GaugeDisplay display;
    public ImageView mGaugeNeedle;
    public ImageView hubLight;
    public Frame hubFrame;
    public Matrix needleMatrix;
    public Matrix hubLightMatrix;
    public Matrix needleHubMatrix;
    public int mSpeed = 0;
    public float mGaugeAngle = 0.0F;
    public SpeedUnit mSpeedUnit = SpeedUnit.kbps;
    /**
     * Alpha the lit dial was last faded to; startDim and startTurnOn use it as the start of their
     * next fade, so a new fade picks up where the previous one ended.
     */
    public float litAlpha = 0.0F;
    /**
     * Start value for fades of the needle, label layer and unit label. dimGauge, turnOnGauge and
     * the inner startDim all write it, so the order of those calls decides where each fade begins.
     */
    public float needleAlpha = 0.4F;
    public LinearLayout bloomContainer;
    public ImageView arcBloom;
    public ImageView mirroredArcBloom;
    public ImageView armBloom;
    public ImageView mirroredArmBloom;
    /**
     * rotateHub does nothing until onLayout sets this, because hubPivotX and hubPivotY are -1
     * before then.
     */
    public boolean layoutDone = false;
    /**
     * Angle already posted onto needleMatrix; rotateImage posts only the difference, so code that
     * rebuilds needleMatrix has to zero this as well, as reset does.
     */
    public float needleRotation = 0.0F;

    /**
     * Multiplies each label's scaled offset in layoutLabel, pushing labels 18% further out than
     * the offsets given in layoutLabels.
     */
    public float labelRadiusScale = 1.18F;
    /**
     * Needle rotation point inside the needle view, set in onLayout: the horizontal middle of the
     * needle frame and 130 scaled units down from its top.
     */
    public float pivotX = -1.0F;
    public float pivotY = -1.0F;
    public float hubRotation = 0.0F;
    public float hubPivotX = -1.0F;
    public float hubPivotY = -1.0F;
    /**
     * Set once the bloom overlay has been built; from then on every onLayout stretches
     * bloomContainer over the whole view.
     */
    public boolean introActive = false;
    /**
     * Intrinsic widths of the bloom images, used to shift the mirrored copies back into their box
     * after the -1 horizontal scale.
     */
    public float arcWidth = -1.0F;
    public float armWidth = -1.0F;
    // Each entry is {angle, speed}; speeds are in steps of 128.
    public static int[][] mGaugeSpeedsAndAngles = null;
    public static final int GAUGESPEEDANDANGLES_ANGLE_INDEX = 0;
    public static final int GAUGESPEEDANDANGLES_SPEED_INDEX = 1;

    static {
        Logger.getLogger(GaugeView.class);
        // The -1 value is the "not loaded" marker checked in onFinishInflate. The three formats
        // give 0, 1 and 2 decimal places for the three units in getSpeedText.
        normScale = -1.0F;
        piOver180 = 0.017453292519943D;
        mZeroPlaceFormat = new DecimalFormat("0");
        mOnePlaceFormat = new DecimalFormat("0.0");
        mTwoPlaceFormat = new DecimalFormat("0.00");
    }

    // Linearly interpolates the needle angle between the two surrounding mapping entries.
    public static float speedToAngle(int speed) {
        // Integer division turns the speed into table steps before the search, so speeds 0 to 127
        // all give step 0. The table must already be set through setSpeedUnit, and its speeds must
        // rise from entry to entry.
        int speedStep = speed / 128;
        for (int index = 1; index < mGaugeSpeedsAndAngles.length; index++) {
            float upperSpeed = mGaugeSpeedsAndAngles[index][GAUGESPEEDANDANGLES_SPEED_INDEX];
            if (speedStep < upperSpeed) {
                float lowerSpeed = mGaugeSpeedsAndAngles[(index - 1)][GAUGESPEEDANDANGLES_SPEED_INDEX];
                float upperAngle = mGaugeSpeedsAndAngles[index][GAUGESPEEDANDANGLES_ANGLE_INDEX];
                float lowerAngle = mGaugeSpeedsAndAngles[(index - 1)][GAUGESPEEDANDANGLES_ANGLE_INDEX];
                // Worked example with the bit-rate table: speed 98304 gives step 768. The first
                // entry above it is {-30, 1024}, with {-60, 512} below, so the angle is -60 + (768
                // - 512) / (1024 - 512) * 30 = -45.
                return lowerAngle + (-lowerSpeed + speedStep) / (upperSpeed - lowerSpeed) * (upperAngle - lowerAngle);
            }
        }
        // Steps at or above the last entry's speed (20480 or more in the bit-rate table) pin the
        // needle at 85. A negative speed that yields a negative step lands in the first span and
        // gives an angle below -85.
        return mGaugeSpeedsAndAngles[(mGaugeSpeedsAndAngles.length - 1)][GAUGESPEEDANDANGLES_ANGLE_INDEX];
    }

    /**
     * Scales the dim dial's intrinsic height by calculated width over intrinsic width. That ratio
     * is integer division: a width of 640 against an intrinsic width of 320 doubles the height,
     * and a width smaller than the intrinsic width gives 0.
     */
    private int getCalculatedHeight() {
        return display.getDimImage().getDrawable().getIntrinsicHeight() * (getCalculatedWidth() / display.getDimImage().getDrawable().getIntrinsicWidth());
    }

    /**
     * Preferred width is 320 design units times the application's resource scale, truncated to
     * whole pixels.
     */
    private int getCalculatedWidth() {
        return (int) (AlriLorApplication.getCurrentApplication().getResourceScale() * 320.0F);
    }

    /**
     * Converts design units to pixels with the same resource scale, truncating; at scale 1.5,
     * scaleDp(19) is 28.
     */
    public final int scaleDp(int number) {
        return (int) (number * AlriLorApplication.getCurrentApplication().getResourceScale());
    }

    /**
     * None of the constructors builds children. They are created in setupView, which only
     * onFinishInflate calls, so display, needle and matrices exist only for an inflated view.
     */
    public GaugeView(Context context) {
        super(context);
    }

    public GaugeView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rotates around an absolute pixel pivot and eases out. Through setFillAfter it keeps its last
     * angle once finished.
     */
    public static Animation createRotateAnimation(float from, float to, float fromX, float fromY, long duration) {
        Animation animation = new RotateAnimation(from, to, fromX, fromY);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    public static void rotateImageAnimation(ImageView image, float fromAngle, float toAngle, float fromX, float fromY, long duration) {
        image.startAnimation(createRotateAnimation(fromAngle, toAngle, fromX, fromY, duration));
    }

    /**
     * Both bit units share one table whose speed steps are multiples of 512, with 1024 steps per
     * "M" label. The kBps table's steps are eight times its label values, e.g. 80 for "10" and
     * 32000 for "4000". Any other unit leaves the previous table in place.
     */
    private static void setGaugeIncrementsMapping(SpeedUnit unit) {
        switch (unit) {
            case kBps:
                mGaugeSpeedsAndAngles = new int[][]{{-85, 0}, {-60, 80}, {-30, 160}, {0, 480}, {30, 1600}, {60, 6400}, {85, 32000}};
                break;
            case kbps:
            case Mbps:
                mGaugeSpeedsAndAngles = new int[][]{{-85, 0}, {-60, 512}, {-30, 1024}, {0, 3072}, {30, 5120}, {60, 10240}, {85, 20480}};
                break;
        }
    }

    /**
     * Label texts are ordered to match the seven table entries. The bit-rate texts put ## around
     * the unit letter and are passed to StringUtils.setSpanBetweenTokens with a 0.9 relative-size
     * span.
     */
    private void setGaugeReadings(SpeedUnit unit) {
        switch (unit) {
            case kbps:
            case Mbps:
                display.getZeroLabel().setText("0");
                display.getLowLabel().setText(StringUtils.setSpanBetweenTokens("512##k##", "##", new CharacterStyle[]{new RelativeSizeSpan(0.9F)}));
                display.getMidLowLabel().setText(StringUtils.setSpanBetweenTokens("1##M##", "##", new CharacterStyle[]{new RelativeSizeSpan(0.9F)}));
                display.getMidLabel().setText(StringUtils.setSpanBetweenTokens("3##M##", "##", new CharacterStyle[]{new RelativeSizeSpan(0.9F)}));
                display.getMidHighLabel().setText(StringUtils.setSpanBetweenTokens("5##M##", "##", new CharacterStyle[]{new RelativeSizeSpan(0.9F)}));
                display.getHighLabel().setText(StringUtils.setSpanBetweenTokens("10##M##", "##", new CharacterStyle[]{new RelativeSizeSpan(0.9F)}));
                display.getTopLabel().setText(StringUtils.setSpanBetweenTokens("20##M##", "##", new CharacterStyle[]{new RelativeSizeSpan(0.9F)}));
                break;
            case kBps:
                display.getZeroLabel().setText("0");
                display.getLowLabel().setText("10");
                display.getMidLowLabel().setText("20");
                display.getMidLabel().setText("60");
                display.getMidHighLabel().setText("200");
                display.getHighLabel().setText("800");
                display.getTopLabel().setText("4000");
                break;
        }
        // Runs for every unit, including one neither branch handles, where the label texts stay as
        // they were.
        display.invalidate();
    }

    /**
     * Gives a scale label white text (-1 is opaque white as an ARGB int) at 16 sp in the
     * application's Din typeface.
     */
    public final void applyLabelStyle(TextView label) {
        label.setTextColor(-1);
        label.setTextSize(16.0F);
        FontFactory.setTypefaceOnTextView(label, AlriLorApplication.getCurrentApplication().getDinTypeface());
    }

    /**
     * Dims over 300 ms; the returned duration lets callers chain the next step.
     */
    public long dimGauge() {
        return dimGauge(300L);
    }

    public long dimGauge(long duration) {
        // The needle's fade start is read before display.dim(), because startDim inside it
        // overwrites needleAlpha with 0.4. The dial fade always takes 300 ms, so the result is at
        // least 300, even for dimGauge(0L).
        float fromNeedleAlpha = needleAlpha;
        long l = Math.max(duration, display.dim());
        // The needle starts invisible from setupView; making it visible here lets its fade down to
        // 0.4 show.
        mGaugeNeedle.setVisibility(View.VISIBLE);
        // The lit hub light fades out completely, leaving the dim hub light laid out in the same
        // frame.
        hubLight.startAnimation(AnimationFactory.animationFade(1.0F, 0.0F, l, null));
        mGaugeNeedle.startAnimation(AnimationFactory.animationFade(fromNeedleAlpha, 0.4F, l, null));
        needleAlpha = 0.4F;
        return l;
    }

    /**
     * Fades the bloom overlay out over 300 ms. bloomContainer exists only after
     * animationGaugeIntro has run, and the overlay stays attached with introActive still set
     * afterwards.
     */
    public long fadeOutGaugeIntro() {
        long duration = 300L;

        bloomContainer.startAnimation(AnimationFactory.animationFade(1.0F, 0.0F, duration, null));
        return duration;
    }

    /**
     * Builds the bloom overlay on the first call only: a horizontal LinearLayout holding an
     * arc-and-arm group and, beside it, a mirrored copy of both. Later calls reuse those views.
     * Each call then brings the overlay to the front and spins the two halves in opposite
     * directions for one second at a linear rate.
     */
    public long animationGaugeIntro() {
        long duration = 1000L;

        if (bloomContainer == null) {
            introActive = true;
            bloomContainer = new LinearLayout(getContext());
            bloomContainer.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
            bloomContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

            RelativeLayout horizontalContainer = new RelativeLayout(getContext());
            horizontalContainer.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));

            arcBloom = new ImageView(getContext());
            arcBloom.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
            arcBloom.setImageResource(R.drawable.speedtest_arc_bloom);
            arcBloom.setScaleType(ImageView.ScaleType.MATRIX);
            horizontalContainer.addView(arcBloom);

            armBloom = new ImageView(getContext());
            RelativeLayout.LayoutParams armLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
            armLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL );
            armBloom.setLayoutParams(armLayoutParams);
            armBloom.setImageResource(R.drawable.speedtest_arm_bloom);
            horizontalContainer.addView(armBloom);

            bloomContainer.addView(horizontalContainer);

            RelativeLayout mirroredhorizontalContainer = new RelativeLayout(getContext());
            mirroredhorizontalContainer.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));

            mirroredArcBloom = new ImageView(getContext());
            mirroredArcBloom.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
            mirroredArcBloom.setImageResource(R.drawable.speedtest_arc_bloom);
            arcWidth = mirroredArcBloom.getDrawable().getIntrinsicWidth();
            Matrix matrix = new Matrix();
            // Scaling x by -1 flips the image to negative x; translating by its intrinsic width
            // brings it back into the same box, mirrored.
            matrix.postScale(-1, 1);
            matrix.postTranslate(arcWidth, 0);
            mirroredArcBloom.setImageMatrix(matrix);
            mirroredArcBloom.setScaleType(ImageView.ScaleType.MATRIX);

            mirroredhorizontalContainer.addView(mirroredArcBloom);

            bloomContainer.addView(mirroredhorizontalContainer);

            mirroredArmBloom = new ImageView(getContext());
            RelativeLayout.LayoutParams mirroredArmLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
            mirroredArmLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mirroredArmBloom.setLayoutParams(mirroredArmLayoutParams);
            mirroredArmBloom.setImageResource(R.drawable.speedtest_arm_bloom);
            armWidth = mirroredArmBloom.getDrawable().getIntrinsicWidth();
            // Reset so the arc's flip and shift do not compound with the arm's, which uses the
            // arm's own width.
            matrix.reset();
            matrix.postScale(-1, 1);
            matrix.postTranslate(armWidth, 0);
            mirroredArmBloom.setImageMatrix(matrix);
            mirroredArmBloom.setScaleType(ImageView.ScaleType.MATRIX);

            mirroredhorizontalContainer.addView(mirroredArmBloom);

            addView(bloomContainer);
            invalidate();
        }

        // Runs on every call, not only after creation, so the overlay draws above the other
        // children each time the intro plays.
        bringChildToFront(bloomContainer);

        AnimationFactory.AnimationInterpolatorType type = AnimationFactory.AnimationInterpolatorType.Linear;

        arcBloom.startAnimation(AnimationFactory.animationRotate(0F, 90F, 1.020492F, .938525F, duration, null, type));
        armBloom.startAnimation(AnimationFactory.animationRotate(0F, 90F, 1.020492F, .938525F, duration, null, AnimationFactory.AnimationInterpolatorType.Linear));
        // The mirrored pair turns the other way, to -90. Its first pivot value, -0.020492, equals
        // 1 minus the 1.020492 used above, matching the horizontal flip of those images.
        mirroredArcBloom.startAnimation(AnimationFactory.animationRotate(0F, -90F, -.020492F, .938525F, duration, null, AnimationFactory.AnimationInterpolatorType.Linear));
        mirroredArmBloom.startAnimation(AnimationFactory.animationRotate(0F, -90F, -.020492F, .938525F, duration, null, AnimationFactory.AnimationInterpolatorType.Linear));
        return duration;
    }

    public int getSpeedUnitInt() {
        return getSpeedUnitInt(mSpeedUnit);
    }

    public SpeedUnit getSpeedUnit() {
        return mSpeedUnit;
    }

    /**
     * Fixed codes 0, 1 and 2 for kbps, Mbps and kBps; any other value gives -1.
     */
    public static int getSpeedUnitInt(SpeedUnit unit) {
        switch (unit) {
            case kbps:
                return 0;
            case Mbps:
                return 1;
            case kBps:
                return 2;
        }
        return -1;
    }

    /**
     * The parameter shadows the mSpeed field; the value passed in, not the field, is formatted
     * with the current unit.
     */
    public String getSpeedText(int mSpeed) {
        return getSpeedText(mSpeed, mSpeedUnit);
    }

    /**
     * kbps multiplies by 8 and divides by 1024 with no decimals, Mbps divides once more by 1024
     * with two decimals, and kBps divides by 1024 with one decimal. For 1536 that gives "12",
     * "0.01" (from 0.0117) and "1.5". Other units return null.
     */
    public static String getSpeedText(int kilobytes, SpeedUnit unit) {

        switch (unit) {
            case kbps:
                return mZeroPlaceFormat.format(((float) kilobytes * 8F) / 1024F);
            case Mbps:
                return mTwoPlaceFormat.format(((float) kilobytes * 8F) / 1024F / 1024F);
            case kBps:
                return mOnePlaceFormat.format((float) kilobytes / 1024F);
        }
        return null;
    }

    /**
     * Starts in the dimmed state with no requested duration; the dial fade inside still takes 300
     * ms.
     */
    public void initStates() {
        dimGauge(0L);
    }

    /**
     * Places one label around (centerX, baseY). The design offsets are scaled by the resource
     * scale and then by labelRadiusScale, and the yOffset band picks a nudge in label widths and
     * heights plus a gravity (3 left, 5 right, 17 center). For labels right of centre, adjustX is
     * mirrored and shifted by 0.9 of a label width, so the right edge lands near the point. At
     * scale 1 the top label (90, 0) spans centerX+47.7 to centerX+112.7.
     */
    public final void layoutLabel(TextView label, float xOffset, float yOffset) {
        float scaledX = AlriLorApplication.getCurrentApplication().getResourceScale() * xOffset;
        float scaledY = AlriLorApplication.getCurrentApplication().getResourceScale() * yOffset;
        float labelWidth = AlriLorApplication.getCurrentApplication().getResourceScale() * 65.0F;
        float labelHeight = AlriLorApplication.getCurrentApplication().getResourceScale() * 33.0F;
        float radiusX = scaledX * labelRadiusScale;
        float radiusY = scaledY * labelRadiusScale;
        int gravity = 3;
        float adjustX;
        float adjustY;
        if (yOffset >= 45.0F) {
            adjustX = -0.05F * labelWidth;
            adjustY = -0.8F * labelHeight;
        } else if (yOffset >= 0.0F) {
            adjustX = 0.0F;
            adjustY = -0.7F * labelHeight;
        } else if (yOffset >= -45.0F) {
            adjustX = 0.0F;
            adjustY = -0.4F * labelHeight;
        } else if (yOffset >= -78.0F) {
            adjustX = -0.1F * labelWidth;
            adjustY = -0.2F * labelHeight;
        } else {
            // Only offsets below -78 land here, which in layoutLabels is just the top-centre label
            // (0, -90). A shift of 0.45 label widths left nearly centres the 65-wide box on the
            // point, at centerX - 29.25 for scale 1.
            adjustX = -0.45F * labelWidth;
            adjustY = -0.25F * labelHeight;
            gravity = 17;
        }
        if (xOffset > 0.0F) {
            adjustX = -1.0F * adjustX - labelWidth + 0.1F * labelWidth;
            gravity = 5;
        }
        float left = centerX + radiusX + adjustX;
        float top = baseY + radiusY + adjustY;
        float right = left + labelWidth;
        float bottom = top + labelHeight;
        // These are GaugeView coordinates. They hold for labels inside labelLayer because
        // GaugeDisplay and its labelLayer are both laid out from (0, 0) of this view.
        label.layout((int) left, (int) top, (int) right, (int) bottom);
        label.setGravity(gravity);
    }

    /**
     * The seven (x, y) pairs run clockwise on screen, from the left end (-90, 0) through the top
     * (0, -90) to the right end (90, 0), matching the label order of the unit tables.
     */
    public final void layoutLabels(Context context) {
        layoutLabel(display.getZeroLabel(), -90.0F, 0.0F);
        layoutLabel(display.getLowLabel(), -78.0F, -45.0F);
        layoutLabel(display.getMidLowLabel(), -45.0F, -78.0F);
        layoutLabel(display.getMidLabel(), 0.0F, -90.0F);
        layoutLabel(display.getMidHighLabel(), 45.0F, -78.0F);
        layoutLabel(display.getHighLabel(), 78.0F, -45.0F);
        layoutLabel(display.getTopLabel(), 90.0F, 0.0F);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Loads normScale only while it still holds the -1 marker, then setupView builds every child.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        if (GaugeView.normScale == -1.0F) {
            GaugeView.normScale = AlriLorApplication.getCurrentApplication().getScaleFromNorm();
        }
        setupView(getContext());
    }

    /**
     * The geometry block runs only when the bounds changed; between such passes the matrices set
     * here keep whatever rotations have been posted since.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            Frame bounds = new Frame(left, top, right - left, bottom - top);
            centerX = (bounds.getWidth() / 2.0F);
            bounds.getHeight();
            baseY = bounds.getHeight() - scaleDp(19);
            display.layout(0, 0, bounds.getWidth(), bounds.getHeight());
            int radiusForNeedle = (int) (130.0F * AlriLorApplication.getCurrentApplication().getResourceScale());
            // The needle frame is 130 scaled units plus the needle's intrinsic width divided by
            // the application's density difference tall. It spans the full view width, so the X
            // set below is 0.
            int radiusForNeedle2 = (int) (mGaugeNeedle.getDrawable().getIntrinsicWidth() / AlriLorApplication.getCurrentApplication().getDensityScaleDiff());
            Frame needleFrame = new Frame(left, top, bounds.getWidth(), radiusForNeedle + radiusForNeedle2);
            needleFrame.setX((bounds.getWidth() - needleFrame.getWidth()) / 2);
            // The needle frame's top sits 38 scaled units above the view's vertical middle.
            needleFrame.setY(bounds.getHeight() / 2 - scaleDp(38));
            needleFrame.layout(this.mGaugeNeedle);
            // setSpeed hands this pivot to rotateImage: the horizontal middle of the frame, 130
            // scaled units below its top.
            pivotX = needleFrame.getWidth() / 2.0F;
            pivotY = radiusForNeedle;
            // Rebuilt from scratch: scaled by normScale and shifted so the image's intrinsic
            // centre lines up with pivotX, replacing whatever the matrix held.
            needleMatrix.reset();
            needleMatrix.setScale(normScale, normScale);
            needleMatrix.postTranslate(pivotX - this.mGaugeNeedle.getDrawable().getIntrinsicWidth() / 2, 0.0F);
            mGaugeNeedle.setImageMatrix(needleMatrix);
            layoutLabels(getContext());
            // setTranslate replaces the hub light matrix, including any posted hub rotation, and
            // moves the image down by half its intrinsic height. The same matrix goes to both the
            // dim and lit hub lights.
            hubLightMatrix.setTranslate(0.0F, hubLight.getDrawable().getIntrinsicHeight() / 2);
            display.getHubLightDim().setImageMatrix(hubLightMatrix);
            hubLight.setImageMatrix(hubLightMatrix);
            needleFrame = new Frame(0, 0, hubLight.getDrawable().getIntrinsicWidth(), hubLight.getDrawable().getIntrinsicHeight());
            hubFrame = needleFrame;
            // The hub frame has the hub light's intrinsic size, is centred horizontally and ends
            // 10 scaled units above the bottom. The hub pivot is set to its bottom-centre.
            hubFrame.setX((bounds.getWidth() - hubFrame.getWidth()) / 2);
            hubFrame.setY(bounds.getHeight() - hubFrame.getHeight() - scaleDp(10));
            hubFrame.layout(display.getHubLightDim());
            hubFrame.layout(hubLight);
            hubPivotX = (hubFrame.getWidth() / 2);
            hubPivotY = hubFrame.getHeight();
            needleHubMatrix.reset();
            needleHubMatrix.setScale(normScale, normScale);
            // The needle hub gets the same normScale scaling and the same horizontal alignment to
            // pivotX as the needle.
            needleHubMatrix.postTranslate(pivotX - this.display.getNeedleHub().getDrawable().getIntrinsicWidth() / 2, 0.0F);
            display.getNeedleHub().setImageMatrix(needleHubMatrix);
        }
        // Runs on every pass, changed or not, so an active overlay always covers the view from (0,
        // 0).
        if (introActive) {
            Frame frame = new Frame(left, top, right - left, bottom - top);
            Frame modifiedFrame = new Frame(0, 0, frame.getWidth(), frame.getHeight());
            modifiedFrame.layout(bloomContainer);
        }
        layoutDone = true;
        laidOut = true;
    }

    /**
     * Width and height each go through resolveSize against the parent's spec. The height depends
     * on the dim dial image, so display must exist before measuring. The bloom container, when
     * present, is measured so it has a size when onLayout places it.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getCalculatedWidth(), MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getMode(widthMeasureSpec));
        int height = resolveSize(getCalculatedHeight(), MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.getMode(heightMeasureSpec));
        if (bloomContainer != null) {
            bloomContainer.measure(-1, -2);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * With a calculated size of 480: UNSPECIFIED gives 480, AT_MOST 400 gives 400, AT_MOST 600
     * gives 480, and EXACTLY 600 gives 600. Any other mode keeps the calculated size.
     */
    public final int resolveSize(int calculatedSide, int requestedSize, int specMode) {
        int result = calculatedSide;

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                // Parent imposes no limit.
                result = calculatedSide;
                break;

            case MeasureSpec.AT_MOST:
                // Don't be larger than the requested size.
                result = calculatedSide > requestedSize ?
                        requestedSize : calculatedSide;
                break;

            case MeasureSpec.EXACTLY:
                // No choice. Do what we are told.
                result = requestedSize;
                break;
        }

        return result;
    }

    /**
     * Clears laidOut, rebuilds needleMatrix with no rotation and zeroes needleRotation so the two
     * agree. setSpeed(0) then posts the full angle for speed 0, which is -85 in both tables. The
     * hub light matrix is not rebuilt; rotateHub moves it by the difference from hubRotation.
     * Always returns 0.
     */
    public long reset() {
        if (laidOut) {
            laidOut = false;
            needleMatrix.reset();
            needleMatrix.setScale(normScale, normScale);
            needleMatrix.postTranslate(pivotX - mGaugeNeedle.getDrawable().getIntrinsicWidth() / 2, 0.0F);
            needleRotation = 0.0F;
            setSpeed(0);
        }
        return 0L;
    }

    /**
     * Posts only the change from hubRotation about the hub pivot, so the matrix keeps its initial
     * downward shift and holds one net rotation; going from -85 to -45 posts +40.
     */
    public final void rotateHub(float angle) {
        if (layoutDone) {
            hubLightMatrix.postRotate(angle - hubRotation, hubPivotX, hubPivotY);
            hubLight.setImageMatrix(hubLightMatrix);
            hubRotation = angle;
        }
    }

    /**
     * Posts angle minus needleRotation onto needleMatrix about (x, y) and applies it to
     * mGaugeNeedle; an unchanged angle does nothing.
     */
    public void rotateImage(ImageView image, float angle, float x, float y) {
        if (needleRotation != angle) {
            needleMatrix.postRotate(angle - needleRotation, x, y);
            mGaugeNeedle.setImageMatrix(needleMatrix);
            needleRotation = angle;
        }
    }

    /**
     * Stores the raw speed, which setSpeedUnit replays. The angle from speedToAngle drives both
     * the needle and the hub light.
     */
    public void setSpeed(int speed) {
        mSpeed = speed;
        mGaugeAngle = speedToAngle(speed);
        rotateImage(mGaugeNeedle, mGaugeAngle, pivotX, pivotY);
        rotateHub(mGaugeAngle);
    }

    /**
     * The table must be replaced before setSpeed(mSpeed) so the stored speed is plotted on the new
     * scale. kbps and Mbps produce the same table, labels and unit text and differ only in
     * getSpeedText and getSpeedUnitInt.
     */
    public void setSpeedUnit(SpeedUnit unit) {
        this.mSpeedUnit = unit;
        setGaugeIncrementsMapping(unit);
        setGaugeReadings(unit);
        setSpeed(mSpeed);
        this.display.setUnitLabel(unit);
    }

    /**
     * The display is added first, so it draws beneath the needle and lit hub light, and
     * setSpeedUnit sets the table before setSpeed needs it. At this point the pivots are still -1
     * and layoutDone is false, so rotateHub does nothing. needleHubMatrix is created here, before
     * any onLayout uses it.
     */
    private void setupView(Context context) {
        normScale = AlriLorApplication.getCurrentApplication().getScaleFromNorm();
        this.needleMatrix = new Matrix();
        this.display = new GaugeDisplay(context);
        this.addView(this.display);
        this.mGaugeNeedle = new ImageView(context);
        this.mGaugeNeedle.setImageResource(R.drawable.speed_needle);
        // The needle and lit hub light start invisible. turnOnGauge or dimGauge shows the needle,
        // and only turnOnGauge shows the hub light.
        this.mGaugeNeedle.setVisibility(View.INVISIBLE);
        this.mGaugeNeedle.setScaleType(ImageView.ScaleType.MATRIX);
        Drawable drawable = mGaugeNeedle.getDrawable();

        // The drawable's bounds are scaled by normScale, the same factor onLayout puts into
        // needleMatrix.
        drawable.setBounds(0, 0, (int) ((float) drawable.getIntrinsicWidth() * GaugeView.normScale), (int) ((float) drawable.getIntrinsicHeight() * GaugeView.normScale));
        this.addView(this.mGaugeNeedle);
        this.hubLightMatrix = new Matrix();
        this.hubLight = new ImageView(context);
        this.hubLight.setImageResource(R.drawable.speed_hublight_lit);
        this.hubLight.setScaleType(ImageView.ScaleType.MATRIX);
        this.hubLight.setImageMatrix(hubLightMatrix);
        this.hubLight.setVisibility(View.INVISIBLE);
        this.addView(hubLight);
        this.setSpeedUnit(SpeedUnit.kbps);
        this.setSpeed(0);
        this.needleHubMatrix = new Matrix();
    }

    public long turnOnGauge() {
        return this.turnOnGauge(300L);
    }

    /**
     * display.startTurnOn runs first because it uses needleAlpha as the label fade start and
     * leaves it unchanged. This method then fades the needle from that same value to 1 and only
     * then stores 1. The hub light fades in from 0 over the same duration.
     */
    public long turnOnGauge(long duration) {
        this.display.startTurnOn(duration);
        if(this.mGaugeNeedle.getVisibility() != View.VISIBLE) {
            this.mGaugeNeedle.setVisibility(View.VISIBLE);
        }

        this.mGaugeNeedle.startAnimation(AnimationFactory.animationFade(this.needleAlpha, 1.0F, duration, null));
        this.hubLight.setVisibility(View.VISIBLE);
        this.hubLight.startAnimation(AnimationFactory.animationFade(0.0F, 1.0F, duration, null));
        this.needleAlpha = 1.0F;
        return duration;
    }

    /**
     * Inner view holding the dial artwork and text. It reads and writes the outer view's litAlpha
     * and needleAlpha and uses its applyLabelStyle and scaleDp. Children draw in addView order:
     * dim dial, lit dial, unit label, label layer, needle hub, dim hub light.
     */
    public class GaugeDisplay extends ViewGroup {
        // When false, the cached drawing is reused instead of a full redraw.
        public boolean animating = false;
        public ImageView dimImage;
        public ImageView litImage;
        public RelativeLayout labelLayer;
        public TextView zeroLabel;
        public TextView lowLabel;
        public TextView midLowLabel;
        public TextView midLabel;
        public TextView midHighLabel;
        public TextView highLabel;
        public TextView topLabel;
        public TextView unitLabel;
        public ImageView needleHub;
        public ImageView hubLightDim;

        public GaugeDisplay(Context context) {
            this(context, null, 0);
        }

        /**
         * The lit dial starts invisible above the dim one and is revealed by startTurnOn. With the
         * drawing cache turned off here, onDraw falls back to a full draw whenever getDrawingCache
         * returns null.
         */
        public GaugeDisplay(Context context, AttributeSet attrs, int style) {
            super(context, attrs, style);
            this.setDrawingCacheEnabled(false);
            this.dimImage = new ImageView(context);
            this.dimImage.setImageResource(R.drawable.speed_gaugedim);
            this.addView(this.dimImage);
            this.litImage = new ImageView(context);
            this.litImage.setImageResource(R.drawable.speed_gaugelit);
            this.litImage.setVisibility(View.INVISIBLE);
            this.addView(this.litImage);
            this.unitLabel = new TextView(context);
            this.unitLabel.setTextColor(1275068415);
            this.unitLabel.setTextSize(13.0F);
            // The megabits text remains until setUnitLabel runs, which setupView triggers through
            // setSpeedUnit.
            this.unitLabel.setText(context.getString(R.string.megabits));
            this.unitLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            FontFactory.setTypefaceOnTextView(this.unitLabel, AlriLorApplication.getCurrentApplication().getDinTypeface());
            this.addView(this.unitLabel);
            this.labelLayer = new RelativeLayout(context);
            this.labelLayer.setLayoutParams(new LayoutParams(-1, -1));
            this.labelLayer.setVisibility(View.VISIBLE);
            this.zeroLabel = new TextView(context);
            applyLabelStyle(this.zeroLabel);
            this.labelLayer.addView(this.zeroLabel);
            this.lowLabel = new TextView(context);
            applyLabelStyle(this.lowLabel);
            this.labelLayer.addView(this.lowLabel);
            this.midLowLabel = new TextView(context);
            applyLabelStyle(this.midLowLabel);
            this.labelLayer.addView(this.midLowLabel);
            this.midLabel = new TextView(context);
            applyLabelStyle(this.midLabel);
            this.labelLayer.addView(this.midLabel);
            this.midHighLabel = new TextView(context);
            applyLabelStyle(this.midHighLabel);
            this.labelLayer.addView(this.midHighLabel);
            this.highLabel = new TextView(context);
            applyLabelStyle(this.highLabel);
            this.labelLayer.addView(this.highLabel);
            this.topLabel = new TextView(context);
            applyLabelStyle(this.topLabel);
            this.labelLayer.addView(this.topLabel);
            this.addView(this.labelLayer);
            this.needleHub = new ImageView(context);
            this.needleHub.setImageResource(R.drawable.speed_display_needlehub);
            this.needleHub.setScaleType(ImageView.ScaleType.MATRIX);
            this.addView(this.needleHub);
            this.hubLightDim = new ImageView(context);
            this.hubLightDim.setImageResource(R.drawable.speed_hublight_dim);
            this.hubLightDim.setScaleType(ImageView.ScaleType.MATRIX);
            this.addView(this.hubLightDim);
        }

        /**
         * Always 300 ms; dimGauge compares its own duration with this return value.
         */
        public long dim() {
            return this.startDim(300L);
        }

        /**
         * Sets animating so the next onDraw does a full draw. The lit dial fades from litAlpha and
         * the labels from the outer needleAlpha, all to 0.4. Both shared alphas are then set to
         * 0.4 for the next fade.
         */
        public long startDim(long duration) {
            this.animating = true;
            this.litImage.startAnimation(AnimationFactory.animationFade(litAlpha, 0.4F, duration, null));
            litAlpha = 0.4F;
            this.labelLayer.startAnimation(AnimationFactory.animationFade(needleAlpha, 0.4F, duration, null));
            this.unitLabel.startAnimation(AnimationFactory.animationFade(needleAlpha, 0.4F, duration, null));
            needleAlpha = 0.4F;
            return duration;
        }

        public ImageView getDimImage() {
            return this.dimImage;
        }

        public ImageView getNeedleHub() {
            return this.needleHub;
        }

        public TextView getZeroLabel() {
            return this.zeroLabel;
        }

        public TextView getLowLabel() {
            return this.lowLabel;
        }

        public TextView getMidLowLabel() {
            return this.midLowLabel;
        }

        public TextView getMidLabel() {
            return this.midLabel;
        }

        public TextView getMidHighLabel() {
            return this.midHighLabel;
        }

        public TextView getHighLabel() {
            return this.highLabel;
        }

        public TextView getTopLabel() {
            return this.topLabel;
        }

        public ImageView getHubLightDim() {
            return this.hubLightDim;
        }

        /**
         * Both bit units show the same bits_per_second string and kBps shows kilobytes; any other
         * unit keeps the current text.
         */
        public void setUnitLabel(SpeedUnit unit) {
            if (this.unitLabel != null) {
                switch (unit) {
                    case kbps:
                        this.unitLabel.setText(R.string.bits_per_second);
                        break;
                    case Mbps:
                        this.unitLabel.setText(R.string.bits_per_second);
                        break;
                    case kBps:
                        this.unitLabel.setText(R.string.kilobytes);
                }
            }

        }

        /**
         * Unlike startDim, leaves needleAlpha for turnOnGauge to update. The lit dial is made
         * visible (0 is View.VISIBLE), fades from litAlpha to 1, and the label layer is
         * invalidated so it redraws.
         */
        public long startTurnOn(long duration) {
            this.animating = true;
            if(this.litImage.getVisibility() != 0) {
                this.litImage.setVisibility(View.VISIBLE);
            }

            this.litImage.startAnimation(AnimationFactory.animationFade(litAlpha, 1.0F, duration, null));
            litAlpha = 1.0F;
            this.labelLayer.setVisibility(View.VISIBLE);
            this.labelLayer.invalidate();
            this.labelLayer.startAnimation(AnimationFactory.animationFade(needleAlpha, 1.0F, duration, null));
            this.unitLabel.startAnimation(AnimationFactory.animationFade(needleAlpha, 1.0F, duration, null));
            return duration;
        }

        /**
         * animating acts as a one-shot request for a real draw. When it is clear and a cache
         * bitmap exists, that bitmap is drawn instead. With no bitmap, or after startDim or
         * startTurnOn set the flag, super.onDraw runs once and the flag is cleared.
         */
        @Override
        public void onDraw(Canvas canvas) {
            if(!this.animating) {
                Bitmap drawingCache = this.getDrawingCache();
                if(drawingCache != null) {
                    canvas.drawBitmap(drawingCache, null, null);
                } else {
                    this.animating = true;
                }
            }

            if(this.animating) {
                super.onDraw(canvas);
                this.animating = false;
            }
        }

        /**
         * The dial images and label layer fill the view from (0, 0). The hub scale divides as
         * integers before becoming a float, so a 640-wide view with a 320-wide hub gives 2.0, and
         * the hub's bottom then hangs 58 scaled units below the view's bottom. The unit label gets
         * 30 raw pixels of margin on each side, in an 18-unit band starting 60 units above the
         * bottom.
         */
        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            int height = bottom - top;
            Frame frame = new Frame(0, 0, width, height);
            frame.layout(this.dimImage);
            frame.layout(this.litImage);
            frame = new Frame(0, 0, width, height);
            frame.layout(this.labelLayer);
            float hubScale = width / this.needleHub.getDrawable().getIntrinsicWidth();
            frame = new Frame(0, 0, (int)(this.needleHub.getDrawable().getIntrinsicWidth() * hubScale), (int)(this.needleHub.getDrawable().getIntrinsicHeight() * hubScale));
            frame.setY(height - frame.getHeight() + scaleDp(58));
            frame.layout(this.needleHub);
            frame.getY();
            if(this.unitLabel != null) {
                frame = new Frame(30, height - scaleDp(60), width - 60, scaleDp(18));
                frame.layout(this.unitLabel);
            }

        }

    }
}

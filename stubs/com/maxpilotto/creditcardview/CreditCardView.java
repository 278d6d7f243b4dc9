// Stand-in for maxpilotto's CreditCardView (com.maxpilotto.creditcardview), which no registry
// serves. Own code, written from VIPCodeFragment's calls: a card drawn with a number, holder,
// expiry and description on the front and the CVV on the back. flip() turns it over; with
// flip-on-edit, setting the CVV shows the back and setting a front field shows the front.
package com.maxpilotto.creditcardview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The card is drawn by hand on one canvas in one fixed colour, with text placed at fixed fractions
 * of the height. Flipping turns the view edge-on, swaps the side at 90 degrees and turns it back,
 * for 300 ms in all; a call to flip while a turn runs is dropped.
 */
public class CreditCardView extends View {
    private final Paint cardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF card = new RectF();
    private String number = "";
    private String holder = "";
    private String holderLabel = "";
    private String expiry = "";
    private String expiryLabel = "";
    private String description = "";
    private String cvv = "";
    private boolean flipOnEdit;
    private boolean showingBack;
    private boolean flipping;

    public CreditCardView(Context context) {
        this(context, null);
    }

    /**
     * Attributes given in XML reach only View itself; no card attribute is read here, so the
     * colours below are the only look the card gets.
     */
    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cardPaint.setColor(0xFF37474F);
        textPaint.setColor(0xFFFFFFFF);
        setClickable(true);
    }

    public void flip() {
        if (flipping) {
            return;
        }
        flipping = true;
        animate().rotationY(90f).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showingBack = !showingBack;
                setRotationY(-90f);
                invalidate();
                animate().rotationY(0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        flipping = false;
                    }
                }).start();
            }
        }).start();
    }

    public void setFlipOnEdit(boolean flipOnEdit) {
        this.flipOnEdit = flipOnEdit;
    }

    private void edited(boolean backField) {
        if (flipOnEdit && backField != showingBack) {
            flip();
        }
        invalidate();
    }

    public void setCvv(String cvv) {
        this.cvv = cvv == null ? "" : cvv;
        edited(true);
    }

    public void setNumber(String number) {
        this.number = number == null ? "" : number;
        edited(false);
    }

    public void setHolder(String holder) {
        this.holder = holder == null ? "" : holder;
        edited(false);
    }

    public void setHolderLabel(String holderLabel) {
        this.holderLabel = holderLabel == null ? "" : holderLabel;
        invalidate();
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry == null ? "" : expiry;
        edited(false);
    }

    public void setExpiryLabel(String expiryLabel) {
        this.expiryLabel = expiryLabel == null ? "" : expiryLabel;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
        edited(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (300 * getResources().getDisplayMetrics().density);
        }
        // A bank card's proportions, 85.6 x 53.98 mm.
        setMeasuredDimension(width, resolveSize((int) (width / 1.586f), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float pad = w * 0.06f;
        card.set(0, 0, w, h);
        canvas.drawRoundRect(card, pad, pad, cardPaint);
        if (showingBack) {
            textPaint.setAlpha(255);
            canvas.drawRect(0, h * 0.15f, w, h * 0.35f, textPaint);
            textPaint.setTextSize(h * 0.1f);
            canvas.drawText(cvv, pad, h * 0.55f, textPaint);
            return;
        }
        textPaint.setTextSize(h * 0.08f);
        canvas.drawText(description, pad, pad + h * 0.08f, textPaint);
        textPaint.setTextSize(h * 0.12f);
        canvas.drawText(number, pad, h * 0.5f, textPaint);
        textPaint.setTextSize(h * 0.06f);
        canvas.drawText(holderLabel, pad, h * 0.7f, textPaint);
        canvas.drawText(expiryLabel, w * 0.6f, h * 0.7f, textPaint);
        textPaint.setTextSize(h * 0.08f);
        canvas.drawText(holder, pad, h * 0.82f, textPaint);
        canvas.drawText(expiry, w * 0.6f, h * 0.82f, textPaint);
    }
}

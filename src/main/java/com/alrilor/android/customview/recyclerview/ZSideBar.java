/*
 * Vertical index of 27 labels, A to Z and then '#', in equal-height bands. A touch maps its y
 * position to a band and highlights that label. It also shows the label in the optional dialog
 * TextView and scrolls the attached RecyclerView so the first row whose adapter header id matches
 * is at the top. Lifting or cancelling the touch hides the dialog. With no list attached, or an
 * adapter that is not an IndexAdapter, a touch only highlights.
 */
package com.alrilor.android.customview.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.android.R;
import com.alrilor.android.MarioResourceHelper;
import com.alrilor.android.adapter.base.IndexAdapter;

/**
 * The letter index beside a list: touching a letter shows it in the dialog text view and scrolls
 * the list to the first row under that letter; setChoose highlights the letter at the top.
 */
public class ZSideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColor, chosenColor;
    private String choose;
    private TextView textDialog;
    private RecyclerView recyclerView;

    public ZSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 11 sp converted to pixels, so the labels follow the user's font scale.
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        notifyByThemeChanged();
    }

    /**
     * Does not invalidate, so the new colours show on the next draw.
     */
    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        textColor = helper.getColorByAttr(R.attr.custom_attr_app_text_secondary_color);
        chosenColor = helper.getColorByAttr(R.attr.custom_attr_app_text_highlight_color);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setupWithRecycler(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setChoose(String letter) {
        choose = letter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each band is one 27th of the height, and each baseline sits at its band's bottom minus
        // the descent; for example, 540 px tall gives 20 px bands.
        float height = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // equalsIgnoreCase with a null choose is false, so nothing is highlighted before the
            // first choice.
            paint.setColor(LETTERS[i].equalsIgnoreCase(choose) ? chosenColor : textColor);
            canvas.drawText(LETTERS[i], getWidth() / 2f, height * (i + 1) - paint.descent(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Up and cancel only hide the dialog and leave the highlight in place. Returning true for
        // every event, down included, keeps the rest of the gesture coming here.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (textDialog != null) {
                textDialog.setVisibility(INVISIBLE);
            }
            return true;
        }
        // y over height is scaled to 27 bands; for example, y 250 of 540 gives 12, which is M. A
        // drag past either end is clamped on the next line to A or #.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        String letter = LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))];
        setChoose(letter);
        if (textDialog != null) {
            textDialog.setText(letter);
            textDialog.setVisibility(VISIBLE);
        }
        // '#' matches only a header id that equals '#'.
        int position = getPositionForLetter(letter.charAt(0));
        // position is only 0 or more when a list with an IndexAdapter is attached, so recyclerView
        // is non-null here. The cast needs a LinearLayoutManager, and an offset of 0 puts the row
        // at the top.
        if (position >= 0) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
        return true;
    }

    /** First row whose header letter is the given one (case ignored), or -1. */
    public int getPositionForLetter(char letter) {
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof IndexAdapter)) {
            return -1;
        }
        IndexAdapter adapter = (IndexAdapter) recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The header id is read as a character code and upper-cased, so the letter passed in
            // must be upper case, as LETTERS are. The first row that matches wins.
            if (Character.toUpperCase((char) adapter.getHeaderId(i)) == letter) {
                return i;
            }
        }
        return -1;
    }
}

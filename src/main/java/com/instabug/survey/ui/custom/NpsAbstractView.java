/*
 * Builds a row of eleven tappable score cells, 0 to 10, and keeps the look of one selected cell. A
 * tap goes through setScore to repaint every cell and then reports the score to the listener, if
 * one is set. A call to setScore from outside only repaints. The selected cell's background comes
 * from the subclass through getSelectedColor; the other cells are transparent with dark grey text.
 */
package com.instabug.survey.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * The scores 0 to 10 in a row. Tapping one selects it and reports it; subclasses give the colour
 * of the selected score.
 */
public abstract class NpsAbstractView extends LinearLayout {

    private static final int MAX_SCORE = 10;

    public interface OnNpsSelectionListener {
        void onScoreSelected(int score);
    }

    /**
     * Indexed by score, so scores[7] is the cell showing 7; setScore relies on this to match cell
     * and score.
     */
    private final TextView[] scores = new TextView[MAX_SCORE + 1];
    @Nullable
    private OnNpsSelectionListener onSelectionListener;

    public NpsAbstractView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int score = 0; score <= MAX_SCORE; score++) {
            TextView view = new TextView(context);
            view.setText(String.valueOf(score));
            view.setGravity(Gravity.CENTER);
            // 48 dp in pixels, e.g. 96 px at density 2.0.
            view.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
            final int selected = score;
            view.setOnClickListener(v -> {
                setScore(selected);
                if (onSelectionListener != null) {
                    onSelectionListener.onScoreSelected(selected);
                }
            });
            // Width 0 with weight 1 splits the row's width equally among the eleven cells.
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            scores[score] = view;
        }
        // With -1 no cell is selected, so the ternaries never call getSelectedColor here, before
        // the subclass constructor has run.
        setScore(-1);
    }

    @ColorInt
    protected abstract int getSelectedColor();

    public void setOnSelectionListener(@Nullable OnNpsSelectionListener listener) {
        onSelectionListener = listener;
    }

    /**
     * Shows the score as selected, without reporting it; -1 selects none.
     */
    public void setScore(int score) {
        // Any score outside 0 to 10, such as -1 or 11, leaves every cell unselected.
        for (int i = 0; i <= MAX_SCORE; i++) {
            boolean selected = i == score;
            scores[i].setSelected(selected);
            scores[i].setBackgroundColor(selected ? getSelectedColor() : Color.TRANSPARENT);
            scores[i].setTextColor(selected ? Color.WHITE : Color.DKGRAY);
        }
    }
}

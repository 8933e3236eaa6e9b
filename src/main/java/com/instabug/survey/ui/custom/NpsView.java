/*
 * Builds eleven equal-width number cells in one row; a tap highlights its cell and then tells the
 * listener the score. A child's index equals its score because the cells are added in order from 0
 * to 10, and setScore relies on that.
 */
package com.instabug.survey.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.instabug.library.Instabug;

/** The 0-10 scale of a net promoter score question; the chosen score is highlighted. */
public final class NpsView extends LinearLayout {
    public interface SelectionListener {
        void onScoreSelected(int score);
    }

    private SelectionListener listener;

    public NpsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int value = 0; value <= 10; value++) {
            // Copied into a final local so that each click lambda keeps its own value instead of
            // the loop variable.
            final int selected = value;
            TextView cell = new TextView(context);
            cell.setText(String.valueOf(value));
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 24, 0, 24);
            cell.setOnClickListener(view -> {
                setScore(selected);
                if (listener != null)
                    listener.onScoreSelected(selected);
            });
            // A zero width with weight 1 splits the row into equal cells, whatever the row's width
            // is.
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // -1 matches no child index, so the view starts with nothing highlighted.
        setScore(-1);
    }

    public void setOnSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Any score outside 0 to 10 clears every highlight; setScore(7) colours only the eighth cell
     * and resets all the others.
     */
    public void setScore(int score) {
        for (int index = 0; index < getChildCount(); index++) {
            TextView cell = (TextView) getChildAt(index);
            cell.setBackgroundColor(index == score ? Instabug.getPrimaryColor() : Color.TRANSPARENT);
            cell.setTextColor(index == score ? Color.WHITE : Color.parseColor("#212121"));
        }
    }
}

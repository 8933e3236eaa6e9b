/*
 * Renders a possibly long text into a TextView, cut to a fixed length with a tappable toggle link.
 * The caller keeps the expanded state.
 */
package com.instabug.featuresrequest.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/** A long text cut short with a "more" link, or shown whole with a "less" link. */
public final class ExpandableText {
    /**
     * Texts of up to this many characters are always shown whole, with no link.
     */
    static final int COLLAPSED_LENGTH = 140;

    private ExpandableText() {}

    public static void makeExpandable(TextView view, String text, String more, String less, boolean expanded,
                                      final Runnable onToggle) {
        if (text == null || text.length() <= COLLAPSED_LENGTH) {
            view.setText(text);
            return;
        }
        // Collapsed, the text is its first 140 characters plus an ellipsis, so a 200-character
        // text loses its last 60. Expanded, it is the whole text. In both cases a space comes
        // before the link.
        SpannableStringBuilder shown = new SpannableStringBuilder(expanded ? text + " " : text.substring(0, COLLAPSED_LENGTH) + "… ");
        // The span starts here, so only the link word is clickable.
        int start = shown.length();
        shown.append(expanded ? less : more);
        shown.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // This only reports the tap. The caller must call makeExpandable again with
                // expanded flipped to change the shown text.
                onToggle.run();
            }
        }, start, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(shown);
        // Without this movement method, the ClickableSpan would not receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

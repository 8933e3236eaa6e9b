/*
 * Writes a request's status into a TextView as a fixed English label, and colours the text with
 * the request's colour code.
 */
package com.instabug.featuresrequest.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.instabug.featuresrequest.models.FeatureRequest;

public final class StatusStyler {
    private StatusStyler() {}

    /** Names the status in the view, in its colour. */
    public static void applyStatus(FeatureRequest.Status status, String color, TextView view, Context context) {
        // Open falls to the default label.
        switch (status) {
            case Planned:
                view.setText("Planned");
                break;
            case InProgress:
                view.setText("In progress");
                break;
            case Completed:
                view.setText("Completed");
                break;
            case MaybeLater:
                view.setText("Maybe later");
                break;
            default:
                view.setText("Open");
                break;
        }
        // The colour applies to all of the view's text. It must be a string that Color.parseColor
        // accepts, such as #RRGGBB; otherwise it throws IllegalArgumentException.
        view.setTextColor(Color.parseColor(color));
    }
}

/*
 * Shows or hides the "powered by" branding block inside a survey's root view, tinted for the SDK
 * theme. show makes the container visible and sets its background from the resolved background
 * attribute. It also loads the logo bitmap and colours the logo and text white in the dark theme,
 * or with the survey branding colour otherwise. hide only sets the container to GONE. Both methods
 * do nothing when the root view is null.
 */
package com.instabug.survey.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.util.AttrResolver;
import com.instabug.library.util.InstabugLogoProvider;
import com.instabug.survey.R;

public final class PoweredByBinder {

    /**
     * Shows the PoweredBy view
     * @param context The context
     * @param surveyView The root view of the survey (dialog/activity)
     */
    public static void show(Context context, View surveyView){
        if(surveyView != null){
            surveyView.findViewById(R.id.instabug_pbi_container).setVisibility(View.VISIBLE);
            surveyView.findViewById(R.id.instabug_pbi_container)
                    .setBackgroundColor(AttrResolver.getBackgroundColor(context));

            TextView poweredByText = (TextView) surveyView.findViewById(R.id.text_view_pb);
            ImageView instabugLogo = (ImageView) surveyView.findViewById(R.id.image_instabug_logo);
            instabugLogo.setImageBitmap(InstabugLogoProvider.getInstabugLogo());
            if(Instabug.getTheme() == InstabugColorTheme.InstabugColorThemeDark){
                // SRC_ATOP keeps the logo's transparent shape but replaces its colour with the
                // tint.
                instabugLogo.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
                poweredByText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            } else {
                instabugLogo.setColorFilter(ContextCompat
                        .getColor(context, R.color.instabug_survey_pbi_color), PorterDuff.Mode.SRC_ATOP);
                poweredByText.setTextColor(ContextCompat
                        .getColor(context, R.color.instabug_survey_pbi_color));
            }
        }
    }

    /**
     * Hides the PoweredBy view
     * @param surveyView The root view of the survey (dialog/activity)
     */
    public static void hide(View surveyView){
        if(surveyView != null){
            // GONE also removes the block from the layout, unlike INVISIBLE.
            surveyView.findViewById(R.id.instabug_pbi_container).setVisibility(View.GONE);
        }
    }
}

/*
 * Wraps the private instabug_survey SharedPreferences file: it stores the last survey time and
 * reads two reshow thresholds.
 */
package com.instabug.survey.settings;

import android.content.Context;
import android.content.SharedPreferences;

public final class SurveyPreferences {
    public static SurveyPreferences instance;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public SurveyPreferences(Context context) {
        preferences = context.getSharedPreferences("instabug_survey", Context.MODE_PRIVATE);
        // One editor is made here and reused by every setter.
        editor = preferences.edit();
    }

    public final void setLastSurveyTime(long time) {
        editor.putLong("last_survey_time", time);
        // apply saves to disk in the background; the new value can be read from preferences at
        // once.
        editor.apply();
    }

    public final int getReshowAfterSessionCount() {
        // Both thresholds default to 4 when nothing is stored.
        return preferences.getInt("survey_reshow_after_session_count", 4);
    }

    public final int getReshowAfterDaysCount() {
        return preferences.getInt("survey_reshow_after_days_count", 4);
    }
}

/*
 * Sits between the survey activity and the stored settings, holding the activity and its current
 * position.
 */
package com.instabug.survey.ui;

import com.instabug.survey.models.Survey;
import com.instabug.survey.settings.SurveyPreferences;

/** What the survey screen does on close and submit, and where it sits. */
public final class SurveyPresenterImpl {
    public SurveyPosition position = SurveyPosition.PARTIAL;
    private final SurveyActivity view;

    SurveyPresenterImpl(SurveyActivity view) {
        this.view = view;
    }

    public void onCloseClicked(Survey survey) {
        view.dismissSurvey(survey);
    }

    /** A submitted survey records when it was taken, then closes. */
    void submitSurvey(Survey survey) {
        // Close and submit both end in the activity's dismissSurvey; only submit stores the time,
        // taken from the system clock in epoch milliseconds.
        new SurveyPreferences(view).setLastSurveyTime(System.currentTimeMillis());
        view.dismissSurvey(survey);
    }
}

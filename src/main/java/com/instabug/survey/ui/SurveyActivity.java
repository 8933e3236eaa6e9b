/*
 * Hosts a survey: onCreate reads the Survey extra, builds the presenter and shows the compact page
 * for the first question. Pages call back through QuestionListener, and each answer moves on to
 * the first unanswered question via QuestionFragmentFactory. When no question is left unanswered,
 * the presenter stores the time and calls dismissSurvey, which clears SurveyState's showing flag
 * and notifies SurveyFeatureChecker.
 */
package com.instabug.survey.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.instabug.library.Instabug;
import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.settings.SurveyState;
import com.instabug.survey.ui.fragments.QuestionFragmentFactory;
import com.instabug.survey.ui.fragments.QuestionListener;
import com.instabug.survey.ui.fragments.rating.compact.SurveyRatingFragment;
import com.instabug.survey.ui.fragments.text.compact.SurveyTextFragment;
import com.instabug.survey.ui.question.mcq.survey.SurveyMcqFragment;
import com.instabug.survey.ui.question.nps.survey.NpsSurveyFragment;
import com.instabug.survey.utils.PoweredByBinder;
import com.instabug.survey.utils.SurveyFeatureChecker;

/**
 * Shows a survey (extra "survey") over the host app, starting with its first question in the
 * compact layout. Expanded pages report answers here: the next question follows, and the last one
 * submits the survey.
 */
public final class SurveyActivity extends FragmentActivity implements QuestionListener {
    public Survey survey;
    public SurveyPresenterImpl presenter;
    private boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instabug.setApplicationContext(this);
        // The layout must be set before findViewById and before the fragment transaction, both of
        // which need its views and its container.
        setContentView(R.layout.instabug_survey_activity);
        // The survey is read again on every onCreate, including after a recreation.
        survey = (Survey) getIntent().getSerializableExtra("survey");
        presenter = new SurveyPresenterImpl(this);
        PoweredByBinder.show(this, findViewById(android.R.id.content));
        // This runs only on a first creation: after a recreation the fragment manager restores the
        // current page itself, and showing and notifyShow must not fire a second time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.instabug_fragment_container, compactPage(survey)).commit();
            SurveyState.instance.showing = true;
            SurveyFeatureChecker.notifyShow();
        }
    }

    /**
     * The page is chosen from the first question's type, and any type other than NPS, MCQ and
     * STAR_RATE gets the text page. An empty survey throws IndexOutOfBoundsException here.
     */
    private static Fragment compactPage(Survey survey) {
        switch (survey.getQuestions().get(0).type) {
            case NPS:
                return NpsSurveyFragment.newInstance(survey);
            case MCQ:
                return SurveyMcqFragment.newInstance(survey);
            case STAR_RATE:
                return SurveyRatingFragment.newInstance(survey);
            default:
                return SurveyTextFragment.newInstance(survey);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setToolbarVisible(boolean visible) {
        findViewById(R.id.survey_toolbar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPosition(SurveyPosition position, boolean animate) {
        presenter.position = position;
    }

    public void submitSurvey(Survey survey) {
        presenter.submitSurvey(survey);
    }

    public void dismissSurvey(Survey survey) {
        // A second dismiss, such as a submit after a close, returns early here, so showing is
        // cleared and notifyDismiss fires only once.
        if (isFinishing())
            return;
        SurveyState.instance.showing = false;
        finish();
        SurveyFeatureChecker.notifyDismiss();
    }

    @Override
    public void onQuestionAnswered(Question question) {
        // Answering a question is handled exactly like submitting it.
        onQuestionSubmitted(question);
    }

    /** The next unanswered question follows; when none is left the survey is submitted. */
    @Override
    public void onQuestionSubmitted(Question question) {
        // With three questions and the first two answered, the third is unanswered, so the factory
        // page replaces the current one; the factory finds that same first unanswered question.
        // Once every question has an answer, the loop ends and the survey is submitted.
        for (Question next : survey.getQuestions()) {
            if (next.answer == null || next.answer.isEmpty()) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.instabug_fragment_container, QuestionFragmentFactory.create(survey, false)).commit();
                return;
            }
        }
        submitSurvey(survey);
    }
}

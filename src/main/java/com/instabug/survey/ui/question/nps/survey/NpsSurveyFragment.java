/*
 * Presents a one-question NPS survey, taking the whole `Survey` and showing its first question
 * with the survey toolbar, header and footer. Picking a score writes it into that question and
 * submits the survey at once, in place of the `QuestionListener` path.
 */
package com.instabug.survey.ui.question.nps.survey;

import android.os.Bundle;
import android.view.View;

import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.question.nps.NpsFragment;

import java.io.Serializable;

public final class NpsSurveyFragment extends NpsFragment {

    public static NpsSurveyFragment newInstance(Survey survey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        // The survey must contain at least one question, otherwise `get(0)` throws.
        bundle.putSerializable("question", (Serializable) survey.getQuestions().get(0));
        NpsSurveyFragment fragment = new NpsSurveyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This reads the second bundle entry; the parent class has already loaded "question".
        survey = (Survey) getArguments().getSerializable("survey");
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);

        // enable default survey view
        ((SurveyActivity) getActivity()).setToolbarVisible(true);
        headerView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onScoreSelected(int score) {
        // The score goes into the survey's own first question, so `submitSurvey` sends it.
        Question question = survey.getQuestions().get(0);
        question.setAnswer(String.valueOf(score));
        submitSurvey(survey, false);
    }

}

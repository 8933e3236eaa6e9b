/*
 * Presents a one-question multiple-choice survey, taking the whole `Survey` and showing its first
 * question. It turns on the survey toolbar, header, footer and a theme-specific fade overlay over
 * the grid. The survey is submitted when an option is tapped, and also as soon as the user starts
 * dragging the grid. No `QuestionListener` is set, so `submitSurvey` replaces the answered
 * callback.
 */
package com.instabug.survey.ui.question.mcq.survey;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.instabug.library.Instabug;
import com.instabug.library.InstabugColorTheme;
import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.question.mcq.McqFragment;

import java.io.Serializable;

public final class SurveyMcqFragment extends McqFragment {

    private View fadeView;

    public static SurveyMcqFragment newInstance(Survey survey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        // The survey must hold at least one question, otherwise `get(0)` throws.
        bundle.putSerializable("question", (Serializable) survey.getQuestions().get(0));
        SurveyMcqFragment fragment = new SurveyMcqFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `super.onCreate` has already read the "question" entry; this step adds the "survey"
        // entry that the submit paths use.
        survey = (Survey) getArguments().getSerializable("survey");
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        fadeView = findViewById(R.id.survey_mcq_fade);

        // enable default survey view
        ((SurveyActivity) getActivity()).setToolbarVisible(true);
        headerView.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);

        gridView.setEnabled(true);
        gridView.setVerticalScrollBarEnabled(false);
        // The fade drawable follows the SDK colour theme: the light one for the light theme and
        // the dark one for any other theme.
        if (Instabug.getTheme() == InstabugColorTheme.InstabugColorThemeLight) {
            fadeView.setBackgroundResource(R.drawable.survey_mcq_fade_light);
        } else {
            fadeView.setBackgroundResource(R.drawable.survey_mcq_fade_dark);
        }
        fadeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // capture scroll events to submit the survey
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a drag started by touch submits the survey; the fling and idle states are
                // ignored.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    submitSurvey(survey, false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    @Override
    public void onAnswer(String answer) {
        // The answer is written into the survey's own first question rather than the inherited
        // `question` field, so the submitted survey carries it.
        Question question = survey.getQuestions().get(0);
        question.setAnswer(answer);
        submitSurvey(survey, false);
    }
}

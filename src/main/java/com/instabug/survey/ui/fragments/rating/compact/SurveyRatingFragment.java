/*
 * A star-rating page built on QuestionFragment: the survey travels in its arguments, onCreate
 * takes question 0 from it, and initViews shows the title and wires the rating bar.
 */
package com.instabug.survey.ui.fragments.rating.compact;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.fragments.QuestionFragment;

/** A star-rating question in the compact layout: a rating submits the survey. */
public final class SurveyRatingFragment extends QuestionFragment {
    private RatingBar ratingBar;

    /**
     * The survey goes into the argument bundle, so a fragment the system recreates gets it back.
     */
    public static SurveyRatingFragment newInstance(Survey survey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        SurveyRatingFragment fragment = new SurveyRatingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        survey = (Survey) getArguments().getSerializable("survey");
        question = survey.getQuestions().get(0);
    }

    @Override
    public int getLayout() {
        return R.layout.instabug_survey_rating;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        questionText.setText(question.title);
        ratingBar = (RatingBar) rootView.findViewById(R.id.survey_rating_bar);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            // fromUser filters out rating changes made in code, so only a user's touch stores an
            // answer and submits.
            if (fromUser) {
                // The float rating is cut to an int, so 4.0 stores "4" and a half-star rating of
                // 3.5 would store "3".
                question.setAnswer(String.valueOf((int) rating));
                submitSurvey(survey, false);
            }
        });
    }

    @Override
    public String getAnswer() {
        // This is null until the user rates.
        return question.answer;
    }
}

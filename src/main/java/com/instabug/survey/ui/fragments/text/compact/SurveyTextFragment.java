/*
 * A free-text page built on QuestionFragment: the survey arrives in its arguments, onCreate takes
 * question 0, and the submit button stores the typed text.
 */
package com.instabug.survey.ui.fragments.text.compact;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.instabug.survey.R;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.fragments.QuestionFragment;

/** A free-text question: Submit takes the text as the answer and submits the survey. */
public final class SurveyTextFragment extends QuestionFragment {
    private EditText answerText;

    /**
     * Passing the survey through arguments lets the system recreate the fragment with it.
     */
    public static SurveyTextFragment newInstance(Survey survey) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        SurveyTextFragment fragment = new SurveyTextFragment();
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
        return R.layout.instabug_survey_text;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        questionText.setText(question.title);
        answerText = (EditText) rootView.findViewById(R.id.survey_text_answer);
        rootView.findViewById(R.id.survey_text_submit).setOnClickListener(view -> {
            // The text is stored exactly as typed. An empty field stores an empty answer, which
            // SurveyActivity and QuestionFragmentFactory count as unanswered.
            question.setAnswer(answerText.getText().toString());
            submitSurvey(survey, false);
        });
    }

    @Override
    public String getAnswer() {
        // This is null until Submit is pressed.
        return question.answer;
    }
}

/*
 * Shows a Net Promoter Score question through an `NpsView`. The score is kept on the question as a
 * decimal string, and a stored score is shown again when the view is created. Picking a score
 * immediately calls `onQuestionSubmitted`, not `onQuestionAnswered`.
 */
package com.instabug.survey.ui.question.nps;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.ui.custom.NpsView;
import com.instabug.survey.ui.fragments.QuestionFragment;
import com.instabug.survey.ui.fragments.QuestionListener;

public class NpsFragment extends QuestionFragment implements NpsView.SelectionListener {

    private NpsView npsView;

    public static NpsFragment newInstance(Question question, QuestionListener listener) {
        NpsFragment instabugNpsFragment = new NpsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", question);
        instabugNpsFragment.setArguments(bundle);
        instabugNpsFragment.setQuestionListener(listener);
        return instabugNpsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        question = (Question) getArguments().getSerializable("question");
    }

    @Override
    public int getLayout() {
        return R.layout.instabug_dialog_nps_survey;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        questionText = (TextView) rootView.findViewById(R.id.instabug_text_view_question);
        npsView = (NpsView) rootView.findViewById(R.id.instabug_survey_nps_layout);
        // The selection listener is registered once the view exists, so `onScoreSelected` can only
        // fire after `initViews`.
        npsView.setOnSelectionListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Question _question = question;
        questionText.setText(_question.title);
        // The stored answer must be a decimal integer string such as the ones `onScoreSelected`
        // writes; "7" restores a score of 7.
        if (question.answer != null && question.answer.length() > 0) {
            npsView.setScore(Integer.parseInt(question.answer));
        }
    }

    @Override
    public final String getAnswer(){
        // Returns the raw stored answer, which may be null, without the toast `McqFragment` shows.
        return question.answer;
    }

    @Override
    public void onScoreSelected(int score) {
        question.setAnswer(String.valueOf(score));
        // The listener comes only from `newInstance`; for example, a score of 9 is stored as "9"
        // before submission.
        listener.onQuestionSubmitted(question);
    }

}

/*
 * Shows a multiple-choice question, with its options in a `GridView` backed by `McqAdapter`.
 * `onCreate` reads the question from the arguments, and `initViews` finds the views.
 * `onViewCreated` relies on those views, builds the adapter and restores any earlier answer.
 * Tapping an option stores it on the question and notifies the `QuestionListener`. `getAnswer`
 * returns the current selection, or shows a toast and returns null.
 */
package com.instabug.survey.ui.question.mcq;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.instabug.survey.R;
import com.instabug.survey.models.Question;
import com.instabug.survey.ui.fragments.QuestionFragment;
import com.instabug.survey.ui.fragments.QuestionListener;

public class McqFragment extends QuestionFragment implements McqAdapter.AnswerListener {

    protected GridView gridView;
    protected McqAdapter adapter;

    public static McqFragment newInstance(Question question, QuestionListener questionListener) {
        Bundle bundle = new Bundle();
        // `onCreate` reads the question back under the key "question"; the listener is set on the
        // instance, not in the bundle.
        bundle.putSerializable("question", question);
        McqFragment fragment = new McqFragment();
        fragment.setArguments(bundle);
        fragment.setQuestionListener(questionListener);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.instabug_dialog_mcq_survey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance across configuration changes also keeps the listener field, which
        // the arguments bundle does not carry.
        setRetainInstance(true);
        question = (Question) getArguments().getSerializable("question");
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        questionText = (TextView) rootView.findViewById(R.id.instabug_text_view_question);
        gridView = (GridView) rootView.findViewById(R.id.instabug_survey_mcq_grid_view);
        limitQuestionLines();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setFocusableInTouchMode(true);

        Question _question = question;
        questionText.setText(_question.title);
        adapter = new McqAdapter(getActivity(), _question, this);
        gridView.setAdapter(adapter);

        // A second, case-insensitive match overrides the adapter's exact one; for example, the
        // answer "yes" selects the option "Yes", which the adapter's own scan would miss.
        if(_question.answer != null && !_question.answer.isEmpty()) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if(adapter.getOption(i).equalsIgnoreCase(_question.answer)) {
                    adapter.selectedIndex = i;
                    break;
                }
            }
        }
    }

    @Override
    public final String getAnswer() {
        // Returns null when the adapter is not built yet or nothing is selected; only then is the
        // toast shown.
        if (adapter != null && adapter.getSelectedAnswer() != null) {
            return adapter.getSelectedAnswer();
        }
        Toast.makeText(getContext(), getString(R.string.instabug_str_error_survey_without_answer), Toast.LENGTH_SHORT).show();
        return null;
    }

    @Override
    public void onAnswer(String answer) {
        // The answer is stored first, so the listener receives the question already updated.
        question.setAnswer(answer);
        if (listener != null) {
            listener.onQuestionAnswered(question);
        }
    }
}

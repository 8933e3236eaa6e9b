/*
 * Turns a survey into the next page SurveyActivity shows: it first picks one question, then
 * chooses the page class from that question's type.
 */
package com.instabug.survey.ui.fragments;

import androidx.fragment.app.Fragment;

import com.instabug.survey.models.Question;
import com.instabug.survey.models.Survey;
import com.instabug.survey.ui.fragments.rating.compact.SurveyRatingFragment;
import com.instabug.survey.ui.fragments.text.compact.SurveyTextFragment;
import com.instabug.survey.ui.question.mcq.McqFragment;
import com.instabug.survey.ui.question.nps.NpsFragment;

/**
 * The page for a survey's first unanswered question, expanded: multiple choice and NPS get their
 * full question page, star ratings and texts their own page. When editing, the first question is
 * shown again with its answer. A page made here reports to the activity that shows it.
 */
public final class QuestionFragmentFactory {
    private QuestionFragmentFactory() {}

    public static Fragment create(Survey survey, boolean isEdit) {
        // The search starts at the first question; without editing, the loop moves to the first
        // question whose answer is null or empty. With isEdit, or when every question is answered,
        // question 0 is used.
        Question question = survey.getQuestions().get(0);
        for (Question candidate : survey.getQuestions()) {
            if (!isEdit && (candidate.answer == null || candidate.answer.isEmpty())) {
                question = candidate;
                break;
            }
        }
        // The multiple-choice and NPS pages receive the chosen question with a null second
        // argument, while the other two receive the whole survey.
        switch (question.type) {
            case NPS:
                return NpsFragment.newInstance(question, null);
            case MCQ:
                return McqFragment.newInstance(question, null);
            case STAR_RATE:
                return SurveyRatingFragment.newInstance(survey);
            default:
                return SurveyTextFragment.newInstance(survey);
        }
    }
}

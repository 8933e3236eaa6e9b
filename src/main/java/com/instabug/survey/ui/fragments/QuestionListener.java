/*
 * Question pages call it, and SurveyActivity implements both methods and handles them the same
 * way.
 */
package com.instabug.survey.ui.fragments;

import com.instabug.survey.models.Question;

/** Told when a question page records an answer, and when it submits it. */
public interface QuestionListener {
    void onQuestionSubmitted(Question question);

    void onQuestionAnswered(Question question);
}

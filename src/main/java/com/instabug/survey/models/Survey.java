/*
 * Keeps the questions in a private copy of the given list; getQuestions returns that copy itself,
 * so an edit made through it is seen by every holder of the survey.
 */
package com.instabug.survey.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A survey: its questions in order. */
public final class Survey implements Serializable {
    private final ArrayList<Question> questions;

    public Survey(List<Question> questions) {
        this.questions = new ArrayList<>(questions);
    }

    public List<Question> getQuestions() {
        return questions;
    }
}

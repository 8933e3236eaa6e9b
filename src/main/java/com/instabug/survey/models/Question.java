/*
 * A plain serializable model of a survey question; its fields are public and the survey screens
 * write them directly.
 */
package com.instabug.survey.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One survey question: its title, its type, the options of a multiple-choice one and the answer given. */
public final class Question implements Serializable {
    public enum Type {
        NPS, STAR_RATE, MCQ, TEXT
    }

    public String title;
    public String answer;
    public List<String> options = new ArrayList<>();
    public Type type;

    /**
     * answer stays null until setAnswer is called; SurveyActivity and QuestionFragmentFactory
     * treat a null or empty answer as unanswered.
     */
    public Question(Type type, String title) {
        this.type = type;
        this.title = title;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}

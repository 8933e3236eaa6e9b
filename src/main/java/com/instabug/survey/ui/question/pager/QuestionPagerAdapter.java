/*
 * Supplies a prebuilt list of question fragments to a pager, where page i is list entry i. The
 * count is read from the list each time it is asked for.
 */
package com.instabug.survey.ui.question.pager;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.instabug.survey.ui.fragments.QuestionFragment;

import java.util.List;

public final class QuestionPagerAdapter extends FragmentPagerAdapter {

    private List<QuestionFragment> questions;

    public QuestionPagerAdapter(FragmentManager fm, List<QuestionFragment> questions) {
        super(fm);
        this.questions = questions;
    }

    @Override
    public final int getCount() {
        return questions.size();
    }

    public final QuestionFragment getQuestion(int index) {
        return questions.get(index);
    }

    @Override
    public final Fragment getItem(int position) {
        // Returns the stored instance instead of creating a new one, so the pager shows exactly
        // the fragments it was given.
        return getQuestion(position);
    }

}

package com.instabug.featuresrequest.ui.tabs.topvoted;

import android.os.Bundle;

import com.instabug.featuresrequest.ui.base.list.BaseRequestsFragment;
import com.instabug.featuresrequest.ui.base.list.RequestsPresenter;
import com.instabug.featuresrequest.ui.base.RequestsModel;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Fragment for Top Voted List
 */
@SuppressFBWarnings("RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
public final class TopVotedFragment extends BaseRequestsFragment {

    /**
     *
     * @param sortByTopVoted - boolean to indicate whether to sort by the top voted feature request or not
     * @return a new instance of TopVotedFragment having the provided sorting method
     */
    public static TopVotedFragment newInstance(boolean sortByTopVoted) {
        Bundle arg = new Bundle();
        // Both flags go into the arguments bundle, which Android restores when the fragment is
        // recreated. my_posts is always false for this tab.
        arg.putBoolean("sort_by_top_voted", sortByTopVoted);
        arg.putBoolean("my_posts", false);
        TopVotedFragment fragment = new TopVotedFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public final RequestsPresenter createPresenter() {
        // Every top-voted presenter is handed the same process-wide cache, so all of them see one
        // list.
        return new TopVotedPresenter(this, new RequestsModel(TopVotedCache.getInstance()));
    }
}

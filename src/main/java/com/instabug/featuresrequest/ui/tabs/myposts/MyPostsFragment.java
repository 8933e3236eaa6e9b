package com.instabug.featuresrequest.ui.tabs.myposts;

import android.os.Bundle;

import com.instabug.featuresrequest.ui.base.list.BaseRequestsFragment;
import com.instabug.featuresrequest.ui.base.list.RequestsPresenter;
import com.instabug.featuresrequest.ui.base.RequestsModel;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Fragment for My Posts List
 */
@SuppressFBWarnings("RCN_REDUNDANT_NULLCHECK_OF_NONNULL_VALUE")
public final class MyPostsFragment extends BaseRequestsFragment {

    /**
     *
     * @param sortByTopVoted - boolean to indicate whether to sort by the top voted feature request or not
     * @return a new instance of MyPostsFragment having the provided sorting method
     */
    public static MyPostsFragment newInstance(boolean sortByTopVoted) {
        Bundle arg = new Bundle();
        // Kept in the arguments so the sort choice survives fragment recreation. my_posts is
        // always true for this tab.
        arg.putBoolean("sort_by_top_voted", sortByTopVoted);
        arg.putBoolean("my_posts", true);
        MyPostsFragment fragment = new MyPostsFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public final RequestsPresenter createPresenter() {
        // Uses the shared MyPostsCache, so every my-posts presenter reads and fills the same list.
        return new MyPostsPresenter(this, new RequestsModel(MyPostsCache.getInstance()));
    }
}

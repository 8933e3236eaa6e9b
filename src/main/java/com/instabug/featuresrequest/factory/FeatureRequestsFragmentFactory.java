/*
 * Maps a tab index to its fragment: index 0 gets TopVotedFragment, and every other index gets
 * MyPostsFragment.
 */
package com.instabug.featuresrequest.factory;

import androidx.fragment.app.Fragment;

import com.instabug.featuresrequest.ui.tabs.myposts.MyPostsFragment;
import com.instabug.featuresrequest.ui.tabs.topvoted.TopVotedFragment;

/** The features list's tabs: the most voted requests, then the user's own, newest first. */
public final class FeatureRequestsFragmentFactory {
    /**
     * Any position other than 0, negative ones included, gives the my-posts tab.
     */
    public Fragment createFragment(int position) {
        return position == 0 ? TopVotedFragment.newInstance(true) : MyPostsFragment.newInstance(false);
    }
}

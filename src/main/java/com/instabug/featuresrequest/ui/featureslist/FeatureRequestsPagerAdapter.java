/*
 * Supplies a two-tab pager for the feature requests list, handing fragment creation to a factory
 * by position and giving each tab a fixed English title. getCount and both switch statements must
 * agree on the positions 0 and 1.
 */
package com.instabug.featuresrequest.ui.featureslist;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.instabug.featuresrequest.factory.FeatureRequestsFragmentFactory;

public final class FeatureRequestsPagerAdapter extends FragmentPagerAdapter {

    FeatureRequestsFragmentFactory featureFragmentFactory;

    /**
     * Create an instance of feature tab pager adapter
     *
     * @param fm transaction manager for user interface fragment
     */
    public FeatureRequestsPagerAdapter(FragmentManager fm, FeatureRequestsFragmentFactory featureFragmentFactory) {
        super(fm);
        this.featureFragmentFactory = featureFragmentFactory;
    }

    @Override
    public final Fragment getItem(int position) {
        // Positions 0 and 1 both pass the position on, so the factory decides which fragment each
        // tab gets; any other position returns null, which a count of 2 keeps from being asked
        // for.
        switch (position) {
            case 0:
                return featureFragmentFactory.createFragment(position);
            case 1:
                return featureFragmentFactory.createFragment(position);
        }

        return null;
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Features";
            case 1:
                return "My features";
        }

        // Positions outside 0 and 1 get an empty title.
        return "";
    }
}

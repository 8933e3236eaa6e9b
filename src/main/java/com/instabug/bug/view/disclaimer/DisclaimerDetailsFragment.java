/*
 * Shows the full value of one disclaimer item on its own screen. newInstance stores the item as a
 * Serializable argument under "disclaimer", and initViews reads it back and writes its value into
 * the details text view.
 */
package com.instabug.bug.view.disclaimer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.instabug.library.R;
import com.instabug.library.core.ui.BaseFragment;

public final class DisclaimerDetailsFragment extends BaseFragment {

    TextView detailsView;
    DisclaimerItem item;

    public static DisclaimerDetailsFragment newInstance(DisclaimerItem item) {
        Bundle args = new Bundle();
        args.putSerializable("disclaimer", item);
        DisclaimerDetailsFragment fragment = new DisclaimerDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.instabug_lyt_disclaimer_details;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        detailsView = (TextView) findViewById(R.id.instabug_disclaimer_details);
        item = (DisclaimerItem) getArguments().getSerializable("disclaimer");

        // A missing argument leaves the text view as the layout defines it.
        if (item != null) {
            detailsView.setText(String.valueOf(item.value));
        }
    }
}

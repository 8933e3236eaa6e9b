/*
 * Shows the list of report data first, and swaps in a detail screen when a row is selected.
 */
package com.instabug.bug.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.instabug.bug.view.disclaimer.DisclaimerDetailsFragment;
import com.instabug.bug.view.disclaimer.DisclaimerFragment;
import com.instabug.bug.view.disclaimer.DisclaimerItem;
import com.instabug.library.R;

/** The bug-report screen: the data the report sends, and a row's full value when it is tapped. */
public final class BugReportingActivity extends AppCompatActivity implements DisclaimerFragment.Callbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instabug_activity_bug_reporting);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment that was shown, and replacing it again would throw away that restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.instabug_fragment_container, DisclaimerFragment.newInstance()).commit();
        }
    }

    @Override
    public void onItemSelected(DisclaimerItem item) {
        // The transaction is added to the back stack, so Back returns to the list instead of
        // closing the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.instabug_fragment_container, DisclaimerDetailsFragment.newInstance(item))
                .addToBackStack(null).commit();
    }
}

/*
 * Shows one tab of feature requests in a list. onCreate reads whether the tab sorts by votes and
 * gets its presenter from the subclass. onViewCreated attaches an adapter that reads rows straight
 * from the presenter, starts the first load, and asks for the next page whenever the list is
 * scrolled to its end. The presenter then calls showRequests to redraw after a page arrives, or
 * showError when loading fails.
 */
package com.instabug.featuresrequest.ui.base.list;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.instabug.featuresrequest.R;
import com.instabug.featuresrequest.models.FeatureRequest;
import com.instabug.featuresrequest.utils.StatusStyler;

/** A tab of feature requests: title, votes, comments and status; scrolling to its end loads the next page. */
public abstract class BaseRequestsFragment extends ListFragment implements RequestsContract.RequestsView {
    /**
     * Created in onCreate, before onViewCreated attaches the adapter that reads from it.
     */
    RequestsPresenter presenter;
    private boolean sortByTopVoted;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return presenter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return presenter.getRequest(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the request's server id, so a list id follows the request rather than its
            // position.
            return presenter.getRequest(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one; otherwise inflates the platform's
            // two-line item.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            FeatureRequest request = presenter.getRequest(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(request.title);
            TextView details = row.findViewById(android.R.id.text2);
            // This must run before the next line. It writes the status name into the view and
            // colours the whole line, and the next line then puts the votes-and-comments text in
            // front of that name, joined by " · ".
            StatusStyler.applyStatus(request.status, request.color, details, row.getContext());
            details.setText(getString(R.string.feature_request_str_votes_comments, request.likesCount, request.commentsCount)
                    + " · " + details.getText());
            return row;
        }
    };

    public abstract RequestsPresenter createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab must be created with arguments. A missing key reads as false.
        sortByTopVoted = getArguments().getBoolean("sort_by_top_voted");
        presenter = createPresenter();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListAdapter(adapter);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView list, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView list, int first, int visible, int total) {
                // Fires when the last row is visible; for example, first 10 plus visible 5 reaches
                // a total of 15. This callback repeats while the user scrolls, so the presenter's
                // guard keeps loads to one at a time. A total of 0 leaves the empty list to the
                // initial load below.
                if (total > 0 && first + visible >= total) {
                    presenter.loadNextPage(sortByTopVoted);
                }
            }
        });
        // The first page is requested here, because an empty list never reports being scrolled to
        // its end.
        presenter.loadNextPage(sortByTopVoted);
    }

    @Override
    public Fragment getViewContext() {
        return this;
    }

    @Override
    public void showRequests() {
        // The adapter reads the presenter directly, so a redraw is enough to show the new rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError() {
        // This is seen only while the list has no rows, because the list shows its empty text in
        // their place.
        setEmptyText(getString(R.string.feature_request_str_error));
    }
}

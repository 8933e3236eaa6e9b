/*
 * What a requests tab's list needs from its presenter: paging on demand, plus the loaded requests
 * by count and index for the adapter.
 */
package com.instabug.featuresrequest.ui.base.list;

import com.instabug.featuresrequest.models.FeatureRequest;
import com.instabug.library.core.ui.BaseContract;

public interface RequestsPresenter extends BaseContract.Presenter {
    /** Loads the page after the last one loaded, when there is one and no load is running. */
    void loadNextPage(boolean sortByTopVoted);

    int getCount();

    FeatureRequest getRequest(int index);
}

/*
 * Tracks paging for one tab: the last page loaded and whether the server has more. The requests
 * themselves live in the data source.
 */
package com.instabug.featuresrequest.ui.base;

import com.instabug.featuresrequest.models.FeatureRequest;

import java.util.List;

/** A tab's requests, page by page, kept in its data source. */
public final class RequestsModel {
    private final RequestsDataSource dataSource;
    /**
     * This is 0 before any load, so the first page asked for is 1.
     */
    private int page;
    /**
     * Starts true so the first load is allowed before the server has answered.
     */
    private boolean hasNextPage = true;

    public RequestsModel(RequestsDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public int getCount() {
        return dataSource.getCount();
    }

    public FeatureRequest getRequest(int index) {
        return dataSource.getRequest(index);
    }

    public int getNextPage() {
        return page + 1;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    /** Keeps a loaded page; the first page replaces what was there. */
    public void addPage(int page, List<FeatureRequest> requests, boolean hasNextPage) {
        if (page == 1) {
            dataSource.clearRequests();
        }
        dataSource.addRequests(requests);
        // Recorded after the page is stored, so getNextPage moves forward: after page 2 it returns
        // 3. Passing false for hasNextPage stops further loads.
        this.page = page;
        this.hasNextPage = hasNextPage;
    }
}

/*
 * The storage contract behind RequestsModel. It is read by count and index, appended to one page
 * at a time, and emptied before page 1 is stored.
 */
package com.instabug.featuresrequest.ui.base;

import com.instabug.featuresrequest.models.FeatureRequest;

import java.util.List;

/** Where a tab keeps the requests it has loaded. */
public abstract class RequestsDataSource {
    public abstract List<FeatureRequest> getRequests();

    public abstract int getCount();

    public abstract FeatureRequest getRequest(int index);

    public abstract void addRequests(List<FeatureRequest> list);

    public abstract void clearRequests();
}

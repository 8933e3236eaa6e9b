/*
 * Holds a single process-wide, in-memory list of feature requests behind the data-source
 * interface, built lazily by getInstance with double-checked locking. Every caller shares the same
 * mutable list, so adds and clears from one screen are seen by all.
 */
package com.instabug.featuresrequest.ui.tabs.myposts;

import com.instabug.featuresrequest.models.FeatureRequest;
import com.instabug.featuresrequest.ui.base.RequestsDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Single ton for holding the presented feature requests in memory
 */
public class MyPostsCache extends RequestsDataSource {
    private List<FeatureRequest> requests;
    private volatile static MyPostsCache instance;

    private MyPostsCache() {
        // Throws if an instance already exists, so the constructor creates at most one list.
        if (instance != null) throw new RuntimeException("Use getInstance() method to get the single instance of this class");
        requests = new ArrayList<>();
    }

    /**
     *
     * @return a safe instance of the MyPostsCache instance for getting the feature requests
     */
    public static MyPostsCache getInstance() {
        if (instance == null) {
            synchronized (MyPostsCache.class) {
                // Rechecking under the lock stops two threads that both passed the first check
                // from each creating an instance; volatile makes the published instance visible to
                // both.
                if (instance == null) {
                    instance = new MyPostsCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live list rather than a copy, so caller changes alter the cache.
     */
    @Override
    public final List<FeatureRequest> getRequests() { return requests; }

    @Override
    public final int getCount() { return requests.size(); }

    @Override
    public final FeatureRequest getRequest(int index) { return requests.get(index); }

    @Override
    public final void addRequests(List<FeatureRequest> list) { requests.addAll(list); }

    @Override
    public final void clearRequests() { requests.clear(); }

}

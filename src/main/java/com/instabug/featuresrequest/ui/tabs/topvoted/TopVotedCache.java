package com.instabug.featuresrequest.ui.tabs.topvoted;

import com.instabug.featuresrequest.models.FeatureRequest;
import com.instabug.featuresrequest.ui.base.RequestsDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Single ton for holding the presented feature requests in memory
 */
public class TopVotedCache extends RequestsDataSource {
    //cache the requests for fast access later on
    private List<FeatureRequest> requests;
    /**
     * volatile makes the unlocked first check in getInstance see a fully constructed cache, not a
     * half-built one.
     */
    private volatile static TopVotedCache instance;

    private TopVotedCache() {
        // Throws once an instance exists, so a second construction fails instead of replacing the
        // shared cache.
        if (instance != null) throw new RuntimeException("Use getInstance() method to get the single instance of this class");
        requests = new ArrayList<>();
    }

    /**
     *
     * @return a safe instance of the TopVotedCache for getting the feature requests
     */
    public static TopVotedCache getInstance() {
        if (instance == null) {
            synchronized (TopVotedCache.class) {
                if (instance == null) {
                    instance = new TopVotedCache();
                }
            }
        }
        return instance;
    }



    /**
     * Returns the backing list itself, so changes made by a caller alter the cache.
     */
    @Override
    public final List<FeatureRequest> getRequests() { return requests; }

    @Override
    public final int getCount() { return requests.size(); }

    @Override
    public final FeatureRequest getRequest(int index) { return requests.get(index); }

    /**
     * Appends in order and keeps duplicates; clear first to replace the contents.
     */
    @Override
    public final void addRequests(List<FeatureRequest> list) { requests.addAll(list); }

    @Override
    public final void clearRequests() { requests.clear(); }
}

/*
 * Immutable description of one prompt choice, holding its order, icon resource, title, badge count
 * and whether a screenshot must be taken first, all fixed at construction. Subclasses supply the
 * action in invoke(Uri), and InvocationManager sorts registered options by getOrder.
 */
package com.instabug.library.core.plugin;

import android.net.Uri;

/** One choice of the invocation prompt; an order of -1 leaves it out of the numbered list. */
public abstract class PluginPromptOption {
    private final int order;
    private final int icon;
    private final String title;
    private final int notificationCount;
    private final boolean initialScreenshotRequired;

    protected PluginPromptOption(int order, int icon, String title, int notificationCount, boolean initialScreenshotRequired) {
        this.order = order;
        this.icon = icon;
        this.title = title;
        this.notificationCount = notificationCount;
        this.initialScreenshotRequired = initialScreenshotRequired;
    }

    public int getOrder() {
        return order;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public boolean isInitialScreenshotRequired() {
        return initialScreenshotRequired;
    }

    /**
     * Convenience for callers with no uri, so every subclass's invoke(Uri) must accept null.
     */
    public void invoke() {
        invoke(null);
    }

    /** Runs the option, with the uri the prompt was shown for, or null. */
    public abstract void invoke(Uri uri);
}

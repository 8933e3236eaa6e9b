/*
 * A namespace for comment-row callbacks. Its private constructor keeps it from being built.
 */
package com.instabug.featuresrequest.ui.featuredetails;

public final class CommentActions {
    private CommentActions() {}

    /** Told when a comment is expanded or collapsed, so the list can redraw it. */
    public interface Listener {
        void onCommentExpandToggled();
    }
}

/*
 * Holds the author's name and avatar, the comment text and an expanded flag. FeatureRequest.parse
 * fills every field except the local avatar path and the flag.
 */
package com.instabug.featuresrequest.models;

/** A comment on a feature request, by a user or by the team (admin). */
public final class CommentItem extends ListItem {
    public boolean isAdmin;
    public String userName;
    public String avatarUrl;
    public String avatarLocalPath;
    public String body;
    public boolean isExpanded;
}

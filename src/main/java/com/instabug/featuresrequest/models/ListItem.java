/*
 * The date is shared by both kinds of timeline entry and is set within the package by
 * FeatureRequest.parse.
 */
package com.instabug.featuresrequest.models;

/** One entry of a feature request's timeline. */
public abstract class ListItem {
    long date;

    /** When it happened, in milliseconds since the epoch. */
    public long getDate() {
        return date;
    }
}

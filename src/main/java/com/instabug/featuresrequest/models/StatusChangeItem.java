/*
 * Filled by parse from a status_change entry's new_status index and its colour code.
 */
package com.instabug.featuresrequest.models;

/** The team moved a feature request to a new status, shown in the status's colour. */
public final class StatusChangeItem extends ListItem {
    public FeatureRequest.Status status;
    public String color;
}

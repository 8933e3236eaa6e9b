/*
 * Holds one labelled action entry together with its sort order.
 */
package com.instabug.bug.view.actionList;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;

@SuppressFBWarnings("SE_TRANSIENT_FIELD_NOT_RESTORED")
public final class ActionItem implements Serializable {
    public String label;
    public int order;
    /**
     * Transient, so after deserialization this is null and only label and order remain.
     */
    public transient Runnable action;

    public ActionItem(String label, int order, Runnable action) {
        this.label = label;
        this.action = action;
        this.order = order;
    }
}

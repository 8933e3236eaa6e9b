/*
 * A plain key-value row. It is Serializable, so it can travel inside a Bundle.
 */
package com.instabug.bug.view.disclaimer;

import java.io.Serializable;

/** One row of the report data: a key and its value; a multiline value is shown on its own screen. */
public final class DisclaimerItem implements Serializable {
    public String key;
    public String value;
    public boolean multiline;
}

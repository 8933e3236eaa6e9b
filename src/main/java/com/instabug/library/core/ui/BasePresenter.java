/*
 * Base for presenters; view.get() returns null once the view has been collected, so callers must
 * check it before use.
 */
package com.instabug.library.core.ui;

import java.lang.ref.WeakReference;

/** Holds its view weakly, so a closed screen is not kept alive by its presenter. */
public abstract class BasePresenter<V> {
    protected final WeakReference<V> view;

    protected BasePresenter(V view) {
        this.view = new WeakReference<>(view);
    }
}

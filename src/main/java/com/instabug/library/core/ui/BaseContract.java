/*
 * Generic contract pairing a view, typed by what getViewContext returns, with a marker presenter.
 */
package com.instabug.library.core.ui;

/** The two sides of a screen: a view that knows its host, and its presenter. */
public interface BaseContract {
    interface View<F> {
        F getViewContext();
    }

    interface Presenter {
    }
}

/*
 * Template fragment in which onCreateView inflates the subclass's layout without attaching it,
 * stores it in rootView, then calls initViews so the subclass can wire its widgets.
 */
package com.instabug.library.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/** A fragment that inflates getLayout() and hands the view to initViews. */
public abstract class BaseFragment extends Fragment {
    protected View rootView;

    public abstract int getLayout();

    public abstract void initViews(View rootView, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayout(), container, false);
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    /**
     * Works only after onCreateView has set rootView; before that it throws a
     * NullPointerException.
     */
    protected final View findViewById(int id) {
        return rootView.findViewById(id);
    }
}

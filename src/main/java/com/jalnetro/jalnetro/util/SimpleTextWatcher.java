/*
 * Implements the two unneeded TextWatcher callbacks as no-ops and leaves afterTextChanged abstract
 * for subclasses.
 */
package com.jalnetro.jalnetro.util;

import android.text.TextWatcher;

/**
 * A TextWatcher whose users only say what happens after the text changed.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}

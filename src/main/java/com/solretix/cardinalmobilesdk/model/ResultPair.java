/*
 * Holds an integer code and a message and exposes them through LogDetail, so getCode and
 * getDescription return the public fields as currently set.
 */
package com.solretix.cardinalmobilesdk.model;

import com.solretix.shared.util.LogDetail;

public final class ResultPair implements LogDetail {

    public int code;
    public String message;

    public ResultPair(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public final int getCode() {
        return code;
    }

    @Override
    public final String getDescription() {
        return message;
    }
}

/*
 * Carries a numeric code and a message as a LogDetail so the logger can record errors, such as
 * code 11315 for an interrupted progress-screen wait.
 */
package com.solretix.protocol;

import com.solretix.shared.util.LogDetail;

public final class ErrorDetail implements LogDetail {

    public String message;

    public int code;

    public ErrorDetail(int code, String messege) {
        super();

        this.code = code;
        this.message = messege;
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

/*
 * Holds a result's public code and message, plus source and details, which only this package can
 * access.
 */
package com.solretix.shared.config;

public final class ResultInfo {
    String source, details;
    public String code, message;

    public ResultInfo() { }// default

    public ResultInfo(String source, String code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
        this.source = source;
    }
}

/*
 * Unchecked exception that keeps its own message and cause fields and returns them from the
 * overridden getters.
 */
package com.solretix.shared.exception;

public final class SdkException extends RuntimeException{

    private String message;
    private Throwable cause;

    public SdkException(String msg, Throwable cause){

        this.message = msg;
        this.cause = cause;
    }

    @Override
    public final Throwable getCause(){

        return this.cause;
    }

    @Override
    public final String getMessage(){

        return message;
    }

}

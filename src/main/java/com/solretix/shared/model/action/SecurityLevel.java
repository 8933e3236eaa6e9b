/*
 * Defines three integer security levels, LOW 1 through HIGH 3, with ALL_LEVELS listing them in
 * order.
 */
package com.solretix.shared.model.action;

public final class SecurityLevel {

    protected SecurityLevel() {

    }

    public static final int LOW = 1;
    public static final int MEDIUM = 2;
    public static final int HIGH = 3;

    private static final int[] ALL_LEVELS = {LOW, MEDIUM, HIGH};


}

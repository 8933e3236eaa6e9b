/*
 * Supplies the code and description that CardinalLogger.logEvent writes for one event.
 */
package com.solretix.shared.util;

public interface LogDetail {
    String getDescription();

    int getCode();
}

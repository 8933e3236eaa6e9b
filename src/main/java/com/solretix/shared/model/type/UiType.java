/*
 * Enumerates three interface modes: native, HTML, or both together.
 */
package com.solretix.shared.model.type;

public enum UiType {
    NATIVE,
    HTML,
    BOTH
}

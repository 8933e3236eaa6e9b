/*
 * Holds the toolbar's background and text colours, header text and button text as strings.
 */
package com.solretix.shared.userinterfaces;

/** How a challenge screen's toolbar looks and what it says. */
public final class ToolbarStyle {
    public String backgroundColor;
    public String headerText;
    public String textColor;
    public String buttonText;
}

/*
 * Holds an input field's border, corner radius and text look as public fields.
 */
package com.solretix.shared.userinterfaces;

/** How a challenge screen's input field looks. */
public final class InputStyle {
    public int cornerRadius = -1;
    /**
     * Unlike the size and radius fields, borderWidth starts at 0 rather than -1.
     */
    public int borderWidth;
    public String borderColor;
    public String textColor;
    public int textFontSize = -1;
    public String textFontName;
}

/*
 * Holds a body text's font size, colour and font name as public fields.
 */
package com.solretix.shared.userinterfaces;

/** How texts of this kind look; a size of 0 or less, or a null, leaves the view as it is. */
public final class TextStyle {
    public int textFontSize = -1;
    public String textColor;
    public String textFontName;
}

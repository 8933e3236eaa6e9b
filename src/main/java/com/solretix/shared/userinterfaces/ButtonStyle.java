/*
 * Holds one button's colours, font, size and corner radius as public fields the caller sets.
 */
package com.solretix.shared.userinterfaces;

/** How a challenge screen's buttons look; -1 and null leave a property as it is. */
public final class ButtonStyle {
    public String textColor;
    public int textFontSize = -1;
    public String textFontName;
    public String backgroundColor;
    public int cornerRadius = -1;
}

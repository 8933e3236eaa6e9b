/*
 * Groups the three per-kind styles that a challenge screen passes on to its views.
 */
package com.solretix.shared.userinterfaces;

/** The styles of a challenge screen's texts, labels and inputs. */
public final class ViewStyle {
    public TextStyle textStyle;
    public LabelStyle labelStyle;
    public InputStyle inputStyle;
}

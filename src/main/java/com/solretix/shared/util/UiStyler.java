/*
 * Copies optional styling from style objects onto Android widgets, setting only the attributes
 * that are present. Colors are parsed with Color.parseColor, so a malformed string throws
 * IllegalArgumentException. Font sizes go to setTextSize in scaled pixels. Font names are asset
 * paths resolved through loadTypeface; if loading fails, the widget keeps its current typeface.
 * The text, label, radio and check box variants follow one pattern and differ only in the widget
 * and in which sub-style of ViewStyle they read.
 */
package com.solretix.shared.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.solretix.cardinalmobilesdk.R;
import com.solretix.shared.userinterfaces.ButtonStyle;
import com.solretix.shared.userinterfaces.InputStyle;
import com.solretix.shared.userinterfaces.LabelStyle;
import com.solretix.shared.userinterfaces.TextStyle;
import com.solretix.shared.userinterfaces.ToolbarStyle;
import com.solretix.shared.userinterfaces.ViewStyle;

public class UiStyler {

    private static String TAG = "UiStyler";
    private static CardinalLogger logger = CardinalLogger.getInstance();


    public static void applyButtonStyle(Button button, ButtonStyle style, Activity activity) {

        // Accepts parseColor formats such as #RRGGBB or #AARRGGBB, or a color name.
        if (style.textColor != null) {
            button.setTextColor(Color.parseColor(style.textColor));
        }

        // Here only -1 means unset, so zero or other negative sizes are still applied; the other
        // methods require a size above zero.
        if (style.textFontSize != -1) {
            button.setTextSize(style.textFontSize);
        }

        if (style.textFontName != null) {
            Typeface typeface = loadTypeface(style.textFontName, activity);
            if (typeface != null) {
                button.setTypeface(typeface);
            }
        }

        // A fresh drawable always replaces the button's background, so with no color or radius set
        // the button loses its previous background.
        GradientDrawable gd = new GradientDrawable();
        if (style.backgroundColor != null) {
            gd.setColor(Color.parseColor(style.backgroundColor));
        }

        // The radius is in pixels; zero or less keeps square corners.
        if (style.cornerRadius > 0) {
            gd.setCornerRadius(style.cornerRadius);
        }

        button.setBackground(gd);

    }

    public static void applyToolbarStyle(Toolbar toolbar, ToolbarStyle toolbarStyle, Activity activity) {

        if (toolbarStyle.backgroundColor != null)  {
            toolbar.setBackgroundColor(Color.parseColor(toolbarStyle.backgroundColor));
        }

        if (toolbarStyle.headerText != null)  {
            toolbar.setTitle(toolbarStyle.headerText);
        }

        if (toolbarStyle.textColor != null) {
            toolbar.setTitleTextColor(Color.parseColor(toolbarStyle.textColor));
        }

        // The button is looked up in the activity's layout, not the toolbar, so the layout must
        // contain toolbarButton whenever buttonText is set, or setText runs on null.
        TextView toolbarButton = (TextView) activity.findViewById(R.id.toolbarButton);
        if (toolbarStyle.buttonText != null) {
            toolbarButton.setText(toolbarStyle.buttonText);
        }
    }

    public static void applyTextStyle(TextView textView, ViewStyle viewStyle, Activity activity) {
        // Without a textStyle nothing changes, and a font size of zero or less keeps the current
        // size.
        if (viewStyle.textStyle != null) {
            TextStyle style = viewStyle.textStyle;

            if (style.textFontSize > 0) {
                textView.setTextSize(style.textFontSize);
            }

            if (style.textColor != null) {
                textView.setTextColor(Color.parseColor(style.textColor));
            }

            if (style.textFontName != null) {
                Typeface typeface = loadTypeface(style.textFontName, activity);
                if (typeface != null) {
                    textView.setTypeface(typeface);
                }
            }
        }
    }

    public static void applyLabelStyle(TextView textView, ViewStyle viewStyle, Activity activity) {
        // Reads labelStyle instead of textStyle and otherwise takes the same steps as
        // applyTextStyle.
        if (viewStyle.labelStyle != null) {
            LabelStyle style = viewStyle.labelStyle;

            if (style.textFontSize > 0) {
                textView.setTextSize(style.textFontSize);
            }

            if (style.textColor != null) {
                textView.setTextColor(Color.parseColor(style.textColor));
            }

            if (style.textFontName != null) {
                Typeface typeface = loadTypeface(style.textFontName, activity);
                if (typeface != null) {
                    textView.setTypeface(typeface);
                }
            }
        }
    }

    public static void applyRadioStyle(RadioButton radioButton, ViewStyle viewStyle, Activity activity) {
        // Takes the same steps as applyTextStyle, applied to the radio button's text.
        if (viewStyle.textStyle != null) {
            TextStyle style = viewStyle.textStyle;

            if (style.textFontSize > 0) {
                radioButton.setTextSize(style.textFontSize);
            }

            if (style.textColor != null) {
                radioButton.setTextColor(Color.parseColor(style.textColor));
            }

            if (style.textFontName != null) {
                Typeface typeface = loadTypeface(style.textFontName, activity);
                if (typeface != null) {
                    radioButton.setTypeface(typeface);
                }
            }
        }
    }

    public static void applyCheckBoxStyle(CheckBox checkBox, ViewStyle viewStyle, Activity activity) {
        // Takes the same steps as applyTextStyle, applied to the check box label.
        if (viewStyle.textStyle != null) {
            TextStyle style = viewStyle.textStyle;

            if (style.textFontSize > 0) {
                checkBox.setTextSize(style.textFontSize);
            }

            if (style.textColor != null) {
                checkBox.setTextColor(Color.parseColor(style.textColor));
            }

            if (style.textFontName != null) {
                Typeface typeface = loadTypeface(style.textFontName, activity);
                if (typeface != null) {
                    checkBox.setTypeface(typeface);
                }
            }
        }
    }

    public static void applyEditTextStyle(EditText editText, ViewStyle viewStyle, Activity activity) {
        // Only this method accepts a null ViewStyle; the others dereference it directly.
        if (viewStyle == null || viewStyle.inputStyle == null) {
            return;
        }

        InputStyle style = viewStyle.inputStyle;
        if (style != null) {
            // As with buttons, the background is always replaced, even when neither radius nor
            // border is set.
            GradientDrawable gd = new GradientDrawable();

            if (style.cornerRadius > 0) {
                gd.setCornerRadius(style.cornerRadius);
            }

            // borderColor is parsed only here, so it must hold a valid color whenever borderWidth
            // is above zero; the width is in pixels.
            if (style.borderWidth > 0) {
                gd.setStroke(style.borderWidth, Color.parseColor(style.borderColor));
            }

            editText.setBackground(gd);

            if (style.textColor != null) {
                editText.setTextColor(Color.parseColor(style.textColor));
            }

            if (style.textFontSize > 0) {
                editText.setTextSize(style.textFontSize);
            }

            if (style.textFontName != null) {
                Typeface typeface = loadTypeface(style.textFontName, activity);
                if (typeface != null) {
                    editText.setTypeface(typeface);
                }
            }
        }
    }

    // Returns null when the font asset cannot be loaded.
    private static Typeface loadTypeface(String typefaceUrl, Activity activity) {
        Typeface typeface = null;
        try {
            // The path is relative to the app's assets folder, e.g. fonts/x.ttf.
            typeface = Typeface.createFromAsset(activity.getAssets(), typefaceUrl);
        } catch (Exception ex) {
            // logDebug also flushes the shared CardinalLogger buffer to logcat.
            logger.logDebug(TAG, ex.getMessage());
        }

        return typeface;
    }
}

/*
 * The two colour themes the SDK's screens can use.
 */
package com.instabug.library;

public enum InstabugColorTheme {
    InstabugColorThemeLight, InstabugColorThemeDark
}

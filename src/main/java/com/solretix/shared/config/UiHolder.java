package com.solretix.shared.config;

import com.solretix.shared.userinterfaces.ViewStyle;

public class UiHolder {
    /**
     * Static, so all instances share it, and it reads null until assigned.
     */
    private static ViewStyle userInterface;

    private static final String className = "com.solretix.shared.config.UiHolder";

    public UiHolder() { }

    public static ViewStyle getUserInterface() {
        return userInterface;
    }

    /** The challenge screens' styles, set by the host app before a challenge. */
    public static void setUserInterface(ViewStyle viewStyle) {
        userInterface = viewStyle;
    }

}

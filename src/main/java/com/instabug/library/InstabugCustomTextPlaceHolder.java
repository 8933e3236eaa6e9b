/*
 * Maps keys to replacement texts. get returns null for a key that was never set, and setting a key
 * again replaces its text.
 */
package com.instabug.library;

import java.util.EnumMap;
import java.util.Map;

/** Texts the host app puts in place of the SDK's own, by key. */
public final class InstabugCustomTextPlaceHolder {
    public enum Key {
        INVOCATION_HEADER
    }

    private final Map<Key, String> texts = new EnumMap<>(Key.class);

    public void set(Key key, String text) {
        texts.put(key, text);
    }

    public String get(Key key) {
        return texts.get(key);
    }
}

/*
 * Reads the lowMemory flag from DeviceStateProvider's memory info each time check runs;
 * MemoryGuard calls it before each action.
 */
package com.instabug.library.util.memory.predicate;

import android.content.Context;

import com.instabug.library.util.DeviceStateProvider;

/** Holds while the system does not report low memory. */
public final class MemoryNotLowPredicate {
    public boolean check(Context context) {
        return !DeviceStateProvider.getMemoryInfo(context).lowMemory;
    }
}

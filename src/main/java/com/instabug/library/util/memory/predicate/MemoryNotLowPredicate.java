package com.instabug.library.util.memory.predicate;

import android.app.ActivityManager;
import android.content.Context;

/** Holds while the system does not report low memory. */
public final class MemoryNotLowPredicate {
    public boolean check(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return !info.lowMemory;
    }
}

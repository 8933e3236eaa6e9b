/*
 * Gates an action on a memory check: from builds a guard for a context, and withPredicate attaches
 * the check and returns the same guard so calls can be chained. doAction then runs the check and
 * calls back.
 */
package com.instabug.library.util.memory;

import android.content.Context;

import com.instabug.library.util.memory.predicate.MemoryNotLowPredicate;

/** Runs an action only while memory allows it. */
public final class MemoryGuard {
    private final Context context;
    private MemoryNotLowPredicate predicate;

    private MemoryGuard(Context context) {
        this.context = context;
    }

    public static MemoryGuard from(Context context) {
        return new MemoryGuard(context);
    }

    public MemoryGuard withPredicate(MemoryNotLowPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public void doAction(Action action) {
        // With no predicate set, the action is always affirmed; when a predicate is set, every
        // doAction call runs the check again rather than reusing an earlier result.
        if (predicate == null || predicate.check(context)) {
            action.onAffirmed();
        } else {
            action.onDenied();
        }
    }
}

/*
 * Callback pair for MemoryGuard, which calls exactly one of the two on each doAction.
 */
package com.instabug.library.util.memory;

public interface Action {
    void onAffirmed();

    void onDenied();
}

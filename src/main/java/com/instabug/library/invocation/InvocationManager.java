/*
 * Process-wide registry of prompt options; getAvailablePromptOptions returns a sorted copy, so
 * callers can change that list without touching the registry.
 */
package com.instabug.library.invocation;

import com.instabug.library.core.plugin.PluginPromptOption;

import java.util.ArrayList;
import java.util.Comparator;

/** The prompt options the host app registered, numbered ones by their order, unnumbered (-1) after them. */
public final class InvocationManager {
    private static InvocationManager instance;
    private final ArrayList<PluginPromptOption> options = new ArrayList<>();

    public static synchronized InvocationManager getInstance() {
        if (instance == null) {
            instance = new InvocationManager();
        }
        return instance;
    }

    public synchronized void registerPromptOption(PluginPromptOption option) {
        options.add(option);
    }

    public synchronized ArrayList<PluginPromptOption> getAvailablePromptOptions() {
        ArrayList<PluginPromptOption> available = new ArrayList<>(options);
        // Unnumbered options map to Integer.MAX_VALUE and sort last. The sort is stable, so equal
        // orders keep registration order; orders 2, -1, 1 come out as 1, 2, -1.
        available.sort(Comparator.comparingInt(option -> option.getOrder() == -1 ? Integer.MAX_VALUE : option.getOrder()));
        return available;
    }
}

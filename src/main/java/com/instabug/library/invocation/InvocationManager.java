package com.instabug.library.invocation;

import com.instabug.library.core.plugin.PluginPromptOption;

import java.util.ArrayList;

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
        available.sort((a, b) -> a.getOrder() == b.getOrder() ? 0
                : a.getOrder() == -1 ? 1 : b.getOrder() == -1 ? -1 : Integer.compare(a.getOrder(), b.getOrder()));
        return available;
    }
}

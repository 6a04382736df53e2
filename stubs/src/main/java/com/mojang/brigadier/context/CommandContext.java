// Stand-in for the Paper API.
package com.mojang.brigadier.context;

public final class CommandContext<S> {
    private final S source;

    /**
     * Holds only the source, unlike Brigadier's context, which also holds parsed arguments.
     */
    public CommandContext(S source) { this.source = source; }

    public S getSource() { return source; }
}

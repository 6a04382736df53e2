// Stand-in for the Paper API.
package io.papermc.paper.plugin.lifecycle.event;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class LifecycleEventManager {
    private final List<Consumer<ReloadableRegistrarEvent<Commands>>> handlers = new ArrayList<>();

    /**
     * The type is ignored, so every handler gets the commands event, unlike Paper.
     */
    public void registerEventHandler(LifecycleEvents type, Consumer<ReloadableRegistrarEvent<Commands>> handler) { handlers.add(handler); }

    // The host fires COMMANDS once the plug-in is enabled.
    public void fireCommands() { handlers.forEach(h -> h.accept(new ReloadableRegistrarEvent<>(new Commands()))); }
}

// Stand-in for the Paper API.
package org.bukkit.event;

// Every event here can be cancelled; the host honours it where the real event is cancellable.
public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}

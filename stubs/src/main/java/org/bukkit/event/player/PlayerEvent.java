// Stand-in for the Paper API.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

// Base of the events a player causes; message is the line the host shows afterwards, if any.
public abstract class PlayerEvent extends Event {
    private final Player player;
    protected Component message;

    protected PlayerEvent(Player player, Component message) { this.player = player; this.message = message; }

    public final Player getPlayer() { return player; }
}

// Stand-in for the Paper API.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public final class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player, Component message) { super(player, message); }

    public Component quitMessage() { return message; }

    public void quitMessage(Component message) { this.message = message; }
}

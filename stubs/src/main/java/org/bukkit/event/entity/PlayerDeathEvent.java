// Stand-in for the Paper API.
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

/**
 * Extends EntityDeathEvent in Paper, not PlayerEvent.
 */
public final class PlayerDeathEvent extends PlayerEvent {
    public PlayerDeathEvent(Player player, Component message) { super(player, message); }

    public Component deathMessage() { return message; }

    public void deathMessage(Component message) { this.message = message; }
}

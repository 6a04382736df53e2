// Stand-in for the Paper API.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;

public final class PlayerAdvancementDoneEvent extends PlayerEvent {
    public PlayerAdvancementDoneEvent(Player player, Component message) { super(player, message); }

    public Component message() { return message; }

    public void message(Component message) { this.message = message; }
}

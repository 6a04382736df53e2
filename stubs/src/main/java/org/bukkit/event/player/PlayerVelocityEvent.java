// Stand-in for the Paper API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public final class PlayerVelocityEvent extends PlayerEvent {
    public PlayerVelocityEvent(Player player) { super(player, null); }
}

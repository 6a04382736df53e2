// Stand-in for the Paper API.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class PlayerRespawnEvent extends PlayerEvent {
    private final Location at;

    public PlayerRespawnEvent(Player player, Location at) { super(player, null); this.at = at; }

    /**
     * No setRespawnLocation here, unlike Bukkit.
     */
    public Location getRespawnLocation() { return at; }
}

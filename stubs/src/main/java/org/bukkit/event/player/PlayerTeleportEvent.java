// Stand-in for the Paper API.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

// Not a PlayerMoveEvent here, so that it never reaches move handlers.
public final class PlayerTeleportEvent extends PlayerEvent {
    private final Location to;

    public PlayerTeleportEvent(Player player, Location to) { super(player, null); this.to = to; }

    public Location getTo() { return to; }
}

// Stand-in for the Paper API.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public final class PlayerMoveEvent extends PlayerEvent {
    private final Location from, to;

    public PlayerMoveEvent(Player player, Location from, Location to) { super(player, null); this.from = from; this.to = to; }

    public Location getFrom() { return from; }

    public Location getTo() { return to; }

    public boolean hasChangedPosition() {
        // Paper also counts a change of world.
        return from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ();
    }
}

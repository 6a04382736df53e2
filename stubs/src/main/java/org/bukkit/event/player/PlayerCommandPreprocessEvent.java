// Stand-in for the Paper API.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public final class PlayerCommandPreprocessEvent extends PlayerEvent {
    private final String line;

    public PlayerCommandPreprocessEvent(Player player, String line) { super(player, null); this.line = line; }

    /**
     * No setMessage here, unlike Bukkit's event.
     */
    public String getMessage() { return line; }
}

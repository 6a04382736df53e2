// Stand-in for the Paper API.
package io.papermc.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public final class PrePlayerAttackEntityEvent extends PlayerEvent {
    /**
     * Carries no attacked entity, unlike Paper's getAttacked().
     */
    public PrePlayerAttackEntityEvent(Player player) { super(player, null); }
}

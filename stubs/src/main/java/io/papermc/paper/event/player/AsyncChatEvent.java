// Stand-in for the Paper API.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public final class AsyncChatEvent extends PlayerEvent {
    public AsyncChatEvent(Player player, Component message) { super(player, message); }

    /**
     * No message setter here, unlike Paper's.
     */
    public Component message() { return message; }
}

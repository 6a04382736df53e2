// Stand-in for the Paper API.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    static void setServer(Server s) { server = s; }

    public static Server getServer() { return server; }

    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static Player getPlayer(UUID id) {
        return server.getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static Player getPlayerExact(String name) { return server.player(name); }

    /**
     * Fixed at 20, unlike Bukkit, which reports the configured limit.
     */
    public static int getMaxPlayers() { return Server.MAX_PLAYERS; }

    public static void broadcast(Component message) { server.broadcast(message); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    /**
     * Always true, unlike Bukkit, which returns false when no command matched.
     */
    public static boolean dispatchCommand(CommandSender sender, String line) {
        server.command(sender, line);
        return true;
    }

    public static CommandSender getConsoleSender() { return server.console; }
}

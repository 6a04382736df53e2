/*
 * Hides the outward signs of players in the ghost manager's active set by clearing broadcast
 * messages, cancelling chat and mob targeting, and rewriting the server-list ping and some
 * commands. Each handler asks the manager about the player as the event arrives, so turning ghost
 * mode on or off takes effect on the next event. Config flags are also read per event.
 */
package dev.torlanor.ghost;

import com.destroystokyo.paper.event.server.PaperServerListPingEvent;

import dev.torlanor.TorlaNor;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Keeps ghosts out of join, quit, death and advancement messages, chat,
 * mob targeting, the server-list ping, {@code /list} and configured
 * player-targeting commands.
 */
public final class GhostListener implements Listener {

    private final TorlaNor plugin;
    private final GhostManager ghosts;

    public GhostListener(TorlaNor plugin, GhostManager ghosts) {
        this.plugin = plugin;
        this.ghosts = ghosts;
    }

    /** Hide active ghosts from the joiner, and re-apply ghost state to a joining ghost. */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // This runs for every joiner. hideGhostsFrom returns at once when the joiner is a ghost,
        // and apply then shows it the other ghosts.
        ghosts.hideGhostsFrom(p);
        if (ghosts.isGhost(p)) {
            // Passing null removes the join message entirely. apply then hides this ghost from
            // each non-ghost viewer already online.
            e.joinMessage(null);
            ghosts.apply(p);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onQuit(PlayerQuitEvent e) {
        if (ghosts.isGhost(e.getPlayer())) e.quitMessage(null);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDeath(PlayerDeathEvent e) {
        if (ghosts.isGhost(e.getPlayer())) e.deathMessage(null);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAdvancement(PlayerAdvancementDoneEvent e) {
        if (ghosts.isGhost(e.getPlayer())) e.message(null);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent e) {
        // The config is read for each message. The event can be async, so isGhost reads the
        // concurrent set off the main thread.
        if (plugin.getConfig().getBoolean("ghost.block-chat") && ghosts.isGhost(e.getPlayer())) {
            e.setCancelled(true);
            e.getPlayer().sendActionBar(Component.text("Chat blocked while ghosted", NamedTextColor.RED));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onTarget(EntityTargetLivingEntityEvent e) {
        // Only player targets are checked. The pattern binds p, so targets that are not players
        // pass through untouched.
        if (plugin.getConfig().getBoolean("ghost.mobs-ignore") && e.getTarget() instanceof Player p && ghosts.isGhost(p)) {
            e.setCancelled(true);
        }
    }

    /** Strip ghosts from the server-list ping (count and sample). */
    @EventHandler
    public void onPing(PaperServerListPingEvent e) {
        Set<UUID> active = ghosts.activeIds();
        // The count covers only online ghosts, while the sample is filtered by every active UUID.
        // For example, 5 reported players with 2 online ghosts gives 3. Math.max stops a count of
        // 1 with 2 ghosts from going negative.
        long online = Bukkit.getOnlinePlayers().stream().filter(ghosts::isGhost).count();
        e.setNumPlayers(Math.max(0, e.getNumPlayers() - (int) online));
        e.getListedPlayers().removeIf(info -> active.contains(info.id()));
    }

    /**
     * For non-ghosts while any ghost is active: answer {@code /list} without
     * ghosts, and block commands from {@code hidden-target-commands} whose
     * arguments name a ghost.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent e) {
        Player sender = e.getPlayer();
        // Ghost senders keep normal command handling, as does everyone when no ghost is active. At
        // LOWEST priority this handler runs before handlers registered at higher priorities.
        if (ghosts.isGhost(sender) || ghosts.activeIds().isEmpty()) return;
        // substring(1) drops the leading slash. Because the label is lowercased and cut at the
        // first colon, "/minecraft:list" becomes "list".
        String[] parts = e.getMessage().substring(1).trim().split("\\s+");
        // A bare "/" yields one empty part, which is rejected here.
        if (parts.length == 0 || parts[0].isEmpty()) return;
        String label = parts[0].toLowerCase(Locale.ROOT);
        int colon = label.indexOf(':');
        if (colon >= 0) label = label.substring(colon + 1);

        if (label.equals("list")) {
            // Cancelling stops the real /list from running. The TreeSet sorts the names, and the
            // count is the filtered size rather than the online total.
            e.setCancelled(true);
            Set<String> names = Bukkit.getOnlinePlayers().stream()
                    .filter(p -> !ghosts.isGhost(p))
                    .map(Player::getName)
                    .collect(Collectors.toCollection(TreeSet::new));
            // Same translation key vanilla /list uses.
            sender.sendMessage(Component.translatable("commands.list.players",
                    Component.text(names.size()),
                    Component.text(Bukkit.getMaxPlayers()),
                    Component.text(String.join(", ", names))));
            return;
        }

        // Entries in hidden-target-commands must be lowercase and unnamespaced to match the
        // stripped label.
        Set<String> targeting = new HashSet<>(plugin.getConfig().getStringList("hidden-target-commands"));
        if (!targeting.contains(label)) return;
        Set<String> ghostNames = new HashSet<>();
        for (UUID id : ghosts.activeIds()) {
            // Offline ghosts are skipped, so only the names of online ghosts are guarded.
            Player g = Bukkit.getPlayer(id);
            if (g != null) ghostNames.add(g.getName().toLowerCase(Locale.ROOT));
        }
        for (int i = 1; i < parts.length; i++) {
            // Each whole argument is compared case-insensitively. "/tp Alice" with ghost alice is
            // blocked, but partial names are not.
            if (ghostNames.contains(parts[i].toLowerCase(Locale.ROOT))) {
                e.setCancelled(true);
                sender.sendMessage(Component.translatable("argument.player.unknown", NamedTextColor.RED));
                return;
            }
        }
    }
}

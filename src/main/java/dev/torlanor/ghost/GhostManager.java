package dev.torlanor.ghost;

import dev.torlanor.TorlaNor;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * The ghost registry. The allowlist comes from the plugin config;
 * the active set is persisted in data.yml.
 *
 * <p>Ghosts are hidden from non-ghost viewers with {@code hidePlayer} and
 * empty equipment, and a repeating task re-asserts that state.</p>
 */
public final class GhostManager {

    private final TorlaNor plugin;
    private final File dataFile;
    /**
     * Concurrent set, since isGhost is also called from AsyncChatEvent off the main thread.
     */
    private final Set<UUID> active = ConcurrentHashMap.newKeySet();
    /**
     * Replaced whole, never mutated, so readers on any thread see either the old set or the new
     * one.
     */
    private volatile Set<String> allowed = Set.of(); // lowercased names or uuids

    public GhostManager(TorlaNor plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
        reloadAllowed();
        if (dataFile.exists()) {
            for (String s : YamlConfiguration.loadConfiguration(dataFile).getStringList("active")) {
                // Malformed UUID strings in data.yml are dropped without a warning.
                try { active.add(UUID.fromString(s)); } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    public void reloadAllowed() {
        Set<String> set = new HashSet<>();
        for (String s : plugin.getConfig().getStringList("ghost.players")) set.add(s.toLowerCase(Locale.ROOT));
        allowed = set;
    }

    public void start() {
        // First run after 20 ticks, then every 10 ticks.
        Bukkit.getScheduler().runTaskTimer(plugin, this::maintain, 20L, 10L);
    }

    /**
     * Console and other non-player senders are never allowed.
     */
    public boolean isAllowed(CommandSender sender) {
        return sender instanceof Player p && isListed(p);
    }

    /** On the ghosting allowlist, whether ghost mode is currently on or off. */
    public boolean isListed(Player p) {
        // UUID entries match only in their lowercase hyphenated form, which UUID.toString
        // produces.
        return allowed.contains(p.getName().toLowerCase(Locale.ROOT))
                || allowed.contains(p.getUniqueId().toString());
    }

    public boolean isGhost(Player p) {
        return active.contains(p.getUniqueId());
    }

    /**
     * This is the live set, not a copy. Callers see later changes, and changes they make affect
     * ghost state.
     */
    public Set<UUID> activeIds() {
        return active;
    }

    public void enable(Player p) {
        // add returns false when already active, so nothing is saved, broadcast or applied twice.
        if (!active.add(p.getUniqueId())) {
            p.sendActionBar(Component.text("Ghost mode is already on", NamedTextColor.GRAY));
            return;
        }
        save();
        // Sends the vanilla "left the game" line so others see an ordinary leave.
        Bukkit.broadcast(Component.translatable("multiplayer.player.left",
                Component.text(p.getName())).color(NamedTextColor.YELLOW));
        apply(p);
        p.sendActionBar(Component.text("Ghost mode ON", NamedTextColor.GREEN));
    }

    public void disable(Player p) {
        if (!active.remove(p.getUniqueId())) {
            p.sendActionBar(Component.text("Ghost mode is already off", NamedTextColor.GRAY));
            return;
        }
        save();
        // Shown again before the "joined" line is broadcast.
        unapply(p);
        Bukkit.broadcast(Component.translatable("multiplayer.player.joined",
                Component.text(p.getName())).color(NamedTextColor.YELLOW));
        p.sendActionBar(Component.text("Ghost mode OFF", NamedTextColor.RED));
    }

    /** Make a ghost: set ghost state and hide from non-ghosts. */
    public void apply(Player ghost) {
        ghost.setInvisible(true);
        ghost.setCollidable(false);     // pass through players
        ghost.setSleepingIgnored(true); // don't count toward night-skip
        ghost.setAffectsSpawning(false); // don't cause mob spawning
        ghost.setGlowing(false);
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            // Other ghosts keep seeing this ghost, and it sees them.
            if (!viewer.equals(ghost) && !isGhost(viewer)) hideFrom(viewer, ghost);
            else if (!viewer.equals(ghost)) ghost.showPlayer(plugin, viewer);
        }
    }

    private void unapply(Player p) {
        p.setInvisible(false);
        p.setCollidable(true);
        p.setSleepingIgnored(false);
        p.setAffectsSpawning(true);
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (!viewer.equals(p)) viewer.showPlayer(plugin, p);
        }
    }

    /** Hide {@code ghost} from {@code viewer}, including its equipment. */
    public void hideFrom(Player viewer, Player ghost) {
        viewer.hidePlayer(plugin, ghost);
        // The empty equipment is sent only to this viewer; the ghost keeps its real items.
        viewer.sendEquipmentChange(ghost, emptyEquipment());
    }

    /** Sweep every active ghost out of {@code viewer}'s view (never the viewer). */
    public void hideGhostsFrom(Player viewer) {
        if (isGhost(viewer)) return; // ghosts see everything
        for (UUID id : active) {
            Player ghost = Bukkit.getPlayer(id);
            if (ghost != null && !ghost.equals(viewer)) hideFrom(viewer, ghost);
        }
    }

    /** Re-assert invisibility + hidden state for all online ghosts. */
    private void maintain() {
        for (UUID id : active) {
            Player ghost = Bukkit.getPlayer(id);
            if (ghost == null) continue;
            if (!ghost.isInvisible()) ghost.setInvisible(true);
            for (Player viewer : Bukkit.getOnlinePlayers()) {
                // canSee skips viewers already hiding the ghost; anyone who can see it again is
                // re-hidden within 10 ticks.
                if (!viewer.equals(ghost) && !isGhost(viewer) && viewer.canSee(ghost)) {
                    hideFrom(viewer, ghost);
                }
            }
        }
    }

    private static Map<EquipmentSlot, ItemStack> emptyEquipment() {
        // One AIR stack is shared by all six slots.
        ItemStack air = new ItemStack(Material.AIR);
        return Map.of(EquipmentSlot.HEAD, air, EquipmentSlot.CHEST, air, EquipmentSlot.LEGS, air,
                EquipmentSlot.FEET, air, EquipmentSlot.HAND, air, EquipmentSlot.OFF_HAND, air);
    }

    public void save() {
        YamlConfiguration yaml = new YamlConfiguration();
        // The whole active set is rewritten on every save.
        yaml.set("active", active.stream().map(UUID::toString).toList());
        try {
            plugin.getDataFolder().mkdirs();
            yaml.save(dataFile);
        } catch (IOException e) {
            // On failure only a warning is logged; the in-memory set stays as it is.
            plugin.getLogger().warning("Could not save data.yml: " + e.getMessage());
        }
    }

}

// Stand-in for the Paper API.
package org.bukkit.entity;

import java.util.*;
import java.util.stream.Collectors;
import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

// A connected player: 0.6 x 1.8, eyes 1.62 above the feet. The host sets the public fields from console actions.
public final class Player extends LivingEntity implements CommandSender {
    public final Set<String> permissions = new HashSet<>();
    public final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Set<UUID> hidden = new HashSet<>();
    public GameMode gameMode = GameMode.SURVIVAL;
    public boolean onGround = true, dead, online = true;
    private boolean invisible, collidable = true;
    public int teleports;

    public Player(String name, Location location) { super(name, location, 0.6, 1.8); }

    private static void print(String line) { Bukkit.getServer().print(line); }

    public void sendMessage(Component message) { print("[" + getName() + "] " + Server.plain(message)); }

    public void sendActionBar(Component message) { print("[" + getName() + " actionbar] " + Server.plain(message)); }

    public boolean hasPermission(String name) { return permissions.contains(name); }

    public GameMode getGameMode() { return gameMode; }

    /**
     * Paper keeps a separate settable flag; here it follows game mode alone.
     */
    public boolean getAllowFlight() { return gameMode == GameMode.CREATIVE || gameMode == GameMode.SPECTATOR; }

    // No console action flies, glides, rides or uses a riptide trident.
    public boolean isFlying() { return false; }

    public boolean isGliding() { return false; }

    public boolean isRiptiding() { return false; }

    public boolean isInsideVehicle() { return false; }

    public boolean isDead() { return dead; }

    public boolean isOnGround() { return onGround; }

    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }

    /**
     * Always the base value here, whatever modifiers the real attribute would carry.
     */
    public AttributeInstance getAttribute(Attribute attribute) { return () -> attribute.base; }

    /**
     * Paper lowers the eye height when sneaking or swimming; here it stays 1.62.
     */
    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    /**
     * Paper's default, though setWalkSpeed can change it there.
     */
    public float getWalkSpeed() { return 0.2f; }

    public boolean isInvisible() { return invisible; }

    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public boolean isCollidable() { return collidable; }

    public void setCollidable(boolean collidable) { this.collidable = collidable; }

    // Sleeping, mob spawning and glowing have no part in the stand-in's world.
    public void setSleepingIgnored(boolean ignored) {}

    public void setAffectsSpawning(boolean affects) {}

    public void setGlowing(boolean glowing) {}

    /**
     * The plugin argument is ignored; Paper tracks hiders per plugin, so one plugin's showPlayer
     * leaves another's hiding in place.
     */
    public void hidePlayer(JavaPlugin plugin, Player other) {
        if (hidden.add(other.getUniqueId())) print(getName() + " can no longer see " + other.getName());
    }

    public void showPlayer(JavaPlugin plugin, Player other) {
        if (hidden.remove(other.getUniqueId())) print(getName() + " can see " + other.getName() + " again");
    }

    public boolean canSee(Player other) { return !hidden.contains(other.getUniqueId()); }

    public void sendEquipmentChange(LivingEntity entity, Map<EquipmentSlot, ItemStack> items) {
        print(getName() + " is sent " + entity.getName() + "'s equipment: " + new EnumMap<>(items).entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue().getType()).collect(Collectors.joining(" ")));
    }

    public boolean teleport(Location to) {
        if (!online || Bukkit.getServer().call(new PlayerTeleportEvent(this, to.clone())).isCancelled()) return false;
        location = to.clone();
        teleports++;
        print(getName() + " teleported to " + Server.xyz(location));
        return true;
    }
}

/*
 * Keeps one Data record per player UUID, created on first use by data() and dropped on quit. Each
 * move passes through exemptions and a grace window, then the fly, nofall, step and speed checks
 * in that order, and the first check to trip flags, teleports the player back to lastSafe and
 * returns. Hit, attack-packet, break and place events run reach, angle and rate checks and cancel
 * the event instead. flag() raises a per-check violation level, alerts staff and the console, and
 * runs punish commands at the threshold, while a one-minute timer decays the levels. Teleport,
 * respawn, join, velocity and damage events open grace windows, and teleport, respawn and join
 * also reset the setback point.
 */
package dev.torlanor.anticheat;

import dev.torlanor.TorlaNor;
import dev.torlanor.ghost.GhostManager;

import io.papermc.paper.event.player.PrePlayerAttackEntityEvent;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.block.data.Waterlogged;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Shulker;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

/**
 * Detection engine: a set of simple checks with safety exemptions (creative/fly/levitation/
 * gliding/riptide/boats/underwater/bubble columns/climbables/slime/velocity/teleports), debounce
 * buffers, violation levels with decay, staff alerts, and instant setbacks to the last safe spot.
 */
public final class AntiCheat implements Listener {

    /** Flags returned by surroundings(). */
    private static final int SPECIAL = 1;   // liquids, climbables, cobwebs, scaffolding…
    /**
     * The flags are distinct bits, so surroundings() ORs them into one int and callers test each
     * with &.
     */
    private static final int BOUNCY  = 2;   // slime, honey, beds — grants a grace period
    private static final int ICE     = 4;   // ice and soul sand — skips the speed check for a while

    private final TorlaNor plugin;
    private final GhostManager ghosts;
    /**
     * ConcurrentHashMap, with entries added lazily by data(), including for staff who only receive
     * alerts, and removed in onQuit.
     */
    private final Map<UUID, Data> players = new ConcurrentHashMap<>();

    /**
     * vl maps a check name to its level. graceUntil and lastIce are epoch milliseconds. airTicks
     * counts consecutive airborne moves. The three buffers are debounce counters that rise on a
     * suspect move and decay otherwise. attacks and breaks hold timestamps from roughly the last
     * second.
     */
    private static final class Data {
        final Map<String, Double> vl = new HashMap<>();
        /**
         * Alerts default to on, and because the record is dropped on quit, a staff member who
         * turned them off gets them back on rejoin.
         */
        boolean alerts = true;
        long graceUntil;
        long lastIce;
        int airTicks;
        double flyBuf;
        double speedBuf;
        double noFallBuf;
        Location lastSafe;
        UUID lastHitId;
        long lastHitTime;
        final ArrayDeque<Long> attacks = new ArrayDeque<>();
        final ArrayDeque<Long> breaks = new ArrayDeque<>();
    }

    public AntiCheat(TorlaNor plugin, GhostManager ghosts) {
        this.plugin = plugin;
        this.ghosts = ghosts;
    }

    /**
     * 1200 ticks is one minute at 20 ticks per second, and the first run happens after a full
     * minute. Example: with the default decay of 2, a level of 3 becomes 1 after one minute and is
     * removed after the next, since it drops to -1.
     */
    public void start() {
        // Decay violation levels once a minute so occasional false positives fade away.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            double decay = plugin.getConfig().getDouble("anticheat.vl-decay-per-minute", 2.0);
            for (Data d : players.values()) {
                d.vl.replaceAll((k, v) -> v - decay);
                d.vl.values().removeIf(v -> v <= 0);
            }
        }, 1200L, 1200L);
    }

    /** Returns the new alert state for a player. */
    public boolean toggleAlerts(Player p) {
        Data d = data(p);
        d.alerts = !d.alerts;
        return d.alerts;
    }

    public Map<String, Double> violations(Player p) {
        // Returns a copy, so callers cannot change the live levels.
        return new HashMap<>(data(p).vl);
    }

    private Data data(Player p) {
        return players.computeIfAbsent(p.getUniqueId(), k -> new Data());
    }

    private ConfigurationSection check(String name) {
        return plugin.getConfig().getConfigurationSection("anticheat.checks." + name);
    }

    /**
     * A check counts as enabled only when the master switch is on and its own section exists.
     * Because of this, callers that pass enabled() can dereference check(name) without a null
     * test.
     */
    private boolean enabled(String name) {
        if (!plugin.getConfig().getBoolean("anticheat.enabled", true)) return false;
        ConfigurationSection s = check(name);
        return s != null && s.getBoolean("enabled", true);
    }

    /** Admins, ghosts and anyone not to be policed skip all checks. */
    private boolean bypass(Player p) {
        return p.hasPermission("torlanor.bypass")
                || ghosts.isListed(p)
                || ghosts.isGhost(p)
                || p.getGameMode() == GameMode.SPECTATOR;
    }

    /**
     * Adds to bypass the states in which vanilla movement legitimately breaks the fly, speed and
     * step limits.
     */
    private boolean moveExempt(Player p) {
        return bypass(p)
                || p.getGameMode() == GameMode.CREATIVE
                || p.getAllowFlight()
                || p.isFlying()
                || p.isGliding()
                || p.isRiptiding()
                || p.isInsideVehicle()
                || p.isDead()
                || p.hasPotionEffect(PotionEffectType.LEVITATION);
    }

    /** Silences movement checks for a while and resets the air time. */
    private void grace(Player p, long millis) {
        Data d = data(p);
        // Math.max keeps an existing longer window. Example: a 4000 ms bounce grace followed 100
        // ms later by a 700 ms damage grace still ends at the bounce deadline.
        d.graceUntil = Math.max(d.graceUntil, System.currentTimeMillis() + millis);
        d.airTicks = 0;
    }

    private static BoundingBox boxAt(Player p, Location l) {
        // Only the size of the current box is used, so the box is rebuilt with its feet at l,
        // which is the destination of the move.
        BoundingBox b = p.getBoundingBox();
        double hx = b.getWidthX() / 2, hz = b.getWidthZ() / 2, h = b.getHeight();
        return new BoundingBox(l.getX() - hx, l.getY(), l.getZ() - hz,
                l.getX() + hx, l.getY() + h, l.getZ() + hz);
    }

    /** True when something collidable is within `depth` below the player's feet. */
    private static boolean nearGround(World w, BoundingBox box, double depth) {
        // The probe is a slab as wide as the player that reaches depth blocks below the feet.
        // Example: feet at y=64.0 and depth 0.2 give a slab from 63.8 to 64.0, so blocks at y 63
        // and 64 are scanned.
        BoundingBox probe = new BoundingBox(box.getMinX(), box.getMinY() - depth, box.getMinZ(),
                box.getMaxX(), box.getMinY(), box.getMaxZ());
        for (int x = floor(probe.getMinX()); x <= floor(probe.getMaxX()); x++)
            for (int z = floor(probe.getMinZ()); z <= floor(probe.getMaxZ()); z++)
                for (int y = floor(probe.getMinY()); y <= floor(probe.getMaxY()); y++) {
                    Block b = w.getBlockAt(x, y, z);
                    if (!b.getType().isAir()
                            && b.getCollisionShape().overlaps(probe.clone().shift(-x, -y, -z))) {
                        return true;
                    }
                }
        return false;
    }

    private static int floor(double v) {
        return (int) Math.floor(v);
    }

    /** Classifies support blocks around the player (see flags above). */
    private static int surroundings(World w, BoundingBox box) {
        int flags = 0;
        // belowY reaches half a block under the feet, and x and z are widened by 0.1 to catch
        // adjacent blocks. Example: feet at y=64.0 give belowY=floor(63.5)=63.
        int belowY = floor(box.getMinY() - 0.5);
        for (int x = floor(box.getMinX() - 0.1); x <= floor(box.getMaxX() + 0.1); x++)
            for (int z = floor(box.getMinZ() - 0.1); z <= floor(box.getMaxZ() + 0.1); z++)
                for (int y = belowY; y <= floor(box.getMaxY()); y++) {
                    Block b = w.getBlockAt(x, y, z);
                    Material m = b.getType();
                    if (m.isAir()) continue;
                    if (b.isLiquid() || m == Material.BUBBLE_COLUMN
                            || Tag.CLIMBABLE.isTagged(m) || m == Material.COBWEB
                            || m == Material.SWEET_BERRY_BUSH || m == Material.POWDER_SNOW
                            || m == Material.SCAFFOLDING
                            || (b.getBlockData() instanceof Waterlogged wl && wl.isWaterlogged())) {
                        flags |= SPECIAL;
                    }
                    if (m == Material.SLIME_BLOCK || m == Material.HONEY_BLOCK
                            || Tag.BEDS.isTagged(m)) {
                        flags |= BOUNCY;
                    }
                    // ICE is raised only for the support layer at belowY, not for ice beside or
                    // above the player.
                    if (y == belowY && (m == Material.ICE || m == Material.PACKED_ICE
                            || m == Material.BLUE_ICE || m == Material.FROSTED_ICE
                            || m == Material.SOUL_SAND || m == Material.SOUL_SOIL)) {
                        flags |= ICE;
                    }
                }
        return flags;
    }

    /** Boats and shulkers nearby are legitimate standing surfaces. */
    private static boolean standingOnEntity(Player p) {
        // Searches a box that extends 1.2 blocks horizontally and 2 blocks vertically around the
        // player.
        for (Entity e : p.getNearbyEntities(1.2, 2.0, 1.2)) {
            if (e instanceof Boat || e instanceof Shulker) return true;
        }
        return false;
    }

    private static double attr(Player p, Attribute attribute, double fallback) {
        AttributeInstance inst = p.getAttribute(attribute);
        return inst == null ? fallback : inst.getValue();
    }

    /** Distance from the eye position to the closest point of a bounding box. */
    private static double distanceToBox(Location eye, BoundingBox bb) {
        // Clamping each eye coordinate into the box gives the box's closest point, so an eye
        // inside the box measures 0.
        double cx = Math.max(bb.getMinX(), Math.min(eye.getX(), bb.getMaxX()));
        double cy = Math.max(bb.getMinY(), Math.min(eye.getY(), bb.getMaxY()));
        double cz = Math.max(bb.getMinZ(), Math.min(eye.getZ(), bb.getMaxZ()));
        return eye.toVector().distance(new Vector(cx, cy, cz));
    }

    private void flag(Player p, String check, String detail) {
        Data d = data(p);
        // merge adds 1 and returns the new total for this check only.
        double vl = d.vl.merge(check, 1.0, Double::sum);

        Component alert = Component.text("[SG] ", NamedTextColor.DARK_RED)
                .append(Component.text(p.getName(), NamedTextColor.WHITE))
                .append(Component.text(" failed ", NamedTextColor.GRAY))
                .append(Component.text(check, NamedTextColor.RED))
                .append(Component.text(" (" + detail + ") ", NamedTextColor.DARK_GRAY))
                .append(Component.text("VL " + String.format("%.0f", vl), NamedTextColor.YELLOW));
        for (Player staff : Bukkit.getOnlinePlayers()) {
            if (staff.hasPermission("torlanor.alerts") && data(staff).alerts) {
                staff.sendMessage(alert);
            }
        }
        if (plugin.getConfig().getBoolean("anticheat.alert-console", true)) {
            plugin.getLogger().info(p.getName() + " failed " + check + " (" + detail
                    + ") VL " + String.format("%.0f", vl));
        }

        // At the threshold, the level for that check is removed, so counting restarts at 0, and
        // each configured command runs as the console with {player} and {check} replaced. With the
        // default of 20, the 20th flag triggers the commands.
        if (vl >= plugin.getConfig().getDouble("anticheat.punish-vl", 20.0)) {
            d.vl.remove(check);
            for (String cmd : plugin.getConfig().getStringList("anticheat.punish-commands")) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                        cmd.replace("{player}", p.getName()).replace("{check}", check));
            }
        }
    }

    /** Teleports the player back to their last known-good spot (view direction kept). */
    private void setback(Player p, Data d) {
        Location safe = d.lastSafe;
        // Without a recorded spot, or when that spot is in another world, the player is not moved.
        if (safe == null || safe.getWorld() != p.getWorld()) return;
        // 10_000 is the squared distance, so only spots within 100 blocks are used.
        if (safe.distanceSquared(p.getLocation()) < 10_000) {   // only small corrections
            Location target = safe.clone();
            target.setYaw(p.getLocation().getYaw());
            target.setPitch(p.getLocation().getPitch());
            // This teleport fires PlayerTeleportEvent, so onTeleport opens a 1.5 s grace and sets
            // lastSafe to this spot.
            p.teleport(target);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Movement: fly, speed, step, nofall
    // ---------------------------------------------------------------------------------------

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGH)
    public void onMove(PlayerMoveEvent e) {
        // Moves that only turn the head are ignored.
        if (!e.hasChangedPosition()) return;
        Player p = e.getPlayer();
        Data d = data(p);
        long now = System.currentTimeMillis();

        if (moveExempt(p)) {
            grace(p, 1000);
            // While exempt, any position becomes the setback point whatever the footing, and the 1
            // s grace keeps the checks quiet just after the exemption ends.
            d.lastSafe = e.getTo().clone();
            return;
        }

        Location from = e.getFrom(), to = e.getTo();
        World w = to.getWorld();
        BoundingBox box = boxAt(p, to);
        int around = surroundings(w, box);
        boolean special = (around & SPECIAL) != 0;

        // BOUNCY opens a 4 s grace, and ICE stamps the time that lets the speed check stand down
        // for 2 s.
        if ((around & BOUNCY) != 0) grace(p, 4000);
        if ((around & ICE) != 0) d.lastIce = now;

        boolean ground = nearGround(w, box, 0.2);   // genuinely resting on a surface
        if (ground || special) {
            d.airTicks = 0;
        }
        // Only plain solid footing becomes a setback point. Liquids, climbables and waterlogged
        // blocks never do. It is taken once the move has passed the checks below, so a setback
        // never lands on the spot that was flagged.
        boolean safe = ground && !special;

        // Ground and safe-spot tracking still run during grace, so setback points stay current.
        // Only the buffers are cleared.
        if (now < d.graceUntil) {   // recent teleport, knockback or similar
            // airTicks is not incremented here, so air time is counted from the end of the grace
            // period.
            d.noFallBuf = 0;
            d.speedBuf = 0;
            d.flyBuf = 0;
            if (safe) d.lastSafe = to.clone();
            return;
        }

        double dx = to.getX() - from.getX();
        double dy = to.getY() - from.getY();
        double dz = to.getZ() - from.getZ();

        // --- Fly / NoGravity: sustained ascent without any in-air cause, or indefinite
        // mid-air hovering. Single upward spikes are absorbed by the buffer below.
        if (!ground && !special) {
            // airTicks is reset by footing, by grace() and after a Fly flag.
            d.airTicks++;
            boolean exempt = p.hasPotionEffect(PotionEffectType.SLOW_FALLING)
                    || p.hasPotionEffect(PotionEffectType.JUMP_BOOST);
            if (enabled("fly") && !exempt) {
                // Suspect moves add 1 to flyBuf and other airborne moves take away 0.5, so four
                // suspect moves in a row flag. Example: at airTicks 13 to 16 with dy 0, flyBuf
                // climbs from 1 to 4 and flags on the fourth. Setting flyBuf to 2 afterwards means
                // two more suspect moves flag again.
                boolean rising = d.airTicks > 12 && dy >= 0;       // vanilla can't rise airborne
                boolean hovering = d.airTicks > 8 && Math.abs(dy) < 0.005;
                if (rising || hovering) {
                    d.flyBuf += 1;
                    if (d.flyBuf >= 4 && !standingOnEntity(p)) {
                        flag(p, "Fly", (rising ? "rising" : "hovering") + " air=" + d.airTicks
                                + " dy=" + String.format("%.3f", dy));
                        setback(p, d);
                        d.flyBuf = 2;
                        d.airTicks = 0;
                        return;
                    }
                } else {
                    d.flyBuf = Math.max(0, d.flyBuf - 0.5);
                }
            }
        } else {
            // Any move with footing or a SPECIAL block takes away a full point.
            d.flyBuf = Math.max(0, d.flyBuf - 1);
        }

        // --- NoFall: claims onGround while falling with nothing collidable below.
        if (enabled("nofall")) {
            // isOnGround is what the client reports. A player claiming ground while falling more
            // than 0.1 per move, with nothing found in a deeper 0.35 probe, is suspect. Four such
            // moves flag, and the buffer then restarts at 0.
            if (p.isOnGround() && !special && dy < -0.1 && !nearGround(w, box, 0.35)) {
                d.noFallBuf += 1;
                if (d.noFallBuf >= 4) {
                    flag(p, "NoFall", "spoofed onGround dy=" + String.format("%.3f", dy));
                    setback(p, d);
                    d.noFallBuf = 0;
                    return;
                }
            } else {
                d.noFallBuf = Math.max(0, d.noFallBuf - 0.5);
            }
        }

        // --- Step / High jump: per-move vertical delta beyond what any jump can produce.
        if (enabled("step") && !special) {
            PotionEffect jb = p.getPotionEffect(PotionEffectType.JUMP_BOOST);
            // Example: Jump Boost II has amplifier 1, so the limit is 0.62 + 0.2 = 0.82. This
            // check has no buffer, so a single move over the limit flags.
            double allowed = 0.62 + (jb == null ? 0 : 0.1 * (jb.getAmplifier() + 1));
            if (dy > allowed) {
                flag(p, "Step", "dy=" + String.format("%.2f", dy));
                setback(p, d);
                return;
            }
        }

        // --- Speed: horizontal distance per move, skipped shortly after ice or soul sand.
        if (enabled("speed") && now - d.lastIce > 2000) {
            ConfigurationSection s = check("speed");
            // Example: a max-horizontal of 0.42 with the default walk speed of 0.2 stays 0.42, and
            // Speed II then multiplies it by 1.4, giving 0.588. Three moves over the limit flag,
            // and resetting the buffer to 1 lets two more over-limit moves flag again.
            double limit = s.getDouble("max-horizontal", 0.42)
                    * (p.getWalkSpeed() / 0.2);   // scales with the player's walk speed
            PotionEffect speed = p.getPotionEffect(PotionEffectType.SPEED);
            if (speed != null) limit *= 1 + 0.2 * (speed.getAmplifier() + 1);
            double h = Math.hypot(dx, dz);
            if (h > limit) {
                d.speedBuf += 1;
                if (d.speedBuf >= 3) {
                    flag(p, "Speed", String.format("%.2f > %.2f b/t", h, limit));
                    setback(p, d);
                    d.speedBuf = 1;
                    return;
                }
            } else {
                d.speedBuf = Math.max(0, d.speedBuf - 0.5);
            }
        }
        // The spot is saved only after every check has passed, so a flagged move never becomes the
        // setback point.
        if (safe) d.lastSafe = to.clone();
    }

    // ---------------------------------------------------------------------------------------
    // Combat: reach, KillAura (angle / multi-target), AutoClicker (via attack packets)
    // ---------------------------------------------------------------------------------------

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onHit(EntityDamageByEntityEvent e) {
        // bypass() is tested before the cause filter, and any non-melee damage leaves the combat
        // state unchanged.
        if (!(e.getDamager() instanceof Player p) || bypass(p)) return;
        // Only direct melee attacks are judged here.
        if (e.getCause() != EntityDamageEvent.DamageCause.ENTITY_ATTACK) return;
        Entity target = e.getEntity();
        Data d = data(p);
        long now = System.currentTimeMillis();
        Location eye = p.getEyeLocation();
        BoundingBox bb = target.getBoundingBox();

        // --- Reach: exact box distance, no ray tricks.
        if (enabled("reach")) {
            double range = attr(p, Attribute.ENTITY_INTERACTION_RANGE, 3.0);
            // Example: with the attribute at the 3.0 fallback and the default leeway of 0.9, hits
            // farther than 3.9 blocks from the eye to the target's box are cancelled.
            double limit = range + check("reach").getDouble("leeway", 0.9);
            double dist = distanceToBox(eye, bb);
            if (dist > limit) {
                flag(p, "Reach", String.format("%.2f > %.2f", dist, limit));
                e.setCancelled(true);
                // Returning here skips KillAura, so a hit rejected for reach does not update
                // lastHitId.
                return;
            }
        }

        if (enabled("killaura")) {
            // --- KillAura: the target lies too far off the view direction; very close
            // targets are skipped.
            Vector toTarget = bb.getCenter().subtract(eye.toVector());
            // eye.getDirection() is a unit vector, so dot/len is the cosine of the off-axis angle.
            // Targets within 1.2 are skipped because close boxes can sit at wide angles. The clamp
            // stops rounding from pushing the value past ±1, where acos gives NaN. Example: a
            // target directly behind is at 180°, which is over the default of 100.
            double len = toTarget.length();
            if (len > 1.2) {
                double cos = eye.getDirection().dot(toTarget) / len;
                double angle = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos))));
                if (angle > check("killaura").getDouble("max-angle", 100.0)) {
                    flag(p, "KillAura", String.format("angle %.0f", angle));
                    e.setCancelled(true);
                    return;
                }
            }

            // --- KillAura: hits on different targets within 70 ms.
            if (d.lastHitId != null && !d.lastHitId.equals(target.getUniqueId())
                    && now - d.lastHitTime < 70) {
                flag(p, "KillAura", "multi-target");
                e.setCancelled(true);
                return;
            }
            d.lastHitId = target.getUniqueId();
            d.lastHitTime = now;
        }
    }

    // ---------------------------------------------------------------------------------------
    // AutoClicker: attacks per second.
    // ---------------------------------------------------------------------------------------

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onAttackPacket(PrePlayerAttackEntityEvent e) {
        Player p = e.getPlayer();
        if (!enabled("autoclick") || bypass(p)) return;
        Data d = data(p);
        long now = System.currentTimeMillis();
        d.attacks.addLast(now);
        while (!d.attacks.isEmpty() && now - d.attacks.peekFirst() > 1000) d.attacks.pollFirst();
        int max = check("autoclick").getInt("max-cps", 22);
        if (d.attacks.size() > max) {
            flag(p, "AutoClick", d.attacks.size() + " attacks/s");
            e.setCancelled(true);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Nuker: block reach from the actual eye position + break rate.
    // ---------------------------------------------------------------------------------------

    private boolean tooFar(Player p, Block b, double leeway) {
        // Measures from the eye to the block's center. Example: the 4.5 fallback plus the default
        // leeway of 1.5 gives a limit of 6.0.
        double range = attr(p, Attribute.BLOCK_INTERACTION_RANGE, 4.5);
        Location eye = p.getEyeLocation();
        Location center = b.getLocation().add(0.5, 0.5, 0.5);
        return eye.distance(center) > range + leeway;
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onBreak(BlockBreakEvent e) {
        Player p = e.getPlayer();
        if (!enabled("nuker") || bypass(p) || p.getGameMode() == GameMode.CREATIVE) return;
        ConfigurationSection s = check("nuker");
        Data d = data(p);

        // Reach is judged before the break is recorded, so out-of-reach breaks do not count toward
        // the rate.
        if (tooFar(p, e.getBlock(), s.getDouble("reach-leeway", 1.5))) {
            flag(p, "Nuker", "block out of reach");
            e.setCancelled(true);
            return;
        }
        long now = System.currentTimeMillis();
        d.breaks.addLast(now);
        while (!d.breaks.isEmpty() && now - d.breaks.peekFirst() > 1000) d.breaks.pollFirst();
        // With the default of 10, the 11th break within one second is flagged and cancelled.
        if (d.breaks.size() > s.getInt("max-breaks-per-second", 10)) {
            flag(p, "Nuker", d.breaks.size() + " blocks/s");
            e.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true, priority = EventPriority.HIGHEST)
    public void onPlace(BlockPlaceEvent e) {
        Player p = e.getPlayer();
        if (!enabled("nuker") || bypass(p) || p.getGameMode() == GameMode.CREATIVE) return;
        // Placements reuse the nuker switch and leeway, but flag under "Reach" and have no rate
        // limit.
        if (tooFar(p, e.getBlockPlaced(), check("nuker").getDouble("reach-leeway", 1.5))) {
            flag(p, "Reach", "placed out of reach");
            e.setCancelled(true);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Trusted setback points + grace periods (knockback / respawn / teleports cause legit air)
    // ---------------------------------------------------------------------------------------

    @EventHandler(ignoreCancelled = true, priority = EventPriority.MONITOR)
    public void onTeleport(PlayerTeleportEvent e) {
        // At MONITOR priority with ignoreCancelled, only teleports that actually happen reach this
        // handler, and their final destination becomes the setback point.
        Player p = e.getPlayer();
        grace(p, 1500);
        data(p).lastSafe = e.getTo().clone();
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent e) {
        Player p = e.getPlayer();
        // A respawn gets a 3 s grace, and the respawn point becomes the setback point.
        grace(p, 3000);
        data(p).lastSafe = e.getRespawnLocation().clone();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Seeds lastSafe with the join position, so a setback is possible before the first safe
        // move.
        grace(e.getPlayer(), 3000);
        data(e.getPlayer()).lastSafe = e.getPlayer().getLocation().clone();
    }

    @EventHandler
    public void onVelocity(PlayerVelocityEvent e) {
        // Velocity changes from knockback or explosions open a 2 s grace.
        grace(e.getPlayer(), 2000);
    }

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageEvent e) {
        // Any damage to a player opens a 0.7 s grace.
        if (e.getEntity() instanceof Player p) grace(p, 700);   // knockback / fall-damage frames
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Removing the record discards the violation levels, buffers and alert toggle.
        players.remove(e.getPlayer().getUniqueId());
    }
}

// Stand-in for the Paper server's console: starts the host with the plug-in and turns typed actions into events.
package standin;

import static net.kyori.adventure.text.Component.text;
import static net.kyori.adventure.text.Component.translatable;

import com.destroystokyo.paper.event.server.PaperServerListPingEvent;
import com.destroystokyo.paper.event.server.PaperServerListPingEvent.ListedPlayerInfo;
import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.event.player.PrePlayerAttackEntityEvent;
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.stream.Collectors;
import net.kyori.adventure.text.format.NamedTextColor;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.*;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.*;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public final class Console {
    private final Server server;
    private boolean stopped;

    public Console(File dir, PrintStream out, ClassLoader plugin) throws Exception {
        server = new Server(dir, out);
        server.load(plugin);
    }

    // java -jar server.jar PLUGIN.jar < actions.txt; the working directory holds plugins/<name>/.
    public static void main(String[] args) throws Exception {
        // Loads only the one plug-in jar named by the first argument, while Paper loads every jar
        // found in its plugins folder.
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Console.class.getClassLoader());
        Console console = new Console(new File("."), System.out, loader);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && console.run(line); line = in.readLine()) {}
        console.run("stop");
    }

    private Player player(String name) {
        Player p = server.player(name);
        if (p == null) throw new IllegalArgumentException("no player " + name);
        return p;
    }

    private Entity entity(String id) {
        return server.world.entities.stream().filter(e -> e.getName().equals(id)).findFirst().orElseGet(() -> player(id));
    }

    private Location at(String[] a, int i) {
        return new Location(server.world, Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]));
    }

    private Block block(String[] a, int i) {
        return server.world.getBlockAt(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    // The words after the first ones, trailing spaces kept (they matter to tab completion).
    private static String rest(String line, int words) { return line.stripLeading().split("\\s+", words + 1)[words]; }

    // Runs one action or console command; false once the server has stopped.
    public boolean run(String line) {
        if (stopped) return false;
        String[] a = line.trim().split("\\s+");
        try {
            act(a, line);
        } catch (Exception e) {
            server.print("error: " + e);
        }
        return !stopped;
    }

    private void act(String[] a, String line) throws InterruptedException {
        switch (a[0]) {
            case "" -> { }
            case "join" -> server.join(a[1]);
            case "quit" -> server.quit(player(a[1]), null);
            case "chat" -> {
                Player p = player(a[1]);
                AsyncChatEvent e = server.call(new AsyncChatEvent(p, text(rest(line, 2))));
                if (e.isCancelled()) server.print(p.getName() + "'s chat cancelled");
                else server.broadcast(text("<" + p.getName() + "> ").append(e.message()));
            }
            case "cmd" -> {
                Player p = player(a[1]);
                PlayerCommandPreprocessEvent e = server.call(new PlayerCommandPreprocessEvent(p, rest(line, 2)));
                if (!e.isCancelled()) server.command(p, e.getMessage().substring(1));
            }
            case "tab" -> server.print("[" + a[1] + " tab] " + String.join(", ", server.complete(player(a[1]), rest(line, 2).substring(1))));
            case "move", "look" -> {
                Player p = player(a[1]);
                Location to = p.getLocation();
                if (a[0].equals("move")) {
                    to = at(a, 2);
                    to.setYaw(p.location.getYaw());
                    to.setPitch(p.location.getPitch());
                    p.onGround = a.length > 5 && a[5].equals("ground");
                } else {
                    to.setYaw(Float.parseFloat(a[2]));
                    to.setPitch(Float.parseFloat(a[3]));
                }
                int teleports = p.teleports;
                PlayerMoveEvent e = server.call(new PlayerMoveEvent(p, p.getLocation(), to));
                // A teleport made by a handler wins over the move; it has printed itself.
                if (p.teleports != teleports) return;
                // A cancelled move only prints a line here, while Paper also teleports the player
                // back to where the move started.
                if (e.isCancelled()) server.print(p.getName() + "'s move cancelled");
                else {
                    p.location = to;
                    server.print(p.getName() + " moved to " + Server.xyz(to) + " facing " + Server.num(to.getYaw()) + " " + Server.num(to.getPitch()));
                }
            }
            case "attack" -> {
                Player p = player(a[1]);
                Entity target = entity(a[2]);
                boolean landed = !server.call(new PrePlayerAttackEntityEvent(p)).isCancelled()
                        && !server.call(new EntityDamageByEntityEvent(p, target, DamageCause.ENTITY_ATTACK)).isCancelled();
                // A landed hit only prints a line, while the real server also applies the damage
                // to the target.
                server.print(p.getName() + (landed ? " hit " + target.getName() : "'s hit on " + target.getName() + " cancelled"));
            }
            case "break" -> {
                Player p = player(a[1]);
                Block b = block(a, 2);
                boolean done = !server.call(new BlockBreakEvent(b, p)).isCancelled();
                if (done) b.set(Material.AIR, false);
                server.print(p.getName() + (done ? " broke " : "'s break cancelled at ") + Server.xyz(b.getLocation()));
            }
            case "place" -> {
                Player p = player(a[1]);
                Block b = block(a, 2);
                boolean done = !server.call(new BlockPlaceEvent(b, p)).isCancelled();
                if (done) b.set(Material.valueOf(a[5].toUpperCase(Locale.ROOT)), false);
                server.print(p.getName() + (done ? " placed " + a[5] + " at " : "'s place cancelled at ") + Server.xyz(b.getLocation()));
            }
            case "block" -> {
                Block b = block(a, 1);
                b.set(Material.valueOf(a[4].toUpperCase(Locale.ROOT)), a.length > 5 && a[5].equals("waterlogged"));
                server.print("block " + Server.xyz(b.getLocation()) + " is " + b.getType() + (a.length > 5 ? " waterlogged" : ""));
            }
            case "spawn" -> {
                Location l = at(a, 3);
                server.world.entities.add(switch (a[1]) {
                    case "boat" -> new Boat(a[2], l);
                    case "shulker" -> new Shulker(a[2], l);
                    case "zombie" -> new LivingEntity(a[2], l, 0.6, 1.95);
                    default -> throw new IllegalArgumentException("cannot spawn " + a[1]);
                });
                server.print("spawned " + a[1] + " " + a[2] + " at " + Server.xyz(l));
            }
            case "target" -> {
                Player p = player(a[2]);
                // The event gets only the player, while Bukkit's EntityTargetLivingEntityEvent
                // also names the targeting entity and a reason, so handlers here cannot see which
                // mob is targeting.
                boolean targets = !server.call(new EntityTargetLivingEntityEvent(p)).isCancelled();
                server.print(entity(a[1]).getName() + (targets ? " targets " : " ignores ") + p.getName());
            }
            case "ping" -> {
                var listed = new ArrayList<ListedPlayerInfo>();
                // Every online player is listed, while the vanilla server shows only a sample of
                // up to twelve players.
                server.getOnlinePlayers().forEach(p -> listed.add(new ListedPlayerInfo(p.getName(), p.getUniqueId())));
                PaperServerListPingEvent e = server.call(new PaperServerListPingEvent(listed.size(), listed));
                server.print("ping: " + e.getNumPlayers() + "/" + Server.MAX_PLAYERS + " ["
                        + e.getListedPlayers().stream().map(ListedPlayerInfo::name).collect(Collectors.joining(", ")) + "]");
            }
            case "die" -> {
                Player p = player(a[1]);
                p.dead = true;
                server.broadcast(server.call(new PlayerDeathEvent(p, translatable("death.attack.generic", text(p.getName())))).deathMessage());
                server.print(p.getName() + " died");
            }
            case "respawn" -> {
                Player p = player(a[1]);
                p.dead = false;
                p.location = server.call(new PlayerRespawnEvent(p, server.spawn())).getRespawnLocation().clone();
                server.print(p.getName() + " respawned at " + Server.xyz(p.location));
            }
            case "advance" -> {
                Player p = player(a[1]);
                server.broadcast(server.call(new PlayerAdvancementDoneEvent(p, translatable("chat.type.advancement.task",
                        text(p.getName()), text("[Stone Age]", NamedTextColor.GREEN)))).message());
                server.print(p.getName() + " completed an advancement");
            }
            case "velocity" -> {
                Player p = player(a[1]);
                // No velocity vector reaches the event, so handlers cannot read or change it as
                // Bukkit's PlayerVelocityEvent allows, and the typed numbers are only echoed.
                boolean done = !server.call(new PlayerVelocityEvent(p)).isCancelled();
                server.print(p.getName() + (done ? " got velocity " + String.join(" ", a[2], a[3], a[4]) : "'s velocity cancelled"));
            }
            case "teleport" -> {
                Player p = player(a[1]);
                if (!p.teleport(at(a, 2))) server.print(p.getName() + "'s teleport cancelled");
            }
            case "gamemode" -> {
                Player p = player(a[1]);
                // The mode is set with no event, while Bukkit's setGameMode fires
                // PlayerGameModeChangeEvent, which can cancel the change.
                p.gameMode = GameMode.valueOf(a[2].toUpperCase(Locale.ROOT));
                server.print(p.getName() + " is in " + p.gameMode);
            }
            case "effect" -> {
                Player p = player(a[1]);
                PotionEffectType type = PotionEffectType.valueOf(a[2].toUpperCase(Locale.ROOT));
                // The effect is added with no event and no duration, while the real server fires
                // EntityPotionEffectEvent before an effect is applied.
                p.effects.put(type, new PotionEffect(type, Integer.parseInt(a[3])));
                server.print(p.getName() + " has " + type + " " + a[3]);
            }
            case "perm" -> {
                Player p = player(a[1]);
                p.permissions.add(a[2]);
                server.print(p.getName() + " has permission " + a[2]);
            }
            case "see" -> {
                Player p = player(a[1]);
                server.print(p.getName() + " sees [" + server.getOnlinePlayers().stream().filter(o -> o != p && p.canSee(o))
                        .map(Player::getName).collect(Collectors.joining(", ")) + "] invisible=" + p.isInvisible()
                        + " collidable=" + p.isCollidable());
            }
            case "wait" -> {
                for (int i = Integer.parseInt(a[1]); i > 0; i--) {
                    Thread.sleep(50);
                    server.getScheduler().tick();
                }
                server.print("waited " + a[1] + " ticks");
            }
            case "stop" -> {
                server.stop();
                stopped = true;
                server.print("stopped");
            }
            default -> server.command(server.console, line);
        }
    }
}

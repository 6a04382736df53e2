// Stand-in for the Paper server: the host's world, players, plug-in, events, commands and ticks; no network.
package org.bukkit;

import static net.kyori.adventure.text.Component.text;
import static net.kyori.adventure.text.Component.translatable;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.LiteralCommandNode;
import io.papermc.paper.command.brigadier.CommandSourceStack;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.*;
import java.util.stream.Stream;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TranslatableComponent;
import net.kyori.adventure.text.flattener.ComponentFlattener;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    /**
     * Fixed at 20, unlike a real server, which reads the limit from its settings.
     */
    public static final int MAX_PLAYERS = 20;
    // A translatable prints as its key with its arguments in brackets.
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.builder()
            .flattener(ComponentFlattener.basic().toBuilder().complexMapper(TranslatableComponent.class, (t, out) -> {
                out.accept(text(t.key() + (t.args().isEmpty() ? "" : "(")));
                for (int i = 0; i < t.args().size(); i++) out.accept(i == 0 ? t.args().get(i) : text(", ").append(t.args().get(i)));
                if (!t.args().isEmpty()) out.accept(text(")"));
            }).build()).build();

    private final PrintStream out;
    private final File dir;
    public final World world = new World();
    public final Map<String, Player> players = new LinkedHashMap<>();
    public final Map<String, Command> commands = new HashMap<>();
    public final List<LiteralCommandNode<CommandSourceStack>> brigadier = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private JavaPlugin plugin;
    public final CommandSender console = new CommandSender() {
        @Override public void sendMessage(Component message) { print("[console] " + plain(message)); }
        @Override public boolean hasPermission(String name) { return true; }
    };

    public Server(File dir, PrintStream out) {
        this.dir = dir;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static String plain(Component c) { return PLAIN.serialize(c); }

    public static String xyz(Location l) { return num(l.getX()) + " " + num(l.getY()) + " " + num(l.getZ()); }

    public static String num(double v) {
        return BigDecimal.valueOf(v).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public void print(String line) { out.println(line); }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    // A copy, so that a handler may kick a player while others iterate.
    public Collection<Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    // An online player by name, ignoring case; null when none.
    public Player player(String name) { return players.get(name.toLowerCase(Locale.ROOT)); }

    public Stream<Entity> entities() { return Stream.concat(world.entities.stream(), players.values().stream()); }

    public Location spawn() { return new Location(world, 0.5, 64, 0.5); }

    public <T extends Event> T call(T event) { return pluginManager.callEvent(event); }

    public void broadcast(Component message) { if (message != null) print("[broadcast] " + plain(message)); }

    // Reads plugin.yml as the host does, creates the main class and enables it in plugins/<name>/.
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        ((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of())).forEach((name, c) ->
                commands.put(name, new Command(name, c == null ? null : (String) c.get("permission"))));
        plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(dir, "plugins/" + yml.get("name")), loader);
        plugin.onEnable();
        plugin.getLifecycleManager().fireCommands();
    }

    public void stop() {
        if (plugin != null) plugin.onDisable();
        plugin = null;
    }

    public Player join(String name) {
        // Every join starts at the spawn point, unlike a real server, which puts a returning
        // player back at their saved position.
        Player p = new Player(name, spawn());
        players.put(name.toLowerCase(Locale.ROOT), p);
        print(name + " joined");
        broadcast(call(new PlayerJoinEvent(p, translatable("multiplayer.player.joined", text(name)).color(NamedTextColor.YELLOW))).joinMessage());
        return p;
    }

    public void quit(Player p, String kickReason) {
        PlayerQuitEvent e = call(new PlayerQuitEvent(p, translatable("multiplayer.player.left", text(p.getName())).color(NamedTextColor.YELLOW)));
        players.remove(p.getName().toLowerCase(Locale.ROOT));
        p.online = false;
        broadcast(e.quitMessage());
        print(p.getName() + (kickReason == null ? " left" : " was kicked: " + kickReason));
    }

    private LiteralCommandNode<CommandSourceStack> root(String label, CommandSourceStack source) {
        return brigadier.stream().filter(n -> n.literal().equals(label) && n.requirement().test(source)).findFirst().orElse(null);
    }

    private static String bare(String label) {
        String l = label.toLowerCase(Locale.ROOT);
        // Any namespace before a colon is dropped, so unregistered prefixes resolve too, unlike a
        // real server.
        return l.substring(l.indexOf(':') + 1);
    }

    private boolean permitted(CommandSender sender, Command c) { return c.permission == null || sender.hasPermission(c.permission); }

    // A command line without its slash: the plug-in's brigadier commands, then its plugin.yml ones, then the host's own.
    public void command(CommandSender sender, String line) {
        String[] parts = line.trim().split("\\s+");
        String label = bare(parts[0]);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        CommandSourceStack source = () -> sender;
        LiteralCommandNode<CommandSourceStack> node = root(label, source);
        Command c = commands.get(label);
        if (node != null) {
            for (int i = 0; node != null && i < args.length; i++) node = node.child(args[i], source);
            if (node == null || node.command() == null) sender.sendMessage(text("Unknown or incomplete command", NamedTextColor.RED));
            else node.command().run(new CommandContext<>(source));
        } else if (c != null) {
            if (permitted(sender, c)) c.execute(sender, parts[0], args);
            else sender.sendMessage(text("You do not have permission to use this command.", NamedTextColor.RED));
        } else if (label.equals("list")) {
            List<String> names = players.values().stream().map(Entity::getName).sorted().toList();
            sender.sendMessage(translatable("commands.list.players", text(names.size()), text(MAX_PLAYERS), text(String.join(", ", names))));
        } else if (label.equals("kick") && sender == console && args.length > 0) {
            Player p = player(args[0]);
            if (p == null) sender.sendMessage(text("No player " + args[0]));
            else quit(p, args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "Kicked by an operator");
        } else {
            // Every other vanilla command, tp included, is unknown here, unlike a real server.
            sender.sendMessage(text("Unknown command", NamedTextColor.RED));
        }
    }

    // What a sender is offered for a partial line without its slash.
    public List<String> complete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        String last = parts[parts.length - 1].toLowerCase(Locale.ROOT);
        CommandSourceStack source = () -> sender;
        Stream<String> options = Stream.empty();
        if (parts.length == 1) {
            TreeSet<String> names = new TreeSet<>(sender == console ? List.of("list", "kick") : List.of("list"));
            brigadier.stream().filter(n -> n.requirement().test(source)).forEach(n -> names.add(n.literal()));
            commands.values().stream().filter(c -> permitted(sender, c)).forEach(c -> names.add(c.getName()));
            options = names.stream();
        } else {
            String label = bare(parts[0]);
            LiteralCommandNode<CommandSourceStack> node = root(label, source);
            Command c = commands.get(label);
            if (node != null) {
                for (int i = 1; node != null && i < parts.length - 1; i++) node = node.child(parts[i], source);
                if (node != null) options = node.children().stream().filter(n -> n.requirement().test(source)).map(LiteralCommandNode::literal);
            } else if (c != null && permitted(sender, c)) {
                return c.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            }
        }
        return options.filter(o -> o.startsWith(last)).toList();
    }
}

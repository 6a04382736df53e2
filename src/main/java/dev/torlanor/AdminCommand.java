/*
 * Handles the admin command: "reload" asks the plugin to re-read its settings, "alerts" flips
 * whether the sending player gets violation alerts from AntiCheat, and "vl" lists one online
 * player's violation level per check as AntiCheat holds it. The first word is matched ignoring
 * case, and anything else, including no word at all, prints the usage line. Tab completion offers
 * the three words and, after "vl", online player names. Every branch returns true, so Bukkit never
 * adds the plugin.yml usage text to these messages.
 */
package dev.torlanor;

import dev.torlanor.anticheat.AntiCheat;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /torlanor reload | alerts | vl &lt;player&gt;. The host checks torlanor.admin before either method runs.
 */
public final class AdminCommand implements CommandExecutor, TabCompleter {

    /**
     * This order is the tab order, so an empty first word offers "reload, alerts, vl".
     */
    private static final List<String> SUBCOMMANDS = List.of("reload", "alerts", "vl");

    private final TorlaNor plugin;
    private final AntiCheat antiCheat;

    public AdminCommand(TorlaNor plugin, AntiCheat antiCheat) {
        this.plugin = plugin;
        this.antiCheat = antiCheat;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Locale.ROOT keeps lower-casing the same whatever the server's default locale is, so "VL"
        // and "vl" reach the same case.
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "reload" -> {
                plugin.reload();
                sender.sendMessage(TorlaNor.prefix("Config reloaded.", NamedTextColor.GREEN));
            }
            case "alerts" -> {
                // The console has no player for alerts to reach, so only a Player sender gets past
                // this check.
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(TorlaNor.prefix("Alerts are for players only.", NamedTextColor.RED));
                    return true;
                }
                // The result is taken as the state after toggling, and it picks both the word and
                // the colour.
                boolean on = antiCheat.toggleAlerts(p);
                sender.sendMessage(TorlaNor.prefix("Alerts " + (on ? "on" : "off") + ".",
                        on ? NamedTextColor.GREEN : NamedTextColor.GRAY));
            }
            case "vl" -> {
                if (args.length < 2) {
                    sender.sendMessage(TorlaNor.prefix("Usage: /" + label + " vl <player>", NamedTextColor.RED));
                    return true;
                }
                // Only online players are found; an offline or unknown name gives null and the
                // message below.
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    sender.sendMessage(TorlaNor.prefix("No online player named " + args[1] + ".", NamedTextColor.RED));
                    return true;
                }
                // Sorted by check name, so the listing is stable.
                Map<String, Double> vl = new TreeMap<>(antiCheat.violations(target));
                if (vl.isEmpty()) {
                    sender.sendMessage(TorlaNor.prefix(target.getName() + " has no violations.", NamedTextColor.GREEN));
                    return true;
                }
                Component msg = TorlaNor.prefix("Violations of " + target.getName() + ":", NamedTextColor.YELLOW);
                for (Map.Entry<String, Double> e : vl.entrySet()) {
                    // Each entry adds a space, the check name in red and the level in white, so
                    // one Reach level of 1 reads "Violations of Alex: Reach 1.0" after the prefix.
                    msg = msg.append(Component.text(" " + e.getKey() + " ", NamedTextColor.RED))
                            .append(Component.text(String.format(Locale.ROOT, "%.1f", e.getValue()), NamedTextColor.WHITE));
                }
                sender.sendMessage(msg);
            }
            default -> sender.sendMessage(TorlaNor.prefix("Usage: /" + label + " <reload|alerts|vl <player>>",
                    NamedTextColor.RED));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Matching is on the start of the lower-cased word, so "a" yields only "alerts" and ""
        // yields all three.
        if (args.length == 1) {
            String prefix = args[0].toLowerCase(Locale.ROOT);
            return SUBCOMMANDS.stream().filter(s -> s.startsWith(prefix)).toList();
        }
        // Names are compared lower-cased, so "b" offers "Bob".
        if (args.length == 2 && args[0].equalsIgnoreCase("vl")) {
            String prefix = args[1].toLowerCase(Locale.ROOT);
            return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                    .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(prefix)).toList();
        }
        // An empty list, not null, because Bukkit fills a null result with online player names.
        return List.of();
    }
}

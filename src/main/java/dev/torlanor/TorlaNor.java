/*
 * Wires an invisibility feature for allowed senders to a movement, combat and block anti-cheat.
 * onEnable builds the GhostManager first because AntiCheat takes it in its constructor to exempt
 * ghosts. It then registers both listeners, starts their timers, binds the admin command and
 * registers the Brigadier /zxm tree. onDisable saves ghost state, and reload() rereads the config
 * and then refreshes the allowed list, in that order, so the list is built from the new values.
 */
package dev.torlanor;

import dev.torlanor.anticheat.AntiCheat;
import dev.torlanor.ghost.GhostListener;
import dev.torlanor.ghost.GhostManager;

import io.papermc.paper.command.brigadier.Commands;
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * GhostAntiCheat — /zxm invisibility plus lightweight movement/combat detection with setbacks.
 */
public final class TorlaNor extends JavaPlugin {

    private GhostManager ghosts;
    private AntiCheat antiCheat;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, so the anticheat.* sections that
        // AntiCheat reads are present on a first start.
        saveDefaultConfig();

        ghosts = new GhostManager(this);
        antiCheat = new AntiCheat(this, ghosts);

        getServer().getPluginManager().registerEvents(new GhostListener(this, ghosts), this);
        getServer().getPluginManager().registerEvents(antiCheat, this);
        antiCheat.start();
        ghosts.start();

        AdminCommand admin = new AdminCommand(this, antiCheat);
        // getCommand returns null when "torlanor" is not declared in the plugin descriptor, so
        // that declaration is a precondition for enabling.
        getCommand("torlanor").setExecutor(admin);
        getCommand("torlanor").setTabCompleter(admin);

        this.getLifecycleManager().registerEventHandler(
                LifecycleEvents.COMMANDS,
                event -> {
                    Commands registrar = event.registrar();
                    // The requires() predicate hides the whole /zxm tree, subcommands included,
                    // from any sender GhostManager does not allow.
                    registrar.register(
                            Commands.literal("zxm")
                                    .requires(src -> ghosts.isAllowed(src.getSender()))
                                    .then(Commands.literal("on").executes(ctx -> {
                                        CommandSender sender = ctx.getSource().getSender();
                                        // A non-player sender, such as the console, gets no
                                        // effect, yet the command still returns 1, which Brigadier
                                        // treats as success.
                                        if (sender instanceof Player p) ghosts.enable(p);
                                        return 1;
                                    }))
                                    .then(Commands.literal("off").executes(ctx -> {
                                        CommandSender sender = ctx.getSource().getSender();
                                        if (sender instanceof Player p) ghosts.disable(p);
                                        return 1;
                                    }))
                                    .build()
                    );
                }
        );

        getLogger().info("GhostAntiCheat enabled.");
    }

    @Override
    public void onDisable() {
        // The null guard covers a disable that follows an onEnable which failed before ghosts was
        // assigned.
        if (ghosts != null) ghosts.save();
    }

    public void reload() {
        reloadConfig();
        ghosts.reloadAllowed();
    }

    /**
     * Builds a dark gray "[GhostAntiCheat] " tag followed by the given text in the given color.
     */
    public static Component prefix(String text, NamedTextColor color) {
        return Component.text("[GhostAntiCheat] ", NamedTextColor.DARK_GRAY)
                .append(Component.text(text, color));
    }
}

// Stand-in for the Paper API.
package org.bukkit.command;

import java.util.List;

// A command declared in plugin.yml, with the permission the host checks before running it.
public final class Command {
    private final String name;
    public final String permission;
    private CommandExecutor executor;
    private TabCompleter completer;

    public Command(String name, String permission) { this.name = name; this.permission = permission; }

    public String getName() { return name; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Paper's PluginCommand tests the permission here first.
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        // Paper would then try the executor, then player names.
        return completer == null ? List.of() : completer.onTabComplete(sender, this, label, args);
    }
}

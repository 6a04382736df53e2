// Stand-in for the Paper API.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;
import org.bukkit.Bukkit;

public final class Commands {
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    /**
     * Returns nothing, unlike Paper's register, which returns the registered labels.
     */
    public void register(LiteralCommandNode<CommandSourceStack> node) { Bukkit.getServer().brigadier.add(node); }
}

// Stand-in for the Paper API.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.List;
import java.util.function.Predicate;

public record LiteralCommandNode<S>(String literal, Predicate<S> requirement, Command<S> command,
                                    List<LiteralCommandNode<S>> children) {
    public LiteralCommandNode<S> child(String name, S source) {
        // Names match ignoring case here; Brigadier matches literals exactly.
        return children.stream().filter(c -> c.literal.equalsIgnoreCase(name) && c.requirement.test(source))
                .findFirst().orElse(null);
    }
}

// Stand-in for the Paper API.
package org.bukkit.inventory;

import org.bukkit.Material;

public record ItemStack(Material type) {
    public Material getType() { return type; }
}

// Stand-in for the Paper API.
package org.bukkit.entity;

import org.bukkit.Location;

public final class Shulker extends LivingEntity {
    public Shulker(String name, Location location) { super(name, location, 1, 1); }
}

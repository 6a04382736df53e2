// Stand-in for the Paper API.
package org.bukkit.entity;

import org.bukkit.Location;

public final class Boat extends Entity {
    public Boat(String name, Location location) { super(name, location, 1.375, 0.5625); }
}

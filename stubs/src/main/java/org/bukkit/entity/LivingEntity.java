// Stand-in for the Paper API.
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {
    public LivingEntity(String name, Location location, double width, double height) { super(name, location, width, height); }
}

// Stand-in for the Paper API.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import org.bukkit.*;
import org.bukkit.util.BoundingBox;

public class Entity {
    private final String name;
    private final UUID id;
    private final double width, height;
    public Location location;

    // Offline-mode style ids: the same name gets the same id on every start.
    public Entity(String name, Location location, double width, double height) {
        this.name = name;
        // Paper gives non-player entities random ids; here boats and shulkers get name-based ones
        // too.
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
        this.width = width;
        this.height = height;
    }

    public String getName() { return name; }

    public UUID getUniqueId() { return id; }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    public BoundingBox getBoundingBox() {
        double x = location.getX(), y = location.getY(), z = location.getZ(), r = width / 2;
        return new BoundingBox(x - r, y, z - r, x + r, y + height, z + r);
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        BoundingBox area = getBoundingBox().expand(x, y, z);
        return Bukkit.getServer().entities().filter(e -> e != this && e.getBoundingBox().overlaps(area)).toList();
    }
}
